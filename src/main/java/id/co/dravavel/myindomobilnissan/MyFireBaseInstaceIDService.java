package id.co.dravavel.myindomobilnissan;

import com.google.firebase.iid.j;

/**
 * Subclass adds only a shared static slot; nothing in this class assigns it.
 */
public class MyFireBaseInstaceIDService extends j {
    public static String token;
}
