/*
 * Drives the mobile service booking form against the test server. After login it waits for the
 * garage vehicle list and the address to load, and checks the prefilled vehicle label and phone.
 * It then picks a date, shows that an emptied address is refused with a toast, books, and reads
 * the newest row of the booking list through the other booking tests' helpers.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingServiceMobileNewActivityTest extends AppTestBase {

    @Test
    public void booksAMobileServiceAtTheAddress() throws Exception {
        login(EMAIL, "EMAIL");
        BookingServiceMobileNewActivity activity = Robolectric.buildActivity(BookingServiceMobileNewActivity.class).setup().get();
        Spinner vehicles = activity.findViewById(R.id.spnVehicleMyGarage);
        TextView address = activity.findViewById(R.id.txtUserAddress);
        // Waits for both the vehicle adapter and the loaded address, so the address edits below
        // act on the filled form.
        waitFor(() -> vehicles.getAdapter() != null && address.length() > 0);
        assertEquals("Nissan Livina 2019 (B1234XYZ)",
                ((TextView) vehicles.getAdapter().getView(0, null, vehicles)).getText().toString());
        assertEquals("081234567890", ((TextView) activity.findViewById(R.id.txtPhoneNo)).getText().toString());

        // Three days ahead with weekday 0 is past the lead time that refuses a date one day ahead
        // in the other booking tests. Picking it first leaves the address as the field under test.
        BookingServiceNewActivityTest.pickDate(activity.findViewById(R.id.txtServiceDate), BookingServiceNewActivityTest.daysAhead(3, 0));
        address.setText("");
        activity.findViewById(R.id.btnBookingService).performClick();
        assertEquals("Please fill address", ShadowToast.getTextOfLatestToast());
        address.setText("Jl. Sudirman 1, Jakarta");

        assertEquals(activity.getString(R.string.booking_service_message),
                BookingServiceNewActivityTest.book(activity, R.id.btnBookingService));

        View row = BookingServiceNewActivityTest.newestBooking();
        // A mobile booking has no picked dealer, and its row shows dealer id 0.
        assertEquals("0", BookingServiceListActivityTest.text(row, R.id.txtOrderDealerId));
        assertEquals("Jl. Sudirman 1, Jakarta", BookingServiceListActivityTest.text(row, R.id.txtOrderAlamat));
        assertEquals("Nissan Livina 2019 (B1234XYZ)", BookingServiceListActivityTest.text(row, R.id.txtVehicleDesc));
    }
}
