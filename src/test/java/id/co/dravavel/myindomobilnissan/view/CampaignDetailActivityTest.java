/*
 * Checks that the campaign detail screen loads the logged-in user's campaign, shows its title,
 * date and text, and finishes loading the picture. It then checks that the campaign is marked read
 * on the server, and that Back asks for the notifications page with CLEAR_TOP.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class CampaignDetailActivityTest extends AppTestBase {

    @Test
    public void showsTheUsersCampaignAndMarksItRead() throws Exception {
        login(EMAIL, "EMAIL");
        CampaignDetailActivity activity = Robolectric.buildActivity(CampaignDetailActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.txtTitle);
        // A non-empty title marks the campaign load, and the other fields are compared only after
        // it.
        waitFor(() -> title.getText().length() > 0);

        assertEquals("Your service is due", title.getText().toString());
        assertEquals("25 Nov 2024", ((TextView) activity.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("Your car is due for its 20,000 km service.",
                ((TextView) activity.findViewById(R.id.txtDescription)).getText().toString().trim());
        ImageView image = activity.findViewById(R.id.imgImage);
        // Glide cross-fades only to the loaded picture (the loader and error drawables are set as they are)
        waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
        // The server's inbox count reaching 1 is what shows the campaign was marked read.
        waitFor(() -> serverPost("count/inbox/" + EMAIL).contains("\"TotalDocument\":1"));

        // Back opens the notifications page on the MainActivity below (CLEAR_TOP), not a new one over it
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals("NotificationHomeFragment", back.getStringExtra("fragment"));
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
