/*
 * Tests the sell screen that offers one of the user's garage cars. It covers the order of
 * validation messages, dealer picking through a simulated picker result, price formatting, saving,
 * and the stored offer. It also covers a user with no garage cars, server errors and a missing
 * session. pickDealer, sell and post are package-level helpers that SellMyCarAddActivityTest
 * reuses. pickDealer answers the dealer picker, sell presses the button and reads the offer back
 * through the notification list, and post sends a plain POST.
 */
package id.co.dravavel.myindomobilnissan.view;

import static id.co.dravavel.myindomobilnissan.view.MyGarageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellMyCarActivityTest extends AppTestBase {

    /** Answers the dealer picker the dealer name view starts, as DealerListByDistanceActivity would. */
    static void pickDealer(Activity activity) {
        // The click must start the picker. receiveResult then delivers RESULT_OK with DealerName
        // and DealerID for that intent, as if the picker had returned.
        activity.findViewById(R.id.txtDealerName).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealerListByDistanceActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("DealerName", "Nissan Sunter").putExtra("DealerID", "101"));
    }

    /** Sells, and returns the offer behind the user's newest activity notification. */
    static JSONObject sell(Activity activity) throws Exception {
        // A good save shows a toast, starts MainActivity and finishes this screen; all three are
        // checked before the server is read.
        activity.findViewById(R.id.btnSellMyCar).performClick();
        waitFor(() -> "Save Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Notification 0 is taken as the newest one, so this holds only if the sale just made is
        // the user's latest activity.
        JSONObject notification = new JSONArray(post(ApiUrls.NOTIFICATION_LIST_URL + EMAIL)).getJSONObject(0);
        assertEquals("Sell My Car", notification.getString("DESCRIPTION"));
        // The notification's NOTIFICATION_ID keys the offer detail request, whose reply is an
        // array with the offer first.
        return new JSONArray(post(ApiUrls.sellMyCarDetailUrl + notification.getString("NOTIFICATION_ID"))).getJSONObject(0);
    }

    /**
     * A POST with no body. A status of 400 or more makes getInputStream throw IOException, so a
     * server error fails the calling test; the UTF-8 reply is read fully, and the stream is closed
     * by try-with-resources.
     */
    static String post(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void sellsAGarageCarAtAPickedDealer() throws Exception {
        login(EMAIL, "EMAIL");
        SellMyCarActivity activity = Robolectric.buildActivity(SellMyCarActivity.class).setup().get();
        Spinner vehicles = activity.findViewById(R.id.spnVehicleMyGarage);
        // The garage spinner and the phone come from separate requests, so the wait covers both
        // before any check runs.
        waitFor(() -> vehicles.getAdapter() != null && !text(activity, R.id.txtPhoneNo).isEmpty());
        // The user has two garage cars, and the phone is filled from the profile.
        assertEquals(2, vehicles.getCount());
        assertEquals("081234567890", text(activity, R.id.txtPhoneNo));

        // The dealer is checked before the price. With neither set the dealer message shows, and
        // once a dealer is picked the price message shows.
        activity.findViewById(R.id.btnSellMyCar).performClick();
        assertEquals("Please choose dealer", ShadowToast.getTextOfLatestToast());
        pickDealer(activity);
        assertEquals("Nissan Sunter", text(activity, R.id.txtDealerName));
        activity.findViewById(R.id.btnSellMyCar).performClick();
        assertEquals("Please fill inquiry price", ShadowToast.getTextOfLatestToast());

        // Idling the main looper runs posted work, such as the spinner's selection callback,
        // before the price is typed.
        vehicles.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.txtPrice)).setText("150000000");
        // The field groups digits with dots as they are typed, so 150000000 shows as 150.000.000.
        // The saved PRICE below is the plain number.
        assertEquals("150.000.000", text(activity, R.id.txtPrice));
        JSONObject offer = sell(activity);
        // The offer joins the chosen garage car's brand, model and year with the picked dealer
        // name and the price.
        assertEquals("NISSAN XTRAIL 2021 Nissan Sunter 150000000", offer.getString("CAR_BRAND") + " "
                + offer.getString("CAR_MODEL") + " " + offer.getString("YEARMAKE") + " "
                + offer.getString("DEALER_NAME") + " " + offer.getString("PRICE"));
    }

    @Test
    public void refusesAUserWithoutGarageCarsFirst() throws Exception {
        login("siti@example.com", "EMAIL");
        SellMyCarActivity activity = Robolectric.buildActivity(SellMyCarActivity.class).setup().get();
        // Only the adapter is awaited, because this user's garage is empty. The garage check is
        // reached with both dealer and price filled in.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spnVehicleMyGarage)).getAdapter() != null);
        pickDealer(activity);
        ((EditText) activity.findViewById(R.id.txtPrice)).setText("1000");
        activity.findViewById(R.id.btnSellMyCar).performClick();
        assertEquals("Please register your car in My Garage Menu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorsAreShownAndTheScreenStays() throws Exception {
        login(EMAIL, "EMAIL");
        SellMyCarActivity activity = Robolectric.buildActivity(SellMyCarActivity.class).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spnVehicleMyGarage)).getAdapter() != null
                && !text(activity, R.id.txtPhoneNo).isEmpty());
        pickDealer(activity);
        ((EditText) activity.findViewById(R.id.txtPrice)).setText("1000");
        // Another server takes the port from BASE_URL and answers every path with status 500 and
        // no body, so the save and a new screen's loads all fail.
        server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ApiUrls.BASE_URL).getPort()), 0);
        failing.createContext("/", exchange -> { exchange.sendResponseHeaders(500, 0); exchange.close(); });
        failing.start();
        try {
            activity.findViewById(R.id.btnSellMyCar).performClick();
            SellMyCarActivity reopened = Robolectric.buildActivity(SellMyCarActivity.class).setup().get();
            // Three error toasts are expected across the failed save and the reopened screen's
            // loads, and neither screen may finish.
            waitFor(() -> ShadowToast.shownToastCount() == 3);
            assertFalse(activity.isFinishing() || reopened.isFinishing());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            failing.stop(0);
        }
    }

    @Test
    public void bothSellScreensCloseWithoutASession() {
        // Only create() runs, with no login, so each screen must finish itself at creation.
        assertTrue(Robolectric.buildActivity(SellMyCarActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SellMyCarAddActivity.class).create().get().isFinishing());
    }
}
