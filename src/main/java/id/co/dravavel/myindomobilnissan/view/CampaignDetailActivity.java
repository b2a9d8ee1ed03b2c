/*
 * Shows the detail of one campaign notification for the signed-in user and marks it read on the
 * server. onCreate builds the date formatters, finds the views, sizes the image for the screen,
 * reads the stored email from the session preferences and calls loadCampaignDetail. The detail
 * response fills the fields and views, then calls markAsRead with the campaign number it just
 * received, so the read update runs only after a non-empty detail response. Both the toolbar up
 * arrow and the back key return to MainActivity with an extra naming the notification fragment.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignDetailActivity extends AppCompatActivity {
    /**
     * These fields are filled from the first object of the campaign response and keep their
     * initial values until a response arrives.
     */
    String title = "";
    String message = "";
    String isRead ;
    String isShow;
    String campaignSysNo = "";
    String imagePath = "";
    String urlLink;
    String changeDateTime = "";
    public static String emailPlaceholder = "";

    ImageView imageView;
    TextView titleView,dateView, descriptionView;

    SessionManager sessionManager;
    SharedPreferences sessionPrefs;

    /**
     * Read from the session preferences in onCreate before loadCampaignDetail runs. markAsRead
     * later sends it as the EMAIL parameter, so it is already set by the time the detail response
     * triggers that call.
     */
    String userEmail;

    /**
     * inputDateFormat reads the change date as four-digit year, month and day. displayDateFormat
     * writes it as day, short month name and year. Both use the default locale.
     */
    SimpleDateFormat inputDateFormat, displayDateFormat;
    Date parsedDate;
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        return true;
    }

    /**
     * Posts to the campaign endpoint with the email URL-encoded onto the end of the address, so
     * characters such as @ or + are not misread in the query. Only the first element of the
     * returned JSON array is used, and an empty array leaves the screen unchanged. Any parse
     * failure or missing key is caught and logged by the outer catch, which leaves the views as
     * laid out.
     */
    public void loadCampaignDetail(String email)
    {

        StringRequest stringRequest = new StringRequest(
                StringRequest.Method.POST,
                ApiUrls.CAMPAIGN_URL+Uri.encode(email),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The body is parsed before the empty check, so a body that is not an
                            // array throws here and lands in the outer catch.
                            JSONArray jsonArray = new JSONArray(response);
                            if(!response.equals("[]")) {
                                JSONObject obj = jsonArray.getJSONObject(0);
                                // These reads only check that the keys exist. getString throws
                                // JSONException on a missing key, which aborts the whole update
                                // before any field is assigned.
                                obj.getString("JUDUL");
                                obj.getString("MESSAGE");
                                obj.getString("IS_READ");
                                obj.getString("IS_SHOW");

                                obj.getString("CAMPAIGN_SYS_NO");
                                obj.getString("IMAGE");
                                obj.getString("URL_LINK");
                                obj.getString("CHANGE_DATE_TIME");

                                title = obj.getString("JUDUL");
                                message = obj.getString("MESSAGE");
                                isRead = obj.getString("IS_READ");
                                isShow = obj.getString("IS_SHOW");
                                campaignSysNo = obj.getString("CAMPAIGN_SYS_NO");
                                imagePath = obj.getString("IMAGE");
                                urlLink = obj.getString("URL_LINK");
                                changeDateTime = obj.getString("CHANGE_DATE_TIME");

                                // Glide builds the image address by appending the returned path to
                                // the image base URL. It shows a loader drawable as a thumbnail
                                // while loading, cross-fades the result in, and falls back to a
                                // not-found drawable on error. Using the application context ties
                                // the load to the app rather than to this activity's lifecycle.
                                Glide.with(getApplicationContext())
                                        .load(ApiUrls.CAMPAIGN_IMAGE_URL + imagePath)
                                        .fitCenter()
                                        .thumbnail(Glide.with(getApplicationContext()).load(R.drawable.image_loader))
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .error(R.drawable.image_not_found)
                                        .into(imageView);
                                // The message is HTML. API 24 and up use the overload that takes
                                // mode flags, and older versions use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    descriptionView.setText(Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    descriptionView.setText(Html.fromHtml(message));
                                }
                                // Without LinkMovementMethod, links in the rendered HTML would
                                // show but would not respond to taps.
                                descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                                titleView.setText(title);

                                // A date that fails to parse only leaves the date view unchanged.
                                // The catch is local, so markAsRead still runs afterwards.
                                try {
                                    // Parse input date and display it in the desired format
                                    parsedDate = inputDateFormat.parse(changeDateTime);
                                    dateView.setText(displayDateFormat.format(parsedDate));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Reached only after a non-empty response has filled the views. An
                                // exception above skips this call, so the campaign is not marked
                                // read.
                                markAsRead(campaignSysNo);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception: %s", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Exception: %s", String.valueOf(error.getMessage()));
                    }
                }){};

        // Clears every cached response held by the shared queue before this request is added.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().getCache().clear();

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    /**
     * Posts the campaign number, IS_READ set to 1 and the user's email as form parameters to the
     * read endpoint. An empty body is taken as success, and any other body shows a long toast
     * reporting the update error. A network error produces no message.
     */
    public void markAsRead(final String campaign)
    {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.CAMPAIGN_READ_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            if(!s.equals("")) {
                               Toast.makeText(getApplicationContext(),"Error Update Notification" , Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //need to do nothing
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so userEmail is read at
                // send time rather than when markAsRead is called.
                Map<String, String> params = new HashMap<>();
                params.put("CAMPAIGN_SYS_NO", campaign);
                params.put("IS_READ", "1");
                params.put("EMAIL",userEmail);
                return params;
            }
        };

        // This line only obtains the queue; queueing happens on the next line.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);
        // getSupportActionBar returns null when the theme provides no action bar, so this line
        // depends on the activity's theme supplying one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create SimpleDateFormat objects for input and output date formats
        inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy");

        imageView = findViewById(R.id.imgImage);
        titleView = findViewById(R.id.txtTitle);
        dateView = findViewById(R.id.txtDate);
        TextView courtesyView = findViewById(R.id.txtCourtesy);
        descriptionView = findViewById(R.id.txtDescription);

        // On API 30 and up, the image takes the full window bounds minus the system bar insets on
        // each axis. For example, a 1080 by 2400 window with 80 pixels of top bar and 120 of
        // bottom bar gives a 1080 by 2200 image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            // Gets all excluding insets
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            int insetsWidth = insets.left + insets.right;
            int insetsHeight = insets.top + insets.bottom;
            Rect bounds = metrics.getBounds();
            //Set image height and width
            imageView.getLayoutParams().height = bounds.height() - insetsHeight;
            imageView.getLayoutParams().width = bounds.width() - insetsWidth;
        } else {
            // Older versions estimate the screen diagonal from pixel counts over physical dpi,
            // then pick a fixed height in pixels from size bands. Width is left as the layout set
            // it.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Screen diagonal in inches
            double x = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double y = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double screenInches = Math.sqrt(x + y);

            //Set image height
            if ((screenInches >= 9)) {
                imageView.getLayoutParams().height = 900;
            } else if ((screenInches >= 8) && (screenInches < 9)) {
                imageView.getLayoutParams().height = 550;
            } else if ((screenInches >= 7.8) && (screenInches < 8)) {
                imageView.getLayoutParams().height = 400;
            } else if ((screenInches >= 7.5) && (screenInches < 7.8)) {
                imageView.getLayoutParams().height = 760;
            } else if ((screenInches >= 7) && (screenInches < 7.5)) { //7 inchi
                imageView.getLayoutParams().height = 300;
            } else if ((screenInches >= 6.5) && (screenInches < 7)) { //6.5 inchi
                imageView.getLayoutParams().height = 540;
            } else if ((screenInches >= 4.5) && (screenInches < 5)) { //5 inchi
                imageView.getLayoutParams().height = 360;
            } else {
                imageView.getLayoutParams().height = 540;
            }
        }

        // The email is read directly from the named preferences file. A missing key yields an
        // empty string, which is still appended to the request URL.
        sessionManager = new SessionManager(getApplicationContext());
        sessionPrefs = getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);
        userEmail = sessionPrefs.getString("userEmail", "");
        Log.e("aa", "onCreate: "+userEmail);
        loadCampaignDetail(userEmail);
    }
}
