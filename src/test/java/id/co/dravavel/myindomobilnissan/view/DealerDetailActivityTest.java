/*
 * Runs one shared check over the dealer and workshop detail screens. Each screen is started with a
 * dealer code and name and waits for the loaded name and picture. It then presses Call, Get Route
 * and its booking button and reads each started intent. A third test starts both screens with a
 * code the server does not know and checks that Call starts nothing.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DealerDetailActivity and WorkshopDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class DealerDetailActivityTest extends AppTestBase {

    /**
     * Loads the dealer {code, name, address, phone, "lat,lng"} by its code and shows it, the picture
     * fading in over the loader; Call, Get Route and the booking button start their intents.
     */
    private static void checkDetailScreen(Class<? extends Activity> screen, String[] dealer, int bookingButton,
                                          Class<?> booking) throws Exception {
        // The screen is started with the keys DealerName and DealerCode, while its booking button
        // passes lowercase dealerName and dealerCode on to the form.
        Intent start = new Intent(context(), screen).putExtra("DealerName", dealer[1]).putExtra("DealerCode", dealer[0]);
        Activity activity = Robolectric.buildActivity(screen, start).setup().get();
        TextView name = activity.findViewById(R.id.txtDealerName);
        ImageView picture = activity.findViewById(R.id.ivDealerImage);
        // The picture becoming a TransitionDrawable marks the finished image load, so the checks
        // run on the loaded dealer.
        waitFor(() -> name.getText().length() > 0 && picture.getDrawable() instanceof TransitionDrawable);
        assertEquals(dealer[1], name.getText().toString());
        assertEquals(dealer[2], ((TextView) activity.findViewById(R.id.txtDealerAddress)).getText().toString());

        activity.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number comes from the loaded dealer; the third test shows that an unloaded one
        // starts no call.
        assertEquals("tel:" + dealer[3], call.getData().toString());

        activity.findViewById(R.id.btnGetRoute).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The lat,lng text is appended unchanged as the daddr of a maps URL, and the intent is
        // addressed to the maps app package.
        assertEquals("http://maps.google.com/maps?daddr=" + dealer[4], route.getData().toString());
        assertEquals("com.google.android.apps.maps", route.getPackage());

        activity.findViewById(bookingButton).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(booking.getName(), form.getComponent().getClassName());
        assertEquals(dealer[1], form.getStringExtra("dealerName"));
        assertEquals(dealer[0], form.getStringExtra("dealerCode"));
    }

    @Test
    public void dealerDetailDialsRoutesAndOpensTestDrive() throws Exception {
        checkDetailScreen(DealerDetailActivity.class, new String[]{"102", "Nissan Pondok Indah", "Jl. Metro Pondok Indah No. 21",
                "021-7500102", "-6.2655,106.7843"}, R.id.btnTestDrive, BookingTestDriveNewActivity.class);
    }

    @Test
    public void workshopDetailDialsRoutesAndOpensBookingService() throws Exception {
        checkDetailScreen(WorkshopDetailActivity.class, new String[]{"104", "Nissan Cawang", "Jl. MT Haryono Kav. 8",
                "021-8000104", "-6.2431,106.8687"}, R.id.btnService, BookingServiceNewActivity.class);
    }

    /** A dealer code the server does not know leaves no number, so Call opens nothing. */
    @Test
    public void callWithoutALoadedDealerOpensNothing() throws Exception {
        Class<?>[] screens = {DealerDetailActivity.class, WorkshopDetailActivity.class};
        for (Class<?> screen : screens) {
            Intent start = new Intent(context(), screen).putExtra("DealerName", "Nissan").putExtra("DealerCode", "999");
            // asSubclass turns the loop's Class<?> into the Activity type that buildActivity
            // takes.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), start).setup().get();
            // waitForSettled is given a condition that is always true, so this only lets pending
            // work settle before the click.
            waitForSettled(() -> true);
            activity.findViewById(R.id.btnCall).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
