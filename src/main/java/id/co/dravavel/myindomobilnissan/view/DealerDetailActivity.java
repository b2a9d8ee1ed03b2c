/*
 * Displays one dealer's name, address and picture, fetched from the server by the code the caller
 * put in the extras, and offers buttons to dial the dealer, route to it in Google Maps or book a
 * test drive. onCreate sizes the picture from the screen's physical diagonal, wires the three
 * buttons, then queues one POST request. The response handler fills the views and the dealerPhone,
 * dealerLatitude and dealerLongitude fields that the Call and Get Route listeners read. The test
 * drive button does not depend on the response and passes on the name and code from the extras.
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

/**
 * Shows one dealer loaded by the code passed in the extras. The phone number and coordinates used
 * by the buttons are filled only when the response arrives, so until then they are null and the
 * Call and Get Route buttons do nothing.
 */
public class DealerDetailActivity extends AppCompatActivity {

    TextView dealerNameText, dealerAddressText;
    ImageView dealerImage;
    Button callButton, getRouteButton, testDriveButton;
    /**
     * Set from the PHONE field of the response and read by the Call listener.
     */
    String dealerPhone;
    /**
     * Boxed Double rather than double so the route listener can test for null; parsed from the
     * LATITUDE and LONGITUDE text of the response.
     */
    Double dealerLatitude, dealerLongitude;

    private void dialPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
        // press call. fromParts puts the phone text in the scheme-specific part, so characters
        // such as + or spaces are encoded rather than read as URI syntax.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
        startActivity(intent);
    }

    private void openMapsRoute(Double latitude, Double longitude) {
        // Concatenation uses Double.toString, so latitude -6.2 and longitude 106.8 give
        // daddr=-6.2,106.8.
        String url = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(url));
        // Restricting the intent to the Google Maps package means startActivity throws
        // ActivityNotFoundException on a device without that app, instead of offering another
        // handler.
        intent.setPackage("com.google.android.apps.maps");

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_detail);

        dealerNameText = (TextView) findViewById(R.id.txtDealerName);
        dealerAddressText = (TextView) findViewById(R.id.txtDealerAddress);
        dealerImage = (ImageView) findViewById(R.id.ivDealerImage);
        callButton = (Button) findViewById(R.id.btnCall);
        getRouteButton = (Button) findViewById(R.id.btnGetRoute);
        testDriveButton = (Button) findViewById(R.id.btnTestDrive);

        Intent intent = getIntent();
        // Precondition: the caller must pass extras, since getExtras() is dereferenced directly.
        // Both values are final so the anonymous listeners below can capture them.
        final String dealerName = intent.getExtras().getString("DealerName");
        final String dealerCode = intent.getExtras().getString("DealerCode");

        setTitle(dealerName);

        // Get screen diagonal inch size
        DisplayMetrics dm = new DisplayMetrics();
        // xdpi and ydpi are the physical pixels per inch along each axis, so dividing each pixel
        // count by them yields inches.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        // Example: 1080 by 1920 pixels at 420 dpi on both axes gives 2.57 and 4.57 inches, a
        // diagonal of about 5.24.
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        // Set dealer image size based on screen diagonal inch size
        if (diagonalInches >= 9) {
            // Heights are raw pixels written into the existing layout params, not dp. The bands
            // are checked top down and the heights are not ordered by size: 7.5 to 7.8 inches gets
            // 760, 7.8 to 8 gets 400, and anything from 5 up to 6.5, such as the 5.24 example,
            // matches no band and takes the final 540.
            dealerImage.getLayoutParams().height = 800;
        } else if (diagonalInches >= 8 && diagonalInches < 9) {
            dealerImage.getLayoutParams().height = 550;
        } else if (diagonalInches >= 7.8 && diagonalInches < 8) {
            dealerImage.getLayoutParams().height = 400;
        } else if (diagonalInches >= 7.5 && diagonalInches < 7.8) {
            dealerImage.getLayoutParams().height = 760;
        } else if (diagonalInches >= 7.0 && diagonalInches < 7.5) {
            dealerImage.getLayoutParams().height = 300;
        } else if (diagonalInches >= 6.5 && diagonalInches < 7.0) {
            dealerImage.getLayoutParams().height = 540;
        } else if (diagonalInches >= 4.5 && diagonalInches < 5) {
            dealerImage.getLayoutParams().height = 360;
        } else {
            dealerImage.getLayoutParams().height = 540;
        }

        // Changing the layout params in place does not re-measure the view by itself;
        // requestLayout makes the new height take effect.
        dealerImage.requestLayout();

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dealerPhone != null) dialPhone(dealerPhone);
            }
        });

        getRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dealerLatitude != null && dealerLongitude != null) openMapsRoute(dealerLatitude, dealerLongitude);
            }
        });

        testDriveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works before the detail response arrives because it uses only the name and code
                // from the incoming extras, passed on under lowercase keys.
                Intent testDriveIntent = new Intent(DealerDetailActivity.this, BookingTestDriveNewActivity.class);
                testDriveIntent.putExtra("dealerName", dealerName);
                testDriveIntent.putExtra("dealerCode", dealerCode);
                startActivity(testDriveIntent);
            }
        });

        // The dealer code is appended to the URL and the POST carries no body. Volley delivers
        // both listeners on the main thread, so the handlers can update views directly.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.DEALER_DETAIL_URL + dealerCode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Converting Http Response to JSONArray
                    JSONArray jsonArray = new JSONArray(response);

                    // Only the exact text "[]" counts as no result. In that case the screen keeps
                    // its layout defaults and the buttons keep null.
                    if (!response.equals("[]")) {
                        // Only the first element is used; any further elements are ignored.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // Adding values of json object in dealer info model object
                        DealerInfo dealerInfo = new DealerInfo();
                        // getString throws JSONException when a key is absent, which jumps to the
                        // catch before any view is updated. A JSON null value comes back as the
                        // text "null".
                        dealerInfo.id = jsonObject.getString("id");
                        dealerInfo.name = jsonObject.getString("DEALER_NAME");
                        dealerInfo.address = jsonObject.getString("DEALER_ADDRESS");
                        dealerInfo.area = jsonObject.getString("AREA");
                        dealerInfo.phone = jsonObject.getString("PHONE");
                        dealerInfo.latitude = jsonObject.getString("LATITUDE");
                        dealerInfo.longitude = jsonObject.getString("LONGITUDE");
                        dealerInfo.openHour = jsonObject.getString("OPEN_HOUR");
                        dealerInfo.closeHour = jsonObject.getString("CLOSE_HOUR");
                        dealerInfo.type = jsonObject.getString("TIPE");
                        dealerInfo.isEra = jsonObject.getString("IS_ERA");
                        dealerInfo.pic = jsonObject.getString("DEALER_PICTURE");

                        String imageUrl = ApiUrls.DEALER_PICTURE_URL + dealerInfo.pic;

                        // The application context ties the load to the app rather than to this
                        // activity's lifecycle. The image_loader drawable shows as the thumbnail
                        // while the picture loads, image_not_found replaces it if the load fails,
                        // and centerCrop fills the fixed-height view.
                        Glide.with(getApplicationContext())
                                .load(imageUrl)
                                .thumbnail(Glide.with(getApplicationContext()).load(R.drawable.image_loader))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .error(R.drawable.image_not_found)
                                .centerCrop()
                                .into(dealerImage);

                        dealerNameText.setText(dealerInfo.name);
                        dealerAddressText.setText(dealerInfo.address);
                        dealerPhone = dealerInfo.phone;
                        // A non-numeric coordinate throws here, after the name and address are
                        // already displayed and the phone number is stored. The route button then
                        // keeps null.
                        dealerLatitude = Double.parseDouble(dealerInfo.latitude);
                        dealerLongitude = Double.parseDouble(dealerInfo.longitude);
                    }
                }   catch (Exception ex) {
                    // Any parse failure, including the non-numeric coordinate case, ends here with
                    // a long toast showing the exception message.
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: " + ex.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null" instead of
                // failing.
                Toast.makeText(DealerDetailActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {};

        // The request runs asynchronously, so onCreate returns before any dealer data is shown.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
