/*
 * Shows the signed-in user's profile in four form fields and offers logout and an edit-profile
 * menu action. When the view is built, it reads the email and login type from the host
 * MainActivity and builds a Google sign-in client. Each onResume then posts a profile request, and
 * the JSON reply fills the fields. The logout button asks for confirmation and then ends the local
 * session through SessionManager, first signing out of Google or of the Facebook LoginManager
 * depending on the login type. The edit item opens EditProfileActivity, and the refetch on return
 * shows any changes.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
    EditText userNameField, userEmailField, userPhoneField, userAddressField;

    Button logOutButton;
    SessionManager sessionController;
    /**
     * Both are copied from MainActivity in onCreateView; userEmail keys the profile request, and
     * loginType picks which logout path the button takes.
     */
    public String userEmail, loginType;
    private GoogleSignInClient googleSignInClient;
    /**
     * Stays null until onCreateView, so fetchProfile and the dialogs depend on the view having
     * been created first; onResume runs after that point.
     */
    private Context activity = null;

    // Loads the signed-in user's profile and fills the form fields.
    private void fetchProfile(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL+Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parsing happens before the emptiness check, so a reply that is not a JSON
                    // array fails here and lands in the catch below.
                    JSONArray jsonArray = new JSONArray(response);

                    // Only the exact text "[]" counts as no profile; then the fields keep whatever
                    // they showed before.
                    if (!response.equals("[]")) {
                        // Only the first array element is used; a missing key in any of the
                        // getString calls below throws and skips all of the setText calls.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        UserProfile userProfile = new UserProfile();
                        userProfile.username = jsonObject.getString("USERNAME");
                        userProfile.email = jsonObject.getString("EMAIL");
                        userProfile.fullName = jsonObject.getString("FULL_NAME");
                        userProfile.phone = jsonObject.getString("NO_TELEPON");
                        jsonObject.getString("PASSWORD");
                        userProfile.role = jsonObject.getString("ROLE");
                        jsonObject.getString("DEALER_CODE");
                        userProfile.address = jsonObject.getString("ALAMAT");
                        jsonObject.getString("IS_ACTIVATED");
                        jsonObject.getString("USER_TOKEN");

                        userNameField.setText(userProfile.username);
                        // The email field shows the email taken from the host activity, not the
                        // EMAIL value from the reply.
                        userEmailField.setText(userEmail);
                        userPhoneField.setText(userProfile.phone);

                        // org.json returns a JSON null from getString as the text "null", so that
                        // case is shown as an empty address.
                        if (userProfile.address.equals("null")) {
                            userAddressField.setText("");
                        } else {
                            userAddressField.setText(userProfile.address);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Volley delivers responses on the main thread, so showing a toast here needs
                    // no thread switch.
                    Toast.makeText(activity , "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }){
        };

        // Queued on the shared Volley queue; the result arrives later through the listeners above,
        // not before this method returns.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the fragment with an empty argument bundle; all user data comes from the host
     * activity instead.
     */
    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    // Signs out of the Google client, then ends the local session.
    private void signOutGoogle() {
        // Sign-out runs asynchronously; the local session is cleared only once it completes, and
        // tying the listener to the activity drops the callback if that activity stops first.
        googleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                sessionController.logoutUser();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates through the activity's inflater into the given menu, then makes the
        // edit-profile item visible while this fragment is shown.
        getActivity().getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_edit_profile);
            menuItem.setVisible(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        userNameField    = (EditText) rootView.findViewById(R.id.etUserName);
        userEmailField   = (EditText) rootView.findViewById(R.id.etUserEmail);
        userPhoneField   = (EditText) rootView.findViewById(R.id.etUserPhone);
        userAddressField = (EditText) rootView.findViewById(R.id.etUserAddress);
        logOutButton     = (Button) rootView.findViewById(R.id.btnLogOut);

        activity = getActivity();
        sessionController = new SessionManager(activity);

        // These casts require the host to be MainActivity; any other host throws
        // ClassCastException here.
        userEmail = ((MainActivity) getActivity()).userEmail;
        String USER_NAME = ((MainActivity) getActivity()).userName;
        String USER_ROLE = ((MainActivity) getActivity()).userRole;
        loginType = ((MainActivity) getActivity()).userLoginWith;

        // The client asks for the email and an ID token for the server client ID; it is used only
        // for signOut in this fragment.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        gsoBuilder.requestIdToken(getString(R.string.server_client_id));
        GoogleSignInOptions gso = gsoBuilder.build();

        googleSignInClient = GoogleSignIn.getClient(activity, gso);


        logOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog;

                    // Three paths: "EMAIL" clears only the local session, "GOOGLE" signs out of
                    // Google before clearing it, and any other value is treated as a Facebook
                    // login.
                    if (loginType.equals("EMAIL")) {
                        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
                        dialog.setTitle("EXIT APPLICATION");
                        dialog.setMessage("Are you sure want to log out?");
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        sessionController.logoutUser();
                                    }
                                });
                        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    } else if (loginType.equals("GOOGLE")) {
                        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
                        dialog.setTitle("EXIT APPLICATION");
                        dialog.setMessage("Are you sure want to log out?");
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The dialog is dismissed right away while Google sign-out
                                        // is still running; logoutUser follows in signOutGoogle's
                                        // completion callback.
                                        signOutGoogle();
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    } else {
                        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
                        dialog.setTitle("EXIT APPLICATION");
                        dialog.setMessage("Are you sure want to log out?");
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The Facebook logout runs first, then the local session
                                        // is cleared in the same click.
                                        LoginManager.getInstance().logOut();

                                        dialogInterface.dismiss();
                                        sessionController.logoutUser();
                                    }
                                });
                        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    }


                    // Buttons exist only after show(), so the text colors must be set after that
                    // call.
                    AlertDialog dialogexit = dialog.create();
                    dialogexit.show();
                    dialogexit.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#c51633"));
                    dialogexit.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#c51633"));
                }

        });


        return rootView;
    }

    // Loads the profile each time the page shows, so values saved in EditProfileActivity appear.
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the page, including after EditProfileActivity closes, so saved
        // edits are fetched again.
        fetchProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the edit screen without waiting for a result; the refresh relies on onResume.
        if (id == R.id.action_edit_profile) {
            Intent i = new Intent(activity, EditProfileActivity.class);
            startActivity(i);
        }

        // The superclass result is returned even for the edit item, so that click is not reported
        // as consumed.
        return super.onOptionsItemSelected(item);
    }
}
