/*
 * Fetches the vehicle line-up from the server when the screen is created and pages through its
 * images. onCreate finds the ViewPager and then calls loadLineUp, which queues a POST through the
 * shared Volley queue. The response listener turns each element of the returned JSON array into a
 * VehicleLineUpItem in lineUpList, and only after the loop gives the pager a new adapter over that
 * list. A failed request shows a toast and leaves the pager without an adapter.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.VehicleLineUpPagerAdapter;
import id.co.dravavel.myindomobilnissan.model.VehicleLineUpItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Pages through the vehicle line-up images the server lists.
 */
public class VehicleLineUpListActivity extends AppCompatActivity {

    ViewPager viewPager;
    VehicleLineUpPagerAdapter lineUpAdapter;
    /**
     * Filled by the response listener; the adapter is built over this same list.
     */
    List<VehicleLineUpItem> lineUpList = new ArrayList<>();

    private void loadLineUp() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.VEHICLE_LINEUP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        VehicleLineUpItem item = new VehicleLineUpItem();
                        // The stored URL is LINEUP_IMAGE_URL with the element's IMAGE value
                        // appended, so IMAGE "lineup-1.png" gives that prefix followed by
                        // lineup-1.png; a missing IMAGE key or a body that is not an array throws
                        // before the adapter is set, and the pager stays empty.
                        item.setImageUrl(ApiUrls.LINEUP_IMAGE_URL + jArray.getJSONObject(i).getString("IMAGE"));
                        lineUpList.add(item);
                    }
                    lineUpAdapter = new VehicleLineUpPagerAdapter(lineUpList, VehicleLineUpListActivity.this);
                    viewPager.setAdapter(lineUpAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf shows the text "null" when the error has no message, instead of
                // throwing.
                Toast.makeText(VehicleLineUpListActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_line_up_list);

        // Must be assigned before the response arrives, because the listener sets the adapter on
        // it.
        viewPager = (ViewPager) findViewById(R.id.viewPagerVehicleLineUp);

        loadLineUp();
    }
}
