/*
 * Shows one service booking. The order id from the launching intent is appended to the detail
 * endpoint, the POST response is read as a JSON array, and its first object fills the screen's
 * text views. Nothing is shown until the response arrives, and an empty array or any parse error
 * leaves the views as the layout defines them.
 */
package id.co.dravavel.myindomobilnissan.view;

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

public class BookingServiceDetailActivity extends AppCompatActivity {

    TextView bookingIdText;
    TextView vehicleText;
    TextView serviceTypeText;
    TextView serviceDateText;
    TextView serviceTimeText;
    TextView serviceLocationText;
    TextView phoneText;
    TextView noteText;
    TextView statusText;
    TextView remarkText;
    /**
     * Stays empty when the intent has no extras, so the request then goes to the bare detail URL.
     * If extras exist without OrderId, getString returns null and the concatenation appends the
     * text null.
     */
    String orderId = "";
    DateHelper dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_booking_service_detail);
        dateFormatter = new DateHelper();

        bookingIdText = findViewById(R.id.txtBookingId);
        vehicleText = findViewById(R.id.txtVehicleType);
        serviceLocationText = findViewById(R.id.txtServiceLoc);
        serviceTypeText = findViewById(R.id.txtServiceType);
        serviceDateText = findViewById(R.id.txtServiceDate);
        serviceTimeText = findViewById(R.id.txtServiceTime);
        phoneText = findViewById(R.id.txtPhoneNo);
        noteText = findViewById(R.id.txtNote);
        remarkText = findViewById(R.id.txtRemark);
        statusText = findViewById(R.id.txtBookingStatus);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("OrderId");
        }

        // No retry policy is set, so Volley's default timeout and retry count apply, unlike the
        // 50000 ms used by the dealer screens.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.BOOKING_SERVICE_DETAIL + orderId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray serviceJsonArray = new JSONArray(response);

                    // The check compares exact text: only a body of exactly [] counts as no
                    // booking. When several objects come back, only the first is used.
                    if (!response.equals("[]")) {
                        JSONObject serviceObject = serviceJsonArray.getJSONObject(0);
                        BookingItem item = new BookingItem();

                        // Every field is read before any view is set, so one missing key throws
                        // before the screen changes and the catch only logs it.
                        item.orderId = serviceObject.getString("ORDER_ID");
                        item.name = serviceObject.getString("NAME");
                        item.email = serviceObject.getString("EMAIL");
                        item.phone = serviceObject.getString("PHONE");
                        item.plate = serviceObject.getString("TNKB");
                        item.address = serviceObject.getString("ALAMAT");
                        item.serviceDate = dateFormatter.formatDate(serviceObject.getString("TANGGAL_SERVICE"));
                        item.serviceTime = serviceObject.getString("JAM_SERVICE");
                        item.status = serviceObject.getString("STATUS");
                        item.remark = serviceObject.getString("REMARK");
                        item.dealerName = serviceObject.getString("DEALER_NAME");
                        item.vehicleDesc = serviceObject.getString("VEHICLE_DESC");
                        item.serviceType = serviceObject.getString("TIPE_SERVICE");
                        item.note = serviceObject.getString("NOTE");

                        bookingIdText.setText(item.orderId);
                        vehicleText.setText(item.vehicleDesc);
                        serviceLocationText.setText(item.dealerName);
                        serviceTypeText.setText(item.serviceType);
                        serviceDateText.setText(item.serviceDate);
                        // A JSON null reads back through getString as the text null. Both that and
                        // 0 are shown as a dash.
                        serviceTimeText.setText(item.serviceTime.equals("null") || item.serviceTime.equals("0") ? "-" : item.serviceTime);
                        phoneText.setText(item.phone);
                        noteText.setText(item.note);

                        // FROM_HTML_MODE_COMPACT needs API 24, so older devices use the
                        // single-argument form. Either way, the remark's markup is rendered rather
                        // than shown as tags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            remarkText.setText(Html.fromHtml(item.remark, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            remarkText.setText(Html.fromHtml(item.remark));
                        }
                        statusText.setText(item.status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception: %s", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the user sees the unfilled layout.
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
            }
        }) {

        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
