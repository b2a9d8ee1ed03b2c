/*
 * Robolectric tests of BookingServiceListActivity, with bookings saved on the test server over
 * plain HTTP before the screen opens. book posts a form the way the booking forms do, and openList
 * builds the screen and waits out its two loads. Each test then reads rows from the list adapter,
 * clicks through to detail screens, or cancels a booking. serverLosesTheBookings restarts the
 * server so that later calls find none of the saved bookings; this drives the refused-cancel and
 * emptied-list tests.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BookingServiceListActivityTest extends AppTestBase {

    /** Saves a booking for EMAIL on the server as the booking forms do; params: dealer, vehicle, phone, address. */
    static void book(String dealerId, String vehicle, String phone, String address) throws Exception {
        // Fields are form-encoded in the pairs' order, each value URL-encoded and followed by &,
        // so the body ends with a trailing &.
        String form = "";
        // Names and values alternate, thirteen pairs in all, and the loop steps by two; every
        // booking is for EMAIL, due 15 Jan 2030 at 10:00, in status REVIEW.
        String[] pairs = {"NAME", "budi", "EMAIL", EMAIL, "PHONE", phone, "TNKB", "B1234XYZ", "ALAMAT", address,
                "TANGGAL_SERVICE", "2030-01-15", "STATUS", "REVIEW", "NOTE", "note", "DEALER_ID", dealerId,
                "VEHICLE_DESC", vehicle, "TIPE_SERVICE", "10.000 KM", "JAM_SERVICE", "10:00"};
        for (int i = 0; i < pairs.length; i += 2) {
            form += pairs[i] + "=" + URLEncoder.encode(pairs[i + 1], "UTF-8") + "&";
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.BOOKING_SAVE_URL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The server answers a saved booking with an empty body; anything else fails here.
        assertEquals("", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Opens the booking list and waits for both of its loads (create, then resume) to show. */
    static ActivityController<BookingServiceListActivity> openList() throws Exception {
        // create alone starts the first load, so its adapter is captured before the rest of the
        // lifecycle runs.
        ActivityController<BookingServiceListActivity> controller = Robolectric.buildActivity(BookingServiceListActivity.class).create();
        ListView list = controller.get().findViewById(R.id.listBooking);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter first = list.getAdapter();
        controller.start().postCreate(null).resume().visible();
        // Waiting for a different adapter object proves the resume load finished; reading rows
        // sooner could hit the first adapter just before it is replaced.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != first);
        return controller;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFiltersAndOpensBookings() throws Exception {
        login(EMAIL, "EMAIL");
        // Bookings are numbered BK0001 to BK0003 in this order; dealer 0 with an address makes the
        // Serena booking the one that opens the mobile detail screen.
        book("101", "Nissan Livina 2019 (B1234XYZ)", "0811", "");
        book("0", "Nissan Serena 2021 (B77SR)", "0899", "Jl. Merdeka 10");
        book("102", "Nissan X-Trail 2020 (B5XT)", "0812", "");
        // Marks BK0003, the X-Trail booking, CONFIRMED directly on the server before the list
        // opens.
        new URL(ApiUrls.BOOKING_STATUS_URL + "?ORDER_ID=BK0003&STATUS=CONFIRMED&EMAIL=" + EMAIL).openStream().close();

        BookingServiceListActivity activity = openList().get();
        ListView list = activity.findViewById(R.id.listBooking);
        ListAdapter adapter = list.getAdapter();
        // Rows come newest first: row 0 is BK0003 (confirmed) and row 2 is BK0001 (dealer 101,
        // still REVIEW), as the clicks below show.
        assertEquals(3, adapter.getCount());
        View confirmed = adapter.getView(0, null, list);
        View dealer = adapter.getView(2, null, list);
        assertEquals("CONFIRMED", text(confirmed, R.id.textBookingStatus));
        // A confirmed booking hides its cancel button, while one under review shows it.
        assertEquals(View.INVISIBLE, confirmed.findViewById(R.id.btnDelete).getVisibility());
        assertEquals("REVIEW", text(dealer, R.id.textBookingStatus));
        // Date 2030-01-15 and time 10:00 are shown together as 15 Jan 2030 10:00.
        assertEquals("15 Jan 2030 10:00", text(dealer, R.id.txtServiceDate));
        assertEquals(View.VISIBLE, dealer.findViewById(R.id.btnDelete).getVisibility());

        ((SearchView) activity.findViewById(R.id.sv_booking_search_view)).setQuery("serena", false);
        // The lowercase query still finds the Serena row, leaving one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View mobile = list.getAdapter().getView(0, null, list);
        assertEquals("Nissan Serena 2021 (B77SR)", text(mobile, R.id.txtVehicleDesc));
        // The mobile booking's row opens the mobile detail screen, which loads its address from
        // the server.
        list.performItemClick(mobile, 0, 0);
        Intent mobileIntent = shadowOf(activity).getNextStartedActivity();
        BookingServiceMobileDetailActivity mobileDetail = Robolectric.buildActivity(
                BookingServiceMobileDetailActivity.class, mobileIntent).setup().get();
        TextView address = mobileDetail.findViewById(R.id.txtAddress);
        waitFor(() -> address.getText().toString().equals("Jl. Merdeka 10"));

        ((SearchView) activity.findViewById(R.id.sv_booking_search_view)).setQuery("", false);
        // Clearing the query brings back all three rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent dealerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingServiceDetailActivity.class.getName(), dealerIntent.getComponent().getClassName());
        BookingServiceDetailActivity detail = Robolectric.buildActivity(BookingServiceDetailActivity.class, dealerIntent).setup().get();
        TextView location = detail.findViewById(R.id.txtServiceLoc);
        // Dealer 101 is shown by name, Nissan Sunter, once the detail screen's load finishes.
        waitFor(() -> location.getText().toString().equals("Nissan Sunter"));
        assertEquals("BK0001", ((TextView) detail.findViewById(R.id.txtBookingId)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // The add menu item opens a chooser dialog whose two buttons start the mobile and the
        // service-centre booking forms.
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.btnMobileService).performClick();
        assertEquals(BookingServiceMobileNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnServiceCenter).performClick();
        assertEquals(BookingServiceNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noBookingsShowsNoDataAndLoggedOutCloses() throws Exception {
        // With no signed-in user the screen finishes at once.
        assertTrue(Robolectric.buildActivity(BookingServiceListActivity.class).setup().get().isFinishing());

        login("siti@example.com", "EMAIL");
        BookingServiceListActivity activity = Robolectric.buildActivity(BookingServiceListActivity.class).setup().get();
        // A user with no bookings gets the no-data text and no search view.
        waitFor(() -> activity.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.sv_booking_search_view).getVisibility());
    }

    @Test
    public void cancelSendsCanceledAndTheServerAgrees() throws Exception {
        login(EMAIL, "EMAIL");
        book("101", "Nissan Livina 2019 (B1234XYZ)", "0811", "");
        ListView list = openList().get().findViewById(R.id.listBooking);
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation gives way to a newer dialog, the progress dialog shown during the
        // request.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The row itself changes to CANCELED and hides its cancel button.
        assertEquals("CANCELED", text(row, R.id.textBookingStatus));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btnDelete).getVisibility());
        waitFor(() -> !progress.isShowing());

        // A fresh list read back from the server shows the same status, so the cancel was stored
        // there.
        ListView again = openList().get().findViewById(R.id.listBooking);
        View fresh = again.getAdapter().getView(0, null, again);
        assertEquals("CANCELED", text(fresh, R.id.textBookingStatus));
        assertEquals(View.INVISIBLE, fresh.findViewById(R.id.btnDelete).getVisibility());
    }

    /** The server starts again from its seed, so the bookings saved so far are gone. */
    void serverLosesTheBookings() throws Exception {
        // Restarts the server on the same port because ApiUrls fixes the address; the field is
        // replaced so that the @After method stops the new server.
        int port = server.port();
        server.stop();
        server = ApiServer.start(port);
    }

    @Test
    public void cancelRefusedByTheServerClosesTheProgressDialog() throws Exception {
        login(EMAIL, "EMAIL");
        book("101", "Nissan Livina 2019 (B1234XYZ)", "0811", "");
        ListView list = openList().get().findViewById(R.id.listBooking);
        View row = list.getAdapter().getView(0, null, list);
        // The row was loaded before the restart, so it still offers a cancel the server can no
        // longer match.
        serverLosesTheBookings();

        row.findViewById(R.id.btnDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closes on the refusal as well, and the server's message appears as a
        // toast.
        waitFor(() -> !progress.isShowing());
        assertEquals("Booking BK0001 not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningAfterTheLastBookingIsGoneEmptiesTheList() throws Exception {
        login(EMAIL, "EMAIL");
        book("101", "Nissan Livina 2019 (B1234XYZ)", "0811", "");
        ActivityController<BookingServiceListActivity> controller = openList();
        ListView list = controller.get().findViewById(R.id.listBooking);
        assertEquals(1, list.getAdapter().getCount());
        serverLosesTheBookings();

        // Pausing and resuming loads the list again; with nothing left on the server, the no-data
        // text shows and the list has no rows, whether it has no adapter or an empty one.
        controller.pause().resume();
        waitFor(() -> controller.get().findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }
}
