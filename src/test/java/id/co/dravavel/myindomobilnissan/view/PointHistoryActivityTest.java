/*
 * Checks the point history screen, a ViewPager with two tabs: earned transactions and redemptions.
 * Each tab is a fragment whose list loads from the test server. tab switches the pager and waits
 * until the fragment's view exists and its list has an adapter. page and list look things up again
 * on each call, because a fragment's view is null until it is created. The tests cover two
 * accounts' data, the no-data text, and the Up and Back routes to MainActivity.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointHistoryActivityTest extends AppTestBase {

    /**
     * Phone, email and product go in as extras. A null phone stands for a missing extra, as the
     * second test uses it.
     */
    private static PointHistoryActivity start(String phone, String email) {
        Intent intent = new Intent(context(), PointHistoryActivity.class)
                .putExtra("VarMobilePhone", phone).putExtra("VarEmail", email).putExtra("VarProduct", "NISSAN");
        return Robolectric.buildActivity(PointHistoryActivity.class, intent).setup().get();
    }

    /** The tab's fragment view, once its list has been loaded. */
    private static View tab(PointHistoryActivity activity, int position) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewPagerPointsRiwayat);
        // Changing the current item lets the pager create that page's fragment. The wait fetches
        // page on every pass, because getView stays null until the view is made.
        pager.setCurrentItem(position);
        waitFor(() -> page(activity, position) != null && list(page(activity, position)).getAdapter() != null);
        return page(activity, position);
    }

    private static View page(PointHistoryActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPagerPointsRiwayat);
        // The test relies on getItem handing back the fragment the pager holds. A newly made
        // fragment would have no view, and the wait in tab would never end.
        return ((PointHistoryActivity.FragmentTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static ListView list(View page) {
        return page.findViewById(R.id.listPointsHistory);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEarnedAndRedeemedPointsTabsAndGoesHome() throws Exception {
        // The first account has two earned rows and one redemption.
        PointHistoryActivity activity = start("081234567890", EMAIL);
        TabLayout tabs = activity.findViewById(R.id.tabsPointsRiwayat);
        assertEquals("Transactions", tabs.getTabAt(0).getText().toString());
        assertEquals("Redeem", tabs.getTabAt(1).getText().toString());

        ListView earned = list(tab(activity, 0));
        assertEquals(2, earned.getAdapter().getCount());
        // Row 0 is the newest transaction. Loyalty and points are shown with a leading sign and a
        // unit.
        View newest = earned.getAdapter().getView(0, null, earned);
        assertEquals("+10 Loyalty", text(newest, R.id.txtLoyalty));
        assertEquals("+300 Points", text(newest, R.id.txtPoints));
        assertEquals("Nissan Pondok Indah", text(newest, R.id.txtSource));
        assertEquals("02 Nov 2024", text(newest, R.id.txtTransactionDate));
        assertEquals("PARTS", text(newest, R.id.txtTransactionType));

        View redeemPage = tab(activity, 1);
        ListView redeemed = list(redeemPage);
        assertEquals(1, redeemed.getAdapter().getCount());
        View row = redeemed.getAdapter().getView(0, null, redeemed);
        assertEquals("-200 Points", text(row, R.id.txtPoints));
        assertEquals("Car Wash Voucher", text(row, R.id.txtRedeemItem));
        assertEquals("20 Nov 2024", text(row, R.id.txtTransactionDate));
        // When redemptions exist, the no-data text is GONE.
        assertEquals(View.GONE, redeemPage.findViewById(R.id.txtNoData).getVisibility());

        // Up and Back go back to the MainActivity below (CLEAR_TOP), and stack no new one
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Back, like Up, must start MainActivity with CLEAR_TOP rather than only finish.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void showsOnlyTheUsersOwnPointsAndNoDataWhenNothingRedeemedWithAMissingExtra() throws Exception {
        // Without the phone extra the lists still load by email, and this account sees only its
        // own single earned row.
        PointHistoryActivity activity = start(null, "siti@example.com");
        ListView earned = list(tab(activity, 0));
        assertEquals(1, earned.getAdapter().getCount());
        assertEquals("+50 Points", text(earned.getAdapter().getView(0, null, earned), R.id.txtPoints));
        View redeemPage = tab(activity, 1);
        // An empty redeem list still gets an adapter, with zero rows, and the no-data text becomes
        // visible.
        assertEquals(0, list(redeemPage).getAdapter().getCount());
        assertEquals(View.VISIBLE, redeemPage.findViewById(R.id.txtNoData).getVisibility());
    }
}
