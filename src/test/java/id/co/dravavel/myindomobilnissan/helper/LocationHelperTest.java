/*
 * Checks MainActivity's service and dealer buttons against the state of the GPS and network
 * location providers. home sets both providers before building a fresh MainActivity. With both
 * providers off, no click opens a dialog or a screen. With only the network provider on, the
 * service button's dialog opens the body-repair or the workshop map. With only GPS on, the dealer
 * button opens the dealer map.
 */
package id.co.dravavel.myindomobilnissan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.view.BodyRepairLocationActivity;
import id.co.dravavel.myindomobilnissan.view.DealerLocationActivity;
import id.co.dravavel.myindomobilnissan.view.MainActivity;
import id.co.dravavel.myindomobilnissan.view.WorkshopLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The home menu's service and dealer buttons go on only once a location provider is on. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest extends AppTestBase {

    /**
     * Providers are set before the activity is built, so each provider combination needs a new
     * activity.
     */
    private static MainActivity home(boolean gps, boolean network) throws Exception {
        ShadowLocationManager locationManager = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * getNextStartedActivity hands out started intents oldest first, so each call checks the next
     * launch.
     */
    private static String next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void serviceAndDealerButtonsNeedALocationProvider() throws Exception {
        login(EMAIL, "EMAIL");
        MainActivity activity = home(false, false);
        View service = activity.findViewById(R.id.btnServiceLoc);
        View dealer = activity.findViewById(R.id.btnDealerLoc);
        // Repeated clicks with both providers off still leave no dialog and no started activity.
        service.performClick();
        service.performClick();
        dealer.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = home(false, true);
        service = activity.findViewById(R.id.btnServiceLoc);
        service.performClick();
        service.performClick();
        // After two clicks, the test uses the latest dialog; its buttons choose between the two
        // maps.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.btnBodyRepair).performClick();
        assertEquals(BodyRepairLocationActivity.class.getName(), next(activity));
        // A further click opens the dialog again, and its service button leads to the workshop
        // map.
        service.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnService).performClick();
        assertEquals(WorkshopLocationActivity.class.getName(), next(activity));

        activity = home(true, false);
        dealer = activity.findViewById(R.id.btnDealerLoc);
        dealer.performClick();
        dealer.performClick();
        assertEquals(DealerLocationActivity.class.getName(), next(activity));
    }
}
