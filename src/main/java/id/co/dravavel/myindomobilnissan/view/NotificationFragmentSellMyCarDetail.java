/*
 * Shows the details of a sell-my-car request that a notification points to. onCreate binds seven
 * text views, reads the notification id from the launching intent and calls loadSellMyCarDetail.
 * That method posts to a URL ending in the id through the shared Volley queue. The response
 * callback parses a JSON array, copies the first object's fields into a SelectableOption, formats
 * the price and fills the views, choosing between two model fields for the model line. Up and back
 * both reopen MainActivity on the notification page and close this screen.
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
import id.co.dravavel.myindomobilnissan.model.SelectableOption;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragmentSellMyCarDetail extends AppCompatActivity {

    TextView orderIdText, brandText, modelText, prodYearText, dealerText, priceText, statusText;
    String notifId;

    /**
     * Static, so every instance shares it and it outlives this activity; set to 1 in onCreate and
     * not reset anywhere in this class.
     */
    public static Integer detailOpened = 0;

    @Override
    public boolean onSupportNavigateUp() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task, which then receives the "fragment" extra naming the page to show; returning true
        // marks the up event as handled.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    public void loadSellMyCarDetail( final String notifId) {
        // The id is appended as is, so a null id becomes the text "null" in the URL; the request
        // runs asynchronously and this method returns at once.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.sellMyCarDetailUrl + notifId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            // A body that is not a JSON array throws here, and the catch below
                            // leaves all views unchanged.
                            JSONArray jsonArray = new JSONArray(response);


                            // Only the exact text "[]" counts as empty, and the views then keep
                            // their layout text.
                            if (response.equals("[]")){

                            }
                            else {

                                // Only the first row is shown; any further rows are ignored.
                                JSONObject object = jsonArray.getJSONObject(0);

                                SelectableOption selectableOption = new SelectableOption();

                                // All eight fields are read before any view is set, so a single
                                // missing key throws and no view changes.
                                selectableOption.sellMyCarId = object.getString("SELLMYCAR_ID");
                                selectableOption.brand = object.getString("CAR_BRAND");
                                selectableOption.modelName = object.getString("nama_model");
                                selectableOption.prodYear = object.getString("YEARMAKE");
                                selectableOption.dealerName = object.getString("DEALER_NAME");
                                // The price passes through addThousandSeparators before display,
                                // so priceText shows that returned string rather than the raw
                                // PRICE value.
                                selectableOption.price  = ThousandSeparatorTextWatcher.addThousandSeparators(object.getString("PRICE"));
                                selectableOption.status  = object.getString("NOTIF_STATUS");
                                // CAR_MODEL is read even when nama_model is filled, so a response
                                // lacking either key throws before any view is set.
                                selectableOption.carModel  = object.getString("CAR_MODEL");

                                // The order id view shows the SELLMYCAR_ID value.
                                orderIdText.setText(selectableOption.sellMyCarId);
                                brandText.setText(selectableOption.brand);
                                prodYearText.setText(selectableOption.prodYear);
                                dealerText.setText(selectableOption.dealerName);
                                priceText.setText(selectableOption.price);
                                statusText.setText(selectableOption.status);

                                // Fall back to the raw car model when no model name is known
                                if (selectableOption.modelName.equals("null")){
                                    // org.json's getString returns a JSON null as the text "null",
                                    // which is the value compared above; in that case CAR_MODEL
                                    // fills the model line.
                                    modelText.setText(selectableOption.carModel);
                                }
                                else {
                                    modelText.setText(selectableOption.modelName);
                                }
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
        setContentView(R.layout.activity_notification_sell_my_car_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detailOpened = 1;

        orderIdText = (TextView) findViewById(R.id.txtOrderId);
        brandText = (TextView) findViewById(R.id.txtVehicleBrand);
        modelText = (TextView) findViewById(R.id.txtVehicleModel);
        prodYearText = (TextView) findViewById(R.id.txtProdYear);
        dealerText = (TextView) findViewById(R.id.txtNearestDealer);
        priceText = (TextView) findViewById(R.id.txtInquiryPrice);
        statusText = (TextView) findViewById(R.id.txtStatus);

        // Null when the launching intent has no "NOTIFID" extra.
        notifId = getIntent().getStringExtra("NOTIFID");
        Log.e("aaaa", "a a a a atas testdrive"+notifId);

        // Called last so every view the callback writes to is already bound.
        loadSellMyCarDetail(notifId);
    }
}
