/*
 * Shows a campaign opened from a notification, taking its image URL, HTML message, date and title
 * from Intent extras. On creation it cancels this app's shown notifications and marks the static
 * activeFlag. It sizes the image by the screen's physical diagonal before loading it with Glide.
 * Up and Back both open MainActivity on the notification fragment and finish this screen.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.co.dravavel.myindomobilnissan.MyFirebaseMessagingService;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationCampaignDetailActivity extends AppCompatActivity {
    SimpleDateFormat displayDateFormat;
    SimpleDateFormat isoDateFormat;
    ImageView imageView;
    TextView titleView;
    TextView dateView;
    TextView descriptionView;
    String campaignDates="";
    Date campaignDate;
    SessionManager session;
    SharedPreferences prefs;
    String userEmail;
    NotificationManager notificationManager;
    /**
     * Static, so other classes can read it without an instance. onCreate sets it to 1.
     */
    public static Integer activeFlag = 0;
    String shortMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activeFlag = 1;

        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy");

        imageView = findViewById(R.id.imgImage);
        titleView = findViewById(R.id.txtTitle);
        dateView = findViewById(R.id.txtDate);
        TextView courtesyView = findViewById(R.id.txtCourtesy);
        descriptionView = findViewById(R.id.txtDescription);

        notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only the one that opened this screen.
        notificationManager.cancelAll();

        // Image height depends on the screen diagonal in inches
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch gives the physical size in inches. The int divided by
        // float yields a float.
        float yInches = dm.heightPixels/dm.ydpi;
        float xInches = dm.widthPixels/dm.xdpi;
        // For example, a 1080 by 2340 pixel screen at 400 dpi gives 2.7 by 5.85 inches and a
        // diagonal near 6.44. That matches no range below, so the else branch sets 540.
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

        // Branches are tested in order and the first match wins. Heights are in pixels and take
        // effect on the first layout pass, since onCreate runs before layout. A diagonal between
        // 9.2 and 9.3, between 5.0 and 5.3, or from 5.5 up to 6.5 reaches the else branch.
        if (diagonalInches >= 9.3) {
            imageView.getLayoutParams().height = 900;
        } else if (diagonalInches >= 9.0 && diagonalInches < 9.2) {
            imageView.getLayoutParams().height = 400;
        }  else if (diagonalInches >= 8.0 && diagonalInches < 9.0) {
            imageView.getLayoutParams().height = 550;
        } else if (diagonalInches >= 7.8 && diagonalInches < 8.0) {
            imageView.getLayoutParams().height = 400;
        } else if (diagonalInches >= 7.5 && diagonalInches < 7.8) {
            imageView.getLayoutParams().height = 760;
        } else if (diagonalInches >= 7.0 && diagonalInches < 7.5) {
            imageView.getLayoutParams().height = 300;
        } else if (diagonalInches >= 6.5 && diagonalInches < 7.0) {
            imageView.getLayoutParams().height = 540;
        } else if (diagonalInches >= 4.5 && diagonalInches < 5.0) {
            imageView.getLayoutParams().height = 360;
        } else if (diagonalInches >= 5.3 && diagonalInches < 5.5) {
            imageView.getLayoutParams().height = 330;
        } else {
            imageView.getLayoutParams().height = 540;
        }

        session = new SessionManager(getApplicationContext());
        // Reads the email saved under userEmail, or an empty string if none is stored. It is only
        // used in the log line below.
        prefs = getSharedPreferences("UserSessionPref", session.PRIVATE_MODE);
        userEmail = prefs.getString("userEmail", "");
        Log.e("aa", "onCreate: "+userEmail+" a "+MyFirebaseMessagingService.body );
        String intentCampaignId = getIntent().getStringExtra("CAMPAIGN_SYS_NO");
        String intentImage = getIntent().getStringExtra("IMAGE");

        // The image_loader drawable shows as a thumbnail until the real image cross-fades in. The
        // image_not_found drawable replaces it if the load fails.
        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(intentImage)
                .fitCenter()
                .thumbnail(com.bumptech.glide.Glide.with(getApplicationContext()).load(R.drawable.image_loader))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.image_not_found)
                .into(imageView);
        shortMessage = getIntent().getStringExtra("SHORTMESSAGE");
        // From API 24 (N) the two-argument fromHtml is used with legacy mode. Older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionView.setText(Html.fromHtml(shortMessage, Html.FROM_HTML_MODE_LEGACY));
        } else {
            descriptionView.setText(Html.fromHtml(shortMessage));
        }
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        campaignDates = getIntent().getStringExtra("DATES");
        try {
            // DATES must be in yyyy-MM-dd form. It is shown as dd MMM yyyy, with the month
            // abbreviation in the device's default locale. If parsing fails, the date view keeps
            // its layout text.
            campaignDate = isoDateFormat.parse(campaignDates);
            dateView.setText(displayDateFormat.format(campaignDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String campaignTitle = getIntent().getStringExtra("TITLE");
        titleView.setText(campaignTitle);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
        // stacking a new one on top. The extra tells MainActivity which fragment to show.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Returning true tells the support library the Up action was handled.
        return true;
    }

    /**
     * Back does the same as Up and closes this screen. Super is not called, so the default back
     * handling does not run.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
