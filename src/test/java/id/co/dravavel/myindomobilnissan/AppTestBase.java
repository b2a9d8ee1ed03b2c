package id.co.dravavel.myindomobilnissan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import server.ApiServer;

/** Starts the server's replacement on the port ApiUrls points at, and signs a user in as sign-in would. */
public abstract class AppTestBase {
    protected static final String EMAIL = "budi@example.com";
    protected ApiServer server;
    private static final AtomicInteger requestsInFlight = new AtomicInteger();
    private final RequestQueue.RequestEventListener requestCounter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requestsInFlight.incrementAndGet();
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestsInFlight.decrementAndGet();
    };

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(java.net.URI.create(ApiUrls.BASE_URL).getPort());
        requestsInFlight.set(0);
        VolleySingleton.getInstance(context()).getRequestQueue().addRequestEventListener(requestCounter);
    }

    @After
    public void stopServer() {
        // The queue outlives the test: what is still in flight must not answer into the next one.
        VolleySingleton.getInstance(context()).getRequestQueue().cancelAll(request -> true);
        VolleySingleton.getInstance(context()).getRequestQueue().removeRequestEventListener(requestCounter);
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void login(String email, String loginWith) {
        context().getSharedPreferences("UserSessionPref", Context.MODE_PRIVATE).edit()
                .putString("userName", "Budi Santoso")
                .putString("userEmail", email)
                .putString("userRole", "CUSTOMER")
                .putString("userLoginWith", loginWith)
                .commit();
    }

    /** Puts the device's last known location near Cawang, east Jakarta. */
    protected static void deviceNearCawang() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.25);
        here.setLongitude(106.85);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** POSTs straight to the server's replacement (path with its query) and returns the body. */
    protected static String serverPost(String pathAndQuery) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(ApiUrls.BASE_URL + pathAndQuery).openConnection();
            http.setRequestMethod("POST");
            try (java.io.InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the condition holds with no request in flight, and still holds a moment later: a
     * spinner reports a selection on its next layout, and the report reloads the screen's list.
     * Tests select with setSelection(position, false): Robolectric's setSelection(position) also
     * reports at once, so one selection would load the list twice.
     */
    protected static void waitForSettled(BooleanSupplier condition) throws InterruptedException {
        for (int steady = 0; steady < 30; steady++) {
            waitFor(() -> requestsInFlight.get() <= 0 && condition.getAsBoolean());
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (requestsInFlight.get() > 0 || !condition.getAsBoolean()) steady = -1;
        }
    }
}
