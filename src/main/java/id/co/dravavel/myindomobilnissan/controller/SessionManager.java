package id.co.dravavel.myindomobilnissan.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import id.co.dravavel.myindomobilnissan.view.MainActivity;

/**
 * The signed-in user's session, kept in the "UserSessionPref" preferences that sign-in writes
 * (userName, userEmail, userRole, userLoginWith). A session exists while userEmail is set.
 */
public class SessionManager {
    private static final String PREF_NAME = "UserSessionPref";
    private static final String KEY_EMAIL = "userEmail";

    /** Preferences mode, for the screens that open the session preferences themselves. */
    public final int PRIVATE_MODE = Context.MODE_PRIVATE;

    private final Context context;
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    public boolean isLoggedIn() {
        String email = prefs.getString(KEY_EMAIL, "");
        return email != null && !email.isEmpty();
    }

    /** True when no user is logged in: the screens that need one close then. */
    public boolean isLoggedOut() {
        return !isLoggedIn();
    }

    /** Ends the session and starts the app again from MainActivity, logged out. */
    public void logoutUser() {
        prefs.edit().clear().apply();

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
