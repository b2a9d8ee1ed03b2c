/*
 * Posts the user's phone, email and product to url() and turns the JSON array reply into a
 * ListAdapter through listAdapter(). A subclass changes the endpoint and the row parsing by
 * overriding those two methods. The request, the error toasts and the empty-list message stay
 * here. onCreateView sets listView, noDataView and dateHelper before the request is queued, so
 * overrides of listAdapter can use them.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.PointsHistoryAdapter;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.PointsHistory;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Transactions tab of PointHistoryActivity: the points the user earned, for the user given in
 * the arguments VarMobilePhone, VarEmail and VarProduct. RedeemPointsHistoryFragment loads and
 * shows its list the same way.
 */
public class PointsHistoryFragment extends Fragment {
    ListView listView;
    TextView noDataView;
    /**
     * Shared with overrides of listAdapter for formatting transaction dates; it is created in
     * onCreateView before any response can arrive.
     */
    DateHelper dateHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points_history, container, false);
        final Context context = getActivity();
        listView = (ListView) view.findViewById(R.id.listPointsHistory);
        noDataView = (TextView) view.findViewById(R.id.txtNoData);
        dateHelper = new DateHelper();

        // getParams reads these arguments later, when Volley builds the request body.
        final Bundle args = getArguments();
        // url() is called once here, so an override picks the endpoint for the whole request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any JSONException from listAdapter lands in the catch, and the list
                            // stays without an adapter.
                            ListAdapter adapter = listAdapter(context, new JSONArray(response));
                            listView.setAdapter(adapter);
                            // For a reply of "[]" the adapter is empty, so the no-data text shows
                            // and the list area stays bare.
                            noDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A missing argument is sent as "", never null; PointsFragment, for example,
                // passes "" for phone and product.
                params.put("MOBILE_PHONE", args.getString("VarMobilePhone", ""));
                params.put("EMAIL", args.getString("VarEmail", ""));
                params.put("PRODUCT", args.getString("VarProduct", ""));
                return params;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        return view;
    }

    /**
     * Endpoint hook, overridden by RedeemPointsHistoryFragment.
     */
    protected String url() {
        return ApiUrls.POINTS_HISTORY_URL;
    }

    /**
     * Builds one PointsHistory per array element, in reply order. A missing key or a non-integer
     * LOYALTY or POINTS throws and abandons the whole list.
     */
    protected ListAdapter listAdapter(Context context, JSONArray a) throws JSONException {
        ArrayList<PointsHistory> items = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            PointsHistory item = new PointsHistory();
            item.loyalty = o.getInt("LOYALTY");
            item.points = o.getInt("POINTS");
            item.source = o.getString("SOURCE");
            item.date = dateHelper.formatDate(o.getString("TRANSACTION_DATE"));
            item.type = o.getString("TRANSACTION_TYPE");
            item.typeDesc = o.getString("TRANSACTION_TYPE_DESC");
            items.add(item);
        }
        return new PointsHistoryAdapter(context, items);
    }
}
