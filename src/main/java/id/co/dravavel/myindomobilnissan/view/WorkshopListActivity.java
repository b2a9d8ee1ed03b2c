/*
 * Lists every dealer the server returns and hands the tapped dealer's fields back to the calling
 * activity as the result. A single POST in onCreate fills dealers, and the adapter is built and
 * attached only when parsing finishes. The search box filters through that adapter, so typing
 * before the list arrives changes nothing. A tap reads the values from the tapped row's views,
 * puts them into a result intent and closes the screen.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import id.co.dravavel.myindomobilnissan.adapter.DealerListAdapter2;
import id.co.dravavel.myindomobilnissan.model.DealerInfo;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkshopListActivity extends AppCompatActivity {

    ListView listView;
    SearchView searchView;

    /**
     * Created empty in onCreate as an ArrayList, which is what lets the cast succeed when the
     * adapter is built.
     */
    private List<DealerInfo> dealers;
    /**
     * Stays null until a response parses without error, which the search listener relies on.
     */
    private DealerListAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_list);

        listView = (ListView) findViewById(R.id.listWorkshop);
        searchView = (SearchView) findViewById(R.id.sv_workshop_search_view);

        dealers = new ArrayList<>();

        // Create request
        StringRequest dealerRequest = new StringRequest(Request.Method.POST, ApiUrls.DEALER_LIST_URL, new Response.Listener<String>() {
            // The list URL is posted without a body. The listener runs on the main thread, so it
            // can attach the adapter directly.
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        // All thirteen keys must be present on every element. getString throws on
                        // the first missing one, and the catch shows a toast. No adapter is
                        // attached, even though earlier elements are already in dealers.
                        JSONObject obj = array.getJSONObject(i);
                        DealerInfo dealer = new DealerInfo();
                        dealer.id = obj.getString("id");
                        dealer.name = obj.getString("DEALER_NAME");
                        dealer.address = obj.getString("DEALER_ADDRESS");
                        dealer.area = obj.getString("AREA");
                        dealer.phone = obj.getString("PHONE");
                        dealer.email = obj.getString("EMAIL");
                        dealer.latitude = obj.getString("LATITUDE");
                        dealer.longitude = obj.getString("LONGITUDE");
                        dealer.openHour = obj.getString("OPEN_HOUR");
                        dealer.closeHour = obj.getString("CLOSE_HOUR");
                        dealer.type = obj.getString("TIPE");
                        dealer.isEra = obj.getString("IS_ERA");
                        dealer.pic = obj.getString("DEALER_PICTURE");

                        // The list starts empty and gains one entry per pass, so index i equals
                        // its current size and this insert appends in response order.
                        dealers.add(i, dealer);
                    }

                    adapter = new DealerListAdapter2(getBaseContext(), (ArrayList<DealerInfo>) dealers);
                    listView.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WorkshopListActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        // Each attempt may wait 50000 ms before timing out. The retry count and backoff multiplier
        // keep Volley's defaults.
        dealerRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(WorkshopListActivity.this).addToRequestQueue(dealerRequest);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                // Values come from the tapped row's TextViews, so the adapter's row layout must
                // contain all thirteen ids. A missing id makes findViewById return null, and the
                // getText call below throws. Reading the row also keeps the result matched to what
                // was tapped after filtering, where pos counts only the rows shown.
                TextView dealerName = (TextView) view.findViewById(R.id.txtDealerName);
                TextView dealerAddress = (TextView) view.findViewById(R.id.txtDealerAddress);
                TextView dealerId = (TextView) view.findViewById(R.id.txtDealerId);
                TextView dealerArea = (TextView) view.findViewById(R.id.txtDealerArea);
                TextView dealerPhone = (TextView) view.findViewById(R.id.txtDealerPhone);
                TextView dealerEmail = (TextView) view.findViewById(R.id.txtDealerEmail);
                TextView dealerLatitude = (TextView) view.findViewById(R.id.txtDealerLatitude);
                TextView dealerLongitude = (TextView) view.findViewById(R.id.txtDealerLongitude);
                TextView dealerOpenHour = (TextView) view.findViewById(R.id.txtDealerOpenHour);
                TextView dealerCloseHour = (TextView) view.findViewById(R.id.txtDealerCloseHour);
                TextView dealerType = (TextView) view.findViewById(R.id.txtDealerTipeDealer);
                TextView dealerIsEra = (TextView) view.findViewById(R.id.txtDealerIsEra);
                TextView dealerPicture = (TextView) view.findViewById(R.id.txtDealerPic);

                String dName = dealerName.getText().toString();
                String dAddress = dealerAddress.getText().toString();
                String dId = dealerId.getText().toString();
                String dArea = dealerArea.getText().toString();
                String dPhone = dealerPhone.getText().toString();
                String dEmail = dealerEmail.getText().toString();
                String dLatitude = dealerLatitude.getText().toString();
                String dLongitude = dealerLongitude.getText().toString();
                String dOpenHour = dealerOpenHour.getText().toString();
                String dCloseHour = dealerCloseHour.getText().toString();
                String dType = dealerType.getText().toString();
                String dIsEra = dealerIsEra.getText().toString();
                String dPicture = dealerPicture.getText().toString();

                // The intent has no target; it only carries the thirteen extras back with the
                // result.
                Intent intent = new Intent();
                intent.putExtra("DealerName", dName);
                intent.putExtra("DealerAddress", dAddress);
                intent.putExtra("DealerID", dId);
                intent.putExtra("DealerArea", dArea);
                intent.putExtra("DealerPhone", dPhone);
                intent.putExtra("DealerEmail", dEmail);
                intent.putExtra("DealerLatitude", dLatitude);
                intent.putExtra("DealerLongitude", dLongitude);
                intent.putExtra("DealerOpenHour", dOpenHour);
                intent.putExtra("DealerCloseHour", dCloseHour);
                intent.putExtra("DealerType", dType);
                intent.putExtra("DealerIsEra", dIsEra);
                intent.putExtra("DealerPicture", dPicture);

                // The result must be set before finish, which closes this screen and returns
                // RESULT_OK with these extras to the caller.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; the list is
                // filtered as the text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The adapter exists only once the dealer list has loaded
                if (adapter != null) {
                    // Filter.filter does its work on a worker thread and publishes afterwards, so
                    // the list updates shortly after each change.
                    adapter.getFilter().filter(text);
                }
                return false;
            }
        });
    }

}
