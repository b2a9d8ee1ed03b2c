/*
 * Runs a test-drive booking form that needs a logged-in session, pre-fills the customer's name,
 * email and phone from a profile request, loads vehicle models into a spinner and lets the user
 * pick a dealer and a date. onCreate reads the session email before fetchUserProfile runs, because
 * the profile URL is built from it. Listeners write the shared fields (dealerId, vehicleType, the
 * date text and the flags), and the booking button reads them when it sends its POST. Only an
 * empty server body counts as success: it shows a popup and then restarts the screen with a blank
 * form.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import id.co.dravavel.myindomobilnissan.adapter.ItemSpinnerAdapter;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.model.Vehicle;
import id.co.dravavel.myindomobilnissan.model.VehicleItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingTestDriveNewActivity extends AppCompatActivity {

    /**
     * Checked first in onCreate so that a logged-out user never sees the form.
     */
    SessionManager sessionController;
    SharedPreferences sessionPrefs;
    public String userEmail;
    Spinner vehicleTypeSpinner;
    TextView dealerNameView, dateView, nameView,  emailView, phoneView;
    CheckBox emailCheckBox, phoneCheckBox;
    Button bookingButton;
    /**
     * These fields are filled by listeners or in the booking click just before the request is
     * queued. getParams reads them when Volley builds the body, so they must hold their final
     * values by then.
     */
    String dealerName, dealerId, emailFlag, phoneFlag, customerName, customerPhone, vehicleType, modelName, testDriveDate;
    ItemSpinnerAdapter modelAdapter;
    DateHelper dateHelper;
    /**
     * The date listener and the picker's opening values share this instance. A picked date, even
     * one that is rejected, becomes the date the next dialog opens on.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_test_drive_new);

        sessionController = new SessionManager(getApplicationContext());
        // Without the return, the rest of onCreate would still wire up views and fire network
        // requests after finish().
        if(sessionController.isLoggedOut()){
            finish();
            return;
        }
        sessionPrefs         = getSharedPreferences("UserSessionPref", sessionController.PRIVATE_MODE);
        sessionPrefs.getString("userName", "");
        // userEmail must be set before fetchUserProfile below, which appends it to the profile
        // URL. It is also sent as the booking's EMAIL, instead of the text in emailView.
        userEmail            = sessionPrefs.getString("userEmail", "");
        sessionPrefs.getString("userRole", "");
        sessionPrefs.getString("userLoginWith", "");
        dateHelper           = new DateHelper();

        vehicleTypeSpinner = (Spinner) findViewById(R.id.spnVehicleType);
        dealerNameView     = (TextView) findViewById(R.id.txtDealerName);
        dateView           = (TextView) findViewById(R.id.txtTestDriveDate);
        nameView           = (TextView) findViewById(R.id.txtName);
        emailView          = (TextView) findViewById(R.id.txtEmail);
        phoneView          = (TextView) findViewById(R.id.txtPhoneNo);
        emailCheckBox      = (CheckBox) findViewById(R.id.chkEmail);
        phoneCheckBox      = (CheckBox) findViewById(R.id.chkPhone);
        bookingButton      = (Button) findViewById(R.id.btnBookingTestDrive);

        // The request is sent after the views are looked up, because its response writes into
        // nameView, emailView and phoneView.
        fetchUserProfile();

        Bundle extras = getIntent().getExtras();
        // With no extras the dealer text stays empty, so the booking button refuses to submit
        // until a dealer is chosen through DealerListActivity. The "0" id is sent only if that
        // check is passed some other way.
        if(extras != null){
            dealerName = extras.getString("dealerName");
            dealerId   = extras.getString("dealerCode");
            dealerNameView.setText(dealerName);
        }
        else{
            dealerName = "";
            dealerId   = "0";
        }

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The calendar is updated before the date is checked, so a rejected date still
                // moves the calendar and the picker's next opening point.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MM-yyyy";

                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                try {
                    sdf.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal1 = Calendar.getInstance();  //current date
                long timeOne = cal1.getTimeInMillis();   //current date
                long timeTwo = calendar.getTimeInMillis();     //picked date
                long dayOffset = (1000 * 60 * 60 * 24);
                // calendar keeps the clock time from when it was created, so the gap is whole days
                // truncated toward zero. Example: a date picked 3 days ahead gives (now − picked)
                // a little above −259,200,000 ms, / 86,400,000 = −2, and minus 1 gives −3, which is
                // accepted.
                // Picking today gives 0 − 1 = −1, which is rejected.
                long difference = ((timeOne - timeTwo) / dayOffset) - 1;

                // Worked case for two days ahead: now minus picked is just above −172,800,000 ms.
                // Dividing by the day length truncates this to −1, and subtracting 1 gives −2,
                // which is not greater than −2, so the date is accepted. One day ahead gives −1
                // and is rejected.
                if(difference > -2){
                    Toast.makeText(getApplicationContext(),
                            "Booking dapat dilakukan minimal H-2 sebelum tanggal test drive.",
                            Toast.LENGTH_LONG).show();
                }
                else{
                    // The month is zero-based in the callback, hence the +1. The day and month are
                    // not zero-padded, and the text is rewritten at once into the dd-MMM-yyyy
                    // pattern.
                    dateView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    String fromDate = dateView.getText().toString();
                    // The displayed text is the only place the chosen date is kept. The booking
                    // click converts it back using the same "dd-MMM-yyyy" pattern, so the two
                    // pattern strings must stay matched.
                    String toDate   = dateHelper.convertDateFormat(fromDate, "dd-MM-yyyy", "dd-MMM-yyyy");
                    dateView.setText(toDate);
                }
            }

        };

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on the calendar's current fields, which is today until a date
                // has been picked.
                new DatePickerDialog(BookingTestDriveNewActivity.this,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // The POST has no parameters. The body must be a JSON array of objects that each carry
        // MODEL_CODE and NAMA_MODEL. A missing key throws, and the catch then shows a toast and
        // leaves the spinner without an adapter.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.GET_VEHICLE_MODELS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONArray jsonArray = new JSONArray(response);

                            // One spinner entry per array element, kept in server order. An empty
                            // array gives a spinner with no choices.
                            VehicleItem result_spinner[] = new VehicleItem[jsonArray.length()];

                            for(int r=0; r < jsonArray.length(); r++) {

                                JSONObject jsonObj = jsonArray.getJSONObject(r);
                                Vehicle vehicle    = new Vehicle();

                                vehicle.modelCode = jsonObj.getString("MODEL_CODE");
                                vehicle.modelName = jsonObj.getString("NAMA_MODEL");

                                result_spinner[r] = new VehicleItem();
                                result_spinner[r].setCode(vehicle.modelCode);
                                result_spinner[r].setName(vehicle.modelName);
                            }

                            // modelAdapter is assigned only here. The selection listener
                            // dereferences it, which works because the spinner cannot report a
                            // selection until it has this adapter.
                            modelAdapter = new ItemSpinnerAdapter(BookingTestDriveNewActivity.this, android.R.layout.simple_spinner_dropdown_item, result_spinner);
                            vehicleTypeSpinner.setAdapter(modelAdapter);

                        } catch (Exception e) {
                            Log.e("Exception: %s", e.getMessage());
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(BookingTestDriveNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });

        VolleySingleton.getInstance(this).add(stringRequest);

        vehicleTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting an adapter makes the spinner select its first item, so vehicleType holds
                // the first model's code even if the user never touches the spinner.
                VehicleItem m = modelAdapter.getItem(position);
                vehicleType = m.getCode();
                modelName = m.getName().replaceAll(" ", "%20");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Request code 1 is the value onActivityResult checks to recognise the dealer picker's
        // result.
        dealerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dealerIntent = new Intent(getApplicationContext(), DealerListActivity.class);
                startActivityForResult(dealerIntent, 1);
            }
        });

        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = null;
                // Checks run in a fixed order and only the first failure is reported. The email
                // field is not checked, because the request takes the email from the session.
                if (dealerNameView.getText().toString().equals("")){
                    message = "Please choose test drive location";
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                else if (dateView.getText().toString().equals("")){
                    message =  "Please test drive date ";
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                else if (nameView.getText().toString().equals("")){
                    message = "Please fill name";
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                else if (phoneView.getText().toString().equals("")){
                    message = "Please fill phone number";
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                else if (!(emailCheckBox.isChecked() || phoneCheckBox.isChecked())){
                    message = "Please choose contact by";
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                else{
                    // The contact choices become "1"/"0" strings, and at least one is "1" because
                    // the branch above rejects the case where neither box is ticked.
                    emailFlag    = toFlag(emailCheckBox);
                    phoneFlag    = toFlag(phoneCheckBox);
                    customerName  = nameView.getText().toString();
                    customerPhone = phoneView.getText().toString();
                    // Converts the displayed dd-MMM-yyyy text into yyyy-MM-dd for the server.
                    testDriveDate = dateHelper.convertDateFormat(dateView.getText().toString(), "dd-MMM-yyyy", "yyyy-MM-dd");

                    // The last false makes the dialog non-cancelable. Every response, error and
                    // exception path below dismisses it, and any new exit path must do the same or
                    // the screen stays blocked.
                    final ProgressDialog loading = ProgressDialog.show(BookingTestDriveNewActivity.this,"Saving", "Please wait...",false,false);

                    Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.BOOKING_TEST_DRIVE,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // The server signals success with an empty body. Any other
                                    // body is treated as an error message and shown as-is in a
                                    // toast.
                                    if (response.equals("")) {
                                        loading.dismiss();

                                        AlertDialog.Builder popup     = new AlertDialog.Builder(BookingTestDriveNewActivity.this);
                                        View messagePopup             = getLayoutInflater().inflate(R.layout.activity_popup_message, null);

                                        popup.setView(messagePopup);

                                        TextView tvMessage            = (TextView) messagePopup.findViewById(R.id.tvMessage);
                                        tvMessage.setText(R.string.booking_testdrive_message);

                                        popup.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Starting a new instance without extras and
                                                // finishing this one resets the form, including the
                                                // dealer, which falls back to an empty name and id
                                                // "0".
                                                Intent refresh = new Intent(getApplicationContext(), BookingTestDriveNewActivity.class);
                                                startActivity(refresh);
                                                finish();
                                            }
                                        });

                                        AlertDialog alert = popup.create();

                                        // With cancelling turned off, the OK button is the only
                                        // way out of the popup, so the restart always happens.
                                        alert.setCancelable(false);
                                        alert.show();
                                    } else {
                                        loading.dismiss();
                                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                                    }


                                } catch (Exception e) {
                                    loading.dismiss();
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener(){
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                loading.dismiss();
                                Toast.makeText(BookingTestDriveNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    ){
                            // request parameters
                            @Override
                            protected Map<String, String> getParams(){
                        // The keys are the form field names the booking endpoint reads. STATUS is
                        // always "REVIEW" and REMARK is always empty.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("NAME"            , customerName);
                        params.put("EMAIL"           , userEmail);
                        params.put("PHONE"           , customerPhone);
                        params.put("TANGGAL_TESTDRIVE", testDriveDate);
                        params.put("TIPE_KENDARAAN"  , vehicleType);
                        params.put("DEALER_ID"       , dealerId);
                        params.put("STATUS"          , "REVIEW");
                        params.put("REMARK"          , "");
                        params.put("FLAG_EMAIL"      , emailFlag);
                        params.put("FLAG_TELP"       , phoneFlag);

                        return params;
                    }};

                    // retry policy
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The request goes through the app-wide queue, and its listeners run on the
                    // main thread, which is why they can touch views and dialogs directly.
                    VolleySingleton.getInstance(BookingTestDriveNewActivity.this).add(stringRequest);

                }//end else
            }
        });

    }

    private void fetchUserProfile()
    {
        // The encoded session email is appended straight onto the profile URL. An empty email
        // still sends the request, with nothing appended.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL  + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //converting the string to json array object
                            JSONArray arr = new JSONArray(response);

                            // Only the exact text "[]" is skipped. An empty array written any
                            // other way, such as with whitespace, reaches getJSONObject(0) and
                            // ends in the catch's toast.
                            if(!response.equals("[]"))
                            {

                                JSONObject obj = arr.getJSONObject(0);

                                UserProfile user = new UserProfile();

                                user.username    = obj.getString("USERNAME");
                                user.email       = obj.getString("EMAIL");
                                user.fullName    = obj.getString("FULL_NAME");
                                user.phone       = obj.getString("NO_TELEPON");
                                // Values that are read and discarded still throw when their key is
                                // absent. That aborts the whole fill before any view is set.
                                obj.getString("PASSWORD");
                                user.role        = obj.getString("ROLE");
                                obj.getString("DEALER_CODE");
                                user.address     = obj.getString("ALAMAT");
                                obj.getString("IS_ACTIVATED");
                                obj.getString("USER_TOKEN");

                                // The name field is pre-filled with USERNAME rather than
                                // FULL_NAME. The booking sends whatever this field holds at submit
                                // time.
                                nameView.setText(user.username);
                                emailView.setText(userEmail);
                                phoneView.setText(user.phone);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BookingTestDriveNewActivity.this, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(BookingTestDriveNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });

        VolleySingleton.getInstance(this).add(stringRequest);

    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                // Only the visible dealer text and dealerId change. The dealerName field keeps the
                // value from the launching intent.
                dealerNameView.setText(data.getStringExtra("DealerName"));
                dealerId = data.getStringExtra("DealerID");
            }
        }
    }

    /**
     * Maps a checkbox to the "1"/"0" strings sent as FLAG_EMAIL and FLAG_TELP.
     */
    String toFlag(CheckBox checkBox){
        String result = null;
        if(!checkBox.isChecked()){
            result = "0";
        }
        else{
            result = "1";
        }
        return result;
    }

}
