/*
 * Checks the vehicle line-up screens. The list activity must page through the three images the
 * server returns, each URL built from LINEUP_IMAGE_URL plus a file name. The single line-up
 * activity must load the "Link" extra into its WebView and take its title from the "VehicleDesc"
 * extra.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.VehicleLineUpPagerAdapter;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleLineUpTest extends AppTestBase {

    @Test
    public void listPagesThroughTheServersLineUpImages() throws Exception {
        login(EMAIL, "EMAIL");
        VehicleLineUpListActivity activity = Robolectric.buildActivity(VehicleLineUpListActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPagerVehicleLineUp);
        // The pager gets its adapter only after the server's line-up has loaded.
        waitFor(() -> pager.getAdapter() != null);

        VehicleLineUpPagerAdapter adapter = (VehicleLineUpPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        // Image URLs are the fixed prefix plus the file name, e.g. LINEUP_IMAGE_URL +
        // "lineup-livina.png" for the first page.
        assertEquals(ApiUrls.LINEUP_IMAGE_URL + "lineup-livina.png", adapter.vehicleLineUpImages.get(0).getImageUrl());
        assertEquals(ApiUrls.LINEUP_IMAGE_URL + "lineup-serena.png", adapter.vehicleLineUpImages.get(2).getImageUrl());
    }

    @Test
    public void lineUpPageShowsTheLinkTitledWithVehicleDesc() {
        Intent intent = new Intent(context(), VehicleLineUpActivity.class)
                .putExtra("Link", "https://www.example.com/promo").putExtra("VehicleDesc", "Holiday promo");
        VehicleLineUpActivity activity = Robolectric.buildActivity(VehicleLineUpActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        // Robolectric's shadow WebView records the last URL passed to loadUrl.
        assertEquals("https://www.example.com/promo", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Holiday promo", activity.getTitle().toString());
    }
}
