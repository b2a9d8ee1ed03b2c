/*
 * Builds the promo detail screen from title, image path and HTML description extras, then checks
 * the window title, the rendered description and that the image finishes loading.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoDetailActivityTest extends AppTestBase {

    @Test
    public void showsTitlePictureAndHtmlDescription() throws Exception {
        // ImagePath holds a full URL built on the banner base URL, not a bare file name.
        Intent intent = new Intent(context(), PromoDetailActivity.class)
                .putExtra("Title", "Holiday promo")
                .putExtra("ImagePath", ApiUrls.BANNER_IMAGE_URL + "banner-2.png")
                .putExtra("Description", "<p>Special <b>prices</b> on accessories.</p>");
        PromoDetailActivity activity = Robolectric.buildActivity(PromoDetailActivity.class, intent).setup().get();

        assertEquals("Holiday promo", activity.getTitle().toString());
        // The HTML is rendered, so tags are dropped and only the text is kept. The result is
        // trimmed because rendered HTML can end in line breaks.
        assertEquals("Special prices on accessories.",
                ((TextView) activity.findViewById(R.id.txtDescription)).getText().toString().trim());
        ImageView image = activity.findViewById(R.id.imgImage);
        // Glide cross-fades only to the loaded picture (the loader and error drawables are set as they are)
        waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
    }
}
