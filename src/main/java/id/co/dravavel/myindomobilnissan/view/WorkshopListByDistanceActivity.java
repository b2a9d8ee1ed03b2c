/*
 * Shows the dealer list sorted by straight-line distance from the device and returns the tapped
 * dealer's fields to the caller as the activity result. The steps must run in order. Fine-location
 * permission is checked or requested, then the fused client's last known location is fetched. Only
 * a non-null location leads to loadDealers, because each dealer's distance is measured from
 * lastLocation. Distances are stored as text in kilometres with two decimals and sorted
 * numerically, nearest first, before the adapter is built. Failures along the way are only logged,
 * and the list stays empty.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.DealerListAdapter;
import id.co.dravavel.myindomobilnissan.model.DealerInfo;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkshopListByDistanceActivity extends AppCompatActivity {

    public static final String TAG = WorkshopListByDistanceActivity.class.getSimpleName();

    /**
     * This field is restored from saved state and replaced by each lookup that finds a location. A
     * successful task can still hold null, and then no dealers are loaded.
     */
    public Location lastLocation = null;
    /**
     * Created in onCreate just before requestLocation first uses it.
     */
    public FusedLocationProviderClient locationClient;
    /**
     * False by default. checkLocationPermission sets it true when the permission is already held,
     * and it is recomputed on each permission result.
     */
    public boolean locationPermitted;

    ListView listView;
    SearchView searchView;

    private List<DealerInfo> dealers;
    /**
     * Null until loadDealers has parsed and sorted a response, which the search listener checks
     * for.
     */
    private DealerListAdapter adapter;

    /**
     * Only the location callback calls this, right after it stores a non-null lastLocation, so the
     * distance step below can rely on it.
     */
    private void loadDealers() {
        // Create request
        StringRequest dealerRequest = new StringRequest(Request.Method.POST, ApiUrls.DEALER_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        DealerInfo dealer = new DealerInfo();
                        // A missing key, or a coordinate that Double.parseDouble cannot read,
                        // throws and ends the whole loop in the catch. The partly filled dealers
                        // list is then never sorted or shown, and only a log entry records the
                        // failure.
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

                        // Compute distance in kilometres
                        float distance = distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                Double.parseDouble(dealer.latitude), Double.parseDouble(dealer.longitude));
                        // distanceTo yields metres, which are divided by 1000 and rounded to two
                        // places. Example: 12345.6 m becomes 12.3456 km, then 12.35, stored as the
                        // string 12.35.
                        dealer.distance = String.valueOf(roundFloat((distance / 1000.0f), 2));

                        // Add to arraylist
                        dealers.add(i, dealer);
                    }

                    // Sort dealers by distance, nearest first
                    Collections.sort(dealers, new Comparator<DealerInfo>() {
                        @Override
                        public int compare(DealerInfo dealer1, DealerInfo dealer2) {
                            // Distances are compared as parsed floats, not as strings. Here 9.5
                            // sorts before 10.2, whereas string order would put 10.2 first because
                            // 1 precedes 9.
                            return Float.valueOf(dealer1.distance).compareTo(Float.valueOf(dealer2.distance));
                        }
                    });

                    // Set sorted workshop items
                    adapter = new DealerListAdapter(getBaseContext(), (ArrayList<DealerInfo>) dealers);
                    listView.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception: %s", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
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
        VolleySingleton.getInstance(WorkshopListByDistanceActivity.this).addToRequestQueue(dealerRequest);
    }

    /**
     * The lookup runs only if locationPermitted is true when this method is called: from onCreate,
     * and again from the permission result callback on a grant.
     */
    private void requestLocation() {
        try {
            if (locationPermitted) {
                // getLastLocation returns a cached fix without starting a new one, and the result
                // may be null when none exists. The listener is tied to this activity and is
                // removed when the activity stops.
                locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {

                        // A failed task or a null location skips the dealer request entirely and
                        // only logs, so the list stays empty with no message to the user.
                        if (task.isSuccessful() && task.getResult() != null) {
                            lastLocation = task.getResult();
                            loadDealers();
                        } else {
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            // getLastLocation throws SecurityException when the permission is not actually held;
            // the lookup is then skipped.
            Log.e("Exception: %s", e.getMessage());
        }
    }

    private float distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2)
    {
        // The provider names are only labels. distanceTo gives the distance in metres between the
        // two points on the WGS84 ellipsoid.
        Location locationA = new Location("point A");
        locationA.setLatitude(latitude1);
        locationA.setLongitude(longitude1);

        Location locationB = new Location("point B");
        locationB.setLatitude(latitude2);
        locationB.setLongitude(longitude2);

        return locationA.distanceTo(locationB);
    }

    /**
     * A permission request completes asynchronously, so the requestLocation call that follows in
     * onCreate still sees false and does nothing. The lookup then starts from
     * onRequestPermissionsResult under the same request code 1.
     */
    private void checkLocationPermission() {
        // Check location permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // fine location granted
            locationPermitted = true;
        } else {
            // fine location is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    /** Round float by some decimal places */
    public static float roundFloat(float d, int decimalPlace) {
        // Float.toString gives the short decimal text rather than the float's exact binary value.
        // Example: 1.005f is held as about 1.00499999, which would round to 1.00, but from the
        // text 1.005, HALF_UP gives 1.01.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        // floatValue returns the nearest float, so the result may carry a tiny binary error
        // against the rounded decimal.
        return bd.floatValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_list_by_distance);

        if (savedInstanceState != null) {
            // A restored location does not load dealers by itself, since loadDealers is reached
            // only through a new successful lookup.
            lastLocation = savedInstanceState.getParcelable("location");
        }

        Places.getGeoDataClient(this, null);
        Places.getPlaceDetectionClient(this, null);

        // Init location client
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // The check must come first so that an already granted permission lets requestLocation
        // start the lookup at once.
        checkLocationPermission();
        requestLocation();

        // listView and dealers are assigned after requestLocation, and loadDealers, reached only
        // from the location callback, uses both.
        listView = (ListView) findViewById(R.id.listWorkshop);
        searchView = (SearchView) findViewById(R.id.sv_workshop_search_view);

        dealers = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {

                // Values come from the tapped row's TextViews, so the row layout of
                // DealerListAdapter must contain all thirteen ids, or findViewById returns null
                // and getText throws. The computed distance is not among the returned extras.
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

                // Setting the result before finish delivers these extras to the caller with
                // RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The adapter exists only once the dealer list has loaded
                if (adapter != null) {
                    // Filtering runs on a worker thread, and the list updates when the result is
                    // published.
                    adapter.getFilter().filter(text);
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reset first, so a denial, an interrupted request with empty grantResults, or any other
        // request code leaves the flag false.
        locationPermitted = false;
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermitted = true;
                    // With the permission now held, this starts the location lookup that onCreate
                    // could not.
                    requestLocation();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A null lastLocation is stored as null and comes back as null in onCreate.
        savedInstanceState.putParcelable("location", lastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }
}
