package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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

    public TabLayout tabLayout;
    private ViewPager viewPager;

    public String customerId;

    @Override
    public void p0() {
        super.p0();
    }

    /**
     * Sets MainActivity.inboxTotal from the server. A body of exactly "[]" keeps the previous
     * total. Failed requests are ignored and also keep it.
     */
    public void loadInboxCount(final String customerId){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.INBOX_COUNT_URL+customerId,
                new Response.Listener<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            if(!response.equals("[]")) {
                                MainActivity.inboxTotal=0;
                                JSONArray a = new JSONArray(response);

                                for (int i = 0; i < a.length(); i++) {
                                    JSONObject o = a.getJSONObject(i);

                                    DocumentCount inboxCount = new DocumentCount();

                                    // getInt throws on a missing or non-numeric value. The catch
                                    // then leaves the total at 0 or at the last positive row read.
                                    inboxCount.totalDocument = o.getInt("TotalDocument");

                                    // This is an assignment, not a sum, so the last positive
                                    // TotalDocument wins. Rows 3, 0, 5 give 5; rows 0, 0 keep the
                                    // 0 set above.
                                    if(inboxCount.totalDocument > 0){
                                        MainActivity.inboxTotal = inboxCount.totalDocument;
                                    }
                                }
                                MainActivity.inboxTotal =MainActivity.inboxTotal;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void a(VolleyError error) {

                    }
                })
        {
        };

        VolleySingleton.getInstance(k()).cancelPendingRequests();
        VolleySingleton.getInstance(k()).addToRequestQueue(stringRequest);

    }

    /**
     * Same rules as loadInboxCount, applied to MainActivity.activityTotal.
     */
    public void loadActivityCount(final String customerId){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.ACTIVITY_COUNT_URL+customerId,
                new Response.Listener<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            if(!response.equals("[]")) {
                                MainActivity.activityTotal=0;
                                JSONArray a = new JSONArray(response);

                                for (int i = 0; i < a.length(); i++) {
                                    JSONObject o = a.getJSONObject(i);

                                    NotificationItem activityCount = new NotificationItem();

                                    // A missing or non-numeric TotalDocument throws here, leaving
                                    // activityTotal at 0 or at the last positive row read.
                                    activityCount.totalDocument = o.getInt("TotalDocument");

                                    if(activityCount.totalDocument > 0){
                                        MainActivity.activityTotal = activityCount.totalDocument;
                                    }
                                    Log.e("aaaa","activity "+MainActivity.activityTotal);
                                }
                                MainActivity.activityTotal = MainActivity.activityTotal;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void a(VolleyError error) {

                    }
                })
        {
        };

        VolleySingleton.getInstance(k()).cancelPendingRequests();
        VolleySingleton.getInstance(k()).addToRequestQueue(stringRequest);

    }


    public HomeNotificationFragment() {

    }

    public static HomeNotificationFragment newInstance() {
        HomeNotificationFragment fragment = new HomeNotificationFragment();
        Bundle args = new Bundle();
        fragment.n1(args);
        return fragment;
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        super.h0(savedInstanceState);
        if (q() != null) {
            q().getString("param1");
            q().getString("param2");
        }
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_notification, container, false);

        context = k();

        SessionManager sessionManager = new SessionManager((FragmentActivity) k());

        String fullname = ((MainActivity) k()).userName;
        // The email doubles as the customer id sent in both count URLs.
        customerId = ((MainActivity) k()).userEmail;


        final String role = ((MainActivity) k()).userRole;
        String loginwith = ((MainActivity) k()).userLoginWith;
        BottomNavigationView bottomNavigationView = (BottomNavigationView) k().findViewById(R.id.bottom_navigation);


        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // These placeholder texts are replaced after setupWithViewPager.
        TabLayout.Tab tab1 = tabLayout.w();
        tab1.o("a");
        tabLayout.c(tab1);

        tab1 = tabLayout.w();
        tab1.o("b");
        tabLayout.c(tab1);




        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(k());
        linearLayoutManager.u2(LinearLayoutManager.VERTICAL);

        // The tab count (2) is read at this point, so both tabs must be added before the adapter
        // is built.
        viewPager.setAdapter(new MainPagerAdapter(x(), tabLayout.getTabCount()));

        viewPager.c(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setupWithViewPager rebuilds the tabs from the pager adapter, which is why the labels are
        // reapplied afterwards.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        loadInboxCount(customerId);
        loadActivityCount(customerId);

        // Index 0 is the Inbox page and index 1 the Activity page; the flag checks below depend on
        // this order.
        tabLayout.v(0).o("Inbox");
        tabLayout.v(1).o("Activity");



        // returning from a detail screen selects the tab it belongs to
        if(NotificationFragmentBookingServiceDetail.activeFlag==1){
            viewPager.setCurrentItem(1);
            // Decrementing returns the flag to 0, so the page is chosen only once per return. A
            // flag holding any value other than 1 is left untouched.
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

        // Checked last, so when several flags are 1 the Inbox page wins.
        if(NotificationCampaignDetailActivity.activeFlag==1){
            viewPager.setCurrentItem(0);
            NotificationCampaignDetailActivity.activeFlag--;
        }

        tabLayout.b(new TabLayout.c_2() {
            @Override
            public void a(TabLayout.Tab f) {

            }

            @Override
            public void b(TabLayout.Tab f) {
                // Each time this callback fires, both counts are reloaded and the labels are set
                // again.
                loadInboxCount(customerId);
                loadActivityCount(customerId);

                tabLayout.v(0).o("Inbox");
                tabLayout.v(1).o("Activity");

            }

            @Override
            public void c(TabLayout.Tab f) {

            }
        });


        return v;
    }

}
