/*
 * Tests MainMenuFragment inside MainActivity. The banner carousel is checked for its pager, its
 * dots, the Timer that advances it, the screens its pages open, and the Timer thread ending when
 * the activity is destroyed. When logged in, each menu button opens its screen, and the
 * service-location button first checks location settings and then offers a service or body-repair
 * choice. When logged out, every button restarts MainActivity and finishes the current one.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest extends AppTestBase {

    /**
     * Pops the next started Intent and returns its target class name, or null when nothing was
     * started.
     */
    private static String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bannersFillPagerAndDotsAdvanceAndOpenTheirScreens() throws Exception {
        login(EMAIL, "EMAIL");
        // Timer threads that already exist are recorded so the carousel's own thread can be
        // isolated by difference later.
        Set<Thread> timersBefore = timerThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);

        LinearLayout dots = activity.findViewById(R.id.SliderDots);
        // One dot is added per banner, so two banners give two dots.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // getCreatedFromResId tells which drawable resource each dot was built from, showing the
        // first dot active and the second inactive before any advance.
        assertEquals(R.drawable.active_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nonactive_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // The Timer moves the pager after 2 s and every 4 s after, wrapping to the first page.
        waitFor(() -> pager.getCurrentItem() == 1);
        // After the pager moves to page 1, that page's dot has switched to the active drawable.
        assertEquals(R.drawable.active_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // Results are keyed by the started class, so the checks do not depend on the order in
        // which the pager holds its page views.
        Map<String, Intent> opened = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            opened.put(intent.getComponent().getClassName(), intent);
        }
        Intent promo = opened.get(PromoDetailActivity.class.getName());
        assertEquals("Service with us", promo.getStringExtra("Title"));
        // The image path is BANNER_IMAGE_URL followed by the banner's file name.
        assertEquals(ApiUrls.BANNER_IMAGE_URL + "banner.png", promo.getStringExtra("ImagePath"));
        assertEquals("Book your periodic service from the app.", promo.getStringExtra("Description"));
        // The other banner opens the vehicle line-up screen with the banner's link and its
        // description passed as VehicleDesc.
        Intent lineUp = opened.get(VehicleLineUpActivity.class.getName());
        assertEquals("https://www.example.com/promo", lineUp.getStringExtra("Link"));
        assertEquals("Holiday promo", lineUp.getStringExtra("VehicleDesc"));

        // The carousel's Timer thread ends with the page's view.
        Set<Thread> bannerTimers = timerThreads();
        bannerTimers.removeAll(timersBefore);
        // Exactly one new Timer thread must belong to this activity's carousel.
        assertEquals(1, bannerTimers.size());
        controller.pause().stop().destroy();
        Thread bannerTimer = bannerTimers.iterator().next();
        // The two-second join bounds the wait, so a thread that never stops fails the assertion
        // instead of hanging the test.
        bannerTimer.join(2000);
        assertFalse(bannerTimer.isAlive());
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads "Timer-" plus a counter, which is how carousel timers
        // are recognised.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void loggedInButtonsOpenTheirScreens() throws Exception {
        login(EMAIL, "EMAIL");
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // GPS is reported enabled, so the location-settings check on the service-location button
        // passes.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.btnSellMyCar).performClick();
        assertEquals(SellMyCarActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btnVehicleLineUp).performClick();
        assertEquals(VehicleLineUpListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btnBookingService).performClick();
        assertEquals(BookingServiceListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btnBookingTestDrive).performClick();
        assertEquals(BookingTestDriveNewActivity.class.getName(), nextStarted(activity));

        // The first tap only checks the location settings; with a provider on, the next one asks.
        activity.findViewById(R.id.btnServiceLoc).performClick();
        // No dialog is shown yet after the first tap.
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.btnServiceLoc).performClick();
        // The dialog offers two targets. btnService leads to the workshop map and btnBodyRepair
        // leads to the body-repair map.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnService).performClick();
        assertEquals(WorkshopLocationActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btnServiceLoc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBodyRepair).performClick();
        assertEquals(BodyRepairLocationActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.btnDealerLoc).performClick();
        assertEquals(DealerLocationActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void loggedOutButtonsRestartMainActivity() throws Exception {
        // With no login, every button sends the user back to MainActivity. Each button gets a
        // fresh activity because the previous one is finishing.
        for (int id : new int[]{R.id.btnSellMyCar, R.id.btnVehicleLineUp, R.id.btnServiceLoc,
                R.id.btnBookingService, R.id.btnDealerLoc, R.id.btnBookingTestDrive}) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(id).performClick();
            assertEquals(MainActivity.class.getName(), nextStarted(activity));
            assertTrue(activity.isFinishing());
        }
    }
}
