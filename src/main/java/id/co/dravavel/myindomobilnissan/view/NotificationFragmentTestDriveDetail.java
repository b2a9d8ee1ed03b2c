/*
 * Shows the details of a test drive booking that a notification points to. onCreate binds five
 * text views, creates the DateHelper, reads the notification id from the launching intent and
 * calls loadTestDriveDetail. That method posts to a URL ending in the id through the shared Volley
 * queue. The response callback parses a JSON array, copies the first object's fields into a
 * TestDriveInfo and writes them to the views. Up and back both reopen MainActivity on the
 * notification page and close this screen.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;
import id.co.dravavel.myindomobilnissan.model.TestDriveInfo;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragmentTestDriveDetail extends AppCompatActivity {

    TextView bookingIdText, vehicleTypeText, dealerLocationText, testDriveDateText, testDriveStatusText;

    /**
     * Static, so every instance shares it and it outlives this activity; set to 1 in onCreate and
     * not reset anywhere in this class.
     */
    public static Integer detailOpened = 0;
    DateHelper helper;

    String notifId;

    @Override
    public boolean onSupportNavigateUp() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task, which then gets the "fragment" extra naming the page to show; returning true marks
        // the up event as handled.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    public void loadTestDriveDetail( final String notifId) {
        // A null id is appended as the text "null"; the call only queues the request, and the
        // views fill later when the listener runs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.testDriveDetailUrl + notifId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            // A body that is not a JSON array throws here, and the catch below
                            // leaves the screen as laid out.
                            JSONArray jsonArray = new JSONArray(response);


                            // Only the exact text "[]" is treated as empty, and nothing is shown
                            // then.
                            if (response.equals("[]")){

                            }
                            else {

                                // Only the first row is used; any further rows are ignored.
                                JSONObject object = jsonArray.getJSONObject(0);

                                TestDriveInfo testDriveInfo = new TestDriveInfo();

                                // All fields are read before any view is set, so a missing key
                                // throws here and leaves every view unchanged.
                                testDriveInfo.testDriveId = object.getString("TESTDRIVE_ID");
                                testDriveInfo.dealerName = object.getString("DEALER_NAME");
                                // TANGGAL_TESTDRIVE goes through helper.formatDate, so helper must
                                // be created in onCreate before the request is sent.
                                testDriveInfo.testDriveDate = helper.formatDate(object.getString("TANGGAL_TESTDRIVE"));
                                testDriveInfo.status = object.getString("NOTIF_STATUS");
                                testDriveInfo.vehicleModel = object.getString("nama_model");

                                // The booking id view shows TESTDRIVE_ID, and the vehicle type
                                // view shows nama_model.
                                bookingIdText.setText(testDriveInfo.testDriveId);
                                vehicleTypeText.setText(testDriveInfo.vehicleModel);
                                dealerLocationText.setText(testDriveInfo.dealerName);
                                testDriveDateText.setText(testDriveInfo.testDriveDate);
                                testDriveStatusText.setText(testDriveInfo.status);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("Exception: %s", ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are only logged; String.valueOf turns a null
                        // message into the text "null".
                        Log.e("Exception: %s", String.valueOf(error.getMessage()));
                    }

                }
        ) {

        };

        // Empties the whole cache of the shared queue, not only this URL's entry, before the
        // request is queued.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().getCache().clear();
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back handling, and closes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        // Same target as onSupportNavigateUp, so back and up lead to the same page.
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_test_drive_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detailOpened = 1;

        // Created before loadTestDriveDetail below, whose callback needs it for the date.
        helper = new DateHelper();

        bookingIdText = (TextView) findViewById(R.id.txtBookingId);
        vehicleTypeText = (TextView) findViewById(R.id.txtVehicleType);
        dealerLocationText = (TextView) findViewById(R.id.txtDealerLocation);
        testDriveDateText = (TextView) findViewById(R.id.txtTestDriveDate);
        testDriveStatusText = (TextView) findViewById(R.id.txtTestDriveStatus);

        // Null when the launching intent has no "NOTIFID" extra.
        notifId = getIntent().getStringExtra("NOTIFID");
        Log.e("aaaa", "a a a a atas testdrive"+notifId);

        loadTestDriveDetail(notifId);


    }
}
