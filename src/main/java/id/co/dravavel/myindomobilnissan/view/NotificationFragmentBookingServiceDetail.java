/*
 * Shows one service booking for a notification id taken from the NOTIFID extra. onCreate binds the
 * views and calls loadBookingDetail, which clears the shared Volley cache and posts a request with
 * the id appended to the URL. The reply's first array element fills the views. Up and Back both
 * return to MainActivity on the notification fragment.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.BookingItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragmentBookingServiceDetail extends AppCompatActivity {

    TextView bookingIdView;
    TextView vehicleTypeView;
    TextView serviceLocView;
    TextView serviceTypeView;
    TextView serviceDateView;
    TextView bookingStatusView;
    TextView remarkView;
    TextView serviceTimeView;
    TextView phoneView;
    TextView noteView;
    DateHelper dateHelper;
    String notifId;
    /**
     * Static, so other classes can read it without an instance. onCreate sets it to 1.
     */
    public static Integer activeFlag = 0;

    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP reuses an existing MainActivity in the task, and the extra selects the
        // notification fragment. Returning true marks Up as handled.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_booking_service_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activeFlag = 1;

        // An instance is needed because formatServiceDate is called on the object here, unlike the
        // static call used for news dates.
        dateHelper = new DateHelper();

        bookingIdView = findViewById(R.id.txtBookingId);
        vehicleTypeView = findViewById(R.id.txtVehicleType);
        serviceLocView = findViewById(R.id.txtServiceLoc);
        serviceTypeView = findViewById(R.id.txtServiceType);
        serviceDateView = findViewById(R.id.txtServiceDate);
        bookingStatusView = findViewById(R.id.txtBookingStatus);
        remarkView = findViewById(R.id.txtRemark);
        serviceTimeView = findViewById(R.id.txtServiceTime);
        phoneView = findViewById(R.id.txtPhoneNumber);
        noteView = findViewById(R.id.txtNote);

        // A missing extra gives null, which is then appended to the URL as the text "null".
        notifId = getIntent().getStringExtra("NOTIFID");
        Log.e("aaaa", "a a a a atas "+notifId );
        loadBookingDetail(notifId);

    }

    /**
     * Runs asynchronously. The views are filled only when a non-empty reply is parsed. On error or
     * an empty array, they keep their layout text.
     */
    public void loadBookingDetail(final String notificationId) {
        StringRequest req = new StringRequest(Request.Method.POST, ApiUrls.BOOKING_DETAIL_URL+notificationId, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try
                {
                    JSONArray jArray = new JSONArray(response);
                    // Only the exact text "[]" counts as empty. Any other reply reads element 0,
                    // so an empty array written differently throws into the catch.
                    if(!response.equals("[]")) {
                        // Only the first element is used. Any further bookings in the array are
                        // ignored.
                        JSONObject json = jArray.getJSONObject(0);
                        BookingItem bookingItem = new BookingItem();

                        // Every field is read before any view is set. A missing key therefore
                        // throws before the screen changes, leaving all views untouched. A JSON
                        // null comes back from getString as the text "null".
                        bookingItem.orderId = json.getString("ORDER_ID");
                        bookingItem.vehicleDesc = json.getString("VEHICLE_DESC");
                        bookingItem.dealerName = json.getString("DEALER_NAME");
                        bookingItem.serviceType = json.getString("TIPE_SERVICE");
                        bookingItem.serviceDate = dateHelper.formatServiceDate(json.getString("TANGGAL_SERVICE"));
                        bookingItem.status = json.getString("NOTIF_STATUS");
                        bookingItem.address = json.getString("ALAMAT");
                        bookingItem.remark = json.getString("REMARK");
                        bookingItem.serviceTime = json.getString("JAM_SERVICE");
                        bookingItem.phone = json.getString("PHONE");
                        bookingItem.note = json.getString("NOTE");

                        bookingIdView.setText(bookingItem.orderId);
                        vehicleTypeView.setText(bookingItem.vehicleDesc);
                        serviceTypeView.setText(bookingItem.serviceType);
                        serviceDateView.setText(bookingItem.serviceDate);
                        bookingStatusView.setText(bookingItem.status);
                        phoneView.setText(bookingItem.phone);
                        noteView.setText(bookingItem.note);

                        // From API 24 (N) compact mode is used. Older versions fall back to the
                        // one-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            remarkView.setText(Html.fromHtml(bookingItem.remark, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            remarkView.setText(Html.fromHtml(bookingItem.remark));
                        }
                        // Without an address the dealer name is shown as the service location
                        if(bookingItem.address.equals("")){
                            serviceLocView.setText(bookingItem.dealerName);
                        }else{
                            serviceLocView.setText(bookingItem.address);
                        }

                        // A JSON null arrives as the text "null" and, like "0", is shown as "-".
                        // By contrast, a null ALAMAT becomes "null", not "", and so is shown as
                        // the address instead of the dealer name.
                        if (bookingItem.serviceTime.equals("null")||
                                bookingItem.serviceTime.equals("0")) {
                            serviceTimeView.setText("-");
                        } else {
                            serviceTimeView.setText(bookingItem.serviceTime);
                        }
                        Log.e("aaaa", "a a a a "+json.getString("ORDER_ID"));

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("Exception: %s", e.getMessage());
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged, and the views keep their layout text.
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
            }
        }) {

        };
        // Clears every cached response in the shared singleton's queue, not just this URL's,
        // before the request is queued.
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().getCache().clear();
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
    }

    /**
     * Back opens MainActivity on the notification fragment and closes this screen, the same as Up.
     * Super is not called, so the default back handling does not run.
     */
    @Override
    public void onBackPressed() {
        // CLEAR_TOP reuses an existing MainActivity in the task, and the extra selects the
        // notification fragment.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
