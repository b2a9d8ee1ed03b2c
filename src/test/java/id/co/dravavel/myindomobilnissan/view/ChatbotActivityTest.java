/*
 * Runs the chatbot screen against the test server, where a profile request and a login come before
 * the chat page loads in the WebView. One test checks that the loaded page carries the room token
 * and that the server answers for that token. The other changes the stored chatbot password so the
 * login is refused, and checks that nothing is loaded.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.volley.RequestQueue;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatbotActivityTest extends AppTestBase {

    @Test
    public void chainsProfileLoginAndRoomThenLoadsTheChatPage() throws Exception {
        login(EMAIL, "EMAIL");
        // The static MainActivity.sharedEmail is set directly, since no MainActivity is started in
        // these tests.
        MainActivity.sharedEmail = EMAIL;
        ChatbotActivity activity = Robolectric.buildActivity(ChatbotActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        // The static chatToken is read after the page has loaded, so it holds this run's token.
        String token = ChatbotActivity.chatToken;
        assertEquals("https://lite.rooc.egeroo.ai/v2/embededapps.html?token=" + token + "&server=" + ApiUrls.chatbotServer,
                shadowOf(webView).getLastLoadedUrl());
        // The room token is one the chatbot server made.
        HttpURLConnection page = (HttpURLConnection) new URL(ApiUrls.chatbotServer + "?token=" + token).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void wrongCredentialStopsTheChainWithNothingLoaded() throws Exception {
        // Changing the password on the server side makes the app's stored credential wrong.
        server.chatbotAccount().addProperty("password", "changed-on-the-server");
        login(EMAIL, "EMAIL");
        MainActivity.sharedEmail = EMAIL;
        AtomicInteger finished = new AtomicInteger();
        // Counts every request the shared queue finishes; two means the profile request and the
        // refused login.
        RequestQueue.RequestFinishedListener<Object> listener = request -> finished.incrementAndGet();
        RequestQueue queue = VolleySingleton.getInstance(context()).getRequestQueue();
        queue.addRequestFinishedListener(listener);
        try {
            ChatbotActivity activity = Robolectric.buildActivity(ChatbotActivity.class).setup().get();
            // The profile request and the refused login.
            waitFor(() -> finished.get() == 2);
            assertNull(activity.authToken);
            assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            // The queue comes from VolleySingleton and outlives this test, so the listener is
            // removed even when an assertion fails.
            queue.removeRequestFinishedListener(listener);
        }
    }
}
