/*
 * Lists the user's notifications, lets the user filter them, and opens a detail screen when a row
 * is tapped. onCreateView binds the views, creates an empty list and starts loadNotifications.
 * That method fills the list from the server and attaches a new NotificationListAdapter, or shows
 * the no-data text. A tap reads the row's id, type and read state from its views, starts the
 * detail activity that matches the type, and then posts a mark-read request. The loading dialog is
 * kept in a field so that onDestroyView can close it.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.NotificationListAdapter;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.model.NotificationItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationFragment extends Fragment {

    private Context  context = null;
    /**
     * Created empty in onCreateView and filled only by loadNotifications; it is always an
     * ArrayList, so the cast when building the adapter holds.
     */
    private List<NotificationItem> notifications;
    private NotificationListAdapter adapter;
    ListView listView;

    DateHelper dateHelper;
    TextView noDataView;
    public String customerId;
    SearchView searchView;

    /**
     * Static, so it keeps the IS_READ text of the last tapped row for as long as the class is
     * loaded.
     */
    public static String lastIsRead = "";
    /**
     * Set by every loadNotifications call; onDestroyView dismisses whichever dialog was shown
     * last.
     */
    private ProgressDialog loadingDialog;


    /**
     * Loads the list for the given value, which is encoded into the URL; callers pass the customer
     * id. A modal, non-cancellable dialog covers the request and is dismissed on every outcome:
     * rows, empty, parse error or network error, or when the view goes first.
     */
    public void loadNotifications(String customerId){
        // The last two arguments make the dialog determinate-off and not cancellable, so the user
        // cannot dismiss it while the request runs.
        final ProgressDialog loading = ProgressDialog.show(context,"Loading", "Please wait...",false,false);
        loadingDialog = loading;

        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.NOTIFICATION_LIST_URL + Uri.encode(customerId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing happens before the "[]" check, so a body that is not JSON
                            // goes to the catch and shows an error toast, not the no-data view.
                            JSONArray a = new JSONArray(response);

                            if(!response.equals("[]")) {
                                for (int i = 0; i < a.length(); i++) {
                                    JSONObject o = a.getJSONObject(i);

                                    NotificationItem notification = new NotificationItem();

                                    notification.notifId = o.getString("NOTIFICATION_ID");
                                    notification.status = o.getString("NOTIF_STATUS");
                                    notification.notifDate = dateHelper.formatDate(o.getString("NOTIF_DATE"));
                                    notification.notifType = o.getString("DESCRIPTION");
                                    // vehicleDesc holds display text: an ID of 17 becomes "Order Id :
                                    // 17".
                                    notification.vehicleDesc = "Order Id : " + o.getString("ID");
                                    notification.isRead = o.getString("IS_READ");

                                    // On a list that started empty, add(i) appends, which keeps
                                    // the server's order. On a list that already holds rows, the
                                    // new rows are inserted in front of the old ones.
                                    notifications.add(i, notification);
                                }

                                // A fresh adapter is built on each successful load, so the search
                                // filter works on this list.
                                adapter = new NotificationListAdapter(context,(ArrayList<NotificationItem>) notifications);
                                listView.setAdapter(adapter);

                                loading.dismiss();
                            }else{
                                // An empty result hides the search box, because there is nothing
                                // to filter.
                                noDataView.setVisibility(View.VISIBLE);
                                searchView.setVisibility(View.GONE);
                                loading.dismiss();
                            }

                        }catch (Exception e){
                            // The dialog is closed before the toast, so a parse or field error
                            // does not leave the screen blocked.
                            loading.dismiss();
                            e.printStackTrace();
                            Toast.makeText(context,"Error: "+ e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf is used because getMessage() can be null; in that case
                        // the toast shows "null" instead of throwing.
                        loading.dismiss();
                        Toast.makeText(context,String.valueOf(error.getMessage()),Toast.LENGTH_SHORT).show();
                    }
                })
        {
        };

        // Uses a 50000 ms timeout per attempt with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }

    /**
     * Posts form fields that set IS_READ to "1" for one notification. Any non-empty reply body is
     * shown as an update error, and a network failure is shown as a toast.
     */
    public void markNotificationRead(final String notificationId){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.UPDATE_NOTIFICATION_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Only an empty body passes silently; any other text, even a success
                            // message, triggers the error toast.
                            if(!response.equals("")){
                                Toast.makeText(context,"Error Update Notification",Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,error.toString(),Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("NOTIFICATION_ID", notificationId);
                params.put("IS_READ", "1");
                return params;
            }
        };

        VolleySingleton.getInstance(context).cancelPendingRequests();
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public NotificationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);

        dateHelper = new DateHelper();
        context = getActivity();

        SessionManager sessionManager = new SessionManager(getActivity());

        String fullname = ((MainActivity) getActivity()).userName;
        customerId = ((MainActivity) getActivity()).userEmail;


        final String role = ((MainActivity) getActivity()).userRole;
        String loginwith = ((MainActivity) getActivity()).userLoginWith;

        listView = (ListView) v.findViewById(R.id.listNotification);
        searchView = (SearchView) v.findViewById(R.id.sv_notification_search_view);
        noDataView = (TextView)v.findViewById(R.id.txtNoData);
        // The list is recreated with each new view, so a rebuilt view starts from an empty list.
        notifications = new ArrayList<>();
        BottomNavigationView bottomNavigationView = (BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation);


        // This call must come after context is set, because ProgressDialog.show uses it at once.
        // It must also come after the views and list are bound, because the callbacks write to
        // them.
        loadNotifications(customerId);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter only exists once the list has been loaded
                if (adapter != null) {
                    // The text is passed to the adapter's filter on every keystroke; submitting
                    // the query does nothing extra.
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The values are read from the tapped row's views, not from notifications by
                // position, so the tap still works when the list is filtered.
                TextView notifId = (TextView)view.findViewById(R.id.txtNotifId);
                TextView notifType = (TextView)view.findViewById(R.id.txtNotifType);
                TextView notifIsRead = (TextView)view.findViewById(R.id.txtIsRead);

                String notifIdString  = notifId.getText().toString();
                String notifTypeString  = notifType.getText().toString();
                // The value is stored before the type check, so even a row of an unknown type
                // updates it.
                lastIsRead = notifIsRead.getText().toString();
                Intent i;
                if(notifTypeString.equals("Test Drive")){
                    i = new Intent(context,NotificationFragmentTestDriveDetail.class);
                }else if(notifTypeString.equals("Booking Service")){
                    i = new Intent(context,NotificationFragmentBookingServiceDetail.class);
                }else if(notifTypeString.equals("Sell My Car")){
                    i = new Intent(context,NotificationFragmentSellMyCarDetail.class);
                }else if(notifTypeString.equals("Parts & Accessories Order")){
                    i = new Intent(context,NotificationFragmentPartsAccessoriesOrderDetail.class);
                }else{
                    // For a type with no matching detail screen, nothing opens and no mark-read
                    // request is sent.
                    return;
                }

                i.putExtra("NOTIFID",notifIdString);
                context.startActivity(i);

                // The read update is sent only after the detail activity has been started, and
                // only for the four known types.
                markNotificationRead(notifIdString);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // loadNotifications always runs in onCreateView, so loadingDialog is set by the time this
        // method runs.
        super.onDestroyView();
        // The dialog lives in the activity's window, which may go with the view (rotation, close).
        loadingDialog.dismiss();
    }
}
