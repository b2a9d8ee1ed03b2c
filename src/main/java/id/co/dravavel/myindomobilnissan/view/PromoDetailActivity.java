/*
 * Shows a promotion. It sizes the image by the screen's diagonal, reads the title, image path and
 * description from the launching intent, loads the image with Glide, and renders the description
 * as HTML with clickable links.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import id.co.dravavel.myindomobilnissan.R;

public class PromoDetailActivity extends AppCompatActivity {

    ImageView imageView;
    TextView descriptionView;

    String title = "", imagePath="", description="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail);

        imageView = (ImageView) findViewById(R.id.imgImage);
        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        TextView dateView = (TextView) findViewById(R.id.txtDate);
        TextView courtesyView = (TextView) findViewById(R.id.txtCourtesy);
        descriptionView = (TextView) findViewById(R.id.txtDescription);

        // Screen diagonal in inches, used to size the image
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give each side in inches, and Pythagoras gives the
        // diagonal; for example 1080 by 1920 at 420 dpi gives 2.57 and 4.57, a diagonal of about
        // 5.24, which matches no band below and takes the final 540.
        float y = dm.heightPixels/dm.ydpi;
        float x = dm.widthPixels/dm.xdpi;
        double screenInches = Math.sqrt(x*x + y*y);

        // Bands are tested in order and the first match sets the height in pixels; a diagonal
        // outside every band falls to the last branch.
        if (screenInches >= 9.3)
            imageView.getLayoutParams().height = 900;
        else if (screenInches >= 9.0 && screenInches < 9.2)
            imageView.getLayoutParams().height = 400;
        else if (screenInches >= 7.8 && screenInches < 8.0)
            imageView.getLayoutParams().height = 400;
        else if (screenInches >= 7.5 && screenInches < 7.8)
            imageView.getLayoutParams().height = 760;
        else if (screenInches >= 7.0 && screenInches < 7.5)
            imageView.getLayoutParams().height = 300;
        else if (screenInches >= 6.5 && screenInches < 7.0)
            imageView.getLayoutParams().height = 540;
        else if (screenInches >= 4.5 && screenInches < 5.0)
            imageView.getLayoutParams().height = 360;
        else if (screenInches >= 5.3 && screenInches < 5.5)
            imageView.getLayoutParams().height = 330;
        else
            imageView.getLayoutParams().height = 540;
        // Editing the layout params in place does not lay the view out again by itself, so this
        // requests it.
        imageView.requestLayout();

        // With no extras the three fields keep their empty defaults; with extras, any missing key
        // yields null.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            title = extras.getString("Title");
            imagePath = extras.getString("ImagePath");
            description = extras.getString("Description");
        }

        setTitle(title);

        // Loading with the application context does not tie the load to this activity's lifecycle.
        // The image_loader drawable shows as a thumbnail while the image loads, and
        // image_not_found replaces it if the load fails.
        Glide.with(getApplicationContext())
                .load(imagePath)
                .fitCenter()
                .thumbnail(
                        Glide.with(getApplicationContext()).load(R.drawable.image_loader)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.image_not_found)
                .into(imageView);

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24, so older
        // versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionView.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
        } else {
            descriptionView.setText(Html.fromHtml(description));
        }
        // Without LinkMovementMethod, links in the rendered HTML would display but not respond to
        // taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
