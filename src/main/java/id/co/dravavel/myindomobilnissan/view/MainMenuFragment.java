/*
 * Builds the home screen: a banner carousel at the top and six feature buttons. onCreateView sizes
 * the carousel from the physical screen diagonal, starts loadBanners, wires each button and
 * schedules BannerAutoScrollTask. loadBanners fills bannerList, sets the pager adapter and creates
 * one indicator dot per page, and the page listener keeps those dots in step with the visible
 * page. Each button first checks the login state and, when signed out, restarts MainActivity
 * instead of opening its screen; the two location buttons also depend on the host's connected
 * flag. onDestroyView cancels the timer so the auto-scroll stops with the view.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.BannerPagerAdapter;
import id.co.dravavel.myindomobilnissan.controller.LoginChecker;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.LabeledValueHolder;
import id.co.dravavel.myindomobilnissan.helper.LocationHelper;
import id.co.dravavel.myindomobilnissan.model.BannerInfo;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuFragment extends Fragment {

    ViewPager viewPager;
    BannerPagerAdapter adapter;
    LinearLayout sliderDotspanel;

    //Main Menu Button
    ImageButton btnSellMyCar,
            btnVehicleLineUp,
            btnServiceLoc,
            btnBookingService,
            btnDealerLoc,
            btnBookingTestDrive;

    /**
     * loadBanners fills dotsCount and dots from the adapter's page count, and the page listener
     * reads them.
     */
    private int dotsCount;
    private ImageView[] dots;


    /**
     * Each banner in the server reply becomes one LabeledValueHolder here, in response order; the
     * pager adapter wraps this list.
     */
    List<LabeledValueHolder> bannerList;
    /**
     * Number of banners in the last reply; the auto-scroll task wraps to the first page once the
     * current page reaches bannerCount - 1.
     */
    public int bannerCount;

    private Context context = null;
    /**
     * Runs the auto-scroll on its own background thread; cancelled in onDestroyView.
     */
    private Timer timer;

    public MainMenuFragment() {
        // Required empty public constructor
    }

    public static MainMenuFragment newInstance() {
        MainMenuFragment fragment = new MainMenuFragment();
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
        View v;
        v = inflater.inflate(R.layout.fragment_main_menu, container, false);

        viewPager = v.findViewById(R.id.viewPager);
        sliderDotspanel = v.findViewById(R.id.SliderDots);

        btnSellMyCar = (ImageButton) v.findViewById(R.id.btnSellMyCar);
        btnVehicleLineUp = (ImageButton) v.findViewById(R.id.btnVehicleLineUp);
        btnServiceLoc = (ImageButton) v.findViewById(R.id.btnServiceLoc);
        btnBookingService = (ImageButton) v.findViewById(R.id.btnBookingService);
        btnDealerLoc = (ImageButton) v.findViewById(R.id.btnDealerLoc);
        btnBookingTestDrive = (ImageButton) v.findViewById(R.id.btnBookingTestDrive);

        TextView txtServiceLoc = (TextView) v.findViewById(R.id.txtServiceLoc);
        TextView txtBookingService = (TextView) v.findViewById(R.id.txtBookingService);

        context = getActivity();

        SessionManager sessionManager = new SessionManager(getActivity());
        // Each of these casts throws ClassCastException unless getActivity() returns a MainActivity.
        String idwebuser = ((MainActivity) getActivity()).idWebUser;
        String email = ((MainActivity) getActivity()).email;
        String userRole = ((MainActivity)getActivity()).userRole;
        String userLoginWith = ((MainActivity)getActivity()).userLoginWith;
        final MainActivity activity = ((MainActivity)getActivity());
        Volley.newRequestQueue(context);

        // Physical size in inches is pixels divided by dots per inch on each axis, and the
        // diagonal follows from Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25 by 4.0
        // inches and a diagonal of about 4.59, which takes the 4.5 to 5 branch below and a
        // 360-pixel pager height.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels/metrics.ydpi;
        float xInches = metrics.widthPixels/metrics.xdpi;
        // The branches below are tried top to bottom and set heights in raw pixels. Ranges none of
        // them covers, namely 9.2 to 9.3, 5.0 to 5.3, 5.5 to 6.5 and below 4.5, fall through to
        // the 540 default.
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);

        //resize view pager based on device screen sizes

        //9"
        if (diagonalInches>=9.3){
            viewPager.getLayoutParams().height = 900;
        }
        else if (diagonalInches>=9.0 && diagonalInches<9.2){
            viewPager.getLayoutParams().height = 400;
        }
        //8"
        else if (diagonalInches>=8.0 && diagonalInches<9.0){
            viewPager.getLayoutParams().height = 550;
        }
        //7.8"
        else if (diagonalInches>=7.8 && diagonalInches<8.0){
            viewPager.getLayoutParams().height = 400;
        }

        //7.5"
        else if (diagonalInches>=7.5 && diagonalInches<7.8){
            viewPager.getLayoutParams().height = 760;
        }
        //7"
        else if (diagonalInches>=7 && diagonalInches<7.5){
            viewPager.getLayoutParams().height = 300;
        }

        //6.5"
        else if (diagonalInches>=6.5 && diagonalInches<7){
            viewPager.getLayoutParams().height = 540;
        }

        //5"
        else if (diagonalInches>=4.5 && diagonalInches<5){
            viewPager.getLayoutParams().height = 360;
        }

        //5.5"
        else if (diagonalInches>=5.3 && diagonalInches<5.5){
            viewPager.getLayoutParams().height = 330;
        }
        else {

            viewPager.getLayoutParams().height = 540;
        }

        // Needed because the height was changed on the existing LayoutParams object, which does
        // not by itself start a new layout pass.
        viewPager.requestLayout();

        // Banner Auto Slide

        bannerList 		= new ArrayList<LabeledValueHolder>();

        // Asynchronous: the adapter and dots appear only when the reply arrives, after
        // onCreateView has returned.
        loadBanners();

        // Load Main Menu Button

        btnSellMyCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-out user is sent back to a fresh MainActivity: the current one finishes
                // with no transition animation and a new one starts. Each of the other buttons
                // repeats this check.
                if (!LoginChecker.isLoggedIn(context)){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(new Intent(context, MainActivity.class));
                    return;
                }

                Intent intent = new Intent(context, SellMyCarActivity.class);
                startActivity(intent);
            }
        });

        btnVehicleLineUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginChecker.isLoggedIn(context)){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(new Intent(context, MainActivity.class));
                    return;
                }

                Intent intent = new Intent(context, VehicleLineUpListActivity.class);
                startActivity(intent);
            }
        });

        btnServiceLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginChecker.isLoggedIn(context)){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(new Intent(context, MainActivity.class));
                    return;
                }

                // While the host's connected flag is false, a tap only runs the location settings
                // check and stores its result in that flag; the user has to tap again to reach the
                // choice dialog.
                if(activity.connected==false) {
                    LocationHelper l = new LocationHelper(context);
                    l.checkLocationSettings(new LocationHelper.GpsStatusListener() {
                        @Override
                        public void onResult(boolean _isConnected) {
                            activity.connected = _isConnected;
                        }
                    });
                }else{
                    // Lets the user choose between workshop service and body repair locations;
                    // each choice dismisses the dialog before starting its screen.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.activity_choose_service_bodyrepair, null);
                    dialogBuilder.setView(dialogView);

                    //declared component activity choose_service_bodyrepair
                    final Button btnService = dialogView.findViewById(R.id.btnService);
                    final Button btnBodyRepair = dialogView.findViewById(R.id.btnBodyRepair);
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();

                    btnService.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(context, WorkshopLocationActivity.class);
                            startActivity(intent);
                        }
                    });

                    btnBodyRepair.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(context, BodyRepairLocationActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        btnBookingService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginChecker.isLoggedIn(context)){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(new Intent(context, MainActivity.class));
                    return;
                }

                Intent intent = new Intent(context, BookingServiceListActivity.class);
                startActivity(intent);
            }
        });

        btnDealerLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginChecker.isLoggedIn(context)){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(new Intent(context, MainActivity.class));
                    return;
                }

                // Same gate as the service button: with connected false a tap only checks location
                // settings, and DealerLocationActivity opens on a later tap once the flag is true.
                if(activity.connected==false) {
                    LocationHelper l = new LocationHelper(context);
                    l.checkLocationSettings(new LocationHelper.GpsStatusListener() {
                        @Override
                        public void onResult(boolean _isConnected) {
                            activity.connected = _isConnected;
                        }
                    });
                }else {
                    Intent intent = new Intent(context, DealerLocationActivity.class);
                    startActivity(intent);
                }
            }
        });

        btnBookingTestDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginChecker.isLoggedIn(context)){
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(new Intent(context, MainActivity.class));
                    return;
                }

                Intent intent = new Intent(context, BookingTestDriveNewActivity.class);
                startActivity(intent);
            }
        });

        // Banner Auto Slide Pagination Dot
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {

                // Resets every dot to inactive, then highlights the dot for the selected page, so
                // exactly one dot is active.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(context,R.drawable.nonactive_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(context,R.drawable.active_dot));
            }
        });

        //Banner Auto Slide Schedule
        timer = new Timer();
        // First slide after 2 seconds, then every 4 seconds; fixed-rate scheduling keeps that pace
        // even when a run starts late.
        timer.scheduleAtFixedRate(new BannerAutoScrollTask(),2000, 4000);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A Timer thread keeps running until it is cancelled, so without this the task would keep
        // firing after the view is gone.
        timer.cancel();
    }

    /**
     * Posts to BANNER_URL and turns each object in the JSON array into a LabeledValueHolder with
     * the image URL, link, title and description. After parsing it sets the pager adapter, adds
     * one dot per adapter page to sliderDotspanel and marks the first dot active. Bad JSON or a
     * missing key is caught and only printed; a network error shows a toast.
     */
    private void loadBanners(){
        StringRequest sr = new StringRequest(StringRequest.Method.POST, ApiUrls.BANNER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray array = new JSONArray(response);
                    bannerCount = array.length();
                    for(int i = 0; i< array.length(); i++){
                        LabeledValueHolder obj = new LabeledValueHolder();

                        JSONObject o = array.getJSONObject(i);

                        BannerInfo banner = new BannerInfo();
                        banner.image = o.getString("IMAGE");
                        banner.urlLink = o.getString("URL_LINK");
                        banner.title = o.getString("TITLE");
                        banner.description = o.getString("DESCRIPTION");

                        // The server sends only the file name; the full URL is the banner image
                        // base followed by it, e.g. base + "promo.jpg".
                        String imageBanner = ApiUrls.BANNER_IMAGE_URL + banner.image;


                        obj.setImageUrl(imageBanner);
                        obj.setLink(banner.urlLink);
                        obj.setTitle(banner.title);
                        obj.setDescription(banner.description);


                        bannerList.add(obj);
                    }
                    adapter 		= new BannerPagerAdapter(bannerList, context);
                    viewPager.setAdapter(adapter);

                    dotsCount = adapter.getCount();

                    dots = new ImageView[dotsCount];

                    for (int i = 0; i < dotsCount; i++) {
                        dots[i] = new ImageView(context);
                        dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.nonactive_dot));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        // 8-pixel gaps on the left and right; setMargins takes pixels, not dp.
                        params.setMargins(8, 0, 8, 0);

                        sliderDotspanel.addView(dots[i], params);

                    }

                    // The pager starts on page 0 and setting the adapter does not call
                    // onPageSelected for it, so the first dot is highlighted here.
                    dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));

                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
     * An inner class so it can reach the fragment's pager and bannerCount. TimerTask.run executes
     * on the Timer thread, so the page change is posted to the UI thread.
     */
    public class BannerAutoScrollTask extends TimerTask {

        @Override
        public void run() {
            // isAdded is false once the fragment is detached, when getActivity() can return null.
            if(isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Advances one page and wraps to 0 after the last: with 3 banners the
                        // pages go 0, 1, 2, 0. While bannerCount is still 0 the test is current <
                        // -1, which is false, so the pager stays on page 0.
                        viewPager.setCurrentItem(viewPager.getCurrentItem()<bannerCount-1?viewPager.getCurrentItem()+1:0);
                    }
                });
            }
        }
    }
}
