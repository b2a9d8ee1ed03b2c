/*
 * Exercises the notification page of the main screen under Robolectric. One test seeds four
 * activities for the user through the test server. It then checks the activity list, its search
 * filter, every detail screen the list opens, the read count and the return to the main screen.
 * The other test stops Volley's queue so that the loads never finish, then checks that the loading
 * dialogs close when the screen is destroyed. notificationsPage is the shared way in: it builds
 * MainActivity from an intent and waits until a NotificationFragment is attached.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest extends AppTestBase {

    /**
     * Used both for the first launch and for the intent a detail screen sends back, so the
     * returned page is built as the app would receive it. Fragments attach after setup returns, so
     * the lookup is retried.
     */
    private static MainActivity notificationsPage(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NotificationFragment));
        return activity;
    }

    @Test
    public void activityListsFiltersAndOpensEachTypeMarkedRead() throws Exception {
        login(EMAIL, "EMAIL");
        // activeFlag is static and so outlives any one activity; setting it here keeps state from
        // an earlier test in the same JVM from carrying in.
        NotificationCampaignDetailActivity.activeFlag = 0;
        // All four saves carry the same EMAIL and DEALER_ID query, so every record belongs to the
        // logged-in user.
        String user = "?EMAIL=" + EMAIL + "&DEALER_ID=101";
        serverPost("save/testdrive" + user + "&TANGGAL_TESTDRIVE=2024-12-01&TIPE_KENDARAAN=LIVINA");
        serverPost("save/booking" + user + "&TNKB=B1234XYZ&TANGGAL_SERVICE=2024-12-02&VEHICLE_DESC=Livina&JAM_SERVICE=09:00");
        serverPost("save/sellcar" + user + "&CAR_MODEL=XTRAIL&YEARMAKE=2018&PRICE=250000000");
        // ITEMARRAY is a URL-encoded JSON array of order lines.
        serverPost("save/order" + user + "&MODEL_CODE=SERENA&ITEMARRAY=%5B%7B%22itemCode%22:%22SR-WB-01%22,%22quantity%22:1%7D%5D");

        // With this extra MainActivity opens on its notification page, which is what
        // notificationsPage waits for.
        MainActivity activity = notificationsPage(new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment"));
        ListView list = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationFragment).findFirst().get().getView().findViewById(R.id.listNotification);
        waitFor(() -> list.getAdapter() != null);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(4, list.getAdapter().getCount());
        // Row 1 is the sell offer, since rows run newest first; its order id shows in the vehicle
        // description view.
        android.view.View sellRow = list.getAdapter().getView(1, null, list);
        assertEquals("Sell My Car", ((TextView) sellRow.findViewById(R.id.txtNotifType)).getText().toString());
        assertEquals("Order Id : SC0001", ((TextView) sellRow.findViewById(R.id.txtVehicleDesc)).getText().toString());

        SearchView search = ((android.view.View) list.getParent()).findViewById(R.id.sv_notification_search_view);
        // With submit false the filter works as the query is typed: "sell" leaves one row, and an
        // empty query brings back all four.
        search.setQuery("sell", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 4);

        // newest first: order, sell offer, booking, test drive; each detail loads its record by NOTIFID
        Class<?>[] screens = {NotificationFragmentPartsAccessoriesOrderDetail.class, NotificationFragmentSellMyCarDetail.class,
                NotificationFragmentBookingServiceDetail.class, NotificationFragmentTestDriveDetail.class};
        // Order and sell screens show their id in txtOrderId, while booking and test drive use
        // txtBookingId. The expected ids are each kind's first record.
        int[] idViews = {R.id.txtOrderId, R.id.txtOrderId, R.id.txtBookingId, R.id.txtBookingId};
        String[] ids = {"PO0001", "SC0001", "BK0001", "TD0001"};
        Intent back = null;
        for (int i = 0; i < 4; i++) {
            // performItemClick with position i runs the list's click listener as a tap would. The
            // started intent's target is checked before the screen is built from it.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity detail = Robolectric.buildActivity((Class<Activity>) screens[i], opened).setup().get();
            TextView id = detail.findViewById(idViews[i]);
            // row copies the loop index into an effectively final local so the lambda can capture
            // it.
            int row = i;
            waitFor(() -> ids[row].equals(id.getText().toString()));
            // The first screen is left with Up and the others with Back. Both exits must finish
            // the detail screen and start MainActivity with CLEAR_TOP.
            if (i == 0) {
                shadowOf(detail).clickMenuItem(android.R.id.home);
            } else {
                detail.onBackPressed();
            }
            assertTrue(detail.isFinishing());
            // back keeps the intent returned by the last detail screen; after the loop it is used
            // to rebuild the main screen.
            back = shadowOf(detail).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Opening all four details should bring the user's unread activity count on the server to
        // zero. The count is polled because the marking may finish after the screens close.
        waitFor(() -> serverPost("count/activity/" + EMAIL).contains("\"TotalDocument\":0"));
        MainActivity returned = notificationsPage(back);
        // The returned intent puts the main screen back on page 1, the activity tab.
        assertEquals(1, ((ViewPager) returned.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void loadingDialogsCloseWithTheScreenClosedWhileLoading() throws Exception {
        login(EMAIL, "EMAIL");
        // the dispatchers stop, so the lists' requests stay in flight
        VolleySingleton.getInstance(context()).getRequestQueue().stop();
        // The finally block restarts the singleton queue, which would otherwise stay stopped for
        // later tests in the same process.
        try {
            ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class,
                    new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment")).setup();
            // Two dialogs must be showing at once, which shows that both of the page's loads
            // started and are waiting.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 2);
            // Destroying the screen mid-load must dismiss every dialog, since a dialog left
            // showing past its activity leaks its window.
            page.pause().stop().destroy();
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            VolleySingleton.getInstance(context()).getRequestQueue().start();
        }
    }
}
