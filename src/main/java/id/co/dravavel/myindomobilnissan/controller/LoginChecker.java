package id.co.dravavel.myindomobilnissan.controller;

import android.content.Context;

/**
 * Tells the home menu whether a user is signed in, from the same session as SessionManager.
 */
public class LoginChecker {
    public static boolean isLoggedIn(Context context) {
        return new SessionManager(context).isLoggedIn();
    }
}
