/*
 * Shows one dealer's detail screen. It takes a dealer name and code from the launching intent and
 * sizes the header image by the screen's physical diagonal. It then posts a request for that
 * dealer and fills the name, address and picture from the first element of the returned JSON
 * array. The same response sets the phone number and coordinates that the call and route buttons
 * read, so those buttons stay inert until a response parses. The service button needs only the
 * intent extras and works at once.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.DealerInfo;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkshopDetailActivity extends AppCompatActivity {

    /**
     * These fields are filled only by a parsed dealer response. Until then they are null, and the
     * call and route buttons do nothing.
     */
    String phoneNumber;
    Double latitude;
    Double longitude;

    ImageView dealerImage;
    TextView dealerNameView;
    TextView dealerAddressView;
    Button callButton;
    Button routeButton;
    Button serviceButton;

    private void callDealer(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is involved.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(callIntent);
    }

    private void openRoute(Double latitude, Double longitude) {
        // The Double values are concatenated through their string form, so latitude -6.2 and
        // longitude 106.8 give daddr=-6.2,106.8.
        String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        // Only the Google Maps package may handle the intent; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_detail);

        dealerNameView = (TextView) findViewById(R.id.txtDealerName);
        dealerAddressView = (TextView) findViewById(R.id.txtDealerAddress);
        dealerImage = (ImageView) findViewById(R.id.ivDealerImage);
        callButton = (Button) findViewById(R.id.btnCall);
        routeButton = (Button) findViewById(R.id.btnGetRoute);
        serviceButton = (Button) findViewById(R.id.btnService);

        Intent intent = getIntent();
        // Both extras are required. getExtras() returns null for an intent started without extras,
        // and then this line throws. dealerCode is final because the service listener and the
        // request below capture it.
        String dealerName = intent.getExtras().getString("DealerName");
        final String dealerCode = intent.getExtras().getString("DealerCode");
        setTitle(dealerName);

        // Get Display Metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Find diagonal of the screen in inches using pythagoras theorem
        float height = (metrics.heightPixels/metrics.ydpi);
        float width = (metrics.widthPixels/metrics.xdpi);
        // Pixels divided by dots per inch give each side in inches. Example: 1920 by 1080 pixels
        // at 420 dpi gives 4.571 and 2.571 inches, so the diagonal is sqrt(20.90 + 6.61), about
        // 5.25.
        double diagonal = Math.sqrt((height*height)+(width*width));

        // Set image height by screen diagonal
        // For Tablets
        if (diagonal >= 9) {
            // The branches are tested top down, and the first match sets the height in pixels.
            // Diagonals from 5 up to 6.5 inches, and below 4.5, match no range and take the final
            // else, so the 5.25-inch example gets 540.
            dealerImage.getLayoutParams().height = 800;
        }
        else if (diagonal >= 8 && diagonal < 9) {
            dealerImage.getLayoutParams().height = 550;
        }
        else if (diagonal >= 7.8 && diagonal < 8) {
            dealerImage.getLayoutParams().height = 400;
        }
        else if (diagonal >= 7.5 && diagonal < 7.8) {
            dealerImage.getLayoutParams().height = 760;
        }
        else if (diagonal >= 7 && diagonal < 7.5) {
            dealerImage.getLayoutParams().height = 300;
        }
        // For Smartphone
        else if (diagonal >= 6.5 && diagonal < 7) {
            dealerImage.getLayoutParams().height = 540;
        }
        else if (diagonal >= 4.5 && diagonal < 5) {
            dealerImage.getLayoutParams().height = 360;
        }
        else {
            dealerImage.getLayoutParams().height = 540;
        }

        // Changing the LayoutParams height in place does not schedule a layout pass on its own;
        // requestLayout makes the view measure again with the new height.
        dealerImage.requestLayout();

        // Handle call
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneNumber != null) callDealer(phoneNumber);
            }
        });

        // Handle route
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latitude != null && longitude != null) openRoute(latitude, longitude);
            }
        });

        // Handle service
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the name and code from the launching intent under lower-case keys, so
                // booking works before or without a dealer response.
                Intent i = new Intent(WorkshopDetailActivity.this, BookingServiceNewActivity.class);
                i.putExtra("dealerName", dealerName);
                i.putExtra("dealerCode", dealerCode);
                startActivity(i);
            }
        });

        // Load dealer info
        StringRequest dealerRequest = new StringRequest(Request.Method.POST, ApiUrls.DEALER_DETAIL_URL + dealerCode, new Response.Listener<String>() {
            // The dealer code is appended straight to the detail URL, and the POST carries no
            // body. Volley delivers this listener on the main thread, so it may update views
            // directly.
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray responseArray = new JSONArray(response);

                    // The array is parsed before this check, so a body that is not a JSON array
                    // throws into the catch. Only the exact text [] is skipped. An empty array
                    // written any other way reaches getJSONObject(0), which also throws into the
                    // catch.
                    if (!response.equals("[]")) {
                        JSONObject obj = responseArray.getJSONObject(0);
                        DealerInfo dealer = new DealerInfo();

                        // getString throws JSONException when its key is absent, so one missing
                        // field stops the update before any view changes.
                        dealer.id = obj.getString("id");
                        dealer.name = obj.getString("DEALER_NAME");
                        dealer.address = obj.getString("DEALER_ADDRESS");
                        dealer.area = obj.getString("AREA");
                        dealer.phone = obj.getString("PHONE");
                        dealer.latitude = obj.getString("LATITUDE");
                        dealer.longitude = obj.getString("LONGITUDE");
                        dealer.openHour = obj.getString("OPEN_HOUR");
                        dealer.closeHour = obj.getString("CLOSE_HOUR");
                        dealer.type = obj.getString("TIPE");
                        dealer.isEra = obj.getString("IS_ERA");
                        dealer.pic = obj.getString("DEALER_PICTURE");

                        String imageUrl = ApiUrls.DEALER_PICTURE_URL + dealer.pic;

                        // The loader drawable shows as a thumbnail until the picture arrives and
                        // cross-fades in. A failed load shows the not-found drawable instead.
                        Glide.with(getApplicationContext()).load(imageUrl)
                             .thumbnail(Glide.with(getApplicationContext()).load(R.drawable.image_loader))
                             .transition(DrawableTransitionOptions.withCrossFade())
                             .error(R.drawable.image_not_found)
                             .centerCrop().into(dealerImage);

                        dealerNameView.setText(dealer.name);
                        dealerAddressView.setText(dealer.address);
                        // phoneNumber is assigned before the coordinates are parsed. A non-numeric
                        // LATITUDE or LONGITUDE therefore leaves calling enabled while route stays
                        // inert, and its NumberFormatException lands in the catch.
                        phoneNumber = dealer.phone;
                        latitude = Double.parseDouble(dealer.latitude);
                        longitude = Double.parseDouble(dealer.longitude);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text null.
                Toast.makeText(WorkshopDetailActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
        };

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(WorkshopDetailActivity.this).addToRequestQueue(dealerRequest);
    }
}
