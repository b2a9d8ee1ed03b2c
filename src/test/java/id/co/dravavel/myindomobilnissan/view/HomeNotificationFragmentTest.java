package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;

import id.co.dravavel.myindomobilnissan.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNotificationFragmentTest extends AppTestBase {

    @Test
    public void bothCountRequestsGoThrough() throws Exception {
        login(EMAIL, "EMAIL");
        MainActivity.inboxTotal = -1;
        MainActivity.activityTotal = -1;
        Intent intent = new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment");
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        // budi has two unread campaigns and no activity yet; each load cancels pending requests first
        waitFor(() -> MainActivity.inboxTotal == 2 && MainActivity.activityTotal == 0);
    }
}
