/*
 * Shows one vehicle's service records. It posts the chassis number from the intent and fills
 * services with a dealer, formatted date and KM for each record. It then attaches a
 * ServiceHistoryAdapter whose Filter the search box drives. The adapter is created only when the
 * reply arrives, so the search listener checks for it before filtering.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.ServiceHistoryAdapter;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.ServiceHistoryItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service records of the vehicle passed in VehicleType, TNKB and ChassisNo, newest first. The
 * search box narrows them by dealer name.
 */
public class ServiceHistoryActivity extends AppCompatActivity {

    ListView serviceListView;
    SearchView searchView;
    TextView noDataText;

    /**
     * Filled by the single request in onCreate and handed to the adapter.
     */
    private ArrayList<ServiceHistoryItem> services;
    /**
     * Null until the reply has been parsed.
     */
    private ServiceHistoryAdapter serviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);

        // The title names the vehicle; its records are found by chassis number.
        setTitle(getIntent().getStringExtra("VehicleType") + " " + getIntent().getStringExtra("TNKB"));
        // Appended to the address as it is; a missing extra becomes "null".
        String chassisNo = getIntent().getStringExtra("ChassisNo");

        serviceListView = findViewById(R.id.listServiceHistory);
        searchView = findViewById(R.id.sv_service_history_search_view);
        noDataText = findViewById(R.id.txtNoData);

        services = new ArrayList<>();
        final DateHelper dateHelper = new DateHelper();

        // The chassis number travels in the address; the body has no parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.SERVICE_HISTORY_URL + chassisNo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // KM is kept as text, as the server sends it.
                        services.add(new ServiceHistoryItem(jsonObject.getString("DEALER_NAME"),
                                dateHelper.formatDate(jsonObject.getString("TANGGAL_SERVICE")),
                                jsonObject.getString("KM")));
                    }
                    serviceAdapter = new ServiceHistoryAdapter(ServiceHistoryActivity.this, services);
                    serviceListView.setAdapter(serviceAdapter);
                    // For a reply of "[]" the no-data text shows.
                    noDataText.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures only go to the log; the list stays empty and the no-data text
                    // keeps the visibility set by the layout.
                    Log.e("Exception: %s", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
            }
        }) {};

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; the filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once the records have loaded.
                if (serviceAdapter != null) {
                    // The Filter does its work through the adapter, and the list refreshes when it
                    // publishes the result.
                    serviceAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }
}
