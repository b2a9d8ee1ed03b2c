/*
 * Shows one news item from the Bundle NewsActivity builds out of a tapped row. The category
 * becomes the screen title, place and date share one line, the photo and text credits share
 * another, and the image is loaded with Glide from NEWS_IMAGE_BASE_URL plus the image path. Links
 * in the description become clickable.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

public class NewsDetailActivity extends AppCompatActivity {
    ImageView imageView;
    TextView titleView;
    TextView dateView;
    TextView courtesyView;
    TextView descriptionView;
    /**
     * The empty defaults stay only when the Intent has no extras at all. A missing key inside
     * existing extras gives null instead.
     */
    String title = "";
    String imagePath = "";
    String photoNews = "";
    String creationNews = "";
    String place = "";
    String category = "";
    String description = "";
    String date = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);
        imageView = findViewById(R.id.imgImage);
        titleView = findViewById(R.id.txtTitle);
        dateView = findViewById(R.id.txtDate);
        courtesyView = findViewById(R.id.txtCourtesy);
        descriptionView = findViewById(R.id.txtDescription);

        // Only the keys NewsActivity puts in the Bundle are read. NewsDate, NewsId and Slug are
        // read into locals that go no further.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("Title");
            String newsDate = extras.getString("NewsDate");
            imagePath = extras.getString("ImagePath");
            String newsId = extras.getString("NewsId");
            photoNews = extras.getString("PhotoNews");
            creationNews = extras.getString("CreationNews");
            place = extras.getString("Place");
            String slug = extras.getString("Slug");
            category = extras.getString("Category");
            description = extras.getString("Description");
            date = extras.getString("Date");

        }
        
        setTitle(category);
        titleView.setText(title);
        // With place Jakarta and date 12 Mar, for example, this shows "Jakarta , 12 Mar".
        dateView.setText(place+" , "+ date);
        courtesyView.setText("Photos : "+ photoNews+" | " + "Teks : "+creationNews);
        // Uses a plain white placeholder while loading and the image_not_found drawable if the
        // load fails, cropped to fill the view.
        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(ApiUrls.NEWS_IMAGE_BASE_URL + imagePath)
                .placeholder(R.color.colorWhite)
                .error(R.drawable.image_not_found)
                .centerCrop()
                .into(imageView);
        descriptionView.setText(description);
        // Without LinkMovementMethod, links in the text would not respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
