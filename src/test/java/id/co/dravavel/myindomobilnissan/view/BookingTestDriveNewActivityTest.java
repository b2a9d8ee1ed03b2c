/*
 * Tests the test drive booking form. It waits for the profile fields and model list, then walks
 * the form's refusals in order: no location, a date too soon, no contact method. It books and
 * checks that the form restarts empty. It also opens the form with a dealer passed in, and then
 * the notifications page, where the booking is the one entry in the Activity tab. The shared date
 * and booking steps come from BookingServiceNewActivityTest.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTestDriveNewActivityTest extends AppTestBase {

    /**
     * Reads a TextView's text by id; a view of another type makes the cast throw.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Activity tab's list on the notifications page. */
    static ListView activityList(MainActivity main) {
        // Returns the listNotification list of the first NotificationFragment whose view exists,
        // or null when none has been created yet, so callers can poll on it.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.listNotification);
            }
        }
        return null;
    }

    @Test
    public void booksATestDriveThatShowsInActivity() throws Exception {
        login(EMAIL, "EMAIL");
        BookingTestDriveNewActivity activity = Robolectric.buildActivity(BookingTestDriveNewActivity.class).setup().get();
        Spinner models = activity.findViewById(R.id.spnVehicleType);
        // The phone field filling in marks the profile load, and the other profile fields are
        // checked only after it.
        waitFor(() -> models.getAdapter() != null && text(activity, R.id.txtPhoneNo).length() > 0);
        assertEquals("budi", text(activity, R.id.txtName));
        assertEquals(EMAIL, text(activity, R.id.txtEmail));
        assertEquals("081234567890", text(activity, R.id.txtPhoneNo));
        // There are three models, and index 1 is the one selected later for the booking.
        assertEquals(3, models.getAdapter().getCount());
        assertEquals("Nissan X-Trail", ((TextView) models.getAdapter().getView(1, null, models)).getText().toString());

        activity.findViewById(R.id.btnBookingTestDrive).performClick();
        assertEquals("Please choose test drive location", ShadowToast.getTextOfLatestToast());
        // The location field opens the dealer list, and the choice is fed back as a result with
        // DealerName and DealerID.
        activity.findViewById(R.id.txtDealerName).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealerListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("DealerName", "Nissan Cawang").putExtra("DealerID", "104"));
        assertEquals("Nissan Cawang", text(activity, R.id.txtDealerName));

        TextView date = activity.findViewById(R.id.txtTestDriveDate);
        // One day ahead is refused with a toast. Two days ahead passes, so the next press stops at
        // the missing contact method instead.
        BookingServiceNewActivityTest.pickDate(date, BookingServiceNewActivityTest.daysAhead(1, 0));
        assertEquals("Booking dapat dilakukan minimal H-2 sebelum tanggal test drive.", ShadowToast.getTextOfLatestToast());
        BookingServiceNewActivityTest.pickDate(date, BookingServiceNewActivityTest.daysAhead(2, 0));
        activity.findViewById(R.id.btnBookingTestDrive).performClick();
        assertEquals("Please choose contact by", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.chkPhone)).setChecked(true);
        models.setSelection(1);

        assertEquals(activity.getString(R.string.booking_testdrive_message),
                BookingServiceNewActivityTest.book(activity, R.id.btnBookingTestDrive));
        // After the confirmation the form starts itself again, and building that intent shows the
        // new form with an empty location and date.
        Intent again = shadowOf(activity).getNextStartedActivity();
        BookingTestDriveNewActivity fresh = Robolectric.buildActivity(BookingTestDriveNewActivity.class, again).setup().get();
        assertEquals("", text(fresh, R.id.txtDealerName));
        assertEquals("", text(fresh, R.id.txtTestDriveDate));

        Intent fromDealer = new Intent(context(), BookingTestDriveNewActivity.class)
                .putExtra("dealerName", "Nissan Sunter").putExtra("dealerCode", "101");
        BookingTestDriveNewActivity passedIn = Robolectric.buildActivity(BookingTestDriveNewActivity.class, fromDealer).setup().get();
        // The extras dealerName and dealerCode, as the dealer detail screen sends them, prefill
        // the location.
        assertEquals("Nissan Sunter", text(passedIn, R.id.txtDealerName));

        Intent notifications = new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notifications).setup().get();
        // the loading dialogs cover the tabs until both lists are in
        waitForSettled(() -> activityList(main) != null && activityList(main).getAdapter() != null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The list is looked up again after the pager moves to page 1.
        ListView activityList = activityList(main);
        // The one test drive booked above is the only entry.
        assertEquals(1, activityList.getAdapter().getCount());
        assertEquals("Test Drive", BookingServiceListActivityTest.text(
                activityList.getAdapter().getView(0, null, activityList), R.id.txtNotifType));
    }
}
