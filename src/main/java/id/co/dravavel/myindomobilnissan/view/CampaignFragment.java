/*
 * Shows the signed-in user's campaign messages in a searchable list and opens one in a detail
 * screen when a row is tapped. onCreateView reads the user's email from the hosting MainActivity.
 * loadNotifications posts that email to the campaign endpoint and fills the shared notifications
 * list, which the adapter wraps and the search box filters. A tap reads the row's fields back out
 * of its views, stores its read flag in the static lastIsReadStatus, sends markAsRead for that id,
 * and starts the detail activity with the values as extras. A progress dialog that the user cannot
 * cancel covers the load, and it is kept in loadingDialog so onDestroyView can close it.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.CampaignListAdapter;
import id.co.dravavel.myindomobilnissan.model.DocumentCount;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignFragment extends Fragment {

    ListView notificationList;
    SearchView searchView;
    TextView noDataText;
    /**
     * Backing list for the adapter; loadNotifications fills it in response order and a row tap
     * empties it.
     */
    private List<DocumentCount> notifications;
    private CampaignListAdapter notificationAdapter;
    public String email;

    private Context context = null;
    private ProgressDialog loadingDialog;

    /**
     * Static, so it holds the read flag of the most recently tapped row across every instance of
     * this fragment, as the text shown in that row.
     */
    public static String lastIsReadStatus = "";

    public CampaignFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_campaign, container, false);
        context = getActivity();
        SessionManager sessionManager = new SessionManager(getActivity());
        // Each cast throws ClassCastException unless the host is a MainActivity; email is kept in
        // a field because markAsRead and the tap handler read it later.
        String idwebuser = ((MainActivity) getActivity()).idWebUser;
        email = ((MainActivity) getActivity()).email;
        String userRole = ((MainActivity)getActivity()).userRole;
        String userLoginWith = ((MainActivity)getActivity()).userLoginWith;

        notificationList = (ListView) v.findViewById(R.id.listNotification);
        searchView = v.findViewById(R.id.sv_notification_search_view);
        noDataText = v.findViewById(R.id.txtNoData);

        // Created before the request is queued, so the response callback has a list to add to.
        notifications = new ArrayList<>();

        // The argument is encoded into CAMPAIGN_URL. Here it is the user's email.
        loadNotifications(email);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after a non-empty response, so text typed before then,
                // or when there were no campaigns, filters nothing.
                if (notificationAdapter != null) {
                    notificationAdapter.getFilter().filter(newText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each value is read back from the tapped row's views rather than from
                // notifications, so it matches the row as displayed, whatever filtering has done
                // to positions.
                TextView textView = (TextView) view.findViewById(R.id.txtNotifId);
                TextView subject = (TextView) view.findViewById(R.id.txtMessage);
                TextView txtJudul = (TextView) view.findViewById(R.id.txtJudul);
                TextView txtImage = (TextView) view.findViewById(R.id.txtImage);
                TextView date = (TextView) view.findViewById(R.id.txtDates);
                TextView isRead = (TextView) view.findViewById(R.id.txtIsRead);
                TextView shortmessage = (TextView) view.findViewById(R.id.txtShortMessage);

                String notifId = textView.getText().toString();
                String msg = subject.getText().toString();
                String judul = txtJudul.getText().toString();

                String imageData = txtImage.getText().toString();
                // The row holds only the image file name; the full URL is the campaign image base
                // followed by that name, e.g. base + "a.jpg".
                String image = ApiUrls.CAMPAIGN_IMAGE_URL + imageData;

                String dates = date.getText().toString();
                String shortpesan = shortmessage.getText().toString();

                // Taken from the row as shown, before the read request is sent.
                lastIsReadStatus = isRead.getText().toString();

                //mark notification as read
                markAsRead(notifId);

                //clear the notification list
                notifications.clear();


                // The detail screen gets what it shows only through these extras, so the key
                // strings here are what that activity has to read.
                Intent intent = new Intent(context, NotificationCampaignDetailActivity.class);
                intent.putExtra("CAMPAIGN_SYS_NO", notifId);
                intent.putExtra("EMAIL", email);
                intent.putExtra("IMAGE", image);
                intent.putExtra("MESSAGE", msg);
                intent.putExtra("TITLE", judul);
                intent.putExtra("DATES", dates);
                intent.putExtra("SHORTMESSAGE", shortpesan);
                context.startActivity(intent);

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog lives in the activity's window, which may go with the view (rotation, close).
        loadingDialog.dismiss();
    }

    /**
     * Appends the URL-encoded email to CAMPAIGN_URL, posts it, and turns the JSON array reply into
     * DocumentCount rows. Every object needs all eight keys: getString throws on a missing one,
     * which drops into the catch, shows the message as a toast and leaves no adapter set.
     */
    public void loadNotifications(final String userEmail){

        // The dialog cannot be cancelled by the user. The success, parse-failure and network-error
        // paths each dismiss it, and so does onDestroyView.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Loading", "Please wait...", false, false);
        loadingDialog = progressDialog;
        StringRequest sr = new StringRequest(StringRequest.Method.POST, ApiUrls.CAMPAIGN_URL + Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray list = new JSONArray(response);
                    // The JSONArray parse above runs first, so malformed text fails into the catch
                    // before this check; emptiness is then judged on the exact raw text "[]".
                    boolean isEmptyArray = response.equals("[]");

                    if (!isEmptyArray) {
                        for(int i=0; i<list.length(); i++){
                            JSONObject o = list.getJSONObject(i);
                            DocumentCount item = new DocumentCount();
                            item.title = o.getString("JUDUL");
                            item.message = o.getString("MESSAGE");
                            item.isRead = o.getString("IS_READ");
                            item.isShow = o.getString("IS_SHOW");
                            item.notifId = o.getString("CAMPAIGN_SYS_NO");
                            item.image = o.getString("IMAGE");
                            item.urlLink = o.getString("URL_LINK");
                            item.dates = o.getString("CHANGE_DATE_TIME");

                            // Inserting at index i into an empty list appends in response order;
                            // if the list already held items, the new ones would go in ahead of
                            // them.
                            notifications.add(i, item);
                        }
                        // The cast holds because notifications is created as an ArrayList in
                        // onCreateView.
                        notificationAdapter = new CampaignListAdapter(context, (ArrayList<DocumentCount>) notifications);
                        notificationList.setAdapter(notificationAdapter);
                    }else{
                        // With no campaigns the placeholder text shows and the search box is
                        // hidden, since there is nothing to filter.
                        noDataText.setVisibility(View.VISIBLE);
                        searchView.setVisibility(View.GONE);
                    }

                    progressDialog.dismiss();
                } catch(Exception e){
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(context, "Error: "+ e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                }
        ){

        };
        // 50-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(sr);
    }

    /**
     * Sends a form POST that sets IS_READ to 1 for the given campaign and the fragment's email; it
     * does not touch the list or the row. An empty reply body counts as success, any other text
     * shows an error toast, and network errors are ignored.
     */
    public void markAsRead(final String campaignSysNo) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.CAMPAIGN_READ_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!response.equals("")) {
                                Toast.makeText(context, "Error Update Notification", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CAMPAIGN_SYS_NO", campaignSysNo);
                params.put("IS_READ", "1");
                params.put("EMAIL", email);

                return params;
            }

        };

        VolleySingleton.getInstance(context).clearCache();

        //adding the string request to request queue
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
