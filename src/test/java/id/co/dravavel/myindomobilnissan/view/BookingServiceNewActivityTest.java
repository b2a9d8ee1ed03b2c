/*
 * Tests the workshop service booking form and holds the shared steps the other booking tests
 * reuse: computing a date, choosing it through a field's date picker, pressing a book button to
 * read the confirmation, and fetching row 0 of the booking list. The test walks the form's
 * refusals and choices in order, books, compares the list row with the inputs, and finally opens
 * the form with a dealer passed in.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingServiceNewActivityTest extends AppTestBase {

    /** Today plus the days, moved on to the weekday when one is given (Calendar.SATURDAY...). */
    static Calendar daysAhead(int days, int weekday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Weekday 0 matches no Calendar day (SUNDAY is 1), so the loop is skipped. Otherwise the
        // day steps forward until it lands on that weekday: daysAhead(2, Calendar.MONDAY) run on a
        // Tuesday adds 2 to reach Thursday, then 4 more to reach Monday, six days in all.
        while (weekday != 0 && day.get(Calendar.DAY_OF_WEEK) != weekday) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    /** Opens the field's date picker, sets the day and presses its OK. */
    static void pickDate(TextView field, Calendar day) throws Exception {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** Presses the form's button and waits for the confirmation; returns its message. */
    static String book(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // ProgressDialog extends AlertDialog, so a plain null check could catch the loading dialog
        // instead of the confirmation.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) confirmation.findViewById(R.id.tvMessage)).getText().toString();
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK finishes the form, and returning only after that lets callers open the
        // booking list next.
        waitFor(activity::isFinishing);
        return message;
    }

    /** The user's newest booking row in the booking list. */
    static View newestBooking() throws Exception {
        ListView rows = BookingServiceListActivityTest.openList().get().findViewById(R.id.listBooking);
        // Row 0 is taken as the newest booking, so the row checks depend on the list putting the
        // latest first.
        return rows.getAdapter().getView(0, null, rows);
    }

    @Test
    public void booksAServiceAtAPickedDealer() throws Exception {
        login(EMAIL, "EMAIL");
        BookingServiceNewActivity activity = Robolectric.buildActivity(BookingServiceNewActivity.class).setup().get();
        Spinner vehicles = activity.findViewById(R.id.spnVehicleMyGarage);
        TextView phone = activity.findViewById(R.id.txtPhoneNo);
        waitFor(() -> vehicles.getAdapter() != null && phone.length() > 0);
        assertEquals("Nissan Livina 2019 (B1234XYZ)",
                ((TextView) vehicles.getAdapter().getView(0, null, vehicles)).getText().toString());

        activity.findViewById(R.id.btnBookingService).performClick();
        assertEquals("Please choose dealer", ShadowToast.getTextOfLatestToast());

        TextView dealer = activity.findViewById(R.id.txtDealerName);
        // At the form's first service type, the dealer field opens the body repair list.
        dealer.performClick();
        assertEquals(BodyRepairListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((Spinner) activity.findViewById(R.id.spnServiceType)).setSelection(2);
        dealer.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkshopListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker result uses the keys DealerName and DealerID, unlike the dealerName and
        // dealerCode extras the form is started with at the end.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("DealerName", "Nissan Pondok Indah").putExtra("DealerID", "102"));
        assertEquals("Nissan Pondok Indah", dealer.getText().toString());

        TextView date = activity.findViewById(R.id.txtServiceDate);
        pickDate(date, daysAhead(1, 0));
        // One day ahead is refused with a toast, and the refused date is cleared from the field.
        assertEquals("Booking dapat dilakukan minimal H-2 sebelum tanggal service.", ShadowToast.getTextOfLatestToast());
        assertEquals("", date.getText().toString());
        Spinner times = activity.findViewById(R.id.spnServiceTimeHourMinute);
        // Two or more days ahead is accepted. Picking a Monday and then a Saturday shows the last
        // time slot changing from 15:00 to 13:00, so the slot list follows the picked weekday.
        pickDate(date, daysAhead(2, Calendar.MONDAY));
        assertEquals("15:00", times.getAdapter().getItem(times.getAdapter().getCount() - 1));
        Calendar saturday = daysAhead(2, Calendar.SATURDAY);
        pickDate(date, saturday);
        assertEquals("13:00", times.getAdapter().getItem(times.getAdapter().getCount() - 1));
        // Index 3 of the Saturday slots is the 10:00 that the booked row shows after the date.
        times.setSelection(3);
        ((TextView) activity.findViewById(R.id.txtNote)).setText("Check the brakes");

        assertEquals(activity.getString(R.string.booking_service_message), book(activity, R.id.btnBookingService));

        View row = newestBooking();
        assertEquals("Nissan Livina 2019 (B1234XYZ)", BookingServiceListActivityTest.text(row, R.id.txtVehicleDesc));
        // The expected text is the Saturday in English dd MMM yyyy form plus the chosen slot,
        // matching how the list row prints it.
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(saturday.getTime()) + " 10:00",
                BookingServiceListActivityTest.text(row, R.id.txtServiceDate));
        assertEquals("102", BookingServiceListActivityTest.text(row, R.id.txtOrderDealerId));
        assertEquals("20.000 KM", BookingServiceListActivityTest.text(row, R.id.txtOrderTipeService));

        Intent fromWorkshop = new Intent(context(), BookingServiceNewActivity.class)
                .putExtra("dealerName", "Nissan Sunter").putExtra("dealerCode", "101");
        // A form started with dealerName and dealerCode extras shows that dealer without any
        // picking.
        BookingServiceNewActivity passedIn = Robolectric.buildActivity(BookingServiceNewActivity.class, fromWorkshop).setup().get();
        assertEquals("Nissan Sunter", ((TextView) passedIn.findViewById(R.id.txtDealerName)).getText().toString());
    }
}
