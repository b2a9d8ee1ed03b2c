/*
 * Turns each incoming push message into a system notification. onMessageReceived copies most data
 * payload keys into public static fields. It takes the title and body from the notification
 * payload when there is one, and from the data payload otherwise. It builds a tap intent from the
 * click_action key and hands all of this to showNotification. showNotification makes sure the
 * notification channel exists on Android 8 and later, then posts under a fixed tag and id. The
 * static fields keep the latest message's values until the next message arrives.
 */
package id.co.dravavel.myindomobilnissan;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    Intent launchIntent;
    /**
     * Static, so the latest message's values can be read elsewhere in the app; each call to
     * onMessageReceived overwrites all six.
     */
    public static String bookingId = "", imageUrl = "", spec = "", date = "", fullMessage = "",body ="";

    /**
     * Builds and posts one high-priority notification using BigTextStyle, so a long body can be
     * read in full when the notification is expanded.
     */
    private void showNotification(String title, String body, PendingIntent pendingIntent) {

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same text names the channel and also serves as the tag passed to notify.
        String NOTIFICATION_CHANNEL_ID = "channel_id";

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);

        // Channels exist only from Android 8; there, the channel's importance, vibration, light
        // and sound settings apply instead of the builder's.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableLights(true);
            // No sound is played for notifications on this channel.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        // The pattern is wait 0 ms, then vibrate 100 ms; this, the lights and the priority below
        // take effect on versions before Android 8.
        notificationBuilder.setVibrate(new long[]{0l, 100l});
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The blue light is on for 3000 ms and then off for 3000 ms.
        notificationBuilder.setLights(Color.BLUE ,3000 , 3000);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_round);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentText(body);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // A fixed tag and an id of 1 mean each new message replaces any notification still showing
        // from the previous one instead of adding another.
        notificationManager.notify(NOTIFICATION_CHANNEL_ID ,1, notificationBuilder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // With no message there is nothing to show, so nothing is posted.
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.

        if (remoteMessage.getNotification() != null) {
            Log.e("DBG", "Notification body: " + remoteMessage.getNotification().getBody());
            body  = remoteMessage.getNotification().getBody();

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("DBG", "From: " + remoteMessage.getFrom());
            Log.d("DBG", "Message data payload: " + remoteMessage.getData());

        }

        spec = Objects.toString(remoteMessage.getData().get("spec"), "");
        // A key missing from the message is stored as an empty string. A data-only message has no
        // notification payload, so its data title and full message are shown instead.
        bookingId = Objects.toString(remoteMessage.getData().get("IdN"), "");
        imageUrl = Objects.toString(remoteMessage.getData().get("image"), "");
        date = Objects.toString(remoteMessage.getData().get("date"), "");
        String title = Objects.toString(remoteMessage.getData().get("title"), "");
        fullMessage = Objects.toString(remoteMessage.getData().get("fullm"), "");
        body  = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : fullMessage;
        Log.e("aa", "  " + imageUrl + " " + spec + " " + bookingId + " date " + date + " " + fullMessage + " " +body);
        super.onMessageReceived(remoteMessage);
        String type = remoteMessage.getData().get("click_action");
        // The click_action value becomes the intent action, so a tap opens whichever activity
        // declares that action. CLEAR_TOP with SINGLE_TOP reuses that activity if it is already in
        // the task and closes the activities above it.
        launchIntent = new Intent(type);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // ONE_SHOT lets the tap fire only once, and IMMUTABLE stops the receiver from altering the
        // intent; Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Prefers the notification payload's title and falls back to the data title, which is
        // empty when that key is absent.
        showNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : title, body, pendingIntent);
    }
}
