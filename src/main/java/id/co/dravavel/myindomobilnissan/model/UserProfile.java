package id.co.dravavel.myindomobilnissan.model;

/**
 * The signed-in user's profile: names, contact data, role and Firebase token.
 */
public class UserProfile {
    public String username;
    public String email;
    public String fullName;
    public String phone;
    public String role;
    public String address;
    public String firebaseToken;

    public UserProfile() {
    }
}
