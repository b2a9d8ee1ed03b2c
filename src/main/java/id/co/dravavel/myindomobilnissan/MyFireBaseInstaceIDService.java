/*
 * Declares a FirebaseInstanceIdService subclass whose only member is a shared static token field.
 */
package id.co.dravavel.myindomobilnissan;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFireBaseInstaceIDService extends FirebaseInstanceIdService {
    public static String token;
}
