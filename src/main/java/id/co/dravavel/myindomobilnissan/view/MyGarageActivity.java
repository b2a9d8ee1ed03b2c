/*
 * Shows the signed-in user's vehicles in a swipeable pager, with the selected vehicle's details
 * listed below it. onCreate closes the screen if the session is logged out. Otherwise it reads the
 * user's email from shared preferences, binds the views, starts loadVehicles, and wires up the
 * buttons and the page listener. loadVehicles fetches a JSON array of vehicles into vehicleList,
 * sets the adapter and fills in the first vehicle's details. After that, the page listener and the
 * prev/next buttons keep the page counter, the detail texts and vehicleId matched to the current
 * page, and the menu and buttons pass those values on to other screens.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.GarageImagePagerAdapter;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.model.GarageImageItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGarageActivity extends AppCompatActivity {

    SessionManager sessionManager;
    SharedPreferences sharedPreferences;
    /**
     * pageCount is the vehicle count as text, set by each non-empty load. currentPage is the
     * 1-based number of the page shown. userEmail is the only user value sent to the server.
     */
    public String userEmail, pageCount, currentPage;
    TextView pageText, typeText, prodYearText, chassisNumberText, engineNumberText, plateNumberText;
    Button serviceHistoryButton, sellMyCarButton, prevButton, nextButton;
    ViewPager viewPager;
    GarageImagePagerAdapter garageAdapter;
    /**
     * Filled by loadVehicles and shared by the adapter and the page listener, which indexes it by
     * pager position, so list index and page position must stay equal.
     */
    List<GarageImageItem> vehicleList;
    /**
     * Stays empty until vehicles load; the edit menu item treats empty as having no vehicle to
     * edit.
     */
    public String vehicleId = "";

    /**
     * The request is asynchronous, and its listener fills the views later. Items are appended to
     * vehicleList without clearing it first.
     */
    private void loadVehicles() {
        // The email is URL-encoded so characters such as + or & in the address don't split the
        // query. The request has no body, so the email in the URL is its only input.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.VEHICLE_LIST_URL + Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jArray;
                try {
                    // Parsing runs before the empty check, so a body that is not a JSON array
                    // throws and is caught below, leaving the screen as it was.
                    jArray = new JSONArray(response);
                    if (!response.equals("[]")) {
                        // For example, a three-element array sets pageCount to "3" and the counter
                        // to "1/3".
                        pageCount = String.valueOf(jArray.length());
                        pageText.setText("1/"+pageCount);
                        for (int i = 0; i < jArray.length(); i++) {
                            GarageImageItem garageImageItem;

                            garageImageItem = new GarageImageItem();

                            JSONObject objData;
                            objData = jArray.getJSONObject(i);

                            GarageImageItem garageImageItem2 = new GarageImageItem();
                            // getString throws if any of these keys is missing. That stops the
                            // loop after the items already added, and no adapter is set.
                            garageImageItem2.vehicleId = objData.getString("VEHICLE_ID");
                            garageImageItem2.modelName = objData.getString("NAMA_MODEL");
                            garageImageItem2.productionYear = objData.getString("TAHUN_PRODUKSI");
                            garageImageItem2.chassisNo = objData.getString("CHASSISNO");
                            garageImageItem2.engineNo = objData.getString("ENGINENO");
                            garageImageItem2.licensePlate = objData.getString("NOPOL");
                            garageImageItem2.vehiclePicture = objData.getString("VEHICLE_PICTURE");
                            garageImageItem2.modelDesc = objData.getString("MODEL_DESC");
                            // The picture value is a path appended to the image base URL, giving
                            // the address the adapter loads.
                            String imageUrl = ApiUrls.IMAGE_BASE_URL + garageImageItem2.vehiclePicture;

                            garageImageItem.setVehicleId(garageImageItem2.vehicleId);
                            garageImageItem.setModelName(garageImageItem2.modelName);
                            garageImageItem.setProductionYear(garageImageItem2.productionYear);
                            garageImageItem.setChassisNo(garageImageItem2.chassisNo);
                            garageImageItem.setEngineNo(garageImageItem2.engineNo);
                            garageImageItem.setLicensePlate(garageImageItem2.licensePlate);
                            garageImageItem.setModelDesc(garageImageItem2.modelDesc);
                            garageImageItem.setImageUrl(imageUrl);

                            // Appending in array order keeps list index i equal to pager position
                            // i.
                            vehicleList.add(garageImageItem);
                        }
                        // The adapter is built only after every item is added. The details for
                        // page 0 are then written directly here rather than through the page
                        // listener.
                        garageAdapter = new GarageImagePagerAdapter(vehicleList, MyGarageActivity.this);
                        viewPager.setAdapter(garageAdapter);
                        typeText.setText(vehicleList.get(0).getModelName());
                        prodYearText.setText(vehicleList.get(0).getProductionYear());
                        chassisNumberText.setText(vehicleList.get(0).getChassisNo());
                        engineNumberText.setText(vehicleList.get(0).getEngineNo());
                        plateNumberText.setText(vehicleList.get(0).getLicensePlate());
                        vehicleId = vehicleList.get(0).getVehicleId();
                    } else {
                        // With no vehicle there are no details worth passing to the service
                        // history screen.
                        serviceHistoryButton.setEnabled(false);
                        // No adapter is set in this branch, so there is nothing to page through.
                        nextButton.setEnabled(false);
                        prevButton.setEnabled(false);
                        pageText.setText("0/0");
                        Toast.makeText(MyGarageActivity.this,"No Data.Please add Vehicle Data.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network or HTTP failures, including a timeout after the retries run
                // out.
                Toast.makeText(MyGarageActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }) {
        };

        // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_garage);
        sessionManager = new SessionManager(getApplicationContext());

        // When logged out, nothing below runs, so no views are bound and no vehicles are
        // requested.
        if(sessionManager.isLoggedOut()) {
            finish();
        } else {
            sharedPreferences = getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);

            sharedPreferences.getString("userName", "");
            // Defaults to an empty string, which is still encoded into the request URL.
            userEmail = sharedPreferences.getString("userEmail", "");
            sharedPreferences.getString("userRole", "");
            sharedPreferences.getString("userLoginWith", "");

            viewPager = findViewById(R.id.viewPagerMyGarage);

            pageText = findViewById(R.id.txtPage);
            typeText = findViewById(R.id.txtType);
            prodYearText = findViewById(R.id.txtProdYear);
            chassisNumberText = findViewById(R.id.txtChassisNumber);
            engineNumberText = findViewById(R.id.txtEngineNumber);
            plateNumberText = findViewById(R.id.txtPlateNumber);

            serviceHistoryButton = findViewById(R.id.btnServiceHistory);
            sellMyCarButton = findViewById(R.id.btnSellMyCar);
            prevButton = findViewById(R.id.btnPrev);
            nextButton = findViewById(R.id.btnNext);

            // The list must exist before loadVehicles, because the response handler adds to it.
            vehicleList = new ArrayList<>();

            // The response arrives asynchronously, so the listeners set below are in place before
            // the views are filled.
            loadVehicles();

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back stops at position 0.
                    if(viewPager.getCurrentItem() != 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This stops at the last page, count - 1, and does nothing while no vehicles
                    // have loaded.
                    if(garageAdapter != null && viewPager.getCurrentItem() < garageAdapter.getCount() -1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            });

            serviceHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras come from the texts currently on screen, so they describe
                    // whichever vehicle last updated the detail fields.
                    Intent intent = new Intent(getApplicationContext(), ServiceHistoryActivity.class);
                    intent.putExtra("VehicleType",typeText.getText().toString());
                    intent.putExtra("TNKB",plateNumberText.getText().toString());
                    intent.putExtra("ChassisNo",chassisNumberText.getText().toString());
                    startActivity(intent);
                }
            });

            sellMyCarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the sell screen without extras, whichever vehicle is selected.
                    Intent intent = new Intent(MyGarageActivity.this, SellMyCarActivity.class);
                    startActivity(intent);
                }
            });

            // onPageSelected fires both on swipes and on the setCurrentItem calls from the
            // prev/next buttons.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are 0-based, so with three vehicles, position 1 shows "2/3".
                    currentPage = String.valueOf(position + 1);

                    pageText.setText(currentPage+ "/" + pageCount);
                    typeText.setText(vehicleList.get(position).getModelName());
                    prodYearText.setText(vehicleList.get(position).getProductionYear());
                    chassisNumberText.setText(vehicleList.get(position).getChassisNo());
                    engineNumberText.setText(vehicleList.get(position).getEngineNo());
                    plateNumberText.setText(vehicleList.get(position).getLicensePlate());
                    // Keeps vehicleId in step with the page so the edit action opens the vehicle
                    // being viewed.
                    vehicleId = vehicleList.get(position).getVehicleId();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            // The shared main menu is used here, with add and edit both made visible for this
            // screen.
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;

        int id = item.getItemId();
        if (id == R.id.action_add) {
            // The add screen opens without extras; the new vehicle is tied to the user elsewhere.
            intent = new Intent(getApplicationContext(), MyGarageAddVehicleActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_edit) {
            // Empty when the user has no vehicles or the list has not loaded yet.
            if (vehicleId.equals("")) {
                Toast.makeText(MyGarageActivity.this,"No Data.Please add Vehicle Data.", Toast.LENGTH_SHORT).show();
            } else {
                intent = new Intent(getApplicationContext(), MyGarageEditVehicleActivity.class);
                intent.putExtra("VehicleId", vehicleId);
                startActivity(intent);
            }
        }

        // The superclass result is returned even when add or edit was handled above.
        return super.onOptionsItemSelected(item);
    }
}
