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

    /** Preferences mode; the screens read it under all five names. */
    public final int PRIVATE_MODE = Context.MODE_PRIVATE;
    public final int privateMode = PRIVATE_MODE;
    public final int prefMode = PRIVATE_MODE;
    public final int mode = PRIVATE_MODE;
    public final int sessionMode = PRIVATE_MODE;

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

    public boolean checkLogin() {
        return isLoggedOut();
    }

    public boolean shouldRedirect() {
        return isLoggedOut();
    }

    /** Ends the session and starts the app again from MainActivity, logged out. */
    public void logoutUser() {
        prefs.edit().clear().apply();

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
