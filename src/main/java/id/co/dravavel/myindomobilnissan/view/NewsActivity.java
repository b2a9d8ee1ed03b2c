/*
 * Shows news items filtered by a category picked from a spinner, and opens a detail screen for a
 * tapped item. onCreate first requests the category list; once it arrives, the spinner's adapter
 * is set, and each selection calls loadNews with that category's code. loadNews parses the reply
 * into the shared newsList and binds a fresh NewsListAdapter. A row tap copies the texts held in
 * that row's views into a Bundle for NewsDetailActivity, so the detail screen sees only what the
 * row layout holds.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.ItemSpinnerAdapter;
import id.co.dravavel.myindomobilnissan.adapter.NewsListAdapter;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.NewsItem;
import id.co.dravavel.myindomobilnissan.model.VehicleItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {
    /**
     * Backs the list view. It is cleared on every category change and again before each refill. It
     * must stay an ArrayList because loadNews casts it to one when building the adapter.
     */
    private List<NewsItem> newsList;
    private NewsListAdapter newsAdapter;
    /**
     * Stays null until the category reply has been parsed. onItemSelected reads from it, so no
     * selection can be handled before then.
     */
    ItemSpinnerAdapter categoryAdapter;
    ListView newsListView;
    Spinner categorySpinner;
    TextView noDataText;
    /**
     * The code of the most recent selection. loadNews replies compare against it to drop results
     * for a category the user has left.
     */
    String categoryId;
    String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        newsListView = findViewById(R.id.listNewsAndEvent);
        categorySpinner = findViewById(R.id.spnType);
        noDataText = findViewById(R.id.txtNoData);
        newsList = new ArrayList<>();

        //Category
        StringRequest categoryreq = new StringRequest(Request.Method.POST, ApiUrls.NEWS_CATEGORY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing, or any missing key, throws into the catch below. The spinner then
                    // gets no adapter and no news is ever requested.
                    JSONArray jArray = new JSONArray(response);
                    // One spinner entry per JSON element, at the same index, so a spinner position
                    // maps straight to this array. The entry's code comes from id_category and its
                    // name from description. The NewsItem is only a temporary holder.
                    VehicleItem[] items = new VehicleItem[jArray.length()];
                    // Extract data from json and store into array
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        NewsItem newsItem = new NewsItem();
                        newsItem.category = json.getString("id_category");
                        newsItem.description = json.getString("description");

                        items[i] = new VehicleItem();

                        items[i].setCode(newsItem.category);
                        items[i].setName(newsItem.description);
                    }
                    // Setting a non-empty adapter makes the Spinner report an initial selection of
                    // position 0, so the first category's news loads without a tap.
                    categoryAdapter = new ItemSpinnerAdapter(NewsActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
                    categorySpinner.setAdapter(categoryAdapter);
                } catch (Exception error) {
                    Log.e("Exception: %s", error.getMessage());
                    error.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged. The spinner stays empty and the news list never
                // loads.
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
            }
        }) {

        };
        // This request keeps Volley's default retry policy, unlike the news list request in
        // loadNews.
        VolleySingleton.getInstance(NewsActivity.this).addToRequestQueue(categoryreq);


        // Volley delivers responses on the main thread, so the category reply cannot arrive before
        // onCreate returns. This listener is therefore in place when the adapter is set.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                newsList.clear();
                // The position indexes the items array built from the category reply.
                VehicleItem vehicles = categoryAdapter.getItem(position);
                categoryId = vehicles.getCode();
                categoryName = vehicles.getName();
                // Each selection sends a new request. Earlier requests still finish, and their
                // replies are filtered out in loadNews by comparing against categoryId.
                loadNews(categoryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Every one of these ids must exist in the row layout NewsListAdapter inflates. A
                // missing one returns null, and getText below would throw.
                TextView Title = (TextView) view.findViewById(R.id.txtTitle);
                TextView NewsDate = (TextView) view.findViewById(R.id.txtNewsDate);
                TextView ImagePath = (TextView) view.findViewById(R.id.txtImagePath);
                TextView NewsId = (TextView) view.findViewById(R.id.txtNewsId);
                TextView PhotoNews = (TextView) view.findViewById(R.id.txtPhotoNews);
                TextView CreationNews = (TextView) view.findViewById(R.id.txtCreationNews);
                TextView Place = (TextView) view.findViewById(R.id.txtPlace);
                TextView Slug = (TextView) view.findViewById(R.id.txtNewsSlug);
                TextView Category = (TextView) view.findViewById(R.id.txtNewsCategory);
                TextView Description = (TextView) view.findViewById(R.id.txtNewsDesc);
                TextView Date = (TextView) view.findViewById(R.id.txtDate);

                String var_Title = Title.getText().toString();
                String var_NewsDate = NewsDate.getText().toString();
                String var_ImagePath = ImagePath.getText().toString();
                String var_NewsId = NewsId.getText().toString();
                String var_PhotoNews = PhotoNews.getText().toString();
                String var_CreationNews = CreationNews.getText().toString();
                String var_Place = Place.getText().toString();
                String var_Slug = Slug.getText().toString();
                String var_Category = Category.getText().toString();
                String var_Description = Description.getText().toString();
                String var_Date = Date.getText().toString();

                // These Bundle keys must match the ones NewsDetailActivity reads. A renamed key
                // arrives there as null.
                Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                Bundle PostBundle = new Bundle();
                PostBundle.putString("Title", var_Title);
                PostBundle.putString("NewsDate", var_NewsDate);
                PostBundle.putString("ImagePath", var_ImagePath);
                PostBundle.putString("NewsId", var_NewsId);
                PostBundle.putString("PhotoNews", var_PhotoNews);
                PostBundle.putString("CreationNews", var_CreationNews);
                PostBundle.putString("Place", var_Place);
                PostBundle.putString("Slug", var_Slug);
                PostBundle.putString("Category", var_Category);
                PostBundle.putString("Description", var_Description);
                PostBundle.putString("Date", var_Date);

                intent.putExtras(PostBundle);
                startActivity(intent);

            }
        });
    }

    /**
     * Posts to NEWS_LIST_URL with the category code appended to the URL, not sent as a body. The
     * parameter shadows the categoryId field, which is why the check below names the field through
     * NewsActivity.this.
     */
    private void loadNews(final String categoryId) {
        Request<String> req = new StringRequest(Request.Method.POST, ApiUrls.NEWS_LIST_URL+categoryId, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // A reply for a category the user has since left is dropped.
                if (!categoryId.equals(NewsActivity.this.categoryId)) return;
                try
                {
                    // Parsing happens before the "[]" test, so malformed text goes to the catch
                    // without touching the views.
                    JSONArray jArray = new JSONArray(response);
                    // A raw text comparison: only the exact text "[]" shows the no-data message.
                    // An empty array with whitespace inside, such as "[ ]", skips that branch. The
                    // loop then runs zero times, and an empty list is shown with the message
                    // hidden.
                    if(!response.equals("[]")) {
                        // Clearing again here matters when two replies for the same category both
                        // pass the check above, such as the same entry picked twice. Without it
                        // the second reply would append duplicates.
                        newsList.clear();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            NewsItem newsItem = new NewsItem();

                            newsItem.newsId = json.getString("id_news");
                            newsItem.imagePath = json.getString("image");
                            newsItem.photo = json.getString("photos_news");
                            newsItem.creation = json.getString("creation_news");
                            newsItem.place = json.getString("place");
                            newsItem.title = json.getString("title");
                            newsItem.slug = json.getString("slug");
                            newsItem.category = json.getString("category");
                            newsItem.description = json.getString("description");

                            newsItem.dateText = DateHelper.formatNewsDate(json.getString("news_date"));
                            // Both fields get the same formatted value from news_date.
                            newsItem.date = DateHelper.formatNewsDate(json.getString("news_date"));

                            // The list was cleared above, so inserting at i keeps the server's
                            // order.
                            newsList.add(i, newsItem);
                        }
                        // A new adapter is built for every reply rather than notifying the old
                        // one. The cast holds because onCreate creates newsList as an ArrayList.
                        newsAdapter = new NewsListAdapter(getBaseContext(), (ArrayList<NewsItem>) newsList);
                        newsListView.setAdapter(newsAdapter);
                        noDataText.setVisibility(View.GONE);
                        newsListView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        noDataText.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the list's layout space while the no-data text shows.
                        newsListView.setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("Exception: %s", e.getMessage());
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Exception: %s", String.valueOf(error.getMessage()));
            }
        }) {

        };
        // Initial timeout of 50000 ms, with Volley's default retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(req);
    }

}
