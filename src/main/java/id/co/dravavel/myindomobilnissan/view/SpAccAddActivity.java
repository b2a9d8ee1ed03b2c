/*
 * Builds an order for spare parts or accessories. It loads the signed-in user's profile into the
 * contact fields and fills a vehicle-model spinner from the server. On each model choice it
 * fetches that model's items for the given item class into a cart list. A dealer is picked through
 * a separate activity, whose result sets the dealer name and ID. The order button checks the total
 * and contact fields, shows a confirmation dialog of the lines with quantity above zero, and on
 * confirm posts the order with those lines as a JSON array; shared fields carry the model, dealer
 * and customer values from these callbacks into the request parameters.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.AccItemConfirmationAdapter;
import id.co.dravavel.myindomobilnissan.adapter.CartItemAdapter;
import id.co.dravavel.myindomobilnissan.adapter.ItemSpinnerAdapter;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.helper.ThousandSeparatorTextWatcher;
import id.co.dravavel.myindomobilnissan.model.CartItem;
import id.co.dravavel.myindomobilnissan.model.Vehicle;
import id.co.dravavel.myindomobilnissan.model.VehicleItem;
import id.co.dravavel.myindomobilnissan.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the Volley, spinner and dialog callbacks set and read it at
 * different times. For example, dealerId is written only by onActivityResult and read only when
 * the order parameters are built.
 */
public class SpAccAddActivity extends AppCompatActivity {
    SessionManager sessionManager;
    SharedPreferences userPrefs;
    public String userEmail;

    TextView nameText, 
             addressText, 
             phoneText,
             dealerNameText;
    ListView itemListView;
    Button orderButton;
    RadioButton pickUpButton, 
                deliveryButton;
    /**
     * Static, so one reference is shared by every instance of this activity and can be reached as
     * SpAccAddActivity.totalPriceText. Its text, "Rp " followed by an amount, is both the shown
     * total and the value the order click reads back and parses.
     */
    public static TextView totalPriceText;
    Spinner modelSpinner;

    private List<CartItem> items;
    private CartItemAdapter itemAdapter;
    /**
     * The most recent items request, kept so that loadItems can cancel it before it queues
     * another.
     */
    private StringRequest itemsRequest;
    ItemSpinnerAdapter modelAdapter;

    /**
     * These hold values gathered from the spinner, the intent, the dealer picker and, at
     * confirmation time, the text fields and radio buttons. getParams reads them when Volley
     * builds the order request body.
     */
    String selectedModelCode, 
           selectedModelName,
           itemClass,
           dealerId,
           customerName,
           customerAddress,
           customerPhone,
           isPickup,
           isDelivery,
           totalPriceValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_acc_add);

        sessionManager = new SessionManager(getApplicationContext());
        // A logged-out session ends the activity at once. The return keeps the rest of setup and
        // its network calls from running.
        if( sessionManager.isLoggedOut()){
            finish();
            return;
        }

        userPrefs = getSharedPreferences("UserSessionPref", sessionManager.PRIVATE_MODE);
        userPrefs.getString("userName", "");
        // Only the email is kept. It keys both the profile lookup URL and the EMAIL order
        // parameter, and is an empty string when none is saved.
        userEmail = userPrefs.getString("userEmail", "");
        userPrefs.getString("userRole", "");
        userPrefs.getString("userLoginWith", "");

        items = new ArrayList<>();
        itemListView = (ListView) findViewById(R.id.listSpAccItem);

        Intent intent = getIntent();
        Bundle extrasbundle = intent.getExtras();
        
        // itemClass is read once here and passed to every items request and to the ITEM_CLASS
        // parameter. It stays null when the activity starts without extras.
        if (extrasbundle != null)
            itemClass = extrasbundle.getString("ItemClass");

        modelSpinner = (Spinner) findViewById(R.id.spnVehicleModel);
        totalPriceText = (TextView) findViewById(R.id.txtTotal);
        dealerNameText = (TextView) findViewById(R.id.txtDealerName);
        nameText = (TextView) findViewById(R.id.txtName);
        addressText = (TextView) findViewById(R.id.txtUserAddress);
        phoneText = (TextView) findViewById(R.id.txtPhoneNo);
        RadioGroup shippingRadioGroup = (RadioGroup) findViewById(R.id.rgShipping);
        pickUpButton = (RadioButton) findViewById(R.id.rbPickUp);
        deliveryButton = (RadioButton) findViewById(R.id.rbDelivery);
        orderButton = (Button) findViewById(R.id.btnOrderSpAcc);

        //region User Profile API
        loadUserProfile();
        //endregion

        //region Models API
        StringRequest modelRequest = new StringRequest(Request.Method.POST, ApiUrls.GET_VEHICLE_MODELS,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jArray = new JSONArray(response);
                        // The array is sized from the response, so each JSON object fills one
                        // spinner entry in server order. A missing MODEL_CODE or NAMA_MODEL
                        // throws, which skips setting the adapter and shows an error toast
                        // instead.
                        VehicleItem[] spnModel = new VehicleItem[jArray.length()];
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            Vehicle data = new Vehicle();

                            data.modelCode = jObject.getString("MODEL_CODE");
                            data.modelName = jObject.getString("NAMA_MODEL");

                            spnModel[i] = new VehicleItem();
                            spnModel[i].setCode(data.modelCode);
                            spnModel[i].setName(data.modelName);
                        }

                        // The adapter is kept in a field because the selection listener reads
                        // entries back from it by position.
                        modelAdapter = new ItemSpinnerAdapter(SpAccAddActivity.this, android.R.layout.simple_spinner_dropdown_item, spnModel);
                        modelSpinner.setAdapter(modelAdapter);
                    }
                    catch (Exception ex) {
                        Log.e("Exception: %s", ex.getMessage());
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(SpAccAddActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }) {};

        //Adding request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(modelRequest);
        //endregion

        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> argAdapter, View view, int argPos, long argId) {
                // Switching models drops the previous model's items and resets the total to "Rp
                // 0", the exact text the order click treats as nothing chosen. The spinner also
                // reports its first entry once the adapter is set, so items load without a tap.
                items.clear();
                if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
                totalPriceText.setText("Rp 0");

                VehicleItem aModel = modelAdapter.getItem(argPos);
                selectedModelCode = aModel.getCode();
                // Spaces in the name become %20, e.g. "X Trail" gives "X%20Trail". The code value,
                // not the name, is what loadItems and the order parameters use.
                selectedModelName = aModel.getName().replaceAll(" ", "%20");

                loadItems(selectedModelCode, itemClass);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        dealerNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WorkshopListByDistanceActivity.class);
                // Request code 1 is the one onActivityResult checks before taking the dealer name
                // and ID back.
                startActivityForResult(intent, 1);
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so one message shows per
                // tap. The total test compares against the exact text "Rp 0" that a model change
                // writes.
                if (totalPriceText.getText().toString().equals("Rp 0"))
                    Toast.makeText(getApplicationContext(), "Please choose item", Toast.LENGTH_SHORT).show();
                else if (dealerNameText.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(), "Please choose dealer", Toast.LENGTH_SHORT).show();
                else if (nameText.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(), "Please fill name", Toast.LENGTH_SHORT).show();
                else if (addressText.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(), "Please fill address", Toast.LENGTH_SHORT).show();
                else if (phoneText.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(), "Please fill phone number", Toast.LENGTH_SHORT).show();
                else {
                    AlertDialog.Builder dialogAlert = new AlertDialog.Builder(SpAccAddActivity.this);
                    dialogAlert.setTitle("Order Confirmation");

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.activity_order_confirmation, null);

                    ListView listItem = (ListView) dialogView.findViewById(R.id.listSpAccOrder);
                    TextView txtTotalPrice = (TextView) dialogView.findViewById(R.id.txtTotal);
                    txtTotalPrice.setText(totalPriceText.getText().toString());
                    ArrayList<CartItem> data = new ArrayList<>();

                    // Only lines with a quantity above zero go into the confirmation list. Their
                    // prices are stripped of the separators that were added when the items were
                    // loaded.
                    for (int i=0; i<itemAdapter.items.size(); i++) {
                        if (itemAdapter.items.get(i).quantity > 0) {
                            CartItem item = new CartItem();
                            item.itemCode = itemAdapter.items.get(i).itemCode;
                            item.itemName = itemAdapter.items.get(i).itemName;
                            item.price = ThousandSeparatorTextWatcher.removeSeparators(itemAdapter.items.get(i).price);
                            item.quantity = itemAdapter.items.get(i).quantity;
                            data.add(item);
                        }
                    }
                    // The dialog gets its own list of copies, so the cart adapter's lines are not
                    // changed by showing it.
                    listItem.setAdapter(new AccItemConfirmationAdapter(getBaseContext(), data));

                    dialogAlert.setView(dialogView);

                    dialogAlert.setPositiveButton("Order", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Values are read again at confirm time, so the parameters hold what
                            // the fields and radio buttons show when Order is pressed, not at the
                            // earlier check.
                            customerName = nameText.getText().toString();
                            customerAddress = addressText.getText().toString();
                            customerPhone = phoneText.getText().toString();
                            isPickup = getShippingFlag(pickUpButton);
                            isDelivery = getShippingFlag(deliveryButton);
                            // substring(3) drops the three-character "Rp " prefix, so only the
                            // amount after it goes through removeSeparators.
                            totalPriceValue = ThousandSeparatorTextWatcher.removeSeparators(totalPriceText.getText().toString().substring(3));

                            ArrayList<CartItem> data = new ArrayList<>();
                            for (int i=0; i<itemAdapter.items.size(); i++) {
                                if (itemAdapter.items.get(i).quantity > 0) {
                                    CartItem item = new CartItem();
                                    item.itemCode = itemAdapter.items.get(i).itemCode;
                                    item.price = ThousandSeparatorTextWatcher.removeSeparators(itemAdapter.items.get(i).price);
                                    item.quantity = itemAdapter.items.get(i).quantity;
                                    // parseInt needs the price as plain digits, which is why
                                    // separators are removed first. A price of 150000 with
                                    // quantity 2 gives a subTotal of 300000, stored as the string
                                    // "300000". A price or product beyond int range, or any
                                    // leftover non-digit, makes this throw.
                                    int subTotal = Integer.parseInt(item.price) * item.quantity;
                                    item.totalPrice = subTotal + "";
                                    data.add(item);
                                }
                            }
                            // Gson turns the lines into one JSON array string, sent as the single
                            // ITEMARRAY parameter.
                            final String itemArray = new Gson().toJson(data);

                            //Showing a progress dialog
                            final ProgressDialog progressDialog = ProgressDialog.show(SpAccAddActivity.this, "Saving","Please wait...",false,false);
                            // The progress dialog is not cancelable, so each outcome path below
                            // dismisses it itself.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.submitOrderUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // An empty body counts as success and closes the
                                            // screen. Any other body is shown as the message, and
                                            // the screen stays open.
                                            if (response.equals("")) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "Order Successful", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                            else {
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
                                    public void onErrorResponse(VolleyError volleyError) {
                                        //Dismissing the progress dialog
                                        progressDialog.dismiss();
                                        //Showing toast
                                        Toast.makeText(SpAccAddActivity.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    //Adding parameters
                                    params.put("MODEL_CODE", selectedModelCode);
                                    params.put("ITEM_CLASS", itemClass);
                                    params.put("EMAIL", userEmail);
                                    params.put("NAME", customerName);
                                    params.put("PHONE", customerPhone);
                                    params.put("ALAMAT", customerAddress);
                                    params.put("DEALER_ID", dealerId);
                                    params.put("TOTAL_PRICE", totalPriceValue);
                                    params.put("IS_PICKUP", isPickup);
                                    params.put("IS_DELIVERY", isDelivery);
                                    params.put("STATUS", "REVIEW");
                                    params.put("REMARK", "");
                                    params.put("ITEMARRAY", itemArray);

                                    return params;
                                }
                            };

                            // The initial timeout passed is zero, with Volley's default retry
                            // count and backoff multiplier.
                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            VolleySingleton.getInstance(SpAccAddActivity.this).addToRequestQueue(stringRequest);

                            dialog.dismiss();
                        }
                    });
                    dialogAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = dialogAlert.create();
                    dialog.show();
                    // The dialog buttons exist only after show(), so their text color cannot be
                    // set any earlier.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                }
            }
        });
    }

    /**
     * Fetches the profile by appending the URL-encoded email to the profile URL. On a non-empty
     * array, it fills the name, address and phone fields from the first object only.
     */
    private void loadUserProfile() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(userEmail),
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jArray = new JSONArray(response);
                    // The JSONArray is parsed before the "[]" check, so a body that is not an
                    // array throws into the catch and shows an error toast.
                    if (!response.equals("[]")) {
                        JSONObject jObject = jArray.getJSONObject(0);
                        UserProfile data = new UserProfile();

                        data.username = jObject.getString("USERNAME");
                        data.email = jObject.getString("EMAIL");
                        data.fullName = jObject.getString("FULL_NAME");
                        data.phone = jObject.getString("NO_TELEPON");
                        // The results of these calls are discarded, but each still throws if its
                        // key is absent. That skips filling every field below.
                        jObject.getString("PASSWORD");
                        data.role = jObject.getString("ROLE");
                        jObject.getString("DEALER_CODE");
                        data.address = jObject.getString("ALAMAT");
                        jObject.getString("IS_ACTIVATED");
                        jObject.getString("USER_TOKEN");

                        //Set the values
                        nameText.setText(data.username);
                        addressText.setText(data.address);
                        // A JSON null comes back from getString as the text "null". It is shown
                        // here as an empty field, so the order check then asks for a phone number.
                        phoneText.setText(data.phone.equals("null") ? "" : data.phone);

                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(SpAccAddActivity.this, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SpAccAddActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) { };
        //Adding request to the queue
        VolleySingleton.getInstance(SpAccAddActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Loads the items for one model and item class, both placed in the URL path. It shows them
     * through a new CartItemAdapter built over the shared items list.
     */
    private void loadItems(String modelCode, String itemClass) {
        // An earlier model's request still on its way is dropped, so its items do not join these.
        if (itemsRequest != null) itemsRequest.cancel();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.itemsByModelUrl + modelCode + "/" + itemClass,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);

                        if (!response.equals("[]")) {
                            for (int x = 0; x < jsonArray.length(); x++) {
                                JSONObject jObj = jsonArray.getJSONObject(x);

                                CartItem item = new CartItem();

                                item.itemCode = jObj.getString("ITEM_CODE");
                                item.itemName = jObj.getString("ITEM_NAME");
                                item.price = ThousandSeparatorTextWatcher.addThousandSeparators(jObj.getString("PRICE"));
                                item.image = jObj.getString("IMAGE_PATH");

                                // items was cleared when the model was selected, so inserting at x
                                // appends the entries in response order.
                                items.add(x, item);
                            }

                            // A new adapter is made for each response. The order click reads the
                            // lines, with their quantities, from this adapter's items.
                            itemAdapter = new CartItemAdapter(getBaseContext(), (ArrayList<CartItem>) items);
                            itemListView.setAdapter(itemAdapter);
                            itemListView.setVisibility(View.VISIBLE);

                            DateHelper.setListViewHeight(itemListView);
                        }
                        else {
                            // An empty array hides the list but keeps its layout space, as
                            // INVISIBLE does.
                            itemListView.setVisibility(View.INVISIBLE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(SpAccAddActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }) {
        };


        // A 50000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Stored only after setup, so the next call to loadItems can cancel this request if it is
        // still pending.
        itemsRequest = stringRequest;

        // Adding request to request queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Maps a radio button to "1" when checked and to "0" otherwise. The pickup and delivery
     * buttons are mapped separately, into IS_PICKUP and IS_DELIVERY.
     */
    String getShippingFlag(RadioButton rb) {
        if (rb.isChecked())
            return "1";
        else
            return "0";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A cancelled picker leaves the previous
        // dealer name and ID unchanged, and data is read only on that success path.
        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            dealerNameText.setText(data.getStringExtra("DealerName"));
            dealerId = data.getStringExtra("DealerID");
        }
    }
}
