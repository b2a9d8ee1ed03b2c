/*
 * Lists the signed-in user's service bookings and lets the user filter them, open one, or start a
 * new booking. The list comes from the booking-list endpoint with the stored email appended.
 * onCreate checks the session, binds views and queues the first fetch. onResume queues the same
 * fetch again, and because it runs after onCreate on first launch, two requests go out at start.
 * Both response handlers parse the JSON array into the shared bookings list, wrap it in a new
 * BookingListAdapter, and switch between the no-data label and the search box. A row tap reads the
 * order and dealer ids from that row's own views and opens one of two detail screens.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.BookingListAdapter;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.BookingItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingServiceListActivity extends AppCompatActivity {
    ListView bookingListView;
    SearchView searchView;
    TextView noDataView;

    /**
     * Shared by both response handlers; the same list object is passed to every adapter built in
     * this class.
     */
    private List<BookingItem> bookings;
    private BookingListAdapter bookingAdapter;
    DateHelper dateFormatter;

    /**
     * Read once in onCreate and reused by onResume to build the request URL; it is empty when the
     * preference key is missing.
     */
    public String userEmail;
    SharedPreferences userPrefs;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_service_list);

        sessionManager = new SessionManager(getApplicationContext());

        // When the session reports logged out, the activity closes before any view, list or
        // request is set up, so none of the fields below get assigned.
        if (sessionManager.isLoggedOut()) {
            finish();
            return;
        }

        // Session values come from the UserSessionPref preferences, and each missing key reads as
        // an empty string.
        userPrefs = getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);
        String userName = userPrefs.getString("userName", "");
        userEmail = userPrefs.getString("userEmail", "");
        String userRole = userPrefs.getString("userRole", "");
        String userLoginWith = userPrefs.getString("userLoginWith", "");

        dateFormatter = new DateHelper();
        bookingListView = (ListView) this.findViewById(R.id.listBooking);
        searchView = (SearchView) this.findViewById(R.id.sv_booking_search_view);
        noDataView = (TextView) this.findViewById(R.id.txtNoData);

        bookings = new ArrayList<BookingItem>();
        bookings.clear();
        // No adapter is attached until a non-empty response arrives, so the list starts blank.
        bookingListView.setAdapter(null);

        // The empty anonymous subclass overrides nothing, so no POST body or params are sent. The
        // email is appended to the URL encoded.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bookingListUrl + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body is parsed before the "[]" check, so a response that is not
                            // a JSON array throws and ends in the catch block's toast instead of
                            // reaching either branch.
                            JSONArray jsonArray = new JSONArray(response);

                            if (!response.equals("[]")) {
                                // Each field is read with getString, which throws when a key is
                                // absent; that stops the loop, shows the error toast, and the
                                // adapter below is never set. Items go in at index i, so into an
                                // empty list they keep the server's order.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);

                                    BookingItem item = new BookingItem();
                                    item.orderId = jo.getString("ORDER_ID");
                                    item.name = jo.getString("NAME");
                                    item.email = jo.getString("EMAIL");
                                    item.phone = jo.getString("PHONE");
                                    item.plate = jo.getString("TNKB");
                                    item.address = jo.getString("ALAMAT");
                                    // Only the service date is reformatted, through
                                    // DateHelper.formatDate; every other field is stored as
                                    // returned.
                                    item.serviceDate = dateFormatter.formatDate(jo.getString("TANGGAL_SERVICE"));
                                    item.status = jo.getString("STATUS");
                                    item.remark = jo.getString("REMARK");
                                    item.dealerId = jo.getString("DEALER_ID");
                                    item.vehicleDesc = jo.getString("VEHICLE_DESC");
                                    item.serviceType = jo.getString("TIPE_SERVICE");
                                    item.note = jo.getString("NOTE");
                                    item.serviceTime = jo.getString("JAM_SERVICE");

                                    bookings.add(i, item);
                                }

                                // A fresh adapter is built on each successful load; the cast holds
                                // because bookings was created as an ArrayList.
                                bookingAdapter = new BookingListAdapter(getBaseContext(), (ArrayList<BookingItem>) bookings, BookingServiceListActivity.this);
                                bookingListView.setAdapter(bookingAdapter);

                                noDataView.setVisibility(View.GONE);
                                // The search box becomes visible only here, after bookingAdapter
                                // exists, because the query listener below calls that adapter's
                                // filter.
                                searchView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                                searchView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // String.valueOf turns a null error message into the text "null" instead of
                // failing.
                Toast.makeText(BookingServiceListActivity.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        // The timeout is raised to 50000 ms (50 s), while the retry count and backoff multiplier
        // stay at Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the app-wide queue, and Volley calls both listeners back on the main
        // thread, which is why they can update views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s1) {
                // Returning false leaves submit to the SearchView's own handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s1) {
                // Each change re-filters the adapter with the full current query, including an
                // empty string once the box is cleared.
                bookingAdapter.getFilter().filter(s1);

                return false;
            }
        });

        bookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ids come from the tapped row's views rather than from bookings at that
                // position, so they match what the row displays.
                TextView bId = (TextView) view.findViewById(R.id.txtOrderId);
                TextView dealerId = (TextView) view.findViewById(R.id.txtOrderDealerId);

                String orderId = bId.getText().toString();
                String dealer_id = dealerId.getText().toString();

                Intent intent;
                Bundle bundle;
                // A dealer id of exactly "0" opens BookingServiceMobileDetailActivity; any other
                // value, including an empty one, opens BookingServiceDetailActivity. Example: "0"
                // goes to the mobile detail screen, "12" to the other one.
                if (!dealer_id.equals("0")) {
                    intent = new Intent(getApplicationContext(), BookingServiceDetailActivity.class);
                    bundle = new Bundle();
                } else {
                    intent = new Intent(getApplicationContext(), BookingServiceMobileDetailActivity.class);
                    bundle = new Bundle();
                }

                // Both screens receive the id under the key "OrderId", and the mobile detail
                // screen reads it back with that exact key.
                bundle.putString("OrderId", orderId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Forces the add action to show even if the main menu declares it hidden; returning true
        // lets the menu display.
        if (menu != null) {
            menu.findItem(R.id.action_add).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == R.id.action_add) {
            // The add action opens a chooser dialog built from a custom layout with two buttons,
            // one for each new-booking screen.
            AlertDialog.Builder bookBuilder  = new AlertDialog.Builder(this);
            View bookView = getLayoutInflater().inflate(R.layout.activity_choose_booking, null);
            bookBuilder.setView(bookView);
            Button btnSC = (Button)bookView.findViewById(R.id.btnServiceCenter);
            Button btnMS = (Button)bookView.findViewById(R.id.btnMobileService);

            final AlertDialog alert = bookBuilder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();

            // The listeners are attached after show, which works because the buttons belong to the
            // already-inflated view. Each dismisses the dialog before starting its screen, so the
            // dialog is not still open on return.
            btnSC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    Intent intent = new Intent(getApplicationContext(), BookingServiceNewActivity.class);
                    startActivity(intent);
                }
            });

            btnMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    Intent intent = new Intent(getApplicationContext(), BookingServiceMobileNewActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Every item, including add, is also passed to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The views are looked up again here; they are the same ones bound in onCreate, since the
        // layout is not replaced.
        searchView = (SearchView) this.findViewById(R.id.sv_booking_search_view);
        noDataView = (TextView) this.findViewById(R.id.txtNoData);

        // The list is re-fetched on every resume, so bookings created on the screens opened from
        // the menu show up on return.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.bookingListUrl + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // An empty result empties the list, shows the no-data label and hides
                            // the search box.
                            if (!response.equals("[]")) {
                                // The old items and old adapter are dropped before refilling, so
                                // repeated resumes do not stack duplicate rows.
                                bookings.clear();
                                bookingListView.setAdapter(null);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);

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
                                    item.dealerId = jo.getString("DEALER_ID");
                                    item.vehicleDesc = jo.getString("VEHICLE_DESC");
                                    item.serviceType = jo.getString("TIPE_SERVICE");
                                    item.note = jo.getString("NOTE");
                                    item.serviceTime = jo.getString("JAM_SERVICE");

                                    bookings.add(i, item);
                                }

                                bookingAdapter = new BookingListAdapter(getBaseContext(), (ArrayList<BookingItem>) bookings, BookingServiceListActivity.this);
                                bookingListView.setAdapter(bookingAdapter);

                                noDataView.setVisibility(View.GONE);
                                searchView.setVisibility(View.VISIBLE);
                            } else {
                                bookings.clear();
                                bookingListView.setAdapter(null);
                                noDataView.setVisibility(View.VISIBLE);
                                searchView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BookingServiceListActivity.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
