/*
 * Tests MyGarageActivity. It checks that vehicles load asynchronously into a pager with a
 * "position/count" label, that next and previous update the shown vehicle's fields, and that
 * actions pass that vehicle's data to other screens. It also covers a user with no vehicles and a
 * load that fails because the server is stopped.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.GarageImagePagerAdapter;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGarageActivityTest extends AppTestBase {

    /**
     * Shared with the add and edit tests through a static import; reads a TextView's current text.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesTheVehiclesAndOpensTheScreensForTheOneShown() throws Exception {
        login(EMAIL, "EMAIL");
        MyGarageActivity activity = Robolectric.buildActivity(MyGarageActivity.class).setup().get();
        // The label appears only after the load finishes, so it is polled. "1/2" means the first
        // of two vehicles.
        waitFor(() -> text(activity, R.id.txtPage).equals("1/2"));
        assertEquals("LIVINA", text(activity, R.id.txtType));
        GarageImagePagerAdapter adapter = (GarageImagePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPagerMyGarage)).getAdapter();
        // The image URL is IMAGE_BASE_URL followed by the vehicle's file name, read directly from
        // the adapter's list.
        assertEquals(ApiUrls.IMAGE_BASE_URL + "car.png", adapter.garageImages.get(0).getImageUrl());

        // The page label and fields change at once after next, with no waiting needed.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("2/2", text(activity, R.id.txtPage));
        // Five fields are joined into one string, so a single mismatch shows all of them in the
        // failure message.
        assertEquals("XTRAIL 2021 JN1TBNT32MW000456 QR25654321 B5678ABC", text(activity, R.id.txtType) + " "
                + text(activity, R.id.txtProdYear) + " " + text(activity, R.id.txtChassisNumber) + " "
                + text(activity, R.id.txtEngineNumber) + " " + text(activity, R.id.txtPlateNumber));

        activity.findViewById(R.id.btnServiceHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceHistoryActivity.class.getName(), history.getComponent().getClassName());
        // Service history receives the type, plate and chassis number of the vehicle on screen,
        // here the second.
        assertEquals("XTRAIL B5678ABC JN1TBNT32MW000456", history.getStringExtra("VehicleType") + " "
                + history.getStringExtra("TNKB") + " " + history.getStringExtra("ChassisNo"));
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyGarageEditVehicleActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the id of the vehicle shown, and "2" is the second vehicle.
        assertEquals("2", edit.getStringExtra("VehicleId"));
        shadowOf(activity).clickMenuItem(R.id.action_add);
        assertEquals(MyGarageAddVehicleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnSellMyCar).performClick();
        assertEquals(SellMyCarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnPrev).performClick();
        assertEquals("1/2", text(activity, R.id.txtPage));
        assertEquals("B1234XYZ", text(activity, R.id.txtPlateNumber));
    }

    @Test
    public void emptyGarageShowsNoneAndRefusesEdit() throws Exception {
        login("siti@example.com", "EMAIL");
        MyGarageActivity activity = Robolectric.buildActivity(MyGarageActivity.class).setup().get();
        // A user with no vehicles ends with "0/0" and a toast.
        waitFor(() -> text(activity, R.id.txtPage).equals("0/0"));
        assertEquals("No Data.Please add Vehicle Data.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btnNext).isEnabled());

        // Clearing the toasts ensures the next assertion sees a toast raised by the edit action
        // itself.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals("No Data.Please add Vehicle Data.", ShadowToast.getTextOfLatestToast());
        // Edit starts no activity while the garage is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedLoadIsShownAndNextStaysPut() throws Exception {
        login(EMAIL, "EMAIL");
        // The server is stopped before the activity is built, so its first load fails.
        server.stop();
        MyGarageActivity activity = Robolectric.buildActivity(MyGarageActivity.class).setup().get();
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The load failure is reported as a toast beginning "Error: ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        activity.findViewById(R.id.btnNext).performClick();
        // The label was never set because no load succeeded, and next leaves it unchanged.
        assertEquals("", text(activity, R.id.txtPage));
    }
}
