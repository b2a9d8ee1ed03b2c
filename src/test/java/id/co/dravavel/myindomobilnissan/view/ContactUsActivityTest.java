/*
 * Checks the contact screen's buttons by clicking each one and reading the intent the activity
 * started: page, profile and web links, a dialer, and a close button that returns to MainActivity.
 * The second test leaves the app-scheme page link unresolvable and checks that the page button
 * falls back to the web address.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends AppTestBase {

    /**
     * Returns null when the click starts nothing, since Robolectric records started intents
     * instead of launching them.
     */
    private static Intent click(ContactUsActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksStartTheirIntentsAndCloseStartsMainActivity() {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

        Intent facebook = click(activity, R.id.btnFB);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("fb://page/1000000000000000", facebook.getDataString());
        Intent instagram = click(activity, R.id.btnIG);
        assertEquals("https://www.instagram.com/examplemotors/", instagram.getDataString());
        // The profile link is addressed to one named package rather than any handler.
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://www.examplemotors.example", click(activity, R.id.txtWeb).getDataString());
        Intent dial = click(activity, R.id.imgCallCenter);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0210000000", dial.getDataString());
        assertEquals(MainActivity.class.getName(), click(activity, R.id.txtClose).getComponent().getClassName());
    }

    @Test
    public void facebookOpensTheWebPageWhenNoAppTakesThePageLink() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleMotors"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Only the https page resolves, to a made-up browser, and the app-scheme link matches
        // nothing.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The app-scheme attempt therefore fails, and the web intent is
        // what gets recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

        assertEquals(web.getDataString(), click(activity, R.id.btnFB).getDataString());
    }
}
