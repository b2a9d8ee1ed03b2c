/*
 * Robolectric tests of BodyRepairLocationActivity and its two subclasses against the test server's
 * dealer list. Each test builds a map screen and polls until the map, its markers and the nearest
 * dealer's open info window are in place. checkMapScreen drives the path shared by the workshop
 * and dealer maps: the nearest-dealer toast, the user marker and camera, info-window clicks, and a
 * search round trip through the list screen whose result moves the map. The other tests cover the
 * body-repair subset, a permission answered after loading, and a device with no location.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The three maps: BodyRepairLocationActivity and its WorkshopLocation and DealerLocation subclasses. */
@RunWith(RobolectricTestRunner.class)
public class BodyRepairLocationActivityTest extends AppTestBase {

    /**
     * Fine location is granted on the application before every test; the permission test revokes
     * it itself.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Returns the first marker whose title matches exactly, or null when none does.
     */
    private static Marker marker(GoogleMap map, String title) {
        return map.getMarkers().stream().filter(m -> m.getTitle().equals(title)).findFirst().orElse(null);
    }

    /**
     * With the device near Cawang: a marker per dealer and the user's, the nearest toasted; an info
     * window opens the detail screen; the search item's pick is shown on the map.
     */
    private static void checkMapScreen(Class<? extends BodyRepairLocationActivity> screen, Class<?> list, int listId,
                                       Class<?> detail) throws Exception {
        deviceNearCawang();
        BodyRepairLocationActivity activity = Robolectric.buildActivity(screen).setup().get();
        // Five markers are the four dealers plus the user; also waiting for the open info window
        // means the nearest dealer has been chosen.
        waitFor(() -> activity.map != null && activity.map.getMarkers().size() == 5
                && marker(activity.map, "Nissan Cawang").isInfoWindowShown());
        GoogleMap map = activity.map;
        assertEquals("Nearest Workshop is : Nissan Cawang", ShadowToast.getTextOfLatestToast());
        Marker user = marker(map, "Your Location");
        assertEquals(-6.25, user.getPosition().latitude, 1e-9);
        // The camera centres on the user, at the longitude set by deviceNearCawang.
        assertEquals(106.85, map.getCameraPosition().target.longitude, 1e-9);

        map.clickInfoWindow(user);
        // Clicking the user's own marker opens no detail screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        map.clickInfoWindow(marker(map, "Nissan Pondok Indah"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail.getName(), opened.getComponent().getClassName());
        assertEquals("Nissan Pondok Indah", opened.getStringExtra("DealerName"));
        // The address extra carries the address and the dealer code joined by " | ", and the code
        // is also sent alone in DealerCode.
        assertEquals("Jl. Metro Pondok Indah No. 21 | 102", opened.getStringExtra("DealerAddress"));
        assertEquals("102", opened.getStringExtra("DealerCode"));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(list.getName(), search.getComponent().getClassName());
        // The list screen is built from the very intent the map started, so it receives whatever
        // extras the map put in it.
        Activity picker = Robolectric.buildActivity((Class<? extends Activity>) list, search).setup().get();
        ListView rows = picker.findViewById(listId);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        // Row 0 of the four is Nissan Sunter, as the map assertions after the result show.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Hands the picker's result intent back to the map under the search intent, as a finished
        // picker would.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(marker(map, "Nissan Sunter").isInfoWindowShown());
        // The camera moves to the picked dealer's coordinates.
        assertEquals(-6.1446, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(106.8713, map.getCameraPosition().target.longitude, 1e-9);
    }

    /** The body-repair map marks the body-repair dealers alone, and names the nearest of them. */
    @Test
    public void bodyRepairMap() throws Exception {
        deviceNearCawang();
        BodyRepairLocationActivity activity = Robolectric.buildActivity(BodyRepairLocationActivity.class).setup().get();
        // This map has two markers against five on the other maps, and its nearest is Daan Mogot
        // even though the device is near Cawang.
        waitFor(() -> activity.map != null && activity.map.getMarkers().size() == 2
                && marker(activity.map, "Nissan Daan Mogot").isInfoWindowShown());
        assertEquals("Nearest Workshop is : Nissan Daan Mogot", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(BodyRepairListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workshopMap() throws Exception {
        checkMapScreen(WorkshopLocationActivity.class, WorkshopListActivity.class, R.id.listWorkshop, WorkshopDetailActivity.class);
    }

    @Test
    public void dealerMap() throws Exception {
        checkMapScreen(DealerLocationActivity.class, DealerListActivity.class, R.id.listDealer, DealerDetailActivity.class);
    }

    /**
     * Opened before the permission is held: Deny leaves it off; Allow, after the dealers are listed,
     * marks the user, centres the map there and names the nearest dealer.
     */
    @Test
    public void permissionAnswerDecidesTheUserMarker() throws Exception {
        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The denial overrides the grant made before each test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
        deviceNearCawang();
        BodyRepairLocationActivity denied = Robolectric.buildActivity(WorkshopLocationActivity.class).setup().get();
        // The permission answer is delivered only after all four dealer markers exist.
        waitFor(() -> denied.map != null && denied.markers.size() == 4);
        // Request code 1 is passed straight to the callback; with DENIED the flag stays false.
        denied.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(denied.locationPermissionGranted);

        BodyRepairLocationActivity allowed = Robolectric.buildActivity(WorkshopLocationActivity.class).setup().get();
        waitFor(() -> allowed.map != null && allowed.markers.size() == 4);
        // The grant comes before the GRANTED answer, so the application's permission state matches
        // the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        allowed.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> marker(allowed.map, "Your Location") != null
                && marker(allowed.map, "Nissan Cawang") != null && marker(allowed.map, "Nissan Cawang").isInfoWindowShown());
        assertEquals(-6.25, allowed.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("Nearest Workshop is : Nissan Cawang", ShadowToast.getTextOfLatestToast());
        // Five markers: the four dealers plus the user marker added after the answer.
        assertEquals(5, allowed.map.getMarkers().size());
    }

    /** No device location (providers off): every dealer still gets its marker, with no nearest one. */
    @Test
    public void withoutLocationEveryDealerIsMarked() throws Exception {
        // There is no deviceNearCawang call here, so the device has no simulated location.
        BodyRepairLocationActivity activity = Robolectric.buildActivity(WorkshopLocationActivity.class).setup().get();
        waitFor(() -> activity.map != null && activity.markers.size() == 4);
        assertEquals(4, activity.map.getMarkers().size());
        // Robolectric clears toasts between tests, so null means this screen showed no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
