/*
 * Tests MyGarageAddVehicleActivity. Saving is refused with a toast for an empty chassis number and
 * for a user without a phone number. A valid vehicle is saved with or without a gallery photo, and
 * the garage then shows it as the third vehicle. The static helpers are shared with other tests:
 * open logs in and waits for the form's data, fill types the three text fields, and
 * saveAndOpenGarage saves, follows the navigation and selects a vehicle in a new garage.
 */
package id.co.dravavel.myindomobilnissan.view;

import static id.co.dravavel.myindomobilnissan.view.MyGarageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.GarageImagePagerAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGarageAddVehicleActivityTest extends AppTestBase {

    /**
     * Waits for the model list and, when asked, for the profile phone number. Users without a
     * phone must pass false, or the wait would never end.
     */
    static MyGarageAddVehicleActivity open(String email, boolean waitForPhone) throws Exception {
        login(email, "EMAIL");
        MyGarageAddVehicleActivity activity = Robolectric.buildActivity(MyGarageAddVehicleActivity.class).setup().get();
        waitFor(() -> activity.modelAdapter != null && (!waitForPhone || !activity.phoneNumber.isEmpty()));
        return activity;
    }

    static void fill(Activity activity, String chassis, String engine, String plate) {
        ((TextView) activity.findViewById(R.id.txtChassisNo)).setText(chassis);
        ((TextView) activity.findViewById(R.id.txtEngineNo)).setText(engine);
        ((TextView) activity.findViewById(R.id.txtLicensePlate)).setText(plate);
    }

    /** Saves and opens the garage it goes to, showing the vehicle at that position. */
    static MyGarageActivity saveAndOpenGarage(Activity activity, int position) throws Exception {
        // After the success toast, the activity must have asked for MyGarageActivity. A new garage
        // is then built here, since Robolectric does not launch the requested activity.
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Save Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MyGarageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MyGarageActivity garage = Robolectric.buildActivity(MyGarageActivity.class).setup().get();
        // "1/3" assumes the user had two vehicles before this save, so the saved one is third, at
        // position 2.
        waitFor(() -> text(garage, R.id.txtPage).equals("1/3"));
        ((ViewPager) garage.findViewById(R.id.viewPagerMyGarage)).setCurrentItem(position);
        return garage;
    }

    static String imageUrl(MyGarageActivity garage, int position) {
        return ((GarageImagePagerAdapter) ((ViewPager) garage.findViewById(R.id.viewPagerMyGarage)).getAdapter())
                .garageImages.get(position).getImageUrl();
    }

    @Test
    public void savesAVehicleWithAGalleryPhotoAndTheGarageListsIt() throws Exception {
        MyGarageAddVehicleActivity activity = open(EMAIL, true);
        // Saving with every field empty reports the chassis number first.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Please fill chassis number", ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.spnModel)).setSelection(2);
        Spinner year = activity.findViewById(R.id.spnProdYear);
        // The year is chosen by value through the adapter's position lookup, not by a fixed index.
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2023"));
        // The values are lowercase and contain spaces. The garage later shows them uppercase
        // without spaces, e.g. "mhb 987 654" becomes "MHB987654".
        fill(activity, "mhb 987 654", "hr15 999", "b 4321 cd");

        activity.findViewById(R.id.ivCarImage).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the image-source dialog starts an ACTION_PICK request, which is the gallery
        // choice.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 600 by 450 PNG is encoded in memory and registered with the shadow content resolver
        // under the URI, so the activity can open and decode it.
        Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The pick result is delivered as if the gallery returned the photo URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivCarImage)).getDrawable()).getBitmap());

        MyGarageActivity garage = saveAndOpenGarage(activity, 2);
        assertEquals("SERENA 2023 MHB987654 HR15999 B4321CD", text(garage, R.id.txtType) + " "
                + text(garage, R.id.txtProdYear) + " " + text(garage, R.id.txtChassisNumber) + " "
                + text(garage, R.id.txtEngineNumber) + " " + text(garage, R.id.txtPlateNumber));
        // The uploaded photo is stored under a .jpg name even though the picked file was a PNG.
        assertTrue(imageUrl(garage, 2).endsWith(".jpg"));
    }

    @Test
    public void refusesAUserWithoutPhoneAndSavesWithoutPhoto() throws Exception {
        // andi has no phone number, so open must not wait for one.
        MyGarageAddVehicleActivity noPhone = open("andi@example.com", false);
        fill(noPhone, "MHB1", "HR1", "B1AA");
        noPhone.findViewById(R.id.btnSave).performClick();
        assertEquals("Please update phone number and address in profile", ShadowToast.getTextOfLatestToast());

        MyGarageAddVehicleActivity activity = open(EMAIL, true);
        fill(activity, "MHB2", "HR2", "B2BB");
        MyGarageActivity garage = saveAndOpenGarage(activity, 2);
        assertEquals("B2BB", text(garage, R.id.txtPlateNumber));
        // Saving without a photo leaves the vehicle with the image_not_found.png placeholder.
        assertTrue(imageUrl(garage, 2).endsWith("/image_not_found.png"));
    }
}
