/*
 * Shows contact options: a call-center image sized to the screen, plus taps that open a Facebook
 * page, an Instagram page or the website, start the phone dialer, or return to MainActivity.
 * onCreate does all the work. It finds the views, picks fixed pixel sizes for the call-center
 * image from the estimated screen diagonal, requests a layout, then sets one click listener per
 * view.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.co.dravavel.myindomobilnissan.R;

public class ContactUsActivity extends AppCompatActivity {

    ImageButton btnFacebook, btnInstagram;
    ImageView imgCallCenter;
    TextView txtWeb, txtClose;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        btnFacebook = findViewById(R.id.btnFB);
        btnInstagram = findViewById(R.id.btnIG);
        txtWeb = findViewById(R.id.txtWeb);
        imgCallCenter = findViewById(R.id.imgCallCenter);
        txtClose = findViewById(R.id.txtClose);

        // The diagonal in inches comes from pixels over physical dpi on each axis. For example,
        // 1200 by 1920 pixels at 240 dpi gives 5 by 8 inches and a diagonal near 9.43, which takes
        // the first band, 1200 by 400.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen diagonal in inches
        double x = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double y = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double screenInches = Math.sqrt(x + y);

        //Set image width and height call center
        if ((screenInches >= 9)) {
            imgCallCenter.getLayoutParams().width = 1200;
            imgCallCenter.getLayoutParams().height = 400;
        } else if ((screenInches >= 8) && (screenInches < 9)) {
            imgCallCenter.getLayoutParams().width = 900;
            imgCallCenter.getLayoutParams().height = 300;
        } else if ((screenInches >= 7.8) && (screenInches < 8)) {
            imgCallCenter.getLayoutParams().width = 600;
            imgCallCenter.getLayoutParams().height = 200;
        } else if ((screenInches >= 7.5) && (screenInches < 7.8)) {
            imgCallCenter.getLayoutParams().width = 900;
            imgCallCenter.getLayoutParams().height = 300;
        } else if ((screenInches >= 7) && (screenInches < 7.5)) { //7 inchi
            imgCallCenter.getLayoutParams().width = 450;
            imgCallCenter.getLayoutParams().height = 150;
        } else if ((screenInches >= 6.5) && (screenInches < 7)) { //6.5 inchi
            imgCallCenter.getLayoutParams().width = 900;
            imgCallCenter.getLayoutParams().height = 300;
        } else if ((screenInches >= 4.5) && (screenInches < 5)) { //5 inchi
            imgCallCenter.getLayoutParams().width = 600;
            imgCallCenter.getLayoutParams().height = 200;
        } else {
            imgCallCenter.getLayoutParams().width = 900;
            imgCallCenter.getLayoutParams().height = 300;
        }

        // The layout params were changed after setContentView, so requestLayout is needed for the
        // new size to take effect.
        imgCallCenter.requestLayout();

        // Tries the Facebook app's page scheme first. If no activity handles it, startActivity
        // throws and the catch opens the web page instead.
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://page/" + "1000000000000000"));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/"+"ExampleMotors")));
                }

            }
        });

        // The intent is pinned to the Instagram app package. Without that app,
        // ActivityNotFoundException is thrown and only logged, and no browser fallback is tried.
        btnInstagram.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("https://www.instagram.com/examplemotors/");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    likeIng.setPackage("com.instagram.android");
                    startActivity(likeIng);

                } catch (ActivityNotFoundException anfe){
                    Log.e("", anfe.getMessage());
                }
            }
        });

        txtWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the website in whichever app handles a VIEW intent for that address.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.examplemotors.example"));
                startActivity(i);
            }
        });

        imgCallCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer and leaves the call to the
                // user, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0210000000", null));
                startActivity(callIntent);
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without finishing this screen and without adding any intent
                // flags.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
    }
}
