/*
 * Lists the signed-in user's parts and accessories orders. It posts to the order-list address with
 * the session email appended, URL-encoded. Each reply element becomes a CartItem row in an
 * OrderListAdapter. The no-data text and the search box switch visibility on whether any orders
 * came back. The search box filters through the adapter, and a tapped row opens its detail screen
 * with the order id.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.OrderListAdapter;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.CartItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My Orders: the user's parts and accessories orders, newest first, narrowed by dealer name in the
 * search box. A tapped order opens SpAccOrderDetailActivity.
 */
public class SpAccOrderListActivity extends AppCompatActivity {
    ListView orderListView;
    SearchView searchView;
    TextView noDataView;
    /**
     * Null until the reply arrives; set once per response.
     */
    OrderListAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_acc_order_list);

        orderListView = (ListView) findViewById(R.id.listOrder);
        searchView = (SearchView) findViewById(R.id.sv_order_search_view);
        noDataView = (TextView) findViewById(R.id.txtNoData);
        final DateHelper dateHelper = new DateHelper();
        // Read straight from the session preferences; "" if no one is signed in.
        String userEmail = getSharedPreferences("UserSessionPref", MODE_PRIVATE).getString("userEmail", "");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.orderListUrl + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<CartItem> orders = new ArrayList<>();
                            // The rows keep the order of the reply; a missing key in any element
                            // drops the whole list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                // The row's hidden id holds the order id that a tap opens.
                                orders.add(new CartItem(jo.getString("ORDER_ID"), dateHelper.formatDate(jo.getString("ORDER_DATE")),
                                        jo.getString("DEALER_NAME"), jo.getString("STATUS"), jo.getString("ORDER_ID")));
                            }
                            // A new adapter replaces any earlier one, so the search listener
                            // always filters the current rows.
                            orderAdapter = new OrderListAdapter(SpAccOrderListActivity.this, orders);
                            orderListView.setAdapter(orderAdapter);
                            // The search box shows only when there are orders to narrow.
                            noDataView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                            // For a reply of "[]" the no-data text shows and the search box hides.
                            searchView.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The application context lets the toast outlive this screen.
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // getMessage can be null; String.valueOf turns that into the text "null".
                Toast.makeText(SpAccOrderListActivity.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s1) {
                // Returning false leaves submit handling to the SearchView; filtering already runs
                // on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s1) {
                // Each change in the text runs the adapter's Filter, and the visible rows are
                // replaced with its result.
                orderAdapter.getFilter().filter(s1);
                return false;
            }
        });

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read from the tapped row's own view, not looked up by position, so it
                // stays right after filtering changes the row positions.
                TextView orderId = (TextView) view.findViewById(R.id.txtID);
                Intent intent = new Intent(SpAccOrderListActivity.this, SpAccOrderDetailActivity.class);
                // SpAccOrderDetailActivity receives the order id under the key "OrderId".
                intent.putExtra("OrderId", orderId.getText().toString());
                startActivity(intent);
            }
        });
    }
}
