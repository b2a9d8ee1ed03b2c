/*
 * Lists dealers sorted by straight-line distance from the device's last known location, with a
 * search box to filter them, and returns the tapped dealer to the caller. Location comes first:
 * onCreate checks or requests fine location permission, and requestLocation asks the fused
 * provider for the last location only while locationPermissionGranted is true. When that succeeds,
 * lastLocation is stored and loadDealers fetches the dealer list, computes each dealer's distance
 * in kilometres, sorts the list nearest first and attaches the adapter. Without permission or a
 * known location no request is made, and the list stays empty.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.Manifest;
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

public class DealerListByDistanceActivity extends AppCompatActivity {

    /**
     * Tag for the location log lines; the other log calls pass their own literal tag.
     */
    public static final String LOG_TAG = DealerListByDistanceActivity.class.getSimpleName();

    SearchView searchView;

    ListView dealerListView;

    /**
     * Filled only by loadDealers; the same ArrayList object is handed to the adapter.
     */
    private List<DealerInfo> dealers;
    private DealerListAdapter dealerAdapter;

    /**
     * Created in onCreate before requestLocation, which needs it.
     */
    public FusedLocationProviderClient locationClient;
    /**
     * Must be non-null whenever loadDealers runs, since every distance is measured from it. It is
     * saved in onSaveInstanceState and restored in onCreate, but a restored value does not load
     * the dealers by itself; loading still waits for a fresh getLastLocation result.
     */
    public Location lastLocation = null;
    /**
     * Set true by checkLocationPermission when permission is already granted, or by
     * onRequestPermissionsResult on a grant. requestLocation does nothing while it is false.
     */
    public boolean locationPermissionGranted;

    private void loadDealers() {
        // Same endpoint, bodiless POST and JSON keys as the plain dealer list; the difference is
        // the distance computed per dealer and the sort after parsing.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.DEALER_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Converting Http Response to JSONArray
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Adding values of json object in dealer info model object
                        DealerInfo dealerInfo = new DealerInfo();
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

                        // distanceTo returns metres as a float, and dividing by 1000f gives
                        // kilometres. A non-numeric LATITUDE or LONGITUDE throws
                        // NumberFormatException here and, like a missing key, ends the whole parse
                        // in the catch with no adapter set.
                        float dealerDistance = distanceMeters(
                                lastLocation.getLatitude(), lastLocation.getLongitude(),
                                Double.parseDouble(dealerInfo.latitude),
                                Double.parseDouble(dealerInfo.longitude)) / 1000f;

                        // Example: 1234.5678 metres becomes 1.2345678 km, rounded to 1.23.
                        dealerDistance = roundDistance(dealerDistance, 2);

                        // Stored as text such as "1.23", so the comparator below has to parse it
                        // back to a number.
                        dealerInfo.distance = String.valueOf(dealerDistance);

                        // Binding the dealer info values
                        dealers.add(i, dealerInfo);
                    }

                    // Sorts nearest first. Float.compareTo orders by value, so "10.5" comes after
                    // "9.87", which a plain string comparison would not do. Collections.sort is
                    // stable, so dealers at equal distance keep their server order.
                    Collections.sort(dealers, new Comparator<DealerInfo>() {
                        @Override
                        public int compare(DealerInfo dealerInfo, DealerInfo otherDealer) {
                            return Float.valueOf(dealerInfo.distance).compareTo(Float.valueOf(otherDealer.distance));
                        }
                    });

                    // Loading dealer list adapter
                    dealerAdapter = new DealerListAdapter(getBaseContext(), (ArrayList<DealerInfo>) dealers);
                    dealerListView.setAdapter(dealerAdapter);

                } catch (Exception ex) {
                    // Parse failures are only printed; the user sees an empty list and no message.
                    // Network errors reach the empty listener below and are not reported at all.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
        };

        // Same 50000 ms timeout, with Volley's default retries and backoff, as the plain dealer
        // list.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds two Location objects only to use Location.distanceTo, which gives the distance in
     * metres on the WGS84 ellipsoid. The provider names are labels only.
     */
    private float distanceMeters(double currentLat, double currentLong, double targetLat, double targetLong) {
        Location currentLoc = new Location("point A");
        currentLoc.setLatitude(currentLat);
        currentLoc.setLongitude(currentLong);

        Location targetLoc = new Location("point B");
        targetLoc.setLatitude(targetLat);
        targetLoc.setLongitude(targetLong);

        return currentLoc.distanceTo(targetLoc);
    }

    /**
     * Runs only if the flag is true: from onCreate, and again when onRequestPermissionsResult gets
     * the grant.
     */
    private void requestLocation() {
        try {
            if (locationPermissionGranted) {
                // getLastLocation returns the cached fix and does not request a new one, so it can
                // complete with a null result when the device has no recent location.
                Task<Location> locationResult = locationClient.getLastLocation();
                // Passing the activity scopes the listener to it, so the callback is removed once
                // the activity stops.
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // On failure, or with no known location, no dealers are loaded at all; the
                        // list does not fall back to an unsorted order.
                        if (task.isSuccessful() && task.getResult() != null) {
                            lastLocation = task.getResult();
                            loadDealers();
                        } else {
                            Log.d(LOG_TAG, "Current location is null. Using defaults.");
                            // Here "Exception: %s" is the message and task.getException() is
                            // passed as the throwable, so its stack trace is appended when
                            // present; the %s is not filled in.
                            Log.e(LOG_TAG, "Exception: %s", task.getException());
                        }
                    }
                });
            }
        } catch (SecurityException e)  {
            // A SecurityException from getLastLocation, for example when permission was withdrawn,
            // is logged under the literal tag "Exception: %s".
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Rounds half up on the float's decimal text from Float.toString rather than on its binary
     * value, so with places 2 a float printed as 1.005 rounds to 1.01. places sets how many
     * decimals are kept.
     */
    public static float roundDistance(float value, int places) {
        return new BigDecimal(Float.toString(value))
                .setScale(places, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    private void checkLocationPermission() {
        // Only the fine location permission is checked or requested.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            // Asks asynchronously under request code 1, which onRequestPermissionsResult matches.
            // The flag stays false until that callback reports a grant.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_list_by_distance);

        if (savedInstanceState != null) {
            // Gets the location saved by onSaveInstanceState after a recreation; null if none was
            // saved.
            lastLocation = savedInstanceState.getParcelable("location");
        }

        Places.getGeoDataClient(this, null);
        Places.getPlaceDetectionClient(this, null);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // Order matters: the permission check must set the flag before requestLocation reads it.
        // If a permission dialog was shown instead, this call does nothing.
        checkLocationPermission();
        requestLocation();

        // Looking up the views after the location request starts works because the completion
        // callback is posted to the main thread and runs after onCreate has returned.
        dealerListView = (ListView) findViewById(R.id.listDealer);
        searchView = (SearchView) findViewById(R.id.sv_dealer_search_view);

        // Created before any callback can reach loadDealers, which adds into it.
        dealers = new ArrayList<>();

        // On selecting a dealer, return its details to the caller
        dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Getting values from selected dealer.
                TextView dealerNameText = (TextView) view.findViewById(R.id.txtDealerName);
                TextView dealerAddressText = (TextView) view.findViewById(R.id.txtDealerAddress);
                // As on the plain dealer list, every value is read from the TextViews of the
                // tapped row, so each id must exist in the row layout DealerListAdapter inflates.
                // The computed distance is not returned.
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

                // Same result extras keys as the plain dealer list, so a caller can handle either
                // screen the same way.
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
                setResult(RESULT_OK, dealerDetailsIntent);
                // Closes the screen and hands the intent to the caller's result callback.
                finish();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once a location was found and the dealer list has loaded
                if (dealerAdapter != null) {
                    // Filter.filter works asynchronously and publishes the filtered rows back on
                    // the main thread.
                    dealerAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first, so a denial, an empty result array from an interrupted dialog or an
        // unknown request code all leave location disabled.
        locationPermissionGranted = false;
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    // After a dialog, this branch is the only place the location lookup starts;
                    // after a denial no dealers are loaded on this screen.
                    requestLocation();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last location, possibly null, so a recreation can restore it in onCreate;
        // Location is Parcelable.
        outState.putParcelable("location", lastLocation);
        super.onSaveInstanceState(outState);
    }
}
