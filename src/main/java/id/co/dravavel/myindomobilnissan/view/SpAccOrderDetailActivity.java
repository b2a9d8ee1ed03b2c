/*
 * Shows one spare part or accessory order. It takes the order ID from the intent, posts to the
 * order detail URL with the ID appended, and reads back an array with one object per item line.
 * Order-level values come on every row, so the header fields are filled from the first row, while
 * every row goes into the item list. Parse and network failures are only logged, which leaves the
 * screen as the layout set it.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.AccItemConfirmationAdapter;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;
import id.co.dravavel.myindomobilnissan.model.CartItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpAccOrderDetailActivity extends AppCompatActivity {
    TextView orderIdText, 
             orderDateText, 
             vehicleModelText,
             dealerNameText,
             orderNameText, 
             addressText, 
             phoneText, 
             shippingText,
             orderStatusText,
             totalPriceText;
    ListView itemListView;
    DateHelper dateHelper;

    private List<CartItem> items;
    private AccItemConfirmationAdapter itemAdapter;

    /**
     * Stays empty when the activity starts without extras, so the request then goes to the bare
     * detail URL.
     */
    String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_acc_order_detail);

        dateHelper = new DateHelper();
        orderIdText = (TextView) findViewById(R.id.txtOrderId);
        orderDateText = (TextView) findViewById(R.id.txtOrderDate);
        vehicleModelText = (TextView) findViewById(R.id.txtVehicleModel);
        dealerNameText = (TextView) findViewById(R.id.txtDealerName);
        orderNameText = (TextView) findViewById(R.id.txtOrderName);
        addressText = (TextView) findViewById(R.id.txtAddress);
        phoneText = (TextView) findViewById(R.id.txtPhoneNo);
        shippingText = (TextView) findViewById(R.id.txtShipping);
        orderStatusText = (TextView) findViewById(R.id.txtOrderStatus);
        totalPriceText = (TextView) findViewById(R.id.txtTotalPrice);

        items = new ArrayList<>();
        itemListView = (ListView) findViewById(R.id.listItem);

        Intent intent = getIntent();
        Bundle extrasbundle = intent.getExtras();
        if (extrasbundle != null)
            orderId = extrasbundle.getString("OrderId");

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.orderDetailUrl + orderId,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        if (!response.equals("[]")) {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject jObj = jsonArray.getJSONObject(x);

                                CartItem item = new CartItem();

                                item.itemCode = jObj.getString("ITEM_CODE");
                                item.itemName = jObj.getString("ITEM_NAME");
                                // Item prices are kept as plain digits, while the order total gets
                                // separators for display. For example, a TOTAL_PRICE of 300000 is
                                // shown as "Rp " followed by its separated form.
                                item.price = ThousandSeparatorTextWatcher.removeSeparators(jObj.getString("ITEM_PRICE"));
                                // A non-numeric ITEM_QTY throws NumberFormatException. That ends
                                // parsing, and the list adapter is never set, though earlier rows
                                // stay in items.
                                item.quantity = Integer.parseInt(jObj.getString("ITEM_QTY"));
                                item.orderId = jObj.getString("ORDER_ID");
                                // Each row's ORDER_DATE goes through the shared DateHelper before
                                // it is stored and shown.
                                item.orderDate = dateHelper.formatDate(jObj.getString("ORDER_DATE"));
                                item.modelName = jObj.getString("NAMA_MODEL");
                                item.dealerName = jObj.getString("DEALER_NAME");
                                item.name = jObj.getString("NAME");
                                item.address = jObj.getString("ALAMAT");
                                item.phone = jObj.getString("PHONE");
                                item.shipping = jObj.getString("SHIPPING");
                                item.status = jObj.getString("STATUS");
                                item.totalPrice = ThousandSeparatorTextWatcher.addThousandSeparators(jObj.getString("TOTAL_PRICE"));

                                // items starts empty, so inserting at x appends the rows in
                                // response order.
                                items.add(x, item);

                                // Only row 0 fills the header. Order values on later rows are not
                                // shown.
                                if (x == 0) {
                                    orderIdText.setText(item.orderId);
                                    orderDateText.setText(item.orderDate);
                                    vehicleModelText.setText(item.modelName);
                                    dealerNameText.setText(item.dealerName);
                                    orderNameText.setText(item.name);
                                    addressText.setText(item.address);
                                    phoneText.setText(item.phone);
                                    shippingText.setText(item.shipping);
                                    orderStatusText.setText(item.status);
                                    totalPriceText.setText("Rp " + item.totalPrice);
                                }
                            }

                            // The adapter is built over the same items list that the loop filled.
                            itemAdapter = new AccItemConfirmationAdapter(getBaseContext(), (ArrayList<CartItem>) items);
                            itemListView.setAdapter(itemAdapter);
                            itemListView.setVisibility(View.VISIBLE);

                            DateHelper.setListViewHeight(itemListView);
                        }
                        else {
                            // An empty array hides the list and leaves the header texts as the
                            // layout set them.
                            itemListView.setVisibility(View.INVISIBLE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("Exception: %s", ex.getMessage());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are logged without a toast, so the user sees only an unfilled screen.
                    Log.e("Exception: %s", String.valueOf(error.getMessage()));
                }
            }) {
        };


        // A 50000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
