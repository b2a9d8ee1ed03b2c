/*
 * Builds MainActivity's points page. It inflates the layout, wires the history button with the
 * signed-in user's email, and posts one request for the redeemable items. The response array
 * becomes RedeemItem rows in a RedeemItemAdapter. The host must be MainActivity, because its
 * userEmail field is read directly.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.RedeemItemAdapter;
import id.co.dravavel.myindomobilnissan.model.RedeemItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The points page of MainActivity: the items points can be redeemed for, and a button to the
 * user's point history.
 */
public class PointsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points, container, false);
        // Captured for the listeners, which run after this method has returned.
        final Context context = getActivity();
        final ListView listView = (ListView) view.findViewById(R.id.listRedeemItem);
        // Read once, when the view is made; it is "" when no session was saved. The cast fails if
        // another activity hosts the fragment.
        final String email = ((MainActivity) getActivity()).userEmail;

        view.findViewById(R.id.btnPointHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session keeps no phone number or product, and Volley refuses null parameters.
                Intent intent = new Intent(context, PointHistoryActivity.class);
                // These keys are the arguments PointsHistoryFragment reads for its request.
                intent.putExtra("VarEmail", email);
                intent.putExtra("VarMobilePhone", "");
                intent.putExtra("VarProduct", "");
                startActivity(intent);
            }
        });

        // No getParams override, so the request body carries no parameters, and the user's email
        // is not sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.REDEEM_ITEMS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The top level of the response must be a JSON array; an object or
                            // text lands in the catch.
                            JSONArray a = new JSONArray(response);
                            ArrayList<RedeemItem> items = new ArrayList<>();
                            for (int i = 0; i < a.length(); i++) {
                                JSONObject o = a.getJSONObject(i);
                                RedeemItem item = new RedeemItem();
                                item.merchant = o.getString("MERCHANT");
                                item.period = o.getString("PERIOD");
                                // A missing or non-numeric POINTS value throws and drops the whole
                                // list, not just this row.
                                item.points = o.getInt("POINTS");
                                item.product = o.getString("PRODUCT");
                                item.redeemItem = o.getString("REDEEM_ITEM");
                                item.redeemItemDesc = o.getString("REDEEM_ITEM_DESC");
                                items.add(item);
                            }
                            // The rows keep the order of the response.
                            listView.setAdapter(new RedeemItemAdapter(context, items));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can be null; String.valueOf turns that into the text "null".
                        Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });

        // The response arrives after the view is returned and fills the listView captured above.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        return view;
    }
}
