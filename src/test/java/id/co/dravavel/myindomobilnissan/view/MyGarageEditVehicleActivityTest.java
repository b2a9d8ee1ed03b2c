/*
 * Tests MyGarageEditVehicleActivity. It opens the vehicle given by the VehicleId extra, waits for
 * its fields, spinners and the profile phone number to load, and refuses to save with an empty
 * plate. It then saves a changed model, year and plate, and checks that the garage shows the
 * changed vehicle, still second of two.
 */
package id.co.dravavel.myindomobilnissan.view;

import static id.co.dravavel.myindomobilnissan.view.MyGarageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyGarageEditVehicleActivityTest extends AppTestBase {

    @Test
    public void loadsTheVehicleAndSavesItsChangesToTheGarage() throws Exception {
        login(EMAIL, "EMAIL");
        // VehicleId "2" selects the user's XTRAIL, whose chassis number and plate fill the form.
        Intent intent = new Intent(context(), MyGarageEditVehicleActivity.class).putExtra("VehicleId", "2");
        MyGarageEditVehicleActivity activity = Robolectric.buildActivity(MyGarageEditVehicleActivity.class, intent).setup().get();
        Spinner model = activity.findViewById(R.id.spnModel);
        Spinner year = activity.findViewById(R.id.spnProdYear);
        // The form counts as loaded only when the chassis text, the model spinner at position 1
        // and the phone number have all arrived.
        waitFor(() -> text(activity, R.id.txtChassisNo).equals("JN1TBNT32MW000456") && model.getSelectedItemPosition() == 1
                && !activity.phoneNumber.isEmpty());
        assertEquals("2021", year.getSelectedItem());
        assertEquals("B5678ABC", text(activity, R.id.txtLicensePlate));

        EditText plate = activity.findViewById(R.id.txtLicensePlate);
        // An emptied plate is refused before anything is sent.
        plate.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Please fill license plate number", ShadowToast.getTextOfLatestToast());

        // The lowercase, spaced plate comes back from the garage as "B9999ZZ".
        plate.setText("b 9999 zz");
        model.setSelection(2);
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2022"));
        // Runs pending main-thread work, such as the spinner selection callbacks, before Save
        // reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Save Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MyGarageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The garage still holds two vehicles, since editing adds none. The changed one is the
        // second, now SERENA 2022.
        MyGarageActivity garage = Robolectric.buildActivity(MyGarageActivity.class).setup().get();
        waitFor(() -> text(garage, R.id.txtPage).equals("1/2"));
        garage.findViewById(R.id.btnNext).performClick();
        assertEquals("SERENA 2022 B9999ZZ", text(garage, R.id.txtType) + " " + text(garage, R.id.txtProdYear) + " "
                + text(garage, R.id.txtPlateNumber));
    }
}
