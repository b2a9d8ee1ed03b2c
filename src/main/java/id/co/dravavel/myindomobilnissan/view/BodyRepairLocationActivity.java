/*
 * Shows dealers as markers on a Google map, marks the device's last known position, and points out
 * the dealer nearest to it. Once the map fragment reports ready, onMapReady checks the location
 * permission, updates the my-location controls, asks for the last location, then POSTs for the
 * dealer list. Each response row becomes a marker kept in markers, and when lastLocation is
 * already known, the closest marker is named in a toast and its info window is opened. The three
 * protected methods choose the endpoint, the detail screen and the search list, so a subclass can
 * reuse the whole flow. Request code 1 serves both the permission request and the search list
 * result, which arrive through different callbacks.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.helper.LocationHelper;
import id.co.dravavel.myindomobilnissan.model.DealerInfo;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map screen that shows the body-repair dealers' markers (subclasses name their own list) and the
 * user's last known position, and names the nearest dealer in a toast. The search menu opens
 * BodyRepairListActivity to jump to a chosen dealer.
 */
public class BodyRepairLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String TAG = DealerLocationActivity.class.getSimpleName();
    public GoogleMap map;
    public FusedLocationProviderClient locationClient;
    public Location lastLocation;
    public boolean locationPermissionGranted;
    /**
     * Camera target, at zoom 13, used when the last-location task fails.
     */
    public final LatLng defaultLocation = new LatLng(-6.124664, 106.7548658);
    /**
     * Holds only dealer markers, in response order; the user's own marker is never added. It is
     * emptied together with the map when the permission flow re-runs onMapReady.
     */
    public ArrayList<Marker> markers = new ArrayList<>();
    private boolean gpsEnabled;

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. The marker icon API takes
     * bitmap descriptors rather than drawables, so vector resources need this step.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int res) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, res);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The task completes asynchronously, so lastLocation may still be null when the dealer
     * response arrives in onMapReady. In that case the nearest-dealer step is skipped.
     */
    private void getDeviceLocation() {
        try {
            if (locationPermissionGranted) {
                Task<Location> locationTask = locationClient.getLastLocation();
                locationTask.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            lastLocation = task.getResult();
                            // A successful task can still yield null when the device has no recent
                            // fix. Then no marker is placed and only the GPS status is checked.
                            if (lastLocation == null) {
                                LocationHelper locationHelper = new LocationHelper(BodyRepairLocationActivity.this);
                                locationHelper.checkGpsStatus(new LocationHelper.GpsStatusListener() {
                                    @Override
                                    public void onResult(boolean status) {
                                        gpsEnabled = status;
                                    }
                                });
                            } else {
                                // The info-window listener compares against the title Your
                                // Location to ignore this marker.
                                Marker currentLocationMarker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
                                        .title("Your Location"));
                                currentLocationMarker.setIcon(createMarkerIcon(BodyRepairLocationActivity.this, R.drawable.ic_person_pin_black_40dp));
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 13));
                            }
                        } else {
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 13));
                            map.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            // getLastLocation throws SecurityException when the permission is not held at call
            // time. The flag only records what was last seen.
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Location.distanceBetween writes the distance in meters to results[0] and the initial bearing
     * to results[1]. Only the distance is returned.
     */
    private float distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[2];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);

        return results[0];
    }

    /** The screen a dealer marker's info window opens. */
    protected Class<?> detailScreen() {
        return WorkshopDetailActivity.class;
    }

    /** The dealers the map shows. */
    protected String dealerListUrl() {
        return ApiUrls.BODY_REPAIR_DEALER_LIST_URL;
    }

    /** The list the search item opens to pick a dealer to show. */
    protected Class<?> listScreen() {
        return BodyRepairListActivity.class;
    }

    /**
     * This only asks for the permission. A grant arrives later in onRequestPermissionsResult under
     * request code 1, so the flag stays false until then.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * setMyLocationEnabled needs the location permission at runtime, hence the SecurityException
     * catch. Without the permission this hides the controls, forgets lastLocation and asks again.
     */
    private void updateLocationUi() {
        if (map == null) {
            return;
        }

        try {
            if (locationPermissionGranted) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                map.setMyLocationEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                lastLocation = null;
                checkLocationPermission();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    @Override
    public void onMapReady(GoogleMap goolgeMap) {
        map = goolgeMap;
        // Order matters here. updateLocationUi and getDeviceLocation both read the flag set by
        // this call, and getDeviceLocation's completion handler uses map, so map must be assigned
        // first.
        checkLocationPermission();
        updateLocationUi();
        getDeviceLocation();

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Skips the user's own marker by its title; that marker has no snippet to parse.
                if (!marker.getTitle().equals("Your Location")) {
                    Intent intent = new Intent(getApplicationContext(), detailScreen());

                    final String markerName = marker.getTitle();
                    final String markerAddress = marker.getSnippet();
                    // Dealer snippets have the form address | id. For example, a snippet A | 12
                    // gives dealerCode 12 once the text after the first bar is trimmed.
                    // DealerAddress still carries the whole snippet, id included.
                    final String dealerCode = markerAddress.substring(markerAddress.indexOf("|") + 1).trim();

                    intent.putExtra("DealerName", markerName);
                    intent.putExtra("DealerAddress", markerAddress);
                    intent.putExtra("DealerCode", dealerCode);
                    startActivity(intent);
                }
            }
        });

        // Each call adds fresh markers. The permission path clears the map and markers before
        // calling onMapReady again, so the nearest search sees one copy of each dealer.
        StringRequest request = new StringRequest(Request.Method.POST, dealerListUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray responseJsonArray = new JSONArray(response);

                    // Only results[0] is used, as the running shortest distance in meters.
                    float[] results = new float[2];
                    Marker closestMarker = null;
                    String closestWorkshop = "";

                    for (int i = 0; i < responseJsonArray.length(); i++) {
                        JSONObject workshopObject = responseJsonArray.getJSONObject(i);
                        DealerInfo dealer = new DealerInfo();

                        dealer.id = workshopObject.getString("id");
                        dealer.name = workshopObject.getString("DEALER_NAME");
                        dealer.address = workshopObject.getString("DEALER_ADDRESS");
                        dealer.area = workshopObject.getString("AREA");
                        dealer.phone = workshopObject.getString("PHONE");
                        dealer.latitude = workshopObject.getString("LATITUDE");
                        dealer.longitude = workshopObject.getString("LONGITUDE");
                        dealer.openHour = workshopObject.getString("OPEN_HOUR");
                        dealer.closeHour = workshopObject.getString("CLOSE_HOUR");
                        dealer.type = workshopObject.getString("TIPE");
                        dealer.isEra = workshopObject.getString("IS_ERA");


                        // A non-numeric coordinate throws here. Markers added for earlier rows
                        // stay on the map, the remaining rows are skipped, and the catch logs the
                        // error.
                        LatLng latLng = new LatLng(Double.parseDouble(dealer.latitude), Double.parseDouble(dealer.longitude));

                        Marker workshopMarker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(dealer.name)
                                .snippet(dealer.address + " | " + dealer.id));

                        markers.add(workshopMarker);

                        // Seeds the running minimum with the first dealer's distance. The first
                        // marker therefore passes the <= test below, so closestMarker is set
                        // whenever at least one dealer was listed.
                        if (i == 0 && lastLocation != null) {
                            results[0] = distanceBetween(
                                    lastLocation.getLatitude(),
                                    lastLocation.getLongitude(),
                                    Double.parseDouble(dealer.latitude),
                                    Double.parseDouble(dealer.longitude));
                        }
                    }

                    // The markers are already on the map; without a known position, only the
                    // nearest-dealer step is skipped.
                    if (lastLocation == null) return;
                    // Pick the marker nearest to the current location
                    for (Marker m : markers) {
                        // The <= test moves the pick to the later marker when distances are equal.
                        // Example: distances of 3000, 1200 and 1200 m seed the minimum at 3000,
                        // then select marker 0, marker 1 and finally marker 2.
                        if (distanceBetween(
                                lastLocation.getLatitude(),
                                lastLocation.getLongitude(),
                                m.getPosition().latitude,
                                m.getPosition().longitude) <= results[0]) {
                            results[0] = distanceBetween(
                                    lastLocation.getLatitude(),
                                    lastLocation.getLongitude(),
                                    m.getPosition().latitude,
                                    m.getPosition().longitude);

                            closestWorkshop = m.getTitle();
                            closestMarker = m;
                        }
                    }

                    Toast toast = Toast.makeText(getApplicationContext(), "Nearest Workshop is : " + closestWorkshop, Toast.LENGTH_LONG);
                    toast.show();

                    closestMarker.showInfoWindow();
                } catch (Exception e) {
                    Log.e("Exception: %s", e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BodyRepairLocationActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {

        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            Double dLat = Double.parseDouble(resultData.getStringExtra("DealerLatitude"));
            Double dLng = Double.parseDouble(resultData.getStringExtra("DealerLongitude"));

            for (Marker m : markers) {
                // Every marker at exactly those coordinates moves the camera and opens its info
                // window. If nothing matches, the map is left unchanged.
                if (m.getPosition().latitude == dLat && m.getPosition().longitude == dLng) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dLat, dLng), 13));
                    m.showInfoWindow();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CameraPosition cameraPosition = null;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workshop_location);

        // Restores the position saved by onSaveInstanceState, so the dealer response can rank
        // dealers before a new location lookup completes.
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable("location");
            cameraPosition = savedInstanceState.getParcelable("camera_position");
        }

        Places.getGeoDataClient(this, null);
        Places.getPlaceDetectionClient(this, null);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs once the map is ready. The layout must contain a SupportMapFragment with
        // this id, because the cast and the call are unguarded.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_search);
            // Makes the search item from the shared main menu visible on this screen.
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            Intent intent = new Intent(getApplicationContext(), listScreen());
            // Request code 1 routes the picked dealer back to onActivityResult.
            startActivityForResult(intent, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset first, so any request code other than 1 leaves the permission marked
        // as not granted.
        locationPermissionGranted = false;
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    updateLocationUi();
                    // A recreated screen can get the answer before onMapReady, which then looks
                    // the location up itself. Dealers listed while the user answered had no location
                    // to find the nearest from, so the map's steps run again in their order.
                    if (map != null && !markers.isEmpty()) {
                        // clear also removes the Your Location marker, which getDeviceLocation
                        // adds again during the re-run.
                        map.clear();
                        markers.clear();
                        onMapReady(map);
                    } else if (map != null) getDeviceLocation();
                } else {
                    // A denial hides the my-location button and drops any restored position, so
                    // the nearest-dealer step is skipped.
                    locationPermissionGranted = false;
                    if (map != null) map.getUiSettings().setMyLocationButtonEnabled(false);
                    lastLocation = null;
                }
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves state only once the map exists; onCreate reads the same two keys back.
        if (map != null) {
            outState.putParcelable("camera_position", map.getCameraPosition());
            outState.putParcelable("location", lastLocation);
        }
        super.onSaveInstanceState(outState);
    }
}
