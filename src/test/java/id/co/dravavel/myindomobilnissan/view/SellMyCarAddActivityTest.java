/*
 * Tests the version of the sell screen where the user types the car in instead of picking it from
 * the garage. It checks the first validation message, the kilometre formatting and the year
 * spinner. It then sells through the helpers shared with SellMyCarActivityTest and checks that the
 * stored offer has brand and model upper-cased.
 */
package id.co.dravavel.myindomobilnissan.view;

import static id.co.dravavel.myindomobilnissan.view.MyGarageActivityTest.text;
import static id.co.dravavel.myindomobilnissan.view.SellMyCarActivityTest.pickDealer;
import static id.co.dravavel.myindomobilnissan.view.SellMyCarActivityTest.sell;
import static org.junit.Assert.assertEquals;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellMyCarAddActivityTest extends AppTestBase {

    @Test
    public void sellsATypedCarWithBrandAndModelUpperCased() throws Exception {
        login(EMAIL, "EMAIL");
        SellMyCarAddActivity activity = Robolectric.buildActivity(SellMyCarAddActivity.class).setup().get();
        waitFor(() -> !text(activity, R.id.txtPhoneNo).isEmpty());
        // With every field empty, the brand is the first thing checked.
        activity.findViewById(R.id.btnSellMyCar).performClick();
        assertEquals("Please fill vehicle brand", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.txtVehicleBrand)).setText("toyota");
        ((TextView) activity.findViewById(R.id.txtVehicleModel)).setText("avanza");
        ((TextView) activity.findViewById(R.id.txtVehicleColor)).setText("silver");
        ((TextView) activity.findViewById(R.id.txtVehicleKM)).setText("45000");
        // The kilometre field groups digits with dots as they are typed, so 45000 shows as 45.000.
        assertEquals("45.000", text(activity, R.id.txtVehicleKM));
        Spinner year = activity.findViewById(R.id.spnYear);
        // The cast lets getPosition find the entry "2018"; a year not in the list would give -1.
        year.setSelection(((ArrayAdapter<String>) year.getAdapter()).getPosition("2018"));
        pickDealer(activity);
        ((TextView) activity.findViewById(R.id.txtPrice)).setText("90000000");

        // The lower-case input comes back upper-cased in the stored offer, and the year is the
        // spinner's text.
        JSONObject offer = sell(activity);
        assertEquals("TOYOTA AVANZA 2018 90000000", offer.getString("CAR_BRAND") + " " + offer.getString("CAR_MODEL")
                + " " + offer.getString("YEARMAKE") + " " + offer.getString("PRICE"));
    }
}
