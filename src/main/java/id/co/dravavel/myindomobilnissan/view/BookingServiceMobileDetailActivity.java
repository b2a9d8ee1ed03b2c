/*
 * Shows the details of one booking whose id arrives in the "OrderId" intent extra. onCreate binds
 * the text views, appends the id to the booking-detail endpoint and queues a POST. The response
 * handler reads only the first object of the returned JSON array and writes its fields into the
 * views. Every failure is only logged, so on error the screen keeps the layout's initial text.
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

public class BookingServiceMobileDetailActivity extends AppCompatActivity {
    /**
     * It defaults to empty, so without extras the request goes to the bare endpoint URL.
     */
    String orderId = "";
    TextView bookingIdView;
    TextView vehicleView;
    TextView addressView;
    TextView serviceTypeView;
    TextView serviceDateView;
    TextView serviceTimeView;
    TextView phoneView;
    TextView statusView;
    TextView noteView;
    TextView remarkView;
    DateHelper dateFormatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_service_mobile_detail);

        dateFormatter = new DateHelper();

        bookingIdView = (TextView) this.findViewById(R.id.txtBookingId);
        vehicleView = (TextView) this.findViewById(R.id.txtVehicleType);
        addressView = (TextView) this.findViewById(R.id.txtAddress);
        serviceTypeView = (TextView) this.findViewById(R.id.txtServiceType);
        serviceDateView = (TextView) this.findViewById(R.id.txtServiceDate);
        serviceTimeView = (TextView) this.findViewById(R.id.txtServiceTime);
        phoneView = (TextView) this.findViewById(R.id.txtPhoneNo);
        statusView = (TextView) this.findViewById(R.id.txtBookingStatus);
        noteView = (TextView) this.findViewById(R.id.txtNote);
        remarkView = (TextView) this.findViewById(R.id.txtRemark);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent, and that null then becomes the
            // text "null" in the URL.
            orderId = bundle.getString("OrderId");
        }

        // The id is appended as it is, without the Uri.encode used for the email on the list
        // screen. No retry policy is set, so Volley's default timeout and retries apply.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.BOOKING_SERVICE_DETAIL + orderId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            if (!response.equals("[]")) {
                                // Only index 0 is read, and any further objects are ignored. An
                                // empty array skips the whole block and leaves every view
                                // untouched.
                                JSONObject jo = jsonArray.getJSONObject(0);

                                BookingItem item = new BookingItem();
                                item.orderId = jo.getString("ORDER_ID");
                                item.name = jo.getString("NAME");
                                item.email = jo.getString("EMAIL");
                                item.phone = jo.getString("PHONE");
                                item.plate = jo.getString("TNKB");
                                item.address = jo.getString("ALAMAT");
                                item.serviceDate = dateFormatter.formatDate(jo.getString("TANGGAL_SERVICE"));
                                item.status = jo.getString("STATUS");
                                item.remark = jo.getString("REMARK");
                                // The dealer name is not displayed on this screen.
                                item.dealerName = jo.getString("DEALER_NAME");
                                item.vehicleDesc = jo.getString("VEHICLE_DESC");
                                item.serviceType = jo.getString("TIPE_SERVICE");
                                item.note = jo.getString("NOTE");
                                item.serviceTime = jo.getString("JAM_SERVICE");

                                bookingIdView.setText(item.orderId);
                                vehicleView.setText(item.vehicleDesc);
                                addressView.setText(item.address);
                                serviceTypeView.setText(item.serviceType);
                                serviceDateView.setText(item.serviceDate);
                                // org.json returns the text "null" for a JSON null, so both "null"
                                // and "0" show as "-", while a value such as "09:00" shows
                                // unchanged.
                                serviceTimeView.setText((item.serviceTime.equals("null") || item.serviceTime.equals("0")) ? "-" : item.serviceTime);
                                phoneView.setText(item.phone);
                                statusView.setText(item.status);
                                noteView.setText(item.note);
                                // The remark is rendered as HTML. API 24 and newer use the
                                // compact-mode flag; older versions use the single-argument form
                                // that the flag replaced.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    remarkView.setText(Html.fromHtml(item.remark, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    remarkView.setText(Html.fromHtml(item.remark));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse and missing-key errors are only logged. The tag is the literal
                            // text given, not a format string.
                            Log.e("Exception: %s", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are also only logged, so the user sees no message.
                Log.e("Exception: %s", String.valueOf(volleyError.getMessage()));
            }
        }){
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
