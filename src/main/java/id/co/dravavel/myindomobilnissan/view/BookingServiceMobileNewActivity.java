/*
 * Lets a logged-in user book a vehicle service and send it to the server. onCreate checks the
 * session and reads the user's name and email from shared preferences. It then sends two Volley
 * POST requests: one fills the address and phone boxes from the profile, the other fills the
 * vehicle spinner. A date picker accepts only dates at least two days ahead and rebuilds the hour
 * slots for that weekday. The booking button checks the form, copies it into fields that getParams
 * reads, and posts them; an empty reply counts as success and closes the screen. The listeners
 * share state only through the instance fields, and the vehicle adapter exists only once its
 * request has answered.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every network reply arrives through a Volley listener, so the view fields must be bound in
 * onCreate before the two requests are queued.
 */
public class BookingServiceMobileNewActivity extends AppCompatActivity {

    SessionManager session;
    SharedPreferences sharedPrefs;
    DateHelper formatHelper;
    /**
     * Read from shared preferences in onCreate; the email keys both lookup URLs, and both values
     * are sent with the booking.
     */
    public String userName, userEmail;

    Button bookingButton;
    Spinner serviceTypeSpinner, vehicleSpinner, serviceTimeSpinner;
    TextView serviceDateText, phoneText, addressText, noteText;
    /**
     * Stays null until the vehicle list reply arrives; the selection listener reads it, which only
     * happens once the spinner has this adapter.
     */
    ItemSpinnerAdapter vehicleAdapter;
    /**
     * Holds the chosen service date. It is seeded with the time the activity was created, so
     * onDateSet changes the year, month and day but keeps that time of day.
     */
    Calendar calendar = Calendar.getInstance();

    String dealerId = "0";
    /**
     * An empty string means no vehicle has been selected yet; the booking button checks this
     * before anything else.
     */
    String plateNumber = "";
    String vehicleDesc;
    /**
     * These fields are filled in the button handler just before the request is built, and
     * getParams reads them when Volley builds the body.
     */
    String serviceType;
    String serviceTime;
    String phoneNumber;
    String serviceDate;
    String address;
    String note;

    private void loadUserProfile() {
        // The email is URI-encoded and appended to the URL; the request body carries no
        // parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject profileObject;

                            // A "[]" reply means no profile, so the address and phone boxes keep
                            // whatever the user has typed.
                            if (!response.equals("[]")) {
                                profileObject = jsonArray.getJSONObject(0);
                                UserProfile p = new UserProfile();

                                // getString throws when a key is absent, so any missing key skips
                                // both boxes and shows the error toast.
                                p.username = profileObject.getString("USERNAME");
                                p.email = profileObject.getString("EMAIL");
                                p.fullName = profileObject.getString("FULL_NAME");
                                p.phone = profileObject.getString("NO_TELEPON");
                                profileObject.getString("PASSWORD");
                                p.role = profileObject.getString("ROLE");
                                profileObject.getString("DEALER_CODE");
                                p.address = profileObject.getString("ALAMAT");
                                profileObject.getString("IS_ACTIVATED");
                                profileObject.getString("USER_TOKEN");

                                // A JSON null comes back from getString as the text "null", so it
                                // is shown as an empty box; the empty box then blocks booking
                                // until the user types a value.
                                if (p.address.equals("null")) {
                                    addressText.setText("");
                                } else {
                                    addressText.setText(p.address);
                                }

                                if (p.phone.equals("null")) {
                                    phoneText.setText("");
                                } else {
                                    phoneText.setText(p.phone);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BookingServiceMobileNewActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf shows the text "null" when the error has no message.
                        Toast.makeText(BookingServiceMobileNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }) {
        };

        VolleySingleton.getInstance(BookingServiceMobileNewActivity.this).addToRequestQueue(stringRequest);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_service_mobile_new);

        // User Session Began
        session = new SessionManager(getApplicationContext());
        // Finishing and returning at once stops the views and requests below from being set up for
        // a logged-out user.
        if (session.isLoggedOut()) {
            finish();
            return;
        }

        // Uses the same preference file name and mode as the session, so the values read below are
        // the stored login details.
        sharedPrefs = getSharedPreferences("UserSessionPref", session.PRIVATE_MODE);
        // Missing keys default to "", and userEmail is appended, encoded, to the profile and vehicle
        // URLs.
        userName = sharedPrefs.getString("userName", "");
        userEmail = sharedPrefs.getString("userEmail", "");
        sharedPrefs.getString("userRole", "");
        sharedPrefs.getString("userLoginWith", "");
        formatHelper = new DateHelper();

        // Find Views
        bookingButton = (Button) findViewById(R.id.btnBookingService);
        serviceTypeSpinner = (Spinner) findViewById(R.id.spnServiceType);
        vehicleSpinner = (Spinner) findViewById(R.id.spnVehicleMyGarage);
        serviceTimeSpinner = (Spinner) findViewById(R.id.spnServiceTimeHourMinute);
        serviceDateText = (TextView) findViewById(R.id.txtServiceDate);
        phoneText = (TextView) findViewById(R.id.txtPhoneNo);
        addressText = (TextView) findViewById(R.id.txtUserAddress);
        noteText = (TextView) findViewById(R.id.txtNote);

        // load user phone no and address from profile
        loadUserProfile();

        ArrayList<String> serviceTypeList = new ArrayList<String>();
        // Builds "10.000 KM" through "100.000 KM" in steps of ten, then "OTHERS", which makes
        // eleven entries.
        for (int x = 10; x <= 100; x += 10) {
            serviceTypeList.add(Integer.toString(x) + ".000 KM");
        }
        serviceTypeList.add("OTHERS");
        ArrayAdapter<String> serviceTypeAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, serviceTypeList);
        serviceTypeSpinner.setAdapter(serviceTypeAdapter);

        ArrayList<String> serviceTimeList = new ArrayList<String>();
        // Until a date is picked, the slots run 08:30, 09:00, 09:30 and so on up to 13:00, ten
        // entries in all, which is the same list a Saturday gets later.
        for (int x = 8; x <= 13; x += 1) {
            String y;
            if (x == 8) {
                y = "0" + Integer.toString(x) + ":30";
                serviceTimeList.add(y);
            } else if (x == 13) {
                y = Integer.toString(x) + ":00";
                serviceTimeList.add(y);
            } else {
                if (x > 9) {
                    y = Integer.toString(x) + ":00";
                    serviceTimeList.add(y);
                    y = Integer.toString(x) + ":30";
                    serviceTimeList.add(y);
                } else {
                    y = "0" + Integer.toString(x) + ":00";
                    serviceTimeList.add(y);
                    y = "0" + Integer.toString(x) + ":30";
                    serviceTimeList.add(y);
                }
            }
        }
        ArrayAdapter<String> serviceTimeAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_dropdown_item, serviceTimeList);
        serviceTimeSpinner.setAdapter(serviceTimeAdapter);

        // load vehicles
        StringRequest vehicleStringRequest = new StringRequest(Request.Method.POST, ApiUrls.VEHICLE_LIST_URL + Uri.encode(userEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject vehicleObject;
                            // The array is sized to the reply. An empty list gives an empty
                            // spinner, so plateNumber stays "" and booking shows the My Garage
                            // message.
                            VehicleItem[] vehicleObjectItems = new VehicleItem[jsonArray.length()];
                            for (int x = 0; x < jsonArray.length(); x++) {
                                vehicleObject = jsonArray.getJSONObject(x);
                                Vehicle v = new Vehicle();
                                v.plateNumber = vehicleObject.getString("NOPOL");
                                v.vehicleDesc = vehicleObject.getString("VEHICLE_DESC");
                                vehicleObjectItems[x] = new VehicleItem();
                                // The plate is stored as the item's code and the description as
                                // its name; the selection listener reads them back the same way.
                                vehicleObjectItems[x].setCode(v.plateNumber);
                                vehicleObjectItems[x].setName(v.vehicleDesc);
                            }

                            vehicleAdapter = new ItemSpinnerAdapter
                                    (BookingServiceMobileNewActivity.this, android.R.layout.simple_spinner_dropdown_item, vehicleObjectItems);

                            vehicleSpinner.setAdapter(vehicleAdapter);
                        } catch (Exception e) {
                            Log.e("Exception: %s", e.getMessage());
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(BookingServiceMobileNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }) {
        };
        VolleySingleton.getInstance(BookingServiceMobileNewActivity.this).addToRequestQueue(vehicleStringRequest);

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int day) {
                // The calendar keeps these values even when the date is rejected below, so the
                // next picker opens on the rejected date.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try{
                    sdf.parse(day+"-"+(month+1)+"-"+year);
                } catch ( ParseException e){
                    e.printStackTrace();
                }

                // Whole days from now to the chosen moment, truncated toward zero, minus one.
                // Tomorrow gives about -0.99 days, which truncates to 0, minus 1 is -1, so it is
                // rejected. Two days ahead gives about -1.99, which truncates to -1, minus 1 is
                // -2, so it is accepted. Three days ahead gives -3, also accepted.
                long diff = (Calendar.getInstance().getTimeInMillis() - calendar.getTimeInMillis()) / (1000 * 60 * 60 * 24) - 1;

                if (diff > -2) {
                    Toast.makeText(getApplicationContext(), "Booking dapat dilakukan minimal H-2 sebelum tanggal service.", Toast.LENGTH_LONG).show();
                } else {
                    // The picker's month is zero-based, hence month + 1. For example, 5 March 2025
                    // arrives as month 2 and is shown as "5-3-2025".
                    serviceDateText.setText(day + "-" + (month + 1) + "-" + year);

                    String convertDateMonthText = serviceDateText.getText().toString();
                    // The box then holds the dd-MMM-yyyy form, and the button handler parses it
                    // with that same pattern, so both patterns must be changed together.
                    convertDateMonthText = formatHelper.convertDate(convertDateMonthText, "dd-MM-yyyy", "dd-MMM-yyyy");
                    serviceDateText.setText(convertDateMonthText);

                    // Jika hari sabtu, hanya sampe jam 13:00
                    int hourTo = 0;
                    int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfTheWeek != Calendar.SATURDAY) {
                        hourTo = 15;
                    } else {
                        hourTo = 13;
                    }

                    ArrayList<String> serviceTimeList = new ArrayList<String>();
                    // For hourTo 15 this gives 08:30, then the :00 and :30 slots for hours 9 to
                    // 14, then 15:00, which is fourteen entries. Hours below 10 get a leading
                    // zero.
                    for (int x = 8; x <= hourTo; x += 1) {
                        String y;
                        if (x == 8) {
                            y = "0" + Integer.toString(x) + ":30";
                            serviceTimeList.add(y);
                        } else if (x == hourTo) {
                            y = Integer.toString(x) + ":00";
                            serviceTimeList.add(y);
                        } else {
                            if (x > 9) {
                                y = Integer.toString(x) + ":00";
                                serviceTimeList.add(y);
                                y = Integer.toString(x) + ":30";
                                serviceTimeList.add(y);
                            } else {
                                y = "0" + Integer.toString(x) + ":00";
                                serviceTimeList.add(y);
                                y = "0" + Integer.toString(x) + ":30";
                                serviceTimeList.add(y);
                            }
                        }
                    }

                    ArrayAdapter<String> serviceTimeAdapter = new ArrayAdapter<String>
                            (getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, serviceTimeList);
                    // A new adapter replaces the one from onCreate, so the slot list always
                    // matches the last date accepted.
                    serviceTimeSpinner.setAdapter(serviceTimeAdapter);
                }
            }
        };

        serviceDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker opens on the calendar's current date, which is today at first and
                // afterwards the last date picked.
                new DatePickerDialog(BookingServiceMobileNewActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Called with the position of the selected item, which the adapter holds once the
                // vehicle reply has set it.
                VehicleItem vi = vehicleAdapter.getItem(i);
                plateNumber = vi.getCode();
                vehicleDesc = vi.getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is shown. Each box is compared
                // against the empty string, so whitespace counts as filled.
                if (plateNumber.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please register your car in My Garage Menu", Toast.LENGTH_SHORT).show();
                } else if (serviceDateText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please choose service date", Toast.LENGTH_SHORT).show();
                } else if (addressText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill address", Toast.LENGTH_SHORT).show();
                } else if (phoneText.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please fill phone number", Toast.LENGTH_SHORT).show();
                } else {
                    serviceType = formatHelper.getSpinnerValue(serviceTypeSpinner);
                    serviceTime = formatHelper.getSpinnerValue(serviceTimeSpinner);
                    phoneNumber = phoneText.getText().toString();
                    // Reads the dd-MMM-yyyy text written by onDateSet and sends it in yyyy-MM-dd
                    // form.
                    serviceDate = formatHelper.convertDate(serviceDateText.getText().toString(), "dd-MMM-yyyy", "yyyy-MM-dd");
                    address = addressText.getText().toString();
                    note = noteText.getText().toString();

                    // The last two arguments make the dialog not indeterminate and not cancelable.
                    // Every listener path below has to dismiss it, or it stays on screen.
                    final ProgressDialog progress = ProgressDialog.show(BookingServiceMobileNewActivity.this,
                            "Saving", "Please wait...", false, false);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.BOOKING_SAVE_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    try {
                                        // The server signals success with an empty body. Any other
                                        // body is treated as an error message and shown as a
                                        // toast.
                                        if (response.equals("")) {
                                            progress.dismiss();

                                            AlertDialog.Builder builderx = new AlertDialog.Builder(BookingServiceMobileNewActivity.this);
                                            View v = getLayoutInflater().inflate(R.layout.activity_popup_message, null);
                                            builderx.setView(v);
                                            final TextView tv = (TextView) v.findViewById(R.id.tvMessage);
                                            tv.setText(R.string.booking_service_message);
                                            builderx.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    // Closes the booking screen only after the user
                                                    // confirms the message.
                                                    finish();
                                                }
                                            });
                                            AlertDialog dialog = builderx.create();
                                            // Not cancelable, so only the OK button can close it,
                                            // and that button finishes the activity.
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        } else {
                                            progress.dismiss();
                                            Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        progress.dismiss();
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progress.dismiss();
                                    Toast.makeText(BookingServiceMobileNewActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("NAME", userName);
                            params.put("EMAIL", userEmail);
                            params.put("PHONE", phoneNumber);
                            params.put("TNKB", plateNumber);
                            params.put("ALAMAT", address);
                            params.put("TANGGAL_SERVICE", serviceDate);
                            params.put("STATUS", "REVIEW");
                            params.put("NOTE", note);
                            params.put("DEALER_ID", dealerId);
                            params.put("VEHICLE_DESC", vehicleDesc);
                            params.put("TIPE_SERVICE", serviceType);
                            params.put("JAM_SERVICE", serviceTime);
                            return params;
                        }

                    };

                    // Sets an initial timeout of 0 ms, with Volley's default retry count and
                    // backoff multiplier.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            0,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // The queue comes from a singleton, so this clears every cached response in
                    // the app, not just the ones for this screen.
                    VolleySingleton.getInstance(BookingServiceMobileNewActivity.this).getRequestQueue().getCache().clear();
                    VolleySingleton.getInstance(BookingServiceMobileNewActivity.this).addToRequestQueue(stringRequest);
                }
            }
        });
    }
}
