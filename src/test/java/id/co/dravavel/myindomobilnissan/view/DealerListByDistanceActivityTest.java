/*
 * Tests the distance-ordered dealer and workshop pickers with fine location granted and the device
 * placed near Cawang by the base class. The shared helper checks that all four rows come nearest
 * first, each with a " KM" distance that grows down the list. It then filters by name and checks
 * the tapped row's result extras. A separate test revokes the permission and checks that each
 * picker requests it, then fills its list once the grant callback arrives.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DealerListByDistanceActivityTest extends AppTestBase {

    /**
     * This runs before every test, so a test that needs the permission missing must deny it again
     * itself.
     */
    @Before
    public void grantLocationNearCawang() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceNearCawang();
    }

    /**
     * Inflates a fresh row view for the given position and reads the text of one of its TextViews.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Lists the dealers nearest first with their distance, filters by name, returns the pick. */
    private static void pickNearestFirst(Class<? extends Activity> screen, int listId, int searchId) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
        ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The order follows from the fixed position near Cawang: Cawang is nearest, Daan Mogot is
        // farthest.
        String[] expected = {"Nissan Cawang", "Nissan Pondok Indah", "Nissan Sunter", "Nissan Daan Mogot"};
        // Starting at 0 forces the first distance to be positive. The strict comparison below
        // means two equal distances would fail the order check.
        float previous = 0;
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], text(list, i, R.id.txtDealerName));
            String distance = text(list, i, R.id.txtDistance);
            assertTrue(distance, distance.endsWith(" KM"));
            // The label is parsed after removing the suffix, e.g. "2.4 KM" becomes 2.4.
            // Float.parseFloat needs a dot decimal, so a comma-formatted label would throw here.
            float km = Float.parseFloat(distance.replace(" KM", ""));
            assertTrue(km > previous);
            previous = km;
        }

        ((SearchView) activity.findViewById(searchId)).setQuery("sunter", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Sunter was third in the sorted list, yet it is row 0 after filtering, so the tap is
        // resolved through the filtered adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Nissan Sunter", result.getStringExtra("DealerName"));
        assertEquals("101", result.getStringExtra("DealerID"));
    }

    @Test
    public void dealersNearestFirstFilteredAndPicked() throws Exception {
        pickNearestFirst(DealerListByDistanceActivity.class, R.id.listDealer, R.id.sv_dealer_search_view);
    }

    @Test
    public void workshopsNearestFirstFilteredAndPicked() throws Exception {
        pickNearestFirst(WorkshopListByDistanceActivity.class, R.id.listWorkshop, R.id.sv_workshop_search_view);
    }

    /** Opened before the permission is held, each picker asks for it and fills its list on Allow. */
    @Test
    public void firstGrantLoadsTheList() throws Exception {
        // Undoes the grant from the @Before method, so the picker must ask for the permission on
        // create.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Class<?>[] screens = {DealerListByDistanceActivity.class, WorkshopListByDistanceActivity.class};
        int[] lists = {R.id.listDealer, R.id.listWorkshop};
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
            // Reads the permission the activity asked for during setup.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // The grant is recorded before the callback runs, so any permission check inside the
            // handler sees it held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // The result callback is invoked directly with request code 1 and a granted result,
            // standing in for the user tapping Allow.
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            ListView list = activity.findViewById(lists[i]);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
            // Revoked again at the end of each pass, so the next picker also starts without the
            // permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
}
