/*
 * Shows a sell-my-car form for a car the user types in by hand: brand, model, colour, kilometres,
 * year of make, dealer, phone and price. When the screen is created it fills the phone field from
 * the user's profile and builds a year list. A separate dealer screen returns the dealer's name
 * and ID through onActivityResult. On submit it validates the fields in order, copies them into
 * fields that getParams reads when Volley builds the body, and posts the inquiry with status
 * REVIEW.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellMyCarAddActivity extends AppCompatActivity {
    SessionManager sessionManager;
    SharedPreferences sharedPrefs;
    Spinner yearSpinner;
    TextView dealerNameView, phoneView, brandView, modelView, colourView;
    EditText kmInput, priceInput;
    Button sellButton;

    /**
     * yearMake is set from the year spinner only at submit time. dealerId is set by
     * onActivityResult. The other strings are copied from the views just before the request is
     * queued.
     */
    String yearMake = "";
    String dealerId;
    String phone;
    String price;
    String brand;
    String model;
    String colour;
    String km;
    public String userName, userEmail;
    /**
     * Fetches the profile by encoded email and puts the first record's phone number into
     * phoneView. Parse and network failures are only logged, so the field stays as it was.
     */
    private void loadUserProfile() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing comes first, so a body that is not a JSON array goes to the catch.
                    // The exact text [] skips the fill.
                    JSONArray jsonArray = new JSONArray(response);

                    if (!response.equals("[]")) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        UserProfile userProfile = new UserProfile();

                        // Any missing key makes getString throw, which stops the fill before the
                        // phone is set.
                        userProfile.username = jsonObject.getString("USERNAME");
                        userProfile.email = jsonObject.getString("EMAIL");
                        userProfile.fullName = jsonObject.getString("FULL_NAME");
                        userProfile.phone = jsonObject.getString("NO_TELEPON");
                        jsonObject.getString("PASSWORD");
                        userProfile.role = jsonObject.getString("ROLE");
                        jsonObject.getString("DEALER_CODE");
                        userProfile.address = jsonObject.getString("ALAMAT");
                        jsonObject.getString("IS_ACTIVATED");
                        jsonObject.getString("USER_TOKEN");

                        // The phone is shown exactly as getString returns it, with no mapping of a
                        // JSON null.
                        phoneView.setText(userProfile.phone);
                    }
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
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches the dealer picker launch below. A cancelled picker keeps the previous
        // dealer name and dealerId.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                dealerNameView.setText(data.getStringExtra("DealerName"));
                dealerId = data.getStringExtra("DealerID");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sell_my_car_add);

        sessionManager = new SessionManager(getApplicationContext());
        // Returning before the views are bound ensures a logged-out user causes no requests.
        if (sessionManager.isLoggedOut()) {
            finish();
            return;
        }

        // Name and email come from the UserSessionPref preferences, and both default to "" when
        // absent.
        sharedPrefs =  getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);
        userName = sharedPrefs.getString("userName", "");
        userEmail = sharedPrefs.getString("userEmail", "");
        sharedPrefs.getString("userRole", "");
        sharedPrefs.getString("userLoginWith", "");

        yearSpinner = findViewById(R.id.spnYear);
        dealerNameView = findViewById(R.id.txtDealerName);
        phoneView = findViewById(R.id.txtPhoneNo);
        brandView = findViewById(R.id.txtVehicleBrand);
        modelView = findViewById(R.id.txtVehicleModel);
        colourView = findViewById(R.id.txtVehicleColor);
        kmInput = findViewById(R.id.txtVehicleKM);
        priceInput = findViewById(R.id.txtPrice);
        sellButton = findViewById(R.id.btnSellMyCar);

        List<String> years = new ArrayList<String>();

        // The list holds every year from 1980 through the current calendar year inclusive, so it
        // has (current year − 1979) entries. The spinner starts on 1980.
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);

        for (int i = 1980; i <= currentYear; i++)
            years.add(Integer.toString(i));

        ArrayAdapter<String> listYears = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, years);
        yearSpinner.setAdapter(listYears);

        // Both numeric fields are formatted while typing, and the submit handler strips the
        // formatting again with removeSeparators.
        priceInput.addTextChangedListener(new ThousandSeparatorTextWatcher(priceInput));

        kmInput.addTextChangedListener(new ThousandSeparatorTextWatcher(kmInput));

        // Launches the dealer picker with request code 1. Its result arrives in onActivityResult.
        dealerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DealerListByDistanceActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // Called after the views are bound, because the response writes to phoneView.
        loadUserProfile();

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch shows its own toast, and only the first empty field in this order is
                // reported: brand, model, colour, kilometres, dealer, phone, price.
                String errorMessage = "";
                if (brandView.getText().toString().equals("")) {
                    errorMessage = "Please fill vehicle brand";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else if (modelView.getText().toString().equals("")) {
                    errorMessage = "Please fill vehicle model";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else if (colourView.getText().toString().equals("")) {
                    errorMessage = "Please fill vehicle colour";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else if (kmInput.getText().toString().equals("")) {
                    errorMessage = "Please fill vehicle kilometer";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else if (dealerNameView.getText().toString().equals("")) {
                    errorMessage = "Please choose dealer";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else if (phoneView.getText().toString().equals("")) {
                    errorMessage = "Please fill phone number";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else if (priceInput.getText().toString().equals("")) {
                    errorMessage = "Please fill inquiry price";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                else {
                    // The field values are captured here because getParams runs later, when Volley
                    // builds the body, and reads these fields rather than the views.
                    yearMake = DateHelper.getSpinnerValue(yearSpinner);
                    // Brand, model and colour are sent in upper case, for example "note" becomes
                    // "NOTE".
                    brand = brandView.getText().toString().toUpperCase();
                    model = modelView.getText().toString().toUpperCase();
                    phone = phoneView.getText().toString();
                    price = ThousandSeparatorTextWatcher.removeSeparators(priceInput.getText().toString());
                    colour = colourView.getText().toString().toUpperCase();
                    km = ThousandSeparatorTextWatcher.removeSeparators(kmInput.getText().toString());

                    // The dialog cannot be cancelled, which keeps the user from editing or
                    // resubmitting until a listener dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(SellMyCarAddActivity.this, "Saving", "Please wait...", false, false);

                    Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.SUBMIT_SELL_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty body counts as success and leads to MainActivity. Any
                                // other body is shown as the message.
                                if (response.equals("")) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Save Successful", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                                // Exceptions and network errors (below) dismiss the dialog and are
                                // only logged, so the user sees no message.
                                Log.e("Exception: %s", e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.e("Exception: %s", String.valueOf(error.getMessage()));
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("NAME", userName);
                            parameters.put("EMAIL", userEmail);
                            parameters.put("PHONE", phone);
                            parameters.put("CAR_BRAND", brand);
                            parameters.put("CAR_MODEL", model);
                            parameters.put("CAR_COLOUR", colour);
                            parameters.put("CAR_KM", km);
                            parameters.put("YEARMAKE", yearMake);
                            parameters.put("DEALER_ID", dealerId);
                            parameters.put("PRICE",  price);
                            parameters.put("STATUS", "REVIEW");
                            parameters.put("REMARK", "");

                            return parameters;
                        }
                    };

                    // Sets an initial timeout of 0 ms with Volley's default retry count and
                    // backoff multiplier.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            0,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleySingleton.getInstance(SellMyCarAddActivity.this).addToRequestQueue(stringRequest);
                }
            }
        });
    }
}
