/*
 * Shows the details of a parts and accessories order that a notification points to. onCreate binds
 * five text views, creates the DateHelper, reads the notification id from the launching intent and
 * then calls loadOrderDetail. That method posts to a URL ending in the id through the shared
 * Volley queue. The response callback parses a JSON array, copies the first object's fields into a
 * CartItem and writes them to the views. Up and back both reopen MainActivity on the notification
 * page and close this screen.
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
import id.co.dravavel.myindomobilnissan.model.CartItem;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragmentPartsAccessoriesOrderDetail extends AppCompatActivity {

    TextView orderIdText, vehicleModelText, dealerNameText, orderDateText, orderStatusText;
    String notifId;

    /**
     * Static, so every instance shares it and it outlives this activity; set to 1 in onCreate and
     * not reset anywhere in this class.
     */
    public static Integer detailOpened = 0;
    DateHelper helper;

    @Override
    public boolean onSupportNavigateUp() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task, and that MainActivity then receives the "fragment" extra naming the page to show;
        // returning true marks the up event as handled.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "NotificationHomeFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return true;
    }

    public void loadOrderDetail( final String notifId) {
        // The id is appended as is, so a null id becomes the text "null" at the end of the URL;
        // the method only queues the request and returns before any response arrives.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.partsOrderDetailUrl + notifId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{

                            // Parsing comes first, so a body that is not a JSON array throws and
                            // the catch below leaves every view unchanged.
                            JSONArray jsonArray = new JSONArray(response);


                            // Only the exact text "[]" counts as empty, and the views then keep
                            // their layout text.
                            if (response.equals("[]")){

                            }
                            else {

                                // Only the first row is shown; any further rows are ignored.
                                JSONObject object = jsonArray.getJSONObject(0);

                                CartItem cartItem = new CartItem();

                                // Every field is read before any view is set, so one missing key
                                // throws here and the screen stays untouched rather than half
                                // filled.
                                cartItem.orderId = object.getString("ORDER_ID");
                                cartItem.modelName = object.getString("nama_model");
                                cartItem.dealerName = object.getString("DEALER_NAME");
                                // Needs helper from onCreate; the formatted text is what the date
                                // view shows.
                                cartItem.orderDate = helper.formatDate(object.getString("ORDER_DATE"));
                                cartItem.status = object.getString("NOTIF_STATUS");

                                orderIdText.setText(cartItem.orderId);
                                vehicleModelText.setText(cartItem.modelName);
                                dealerNameText.setText(cartItem.dealerName);
                                orderDateText.setText(cartItem.orderDate);
                                orderStatusText.setText(cartItem.status);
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
        setContentView(R.layout.activity_notification_partsaccessoriesorder_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        detailOpened = 1;

        // Must exist before loadOrderDetail runs, because the response callback formats the date
        // with it.
        helper = new DateHelper();

        orderIdText = (TextView) findViewById(R.id.txtOrderId);
        vehicleModelText = (TextView) findViewById(R.id.txtVehicleModel);
        dealerNameText = (TextView) findViewById(R.id.txtDealerName);
        orderDateText = (TextView) findViewById(R.id.txtOrderDate);
        orderStatusText = (TextView) findViewById(R.id.txtOrderStatus);

        // Null when the launching intent has no "NOTIFID" extra.
        notifId = getIntent().getStringExtra("NOTIFID");
        Log.e("aaaa", "a a a a atas testdrive"+notifId);

        // Called last so the views and helper that the callback writes to are already set.
        loadOrderDetail(notifId);
    }
}
