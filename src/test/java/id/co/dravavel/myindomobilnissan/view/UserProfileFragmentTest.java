/*
 * Checks the profile page of MainActivity against the server's user data and the edit-profile
 * round trip. The `profile` helper switches the bottom navigation to the profile and waits until
 * the server's email is shown. After an edit is saved, the main activity is brought back through
 * restart and resume and must show the new values. Logging out is tried for each login kind: No
 * keeps the session and starts nothing, while Yes ends it and restarts MainActivity with no user
 * email.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** MainActivity switched to the profile page, once the server's profile is shown. */
    private static ActivityController<MainActivity> profile() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        // The email field is null until the profile fragment's view exists and empty until the
        // server's data arrives, so both are checked.
        waitFor(() -> activity.findViewById(R.id.etUserEmail) != null && !text(activity, R.id.etUserEmail).isEmpty());
        return controller;
    }

    @Test
    public void profileShowsServerValuesAndEditProfileSavesThem() throws Exception {
        login(EMAIL, "EMAIL");
        ActivityController<MainActivity> controller = profile();
        MainActivity activity = controller.get();
        assertEquals("budi", text(activity, R.id.etUserName));
        assertEquals(EMAIL, text(activity, R.id.etUserEmail));
        assertEquals("081234567890", text(activity, R.id.etUserPhone));
        assertEquals("Jl. Merdeka No. 10, Jakarta Pusat", text(activity, R.id.etUserAddress));

        // The edit menu item must start EditProfileActivity, and that Intent is replayed below.
        shadowOf(activity).clickMenuItem(R.id.action_edit_profile);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the main activity matches leaving it for the edit screen, so the
        // later restart, start and resume go through its return path.
        controller.pause().stop();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // A filled phone field marks that the edit screen has loaded the profile.
        waitFor(() -> !text(edit, R.id.etUserPhone).isEmpty());
        assertEquals("budi", text(edit, R.id.etUserName));
        assertEquals("Jl. Merdeka No. 10, Jakarta Pusat", text(edit, R.id.etUserAddress));

        ((EditText) edit.findViewById(R.id.etUserName)).setText("budi.s");
        ((EditText) edit.findViewById(R.id.etUserPhone)).setText("081200001111");
        ((EditText) edit.findViewById(R.id.etUserAddress)).setText("Jl. Sudirman 1");
        edit.findViewById(R.id.btnSave).performClick();
        // The activity finishing marks that the save has completed.
        waitFor(edit::isFinishing);

        controller.restart().start().resume();
        // After resume, the page is expected to show the saved values without rebuilding the
        // activity.
        waitFor(() -> text(activity, R.id.etUserPhone).equals("081200001111"));
        assertEquals("budi.s", text(activity, R.id.etUserName));
        assertEquals("Jl. Sudirman 1", text(activity, R.id.etUserAddress));
    }

    @Test
    public void nullAddressShowsEmpty() throws Exception {
        // A second account whose address should appear as empty text, on the profile page and in
        // the edit screen.
        login("siti@example.com", "EMAIL");
        MainActivity activity = profile().get();
        assertEquals("081298765432", text(activity, R.id.etUserPhone));
        assertEquals("", text(activity, R.id.etUserAddress));

        // Built without extras, the edit screen is still expected to load the logged-in user's
        // profile.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        waitFor(() -> !text(edit, R.id.etUserPhone).isEmpty());
        assertEquals("", text(edit, R.id.etUserAddress));
    }

    @Test
    public void logOutYesEndsEachKindOfSessionAndNoKeepsIt() throws Exception {
        // Each iteration logs in again, so each login kind starts from a fresh session.
        for (String loginWith : new String[]{"EMAIL", "GOOGLE", "FACEBOOK"}) {
            login(EMAIL, loginWith);
            MainActivity activity = profile().get();
            activity.findViewById(R.id.btnLogOut).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Answering No must leave the session logged in and start no activity.
            waitFor(() -> !dialog.isShowing());
            assertTrue(new SessionManager(context()).isLoggedIn());
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity.findViewById(R.id.btnLogOut).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Logout is awaited by polling SessionManager, because the Yes button may end the
            // session after the click returns.
            waitFor(() -> !new SessionManager(context()).isLoggedIn());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The login kind is the assertion message, so a failure names the kind that broke.
            assertEquals(loginWith, MainActivity.class.getName(), next.getComponent().getClassName());
            MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The restarted MainActivity is expected to hold an empty userEmail once the session
            // has ended.
            assertEquals("", restarted.userEmail);
        }
    }
}
