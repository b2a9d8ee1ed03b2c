/*
 * Lists every dealer returned by the dealer list endpoint, lets the user narrow the list with a
 * search box, and hands the tapped dealer back to the calling activity as a result. onCreate
 * queues one POST request whose handler turns the JSON array into DealerInfo objects, then builds
 * and attaches the adapter. Until then the list is empty and typing in the search box has no
 * effect. A tap reads all values from the TextViews inside the tapped row, puts them into a result
 * intent and finishes the activity, so the caller receives them only if it started this screen for
 * a result.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.DealerListAdapter2;
import id.co.dravavel.myindomobilnissan.model.DealerInfo;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerListActivity extends AppCompatActivity {

    ListView dealerListView;

    SearchView searchView;

    /**
     * Created empty in onCreate as an ArrayList, which the cast when building the adapter relies
     * on.
     */
    private List<DealerInfo> dealers;
    private DealerListAdapter2 dealerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list);

        dealerListView = (ListView) findViewById(R.id.listDealer);
        searchView = (SearchView) findViewById(R.id.sv_dealer_search_view);

        dealers = new ArrayList<>();

        // Loading dealers
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.DEALER_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Converting Http Response to JSONArray
                    JSONArray jsonArray = new JSONArray(response);

                    // An empty array leaves the list empty but still creates and attaches an
                    // adapter.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Adding values of json object in dealer info model object
                        DealerInfo dealerInfo = new DealerInfo();
                        // Every key must be present in each object. The first missing one throws,
                        // skipping the rest of the loop and the adapter setup, so nothing is shown
                        // even for dealers parsed before it. Coordinates stay as text here and
                        // EMAIL is read, unlike on the detail screen.
                        dealerInfo.id = jsonObject.getString("id");
                        dealerInfo.name = jsonObject.getString("DEALER_NAME");
                        dealerInfo.address = jsonObject.getString("DEALER_ADDRESS");
                        dealerInfo.area = jsonObject.getString("AREA");
                        dealerInfo.phone = jsonObject.getString("PHONE");
                        dealerInfo.email = jsonObject.getString("EMAIL");
                        dealerInfo.latitude = jsonObject.getString("LATITUDE");
                        dealerInfo.longitude = jsonObject.getString("LONGITUDE");
                        dealerInfo.openHour = jsonObject.getString("OPEN_HOUR");
                        dealerInfo.closeHour = jsonObject.getString("CLOSE_HOUR");
                        dealerInfo.type = jsonObject.getString("TIPE");
                        dealerInfo.isEra = jsonObject.getString("IS_ERA");
                        dealerInfo.pic = jsonObject.getString("DEALER_PICTURE");

                        // Binding the dealer info values
                        dealers.add(i, dealerInfo);
                    }

                    // Loading dealer list adapter
                    dealerAdapter = new DealerListAdapter2(getBaseContext(), (ArrayList<DealerInfo>) dealers);
                    // The adapter is given the same list object that the loop above filled.
                    dealerListView.setAdapter(dealerAdapter);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The first argument is the log tag, so these entries appear under the literal
                    // tag "Exception: %s"; the %s is never substituted.
                    Log.e("Exception: %s", ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only logged, and the user sees an empty list.
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
            }
        }) {};

        // Allows 50000 ms before timing out instead of Volley's default 2500 ms, with Volley's
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing before the click and search listeners are attached works because Volley posts
        // the response to the main thread, where it runs only after onCreate has returned.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        // On selecting a dealer, return its details to the caller
        dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Getting values from selected dealer.
                    TextView dealerNameText = (TextView) view.findViewById(R.id.txtDealerName);
                    TextView dealerAddressText = (TextView) view.findViewById(R.id.txtDealerAddress);
                    // Each id must exist in the row layout the adapter inflates, or findViewById
                    // returns null and the getText call below throws. Because the values come from
                    // the row view and not from the dealers list by position, they stay tied to
                    // the tapped row after the search filter has changed which dealers are shown.
                    TextView dealerIdText = (TextView) view.findViewById(R.id.txtDealerId);
                    TextView dealerAreaText = (TextView) view.findViewById(R.id.txtDealerArea);
                    TextView dealerPhoneText = (TextView) view.findViewById(R.id.txtDealerPhone);
                    TextView dealerEmailText = (TextView) view.findViewById(R.id.txtDealerEmail);
                    TextView dealerLatitudeText = (TextView) view.findViewById(R.id.txtDealerLatitude);
                    TextView dealerLongitudeText = (TextView) view.findViewById(R.id.txtDealerLongitude);
                    TextView dealerOpenHourText = (TextView) view.findViewById(R.id.txtDealerOpenHour);
                    TextView dealerCloseHourText = (TextView) view.findViewById(R.id.txtDealerCloseHour);
                    TextView dealerTipeDealerText = (TextView) view.findViewById(R.id.txtDealerTipeDealer);
                    TextView dealerIseraText = (TextView) view.findViewById(R.id.txtDealerIsEra);
                    TextView dealerPictureUrlText = (TextView) view.findViewById(R.id.txtDealerPic);

                    String dealerName = dealerNameText.getText().toString();
                    String dealerAddress = dealerAddressText.getText().toString();
                    String dealerId = dealerIdText.getText().toString();
                    String dealerArea = dealerAreaText.getText().toString();
                    String dealerPhone = dealerPhoneText.getText().toString();
                    String dealerEmail = dealerEmailText.getText().toString();
                    String dealerLatitude = dealerLatitudeText.getText().toString();
                    String dealerLongitude = dealerLongitudeText.getText().toString();
                    String dealerOpenHour = dealerOpenHourText.getText().toString();
                    String dealerCloseHour = dealerCloseHourText.getText().toString();
                    String dealerTipeDealer = dealerTipeDealerText.getText().toString();
                    String dealerIsEra = dealerIseraText.getText().toString();
                    String dealerPictureUrl = dealerPictureUrlText.getText().toString();

                    // The extras keys below are what the caller reads; the intent has no target
                    // because it only carries the result.
                    Intent dealerDetailsIntent = new Intent();
                    dealerDetailsIntent.putExtra("DealerName", dealerName);
                    dealerDetailsIntent.putExtra("DealerAddress", dealerAddress);
                    dealerDetailsIntent.putExtra("DealerID", dealerId);
                    dealerDetailsIntent.putExtra("DealerArea", dealerArea);
                    dealerDetailsIntent.putExtra("DealerPhone", dealerPhone);
                    dealerDetailsIntent.putExtra("DealerEmail", dealerEmail);
                    dealerDetailsIntent.putExtra("DealerLatitude", dealerLatitude);
                    dealerDetailsIntent.putExtra("DealerLongitude", dealerLongitude);
                    dealerDetailsIntent.putExtra("DealerOpenHour", dealerOpenHour);
                    dealerDetailsIntent.putExtra("DealerCloseHour", dealerCloseHour);
                    dealerDetailsIntent.putExtra("DealerType", dealerTipeDealer);
                    dealerDetailsIntent.putExtra("DealerIsEra", dealerIsEra);
                    dealerDetailsIntent.putExtra("DealerPicture", dealerPictureUrl);
                    // RESULT_OK together with finish closes the list and delivers this intent to
                    // the caller's result callback.
                    setResult(RESULT_OK, dealerDetailsIntent);
                    finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets the SearchView perform its default submit action; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once the dealer list has loaded
                if (dealerAdapter != null) {
                    // Filter.filter works asynchronously and publishes the filtered rows back on
                    // the main thread.
                    dealerAdapter.getFilter().filter(newText);
                }
                // Returning false leaves any default behaviour, such as showing suggestions, to
                // the SearchView.
                return false;
            }
        });
    }
}
