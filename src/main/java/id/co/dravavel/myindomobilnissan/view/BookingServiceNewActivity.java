/*
 * Lets a signed-in user book a workshop service and sends the booking to the server. On creation
 * it reads session values from shared preferences, then asks the server for the user's phone
 * number and registered vehicles. It also fills the service-type and time-slot spinners from fixed
 * lists. A date picker accepts only dates at least two days ahead and rebuilds the time slots for
 * that weekday, and the dealer comes back from a separate list activity. The book button checks
 * the inputs, copies the form into fields and posts them; getParams reads those fields when Volley
 * builds the request body.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.ItemSpinnerAdapter;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.model.Vehicle;
import id.co.dravavel.myindomobilnissan.model.VehicleItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingServiceNewActivity extends AppCompatActivity {
    /**
     * Both are loaded from the session preferences in onCreate. They are used in the profile and
     * vehicle request URLs and in the NAME and EMAIL booking params.
     */
    public String userName;
    public String userEmail;
    DateHelper appHelper;
    /**
     * Created once with the current date and time, then changed by the date listener. The picker
     * opens on this date, and its time of day stays at creation time, which the two-day check
     * depends on.
     */
    Calendar calendar = Calendar.getInstance();
    Spinner serviceTypeSpinner;
    Spinner vehicleSpinner;
    Spinner timeSpinner;

    TextView dealerNameView;
    TextView serviceDateView;
    TextView phoneNoView;
    TextView noteView;

    Button bookButton;

    String  dealerCode = "0"; // stays "0" while no dealer is chosen

    String vehicleDesc;
    String serviceType;
    String serviceDate;
    String serviceTime;
    String phoneNo;
    String note;
    String dealerName;
    /**
     * The empty string means no vehicle is selected, and the book button checks for it. It is set
     * by the vehicle spinner listener and sent as TNKB.
     */
    String nopolValue = "";

    /**
     * Assigned only in the vehicle-list response. The selection listener reads it, but that
     * listener can only fire once this adapter is on the spinner.
     */
    ItemSpinnerAdapter vehicleAdapter;

    /**
     * Posts to the profile URL with the URL-encoded email and, from the first object of the
     * returned array, copies only the phone number into phoneNoView. It must run after phoneNoView
     * is looked up, because the callback writes to it.
     */
    private void fetchUserProfile() {
        StringRequest userProfileRequest = new StringRequest(Request.Method.POST,
                ApiUrls.USER_PROFILE_URL + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing happens before the empty check, so a body that is not a JSON
                            // array throws and ends in the error toast. The exact text "[]" leaves
                            // the phone field untouched.
                            JSONArray array = new JSONArray(response);
                            if (!response.equals("[]")) {
                                JSONObject objUserProfile = array.getJSONObject(0);

                                UserProfile userProfile = new UserProfile();

                                // Each getString throws if its key is absent. One missing key
                                // aborts the whole parse, and the phone is then never shown.
                                userProfile.username = objUserProfile.getString("USERNAME");
                                userProfile.email = objUserProfile.getString("EMAIL");
                                userProfile.fullName = objUserProfile.getString("FULL_NAME");
                                userProfile.phone = objUserProfile.getString("NO_TELEPON");
                                String password = objUserProfile.getString("PASSWORD");
                                userProfile.role = objUserProfile.getString("ROLE");
                                // This local shadows the dealerCode field, so the profile's dealer
                                // code never changes which dealer is booked.
                                String dealerCode = objUserProfile.getString("DEALER_CODE");
                                userProfile.address = objUserProfile.getString("ALAMAT");
                                String isActivated = objUserProfile.getString("IS_ACTIVATED");
                                String userToken = objUserProfile.getString("USER_TOKEN");

                                // With org.json, a JSON null read through getString comes back as
                                // the text "null". Here it is shown as an empty phone field so
                                // that the book button asks for a number.
                                if (userProfile.phone.equals("null")) {
                                    phoneNoView.setText("");
                                } else {
                                    phoneNoView.setText(userProfile.phone);
                                }
                            }
                        } catch (Exception ex) {
                            // JSON errors from this response end here and are shown as an error
                            // toast.
                            ex.printStackTrace();
                            Toast.makeText(BookingServiceNewActivity.this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(BookingServiceNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }
        )
        {
        };

        VolleySingleton.getInstance(this).addToRequestQueue(userProfileRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Request code 1 matches the startActivityForResult call in the dealer-name click handler.
        // The result carries the DealerName and DealerID extras.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                dealerNameView.setText(returnIntent.getStringExtra("DealerName"));
                // This replaces any dealer code passed in the launching intent, so the last picked
                // dealer is the one sent as DEALER_ID.
                dealerCode = returnIntent.getStringExtra("DealerID");
            }
        }
    }

    SessionManager sessionManager;
    SharedPreferences sessionPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_service_new);

        // Session class instance
        sessionManager = new SessionManager(getApplicationContext());

        // Finish current Activity when the session manager asks for a redirect
        if(sessionManager.isLoggedOut()){
            // Returning stops the rest of onCreate, so no views are bound and no requests are
            // queued for a logged-out session.
            finish();
            return;
        }

        sessionPrefs = getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);
        userName = sessionPrefs.getString("userName", "");
        userEmail = sessionPrefs.getString("userEmail", "");
        String userRole = sessionPrefs.getString("userRole", "");
        String userLoginWith = sessionPrefs.getString("userLoginWith", "");

        appHelper = new DateHelper();

        dealerNameView = (TextView) findViewById(R.id.txtDealerName);
        bookButton = (Button) findViewById(R.id.btnBookingService);
        serviceTypeSpinner = (Spinner) findViewById(R.id.spnServiceType);
        vehicleSpinner = (Spinner) findViewById(R.id.spnVehicleMyGarage);
        timeSpinner = (Spinner) findViewById(R.id.spnServiceTimeHourMinute);
        serviceDateView = (TextView) findViewById(R.id.txtServiceDate);
        // These views must be found before the profile and vehicle requests are queued, since
        // their callbacks write to phoneNoView and vehicleSpinner.
        phoneNoView = (TextView) findViewById(R.id.txtPhoneNo);
        noteView = (TextView) findViewById(R.id.txtNote);

        // Fetch user profile
        fetchUserProfile();

        // this is for dealer name
        Bundle bundle = getIntent().getExtras();
        // A launching intent can preselect the dealer. Without extras the name is empty, which the
        // book button reports as no dealer chosen.
        if (bundle != null) {
            dealerName = bundle.getString("dealerName");
            dealerCode = bundle.getString("dealerCode");
            dealerNameView.setText(dealerName);
        } else {
            dealerName = "";
            dealerCode = "0";
        }

        // set the spinner service type value
        ArrayList<String> serviceValues = new ArrayList<>();
        serviceValues.add("BODY REPAIR");
        // Builds 12 entries: BODY REPAIR, then 10.000 KM through 100.000 KM in steps of 10, then
        // OTHERS. The dealer picker compares the selected text against BODY REPAIR.
        for (int i = 10; i <= 100; i = (i + 10)) {
            String item = Integer.toString(i) + ".000 KM";
            serviceValues.add(item);
        }
        serviceValues.add("OTHERS");
        ArrayAdapter<String> serviceTypeAdapter = new ArrayAdapter<>(BookingServiceNewActivity.this, android.R.layout.simple_spinner_dropdown_item, serviceValues);
        serviceTypeSpinner.setAdapter(serviceTypeAdapter);

        // set the spinner time value
        ArrayList<String> serviceTimeValues = new ArrayList<>();
        String tmpValue = "";
        // Initial slots, matching the Saturday list. The value 8 gives only 08:30, values 9 to 12
        // each give a full and a half hour, and 13 gives only 13:00. That makes 10 slots, from
        // 08:30 to 13:00.
        for (int i = 8; i <= 13; i = (i + 1)) {
            if (i == 8) {
                tmpValue = "0" + Integer.toString(i) + ":30";
            } else {
                if (i == 13) {
                    tmpValue = Integer.toString(i) + ":00";
                } else {
                    if (i > 9) {
                        serviceTimeValues.add(Integer.toString(i) + ":00");
                        tmpValue = Integer.toString(i) + ":30";
                    } else {
                        serviceTimeValues.add("0" + Integer.toString(i) + ":00");
                        tmpValue = "0" + Integer.toString(i) + ":30";
                    }
                }
            }
            serviceTimeValues.add(tmpValue);
        }
        ArrayAdapter<String> serviceTimeAdapter = new ArrayAdapter<>(BookingServiceNewActivity.this, android.R.layout.simple_spinner_dropdown_item, serviceTimeValues);
        timeSpinner.setAdapter(serviceTimeAdapter);

        // get data list of garage
        StringRequest garageRequest = new StringRequest(Request.Method.POST,
                ApiUrls.VEHICLE_LIST_URL + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // One item per vehicle. An empty array gives an empty spinner with no
                            // selection, so nopolValue stays empty and booking is refused with the
                            // My Garage message.
                            VehicleItem[] items = new VehicleItem[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    Vehicle vehicle = new Vehicle();
                                    vehicle.plateNumber = obj.getString("NOPOL");
                                    vehicle.vehicleDesc = obj.getString("VEHICLE_DESC");

                                    items[i] = new VehicleItem();
                                    items[i].setCode(vehicle.plateNumber);
                                    items[i].setName(vehicle.vehicleDesc);
                            }

                            // Setting the adapter makes the spinner select position 0. The
                            // listener then fills nopolValue and vehicleDesc with the first
                            // vehicle without any user action.
                            vehicleAdapter = new ItemSpinnerAdapter(BookingServiceNewActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
                            vehicleSpinner.setAdapter(vehicleAdapter);
                        } catch (Exception ex) {
                            Log.e("Exception: %s", ex.getMessage());
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(BookingServiceNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }) {
        };
        // The queue is asynchronous, so the response is handled after onCreate has finished and
        // the spinner listener has been attached.
        VolleySingleton.getInstance(this).addToRequestQueue(garageRequest);

        // date picker for the service date; booking needs at least H-2
        final DatePickerDialog.OnDateSetListener serviceDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The calendar is updated before validation. A rejected date still becomes the
                // picker's starting date the next time it is opened.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                try {
                    Date serviceDate = sdf.parse(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Calculate and validate here the date difference is -2 or not
                Calendar currentDtCal = Calendar.getInstance();
                // The difference is now minus the chosen date, so future dates give negative
                // values, and long division truncates toward zero. Two days ahead is about -1.99
                // days, giving -1 and then -2, which is accepted. One day ahead gives 0 and then
                // -1, which is rejected, as are today and past dates.
                long differenceInMilliseconds = currentDtCal.getTimeInMillis() - calendar.getTimeInMillis();
                long differenceInDays = (differenceInMilliseconds / (1000 * 60 * 60 * 24)) - 1;
                if (differenceInDays > -2) {
                    Toast.makeText(getApplicationContext(), "Booking dapat dilakukan minimal H-2 sebelum tanggal service.", Toast.LENGTH_LONG).show();
                } else {
                    // convert from dd-MM-yyyy to dd-MMM-yyyy
                    serviceDateView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    String inputDate = serviceDateView.getText().toString();
                    String formattedDate = appHelper.convertDate(inputDate, "dd-MM-yyyy", "dd-MMM-yyyy");
                    serviceDateView.setText(formattedDate);

                    // set the spinner time based on the date of service

                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    // This is the last slot hour. It is used both as the loop bound and as the one
                    // hour that gets only a :00 slot.
                    int maxHour = 15;
                    // Saturday ends at 13:00. Every other day, Sunday included, runs to 15:00.
                    if (dayOfWeek == Calendar.SATURDAY) {
                        maxHour = 13;
                    }

                    // set the spinner time value
                    ArrayList<String> newItems = new ArrayList<>();
                    String tmpValue;
                    // Same pattern as the initial list, with the upper bound varying. With maxHour
                    // 15 it runs from 08:30 through 14:30 and then 15:00, 14 slots; with 13 it
                    // gives the 10 slots ending at 13:00. A rejected date leaves the previous
                    // slots in place.
                    for (int i = 8; i <= maxHour; i = (i + 1)) {
                        if (i == 8) {
                            tmpValue = "0" + Integer.toString(i) + ":30";
                        } else {
                            if (i == maxHour) {
                                tmpValue = Integer.toString(i) + ":00";
                            } else {
                                if (i > 9) {
                                    newItems.add(Integer.toString(i) + ":00");
                                    tmpValue = Integer.toString(i) + ":30";
                                } else {
                                    newItems.add("0" + Integer.toString(i) + ":00");
                                    tmpValue = "0" + Integer.toString(i) + ":30";
                                }
                            }
                        }
                        newItems.add(tmpValue);
                    }

                    ArrayAdapter<String> newAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, newItems);
                    timeSpinner.setAdapter(newAdapter);
                }
            }
        };

        // setup on click event for service date
        serviceDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date held in calendar, which is creation time until a
                // date is picked.
                new DatePickerDialog(BookingServiceNewActivity.this, serviceDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        AdapterView.OnItemSelectedListener vehicleSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {

                // Position i indexes the same array the adapter was built from. Code is the plate
                // number and name is the vehicle description.
                VehicleItem item = vehicleAdapter.getItem(i);
                nopolValue = item.getCode();
                vehicleDesc = item.getName();
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
            }
        };
        vehicleSpinner.setOnItemSelectedListener(vehicleSelectedListener);

        // setup on click event for dealer name
        dealerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // BODY REPAIR opens the body-repair list, and every other type opens the workshop
                // list. Both return through onActivityResult with request code 1.
                if (serviceTypeSpinner.getSelectedItem().toString().equals("BODY REPAIR")) {
                    i = new Intent(getApplicationContext(), BodyRepairListActivity.class);
                } else {
                    i = new Intent(getApplicationContext(), WorkshopListActivity.class);
                }
                startActivityForResult(i, 1);
            }
        });

        // setup on click event for book service
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failure is reported. The dealer
                // check uses the shown name, not dealerCode.
                if (nopolValue.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please register your car in My Garage Menu", Toast.LENGTH_SHORT).show();
                } else if (dealerNameView.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please choose dealer", Toast.LENGTH_SHORT).show();
                } else if (serviceDateView.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please choose service date", Toast.LENGTH_SHORT).show();
                } else if (phoneNoView.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill phone number", Toast.LENGTH_SHORT).show();
                } else {
                    // These fields are filled just before the request is built, because getParams
                    // reads them when Volley sends the request rather than now.
                    serviceType = appHelper.getSpinnerValue(serviceTypeSpinner);
                    serviceTime = appHelper.getSpinnerValue(timeSpinner);
                    phoneNo = phoneNoView.getText().toString();
                    // This only round-trips if the view holds the dd-MMM-yyyy text written by the
                    // date listener.
                    serviceDate = appHelper.convertDate(serviceDateView.getText().toString(),"dd-MMM-yyyy", "yyyy-MM-dd");
                    note = noteView.getText().toString();
                    // The dialog cannot be cancelled by the user, so every response and error path
                    // below dismisses it.
                    final ProgressDialog progressDialog = ProgressDialog.show(BookingServiceNewActivity.this, "Saving", "Please wait...",false,false);
                    StringRequest booking = new StringRequest(Request.Method.POST,
                            ApiUrls.BOOKING_SAVE_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // An empty body counts as success. Any other text is
                                        // treated as a server message and shown as a toast, with
                                        // the form left open for another try.
                                        if (response.equals("")) {
                                            // An empty response means the booking was saved

                                            progressDialog.dismiss();

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookingServiceNewActivity.this);
                                            LayoutInflater inflater = getLayoutInflater();
                                            View view = inflater.inflate(R.layout.activity_popup_message, null);
                                            alertDialogBuilder.setView(view);
                                            TextView message = (TextView) view.findViewById(R.id.tvMessage);
                                            message.setText(R.string.booking_service_message);
                                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    // Closing the activity ends the booking flow after
                                                    // the user acknowledges success.
                                                    finish();
                                                }
                                            });

                                            // Create alert dialog
                                            AlertDialog alertDialog = alertDialogBuilder.create();

                                            // Disable cancel when back button was clicked on keyboard or touch outside of the dialog on the screen
                                            alertDialog.setCancelable(false);
                                            // Because the dialog is not cancelable, the OK button
                                            // is the only way out, and it finishes the activity.
                                            alertDialog.show();
                                        } else {
                                            // Any other response is shown as a toast
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception ex) {
                                        progressDialog.dismiss();

                                        ex.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Display error message whenever an error occurs
                                    progressDialog.dismiss();
                                    Toast.makeText(BookingServiceNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                    ) {
                        // Volley calls this when building the POST body. The values are
                        // form-encoded from the fields set in the click handler.
                        @Override
                        protected Map<String, String> getParams() {
                            // Creating Map String Params.
                            Map<String, String> params = new HashMap<String, String>();

                            // Adding All values to Params.
                            params.put("NAME", userName);
                            params.put("EMAIL", userEmail);
                            params.put("PHONE", phoneNo);
                            params.put("TNKB", nopolValue);
                            params.put("ALAMAT", "");
                            params.put("TANGGAL_SERVICE", serviceDate);
                            // Every booking is sent with the fixed status REVIEW and an empty
                            // ALAMAT.
                            params.put("STATUS", "REVIEW");
                            params.put("NOTE", note);
                            // This is the dealer from the intent extras or the last result from
                            // the dealer picker.
                            params.put("DEALER_ID", dealerCode);
                            params.put("VEHICLE_DESC", vehicleDesc);
                            params.put("TIPE_SERVICE", serviceType);
                            params.put("JAM_SERVICE", serviceTime);

                            return params;
                        }
                    };

                    int socketTimeout = 0;//0 seconds
                    // DefaultRetryPolicy takes the initial timeout in milliseconds, the retry
                    // count and the backoff multiplier, with library defaults for the last two.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

                    booking.setRetryPolicy(policy);

                    // This clears the cache of the shared request queue, which is used by every
                    // request through VolleySingleton, before the booking is queued.
                    VolleySingleton.getInstance(BookingServiceNewActivity.this).getRequestQueue().getCache().clear();
                    VolleySingleton.getInstance(BookingServiceNewActivity.this).addToRequestQueue(booking);
                }
            }
        });
    }
}
