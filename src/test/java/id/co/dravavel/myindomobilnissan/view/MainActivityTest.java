/*
 * Checks MainActivity's navigation after login. It covers the home menu as the default fragment,
 * switching fragments from the bottom navigation, opening notifications from an Intent extra, and
 * the options menu items that each start an activity, sometimes with an ItemClass extra.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Returns whichever fragment currently occupies the container view.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnHomeMenuAndNavigatesToNotificationsAndProfile() throws Exception {
        login(EMAIL, "EMAIL");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no "fragment" extra, the home menu is what setup leaves in the container.
        assertTrue(shown(activity) instanceof MainMenuFragment);
        for (int id : new int[]{R.id.btnSellMyCar, R.id.btnVehicleLineUp, R.id.btnServiceLoc,
                R.id.btnBookingService, R.id.btnDealerLoc, R.id.btnBookingTestDrive}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // sharedEmail is a static on MainActivity filled from the logged-in user.
        assertEquals(EMAIL, MainActivity.sharedEmail);

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Selecting the item runs the navigation listener as a tap would. The fragment swap may be
        // committed later, hence the polling.
        navigation.setSelectedItemId(R.id.nav_notification);
        waitFor(() -> shown(activity) instanceof HomeNotificationFragment);
        navigation.setSelectedItemId(R.id.nav_profile);
        waitFor(() -> shown(activity) instanceof UserProfileFragment);
    }

    @Test
    public void fragmentExtraOpensNotificationsPage() throws Exception {
        login(EMAIL, "EMAIL");
        // The extra value is "NotificationHomeFragment", yet it maps to HomeNotificationFragment.
        Intent intent = new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // This is asserted without polling, so the fragment is committed during setup.
        assertTrue(shown(activity) instanceof HomeNotificationFragment);
    }

    @Test
    public void optionsMenuStartsItsScreens() throws Exception {
        login(EMAIL, "EMAIL");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the menu id, the activity it must start, and the expected ItemClass
        // extra. Null means no such extra. Parts and accessories both open SpAccAddActivity and
        // differ only by this extra.
        Object[][] items = {{R.id.action_my_garage, MyGarageActivity.class, null},
                {R.id.action_order_parts, SpAccAddActivity.class, "PARTS"},
                {R.id.action_order_accessories, SpAccAddActivity.class, "ACCESSORIES"},
                {R.id.action_my_orders, SpAccOrderListActivity.class, null}, {R.id.action_news, NewsActivity.class, null},
                {R.id.action_contact_us, ContactUsActivity.class, null}, {R.id.action_chat, ChatbotActivity.class, null}};
        for (Object[] item : items) {
            shadowOf(activity).clickMenuItem((Integer) item[0]);
            // getNextStartedActivity removes the Intent from the shadow's queue, so each pass sees
            // only the activity started by its own item.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(item[2], started.getStringExtra("ItemClass"));
        }
    }
}
