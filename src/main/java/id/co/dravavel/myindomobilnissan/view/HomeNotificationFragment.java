/*
 * Shows the notification area as two tabs, Inbox and Activity, in a ViewPager, and keeps the badge
 * counts in MainActivity up to date. onCreateView builds the tabs, attaches MainPagerAdapter and
 * requests both counts. Each count request writes a static total in MainActivity and then asks the
 * activity to redraw its badge. Static flags set by the detail screens pick the page shown on
 * return, and each is consumed once. Every later switch to a different tab fetches both counts
 * again.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.MainPagerAdapter;
import id.co.dravavel.myindomobilnissan.model.DocumentCount;
import id.co.dravavel.myindomobilnissan.model.NotificationItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeNotificationFragment extends Fragment {

    private Context context = null;

    /**
     * Kept as a field so the tab listener can relabel the tabs after every selection.
     */
    public TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Holds MainActivity.userEmail, which both count requests encode into their URL as the
     * customer id.
     */
    public String customerId;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets MainActivity.inboxTotal from the server and shows the new sum on MainActivity's badge.
     * A body of exactly "[]" keeps the previous total. Failed requests are ignored and also keep it.
     */
    public void loadInboxCount(final String customerId){
        // The customer id is URL-encoded and appended straight to the endpoint; the POST carries
        // no body parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.INBOX_COUNT_URL+Uri.encode(customerId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A "[]" body leaves MainActivity.inboxTotal and the badge as they
                            // were, so an empty reply never clears a count already shown.
                            if(!response.equals("[]")) {
                                // The total is reset before parsing. If parsing then throws, the
                                // total stays 0 and the badge is not redrawn until a later request
                                // succeeds.
                                MainActivity.inboxTotal=0;
                                JSONArray a = new JSONArray(response);

                                // No sum is built: each row with a positive TotalDocument
                                // overwrites the total. Rows of 5, 0, 3 give 3, and rows of only
                                // zeros leave it at 0.
                                for (int i = 0; i < a.length(); i++) {
                                    JSONObject o = a.getJSONObject(i);

                                    DocumentCount inboxCount = new DocumentCount();

                                    inboxCount.totalDocument = o.getInt("TotalDocument");

                                    if(inboxCount.totalDocument > 0){
                                        MainActivity.inboxTotal = inboxCount.totalDocument;
                                    }
                                }
                                ((MainActivity) getActivity()).showNotificationCount();
                            }
                        }catch (Exception e){
                            // This also catches the case where the fragment is no longer attached
                            // when the reply arrives: getActivity() returns null and the badge
                            // call throws.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed request does nothing, so both the total and the badge keep their
                    // previous values.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
        };

        VolleySingleton.getInstance(getActivity()).cancelPendingRequests();
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Same flow as loadInboxCount, but it writes MainActivity.activityTotal from the activity
     * endpoint, and that total also stays unchanged on "[]" or on failure.
     */
    public void loadActivityCount(final String customerId){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.ACTIVITY_COUNT_URL+Uri.encode(customerId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if(!response.equals("[]")) {
                                // The reset comes before parsing, so a body that is not valid JSON
                                // leaves activityTotal at 0 without a badge redraw.
                                MainActivity.activityTotal=0;
                                JSONArray a = new JSONArray(response);

                                for (int i = 0; i < a.length(); i++) {
                                    JSONObject o = a.getJSONObject(i);

                                    NotificationItem activityCount = new NotificationItem();

                                    activityCount.totalDocument = o.getInt("TotalDocument");

                                    if(activityCount.totalDocument > 0){
                                        // The last positive TotalDocument wins, so rows of 2, 4
                                        // give 4, not 6.
                                        MainActivity.activityTotal = activityCount.totalDocument;
                                    }
                                    // Logs the running value after every row, including rows that
                                    // did not change it.
                                    Log.e("aaaa","activity "+MainActivity.activityTotal);
                                }
                                ((MainActivity) getActivity()).showNotificationCount();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
        };

        VolleySingleton.getInstance(getActivity()).cancelPendingRequests();
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    public HomeNotificationFragment() {

    }

    /**
     * The arguments bundle is empty, so the fragment takes nothing from it and reads all user data
     * from MainActivity in onCreateView.
     */
    public static HomeNotificationFragment newInstance() {
        HomeNotificationFragment fragment = new HomeNotificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_notification, container, false);

        context = getActivity();

        SessionManager sessionManager = new SessionManager(getActivity());

        String fullname = ((MainActivity) getActivity()).userName;
        // This field has to be set before the count requests below and before the tab listener,
        // which reads it on every selection.
        customerId = ((MainActivity) getActivity()).userEmail;


        final String role = ((MainActivity) getActivity()).userRole;
        String loginwith = ((MainActivity) getActivity()).userLoginWith;
        BottomNavigationView bottomNavigationView = (BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation);


        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // Two tabs are added first only so that getTabCount() returns 2 when the pager adapter is
        // built below.
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("a");
        tabLayout.addTab(tab1);

        tab1 = tabLayout.newTab();
        tab1.setText("b");
        tabLayout.addTab(tab1);




        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The page count comes from the tab count, so the adapter is created with two pages.
        viewPager.setAdapter(new MainPagerAdapter(getFragmentManager(), tabLayout.getTabCount()));

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setupWithViewPager rebuilds the tabs from the adapter, which replaces the placeholder
        // labels added above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        loadInboxCount(customerId);
        loadActivityCount(customerId);

        // The labels are set after the tabs are linked to the pager, because that linking replaces
        // the tabs.
        tabLayout.getTabAt(0).setText("Inbox");
        tabLayout.getTabAt(1).setText("Activity");



        // returning from a detail screen selects the tab it belongs to
        if(NotificationFragmentBookingServiceDetail.activeFlag==1){
            // Page 1 is the Activity tab. Decrementing the flag from 1 to 0 makes it apply to this
            // one return only.
            viewPager.setCurrentItem(1);
            NotificationFragmentBookingServiceDetail.activeFlag--;
        }

        if(NotificationFragmentTestDriveDetail.detailOpened==1){
            viewPager.setCurrentItem(1);
            NotificationFragmentTestDriveDetail.detailOpened--;
        }

        if(NotificationFragmentSellMyCarDetail.detailOpened==1){
            viewPager.setCurrentItem(1);
            NotificationFragmentSellMyCarDetail.detailOpened--;
        }

        if(NotificationFragmentPartsAccessoriesOrderDetail.detailOpened==1){
            viewPager.setCurrentItem(1);
            NotificationFragmentPartsAccessoriesOrderDetail.detailOpened--;
        }

        if(NotificationCampaignDetailActivity.activeFlag==1){
            // This check runs last, so if a campaign flag and another detail flag are both 1, page
            // 0 (Inbox) is the one shown.
            viewPager.setCurrentItem(0);
            NotificationCampaignDetailActivity.activeFlag--;
        }

        // Only a change of tab triggers a refresh; tapping the current tab again does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both counts are fetched on each change, whichever tab was picked.
                loadInboxCount(customerId);
                loadActivityCount(customerId);

                // Resets the tab labels after each change of tab.
                tabLayout.getTabAt(0).setText("Inbox");
                tabLayout.getTabAt(1).setText("Activity");

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });


        return v;
    }

}
