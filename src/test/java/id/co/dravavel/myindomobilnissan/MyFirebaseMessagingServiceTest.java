/*
 * Robolectric tests of MyFirebaseMessagingService.onMessageReceived, fed RemoteMessages built from
 * Bundles. The first message has a notification part (the gcm.n keys) as well as data keys. The
 * test checks the static fields the service fills and the single notification it posts. It also
 * checks that tapping the notification resolves through the click_action filter to
 * NotificationDetailActivity, which then shows its title. The second message has only data keys,
 * and its posted title and text come from the data's title and fullm.
 */
package id.co.dravavel.myindomobilnissan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import id.co.dravavel.myindomobilnissan.view.CampaignDetailActivity;
import id.co.dravavel.myindomobilnissan.view.NotificationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTestBase {

    /**
     * Maps an implicit action to the activity class whose manifest filter accepts it; with no
     * match resolveActivity gives null and the test fails on the dereference.
     */
    private static String target(String action) {
        return context().getPackageManager().resolveActivity(new Intent(action), 0).activityInfo.name;
    }

    @Test
    public void postsOneNotificationOpeningTheClickActionTarget() throws Exception {
        Bundle bundle = new Bundle();
        // With gcm.n.e set to 1, the gcm.n.title and gcm.n.body keys form the message's
        // notification part; the keys without that prefix are its data.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Booking confirmed");
        bundle.putString("gcm.n.body", "Your service on 2 Dec is confirmed.");
        bundle.putString("IdN", "BK0001");
        bundle.putString("image", "campaign-1.png");
        bundle.putString("date", "2024-12-02");
        bundle.putString("title", "Booking");
        bundle.putString("fullm", "Your service booking BK0001 is confirmed.");
        bundle.putString("spec", "booking");
        bundle.putString("click_action", "id.co.dravavel.myindomobilnissan.NOTIFICATION_DETAIL");

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));

        // Each data key lands in its own static field (IdN as bookingId, fullm as fullMessage),
        // while body holds the notification body rather than a data key.
        assertEquals("BK0001|campaign-1.png|2024-12-02|Your service booking BK0001 is confirmed.|booking|Your service on 2 Dec is confirmed.",
                String.join("|", MyFirebaseMessagingService.bookingId, MyFirebaseMessagingService.imageUrl, MyFirebaseMessagingService.date,
                        MyFirebaseMessagingService.fullMessage, MyFirebaseMessagingService.spec, MyFirebaseMessagingService.body));
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Booking confirmed", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your service on 2 Dec is confirmed.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // at targetSdk 34 an implicit PendingIntent must be immutable, else getActivity throws
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationDetailActivity.class.getName(), target(tap.getAction()));
        // Also checks that the manifest routes the campaign action, which this message does not
        // use.
        assertEquals(CampaignDetailActivity.class.getName(), target("id.co.dravavel.myindomobilnissan.CAMPAIGN_DETAIL"));

        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, tap).setup().get();
        // The detail screen's layout root; its first child is expected to be the title view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context().getString(R.string.title_notification), ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void dataOnlyMessageWithoutImageShowsItsTitleAndFullMessage() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("IdN", "BK0002");
        bundle.putString("date", "2024-12-03");
        bundle.putString("title", "Booking");
        bundle.putString("fullm", "Your service booking BK0002 is confirmed.");
        bundle.putString("spec", "booking");
        bundle.putString("click_action", "id.co.dravavel.myindomobilnissan.NOTIFICATION_DETAIL");

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));

        // Robolectric resets the NotificationManager between tests, so index 0 is this message's
        // notification.
        Notification posted = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Booking", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your service booking BK0002 is confirmed.", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
