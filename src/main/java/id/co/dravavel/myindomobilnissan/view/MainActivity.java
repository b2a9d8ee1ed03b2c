package id.co.dravavel.myindomobilnissan.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.co.dravavel.myindomobilnissan.R;

/**
 * The app's start: home menu, notifications, points and profile, switched by the bottom
 * navigation; its options menu starts the screens the home menu lacks. The detail screens return
 * here with the extra "fragment" = "NotificationHomeFragment" to open the notifications page, and
 * the point history with "PointsFragment" to open the points page. FLAG_ACTIVITY_CLEAR_TOP closes the
 * MainActivity they came from and the screens above it, so the back stack does not grow.
 */
public class MainActivity extends AppCompatActivity {
    public static int inboxTotal;
    public static int activityTotal;
    public static String sharedEmail;

    public String idWebUser;
    public String email;
    public String userEmail;
    public String userName;
    public String userRole;
    public String userLoginWith;
    public boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's own init provider does the same on a device; Robolectric starts no providers.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences("UserSessionPref", MODE_PRIVATE);
        userName = prefs.getString("userName", "");
        userEmail = prefs.getString("userEmail", "");
        userRole = prefs.getString("userRole", "");
        userLoginWith = prefs.getString("userLoginWith", "");
        // The email is the user's id on the server.
        email = userEmail;
        idWebUser = userEmail;
        sharedEmail = userEmail;

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_notification) {
                    showFragment(HomeNotificationFragment.newInstance());
                } else if (id == R.id.nav_points) {
                    showFragment(new PointsFragment());
                } else if (id == R.id.nav_profile) {
                    showFragment(UserProfileFragment.newInstance());
                } else {
                    showFragment(MainMenuFragment.newInstance());
                }
                return true;
            }
        });

        if (savedInstanceState == null) {
            boolean notifications = "NotificationHomeFragment".equals(getIntent().getStringExtra("fragment"));
            boolean points = "PointsFragment".equals(getIntent().getStringExtra("fragment"));
            bottomNavigationView.setSelectedItemId(notifications ? R.id.nav_notification : points ? R.id.nav_points : R.id.nav_home);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    // Other items, such as the profile page's own, go on to the shown fragment.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.action_my_garage) {
            intent = new Intent(this, MyGarageActivity.class);
        } else if (id == R.id.action_order_parts) {
            intent = new Intent(this, SpAccAddActivity.class).putExtra("ItemClass", "PARTS");
        } else if (id == R.id.action_order_accessories) {
            intent = new Intent(this, SpAccAddActivity.class).putExtra("ItemClass", "ACCESSORIES");
        } else if (id == R.id.action_my_orders) {
            intent = new Intent(this, SpAccOrderListActivity.class);
        } else if (id == R.id.action_news) {
            intent = new Intent(this, NewsActivity.class);
        } else if (id == R.id.action_contact_us) {
            intent = new Intent(this, ContactUsActivity.class);
        } else if (id == R.id.action_chat) {
            intent = new Intent(this, ChatbotActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /** Shows inboxTotal + activityTotal as a badge on the notifications item; no badge at 0. */
    public void showNotificationCount() {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (inboxTotal + activityTotal > 0) {
            bottomNavigationView.getOrCreateBadge(R.id.nav_notification).setNumber(inboxTotal + activityTotal);
        } else {
            bottomNavigationView.removeBadge(R.id.nav_notification);
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
