/*
 * Checks that the bottom navigation's notification badge shows the sum of unread campaign and
 * activity notifications for the logged-in user. It also checks that a freshly opened MainActivity
 * shows one fewer after a campaign is marked read on the server.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNotificationFragmentTest extends AppTestBase {

    /**
     * getBadge returns null while no badge has been created, which counts as zero unread.
     */
    private static int badge(MainActivity activity) {
        BadgeDrawable badge = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getBadge(R.id.nav_notification);
        return badge == null ? 0 : badge.getNumber();
    }

    @Test
    public void badgeShowsUnreadSumAndDropsWhenOneIsRead() throws Exception {
        login(EMAIL, "EMAIL");
        // These static totals live on MainActivity for the whole process, so leftovers from an
        // earlier test would be added to this test's sum.
        MainActivity.inboxTotal = MainActivity.activityTotal = 0;
        serverPost("save/testdrive?EMAIL=" + EMAIL + "&DEALER_ID=101&TANGGAL_TESTDRIVE=2024-12-01&TIPE_KENDARAAN=LIVINA");
        Intent intent = new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // budi has two unread campaigns and now one unread activity notification
        waitFor(() -> badge(activity) == 3);
        // Campaign 1 is marked read server-side. A new MainActivity reloads the counts, giving one
        // unread campaign plus one activity notification, so 2.
        serverPost("mark-read/campaign?CAMPAIGN_SYS_NO=1&EMAIL=" + EMAIL);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> badge(reopened) == 2);
    }
}
