/*
 * Shows a sell-my-car form for a car the user has already registered. When the screen is created
 * it loads the user's phone number and vehicle list from the server. A separate dealer screen
 * returns the chosen dealer's name and ID. On submit it posts a sell inquiry with the brand fixed
 * to NISSAN, colour "-", kilometres "0" and status REVIEW. The spinner listener, onActivityResult
 * and the submit handler share the activity's fields (selectedModel, selectedYear, dealerId,
 * phone, price), and getParams reads them when Volley builds the request body.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import id.co.dravavel.myindomobilnissan.adapter.OptionSpinnerAdapter;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;
import id.co.dravavel.myindomobilnissan.model.SelectableOption;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellMyCarActivity extends AppCompatActivity {
    SessionManager sessionManager;
    SharedPreferences sharedPrefs;
    OptionSpinnerAdapter adapter;
    Spinner vehicleSpinner;
    TextView dealerNameView, phoneView;
    EditText priceInput;
    Button sellButton, addButton;

    /**
     * These start empty and only the spinner listener fills them. An empty selectedModel is the
     * state the submit check reports as no registered car.
     */
    String selectedModel = "";
    String selectedYear = "";
    /**
     * dealerId is written only by onActivityResult. phone and price are written just before a
     * submit. getParams reads all three later.
     */
    String dealerId;
    String phone;
    String price;
    /**
     * Both come from shared preferences in onCreate. A missing entry becomes the empty string,
     * which is then sent as the email in every request.
     */
    public String userName, userEmail;

    /**
     * Posts to the profile URL with the encoded email appended, then puts the first returned
     * record's phone number into phoneView. Nothing else from the record is shown.
     */
    private void loadUserProfile() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing comes before the empty check, so a body that is not a JSON array
                    // throws and ends in the error toast below.
                    JSONArray jsonArray = new JSONArray(response);

                    // Only the exact text [] is treated as no profile, and in that case phoneView
                    // keeps whatever it already shows.
                    if (!response.equals("[]")) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        UserProfile userProfile = new UserProfile();

                        // getString throws if a key is absent, so one missing field abandons the
                        // whole record and the phone is never filled.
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
                        // A JSON null phone comes back from getString as the text "null". Mapping
                        // it to "" leaves the field empty, so the submit check asks for a phone
                        // number.
                        phoneView.setText((userProfile.phone.equals("null") ? "" : userProfile.phone));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SellMyCarActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SellMyCarActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        // Volley runs the listeners on the main thread, so they may touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the code passed to startActivityForResult by the dealer-name click. Any other
        // result, including a cancelled picker, keeps the previous dealer.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The dealer name view and dealerId are updated together here. Validation checks
                // only the view's text, so this pairing is what keeps dealerId meaningful.
                dealerNameView.setText(data.getStringExtra("DealerName"));
                dealerId = data.getStringExtra("DealerID");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sell_my_car);

        sessionManager = new SessionManager(getApplicationContext());
        // Finishing and returning before any view lookup means a logged-out user triggers no
        // requests.
        if (sessionManager.isLoggedOut()) {
            finish();
            return;
        }

        sharedPrefs = getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);
        userName = sharedPrefs.getString("userName", "");
        userEmail = sharedPrefs.getString("userEmail", "");
        sharedPrefs.getString("userRole", "");
        sharedPrefs.getString("userLoginWith", "");

        vehicleSpinner = findViewById(R.id.spnVehicleMyGarage);
        dealerNameView = findViewById(R.id.txtDealerName);
        phoneView = findViewById(R.id.txtPhoneNo);
        priceInput = findViewById(R.id.txtPrice);
        sellButton = findViewById(R.id.btnSellMyCar);
        addButton = findViewById(R.id.btnAddOtherCar);

        // Called only after the views are bound, because its response writes to phoneView.
        loadUserProfile();

        // Fetches the user's registered vehicles, with the email encoded as in loadUserProfile.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.VEHICLE_LIST_URL + Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // The array is sized to the response. Each item gets a fresh SelectableOption
                    // filled through setters from the parsed name, year and description. An empty
                    // list produces an empty adapter, so nothing is ever selected and
                    // selectedModel stays "".
                    SelectableOption[] vehicleModel = new SelectableOption[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SelectableOption selectableOption = new SelectableOption();

                        selectableOption.name = jsonObject.getString("nama_model");
                        selectableOption.year = jsonObject.getString("tahun_produksi");
                        selectableOption.description = jsonObject.getString("VEHICLE_DESC");

                        vehicleModel[i] = new SelectableOption();
                        vehicleModel[i].setName(selectableOption.name);
                        vehicleModel[i].setYear(selectableOption.year);
                        vehicleModel[i].setDescription(selectableOption.description);
                    }

                    // The adapter field is replaced on each response, and the spinner listener
                    // reads its items through this field.
                    adapter = new OptionSpinnerAdapter(SellMyCarActivity.this, android.R.layout.simple_spinner_dropdown_item, vehicleModel);
                    vehicleSpinner.setAdapter(adapter);

                } catch (Exception e) {
                    Log.e("Exception: %s", e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SellMyCarActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

        // This listener is registered in onCreate, before the queued response can be delivered on
        // the main thread. So it is already in place when the adapter arrives and the spinner
        // selects its first item, which fills selectedModel and selectedYear without any tap.
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectableOption selectableOption = adapter.getItem(position);

                selectedModel = selectableOption.getName();
                selectedYear = selectableOption.getYear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the dealer picker with request code 1. The picked dealer comes back through
        // onActivityResult.
        dealerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), DealerListByDistanceActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure is reported. With no car
                // and no dealer, for example, only the My Garage message appears.
                String errorMessage = "";

                if (selectedModel.equals(""))
                    errorMessage = "Please register your car in My Garage Menu";
                else if (dealerNameView.getText().toString().equals(""))
                    errorMessage = "Please choose dealer";
                else if (phoneView.getText().toString().equals(""))
                    errorMessage = "Please fill phone number";
                else if (priceInput.getText().toString().equals(""))
                    errorMessage = "Please fill inquiry price";

                if (errorMessage.equals("")) {
                    phone = phoneView.getText().toString();
                    // The formatted price text is stripped by the same helper class whose watcher
                    // formats the field.
                    price = ThousandSeparatorTextWatcher.removeSeparators(priceInput.getText().toString());

                    // The dialog cannot be cancelled, so the form cannot be edited or submitted
                    // again until a listener dismisses it. Every response, error and exception
                    // path dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(SellMyCarActivity.this, "Saving", "Please wait...", false, false);

                    Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.SUBMIT_SELL_URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty body means success. Any other body is shown to the user
                                // as-is as the failure message.
                                if (response.equals("")) {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Save Successful", Toast.LENGTH_LONG).show();
                                    // On success the app moves to MainActivity and closes this
                                    // screen.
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
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Toast.makeText(SellMyCarActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("NAME", userName);
                            parameters.put("EMAIL", userEmail);
                            parameters.put("PHONE", phone);
                            parameters.put("CAR_BRAND", "NISSAN");
                            parameters.put("CAR_MODEL", selectedModel);
                            parameters.put("CAR_COLOUR", "-");
                            parameters.put("CAR_KM", "0");
                            parameters.put("YEARMAKE", selectedYear);
                            parameters.put("DEALER_ID", dealerId);
                            parameters.put("PRICE", price);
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
                    VolleySingleton.getInstance(SellMyCarActivity.this).addToRequestQueue(stringRequest);
                } else {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Formats the price as it is typed. The submit handler removes that formatting again
        // before sending.
        priceInput.addTextChangedListener(new ThousandSeparatorTextWatcher(priceInput));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the form for a car not in the garage, without waiting for a result.
                Intent intent = new Intent(SellMyCarActivity.this, SellMyCarAddActivity.class);
                startActivity(intent);
            }
        });
    }
}
