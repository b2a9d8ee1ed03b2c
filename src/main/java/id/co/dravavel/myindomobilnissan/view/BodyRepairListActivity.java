/*
 * Loads the body-repair dealer list from the server with one POST, turns each JSON object into a
 * DealerInfo, and shows the dealers in the list view through DealerListAdapter2. Tapping a row
 * reads the values back out of that row's text views and returns them to the caller as extras on a
 * RESULT_OK intent, then closes the screen. BodyRepairLocationActivity starts this screen with
 * request code 1 and reads the latitude and longitude extras to find the matching marker. Typing
 * in the search view filters the adapter, but only once the response has created it.
 */
package id.co.dravavel.myindomobilnissan.view;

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

/**
 * Lists the body-repair dealers (ApiUrls.BODY_REPAIR_DEALER_LIST_URL) and returns the tapped one to the caller as an
 * activity result. The search box filters the rows through the adapter.
 */
public class BodyRepairListActivity extends AppCompatActivity {

    SearchView searchView;
    ListView workshopList;
    /**
     * Filled only by the response handler. It is created as an ArrayList, and the cast used when
     * building the adapter relies on that.
     */
    private List<DealerInfo> dealers;
    /**
     * Null until the dealer response has been parsed, which is why the search listener checks it
     * before filtering.
     */
    private DealerListAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workshop_list);
        workshopList = findViewById(R.id.listWorkshop);
        searchView = findViewById(R.id.sv_workshop_search_view);
        dealers = new ArrayList<>();

        // The anonymous subclass overrides nothing, so the POST carries no body parameters. The
        // listener runs only when the queue delivers the response, so the click and search
        // listeners below are attached while the list is still empty.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.BODY_REPAIR_DEALER_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray responseJsonArray = new JSONArray(response);
                    for (int i = 0; i < responseJsonArray.length(); i++) {
                        JSONObject workshopObject = responseJsonArray.getJSONObject(i);
                        DealerInfo dealer = new DealerInfo();

                        // getString throws on a missing key, so one incomplete dealer object
                        // aborts the loop and the catch shows the error. The adapter is then never
                        // built, and the list stays empty even for dealers parsed before the bad
                        // one.
                        dealer.id = workshopObject.getString("id");
                        dealer.name = workshopObject.getString("DEALER_NAME");
                        dealer.address = workshopObject.getString("DEALER_ADDRESS");
                        dealer.area = workshopObject.getString("AREA");
                        dealer.phone = workshopObject.getString("PHONE");
                        dealer.email = workshopObject.getString("EMAIL");
                        dealer.latitude = workshopObject.getString("LATITUDE");
                        dealer.longitude = workshopObject.getString("LONGITUDE");
                        dealer.openHour = workshopObject.getString("OPEN_HOUR");
                        dealer.closeHour = workshopObject.getString("CLOSE_HOUR");
                        dealer.type = workshopObject.getString("TIPE");
                        dealer.isEra = workshopObject.getString("IS_ERA");
                        dealer.pic = workshopObject.getString("DEALER_PICTURE");

                        // The list starts empty and gains one element per pass, so index i equals
                        // its size each time and this appends in response order.
                        dealers.add(i, dealer);
                    }

                    adapter = new DealerListAdapter2(getBaseContext(), (ArrayList<DealerInfo>) dealers);
                    workshopList.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text null rather than
                // failing. The screen stays open with an empty list.
                Toast.makeText(BodyRepairListActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {

        };

        // Each attempt waits up to 50000 ms before timing out. The retry count and backoff
        // multiplier stay at Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);

        // Return the selected workshop's details to the calling activity
        workshopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Each of these ids must exist in the row layout the adapter inflates, because
                // every lookup is dereferenced below. The values returned are the text the row
                // currently displays, not fields of a DealerInfo object.
                TextView dealerName = view.findViewById(R.id.txtDealerName);
                TextView dealerAddress = view.findViewById(R.id.txtDealerAddress);
                TextView dealerID = view.findViewById(R.id.txtDealerId);
                TextView dealerArea = view.findViewById(R.id.txtDealerArea);
                TextView dealerPhone = view.findViewById(R.id.txtDealerPhone);
                TextView dealerEmail = view.findViewById(R.id.txtDealerEmail);
                TextView dealerLatitude = view.findViewById(R.id.txtDealerLatitude);
                TextView dealerLongitude = view.findViewById(R.id.txtDealerLongitude);
                TextView dealerOpenHour = view.findViewById(R.id.txtDealerOpenHour);
                TextView dealerCloseHour = view.findViewById(R.id.txtDealerCloseHour);
                TextView dealerType = view.findViewById(R.id.txtDealerTipeDealer);
                TextView dealerIsEra = view.findViewById(R.id.txtDealerIsEra);
                TextView dealerPicture = view.findViewById(R.id.txtDealerPic);

                String sName = dealerName.getText().toString();
                String sAddress = dealerAddress.getText().toString();
                String sDealerId = dealerID.getText().toString();
                String sArea = dealerArea.getText().toString();
                String sPhone = dealerPhone.getText().toString();
                String sEmail = dealerEmail.getText().toString();
                String sLatitude = dealerLatitude.getText().toString();
                String sLongitude = dealerLongitude.getText().toString();
                String sOpenHour = dealerOpenHour.getText().toString();
                String sCloseHour = dealerCloseHour.getText().toString();
                String sType = dealerType.getText().toString();
                String sIsEra = dealerIsEra.getText().toString();
                String sPicture = dealerPicture.getText().toString();

                // These extra keys are the names the caller reads back. BodyRepairLocationActivity
                // parses DealerLatitude and DealerLongitude as doubles, so those two must hold
                // numeric text.
                Intent intent = new Intent();
                intent.putExtra("DealerName", sName);
                intent.putExtra("DealerAddress", sAddress);
                intent.putExtra("DealerID", sDealerId);
                intent.putExtra("DealerArea", sArea);
                intent.putExtra("DealerPhone", sPhone);
                intent.putExtra("DealerEmail", sEmail);
                intent.putExtra("DealerLatitude", sLatitude);
                intent.putExtra("DealerLongitude", sLongitude);
                intent.putExtra("DealerOpenHour", sOpenHour);
                intent.putExtra("DealerCloseHour", sCloseHour);
                intent.putExtra("DealerType", sType);
                intent.putExtra("DealerIsEra", sIsEra);
                intent.putExtra("DealerPicture", sPicture);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself. Filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter exists only once the workshop list has been loaded
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        });

    }

}
