package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.facebook.login.m;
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
    public String userEmail, loginType;
    private GoogleSignInClient googleSignInClient;
    private Context activity = null;

    // Loads the signed-in user's profile and fills the form fields.
    private void fetchProfile(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL+userEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    if (!response.equals("[]")) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        UserProfile userProfile = new UserProfile();
                        userProfile.userName = jsonObject.getString("USERNAME");
                        userProfile.email = jsonObject.getString("EMAIL");
                        userProfile.fullName = jsonObject.getString("FULL_NAME");
                        userProfile.phone = jsonObject.getString("NO_TELEPON");
                        jsonObject.getString("PASSWORD");
                        userProfile.role = jsonObject.getString("ROLE");
                        jsonObject.getString("DEALER_CODE");
                        userProfile.address = jsonObject.getString("ALAMAT");
                        jsonObject.getString("IS_ACTIVATED");
                        jsonObject.getString("USER_TOKEN");

                        userNameField.setText(userProfile.userName);
                        userEmailField.setText(userEmail);
                        userPhoneField.setText(userProfile.phone);

                        if (userProfile.address.equals("null")) {
                            userAddressField.setText("");
                        } else {
                            userAddressField.setText(userProfile.address);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity , "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }){
        };

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();

        fragment.n1(args);
        return fragment;
    }

    // Signs out of the Google client, then ends the local session.
    private void signOutGoogle() {
        googleSignInClient.s().addOnCompleteListener(k(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                sessionController.logoutUser();
            }
        });
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        super.h0(savedInstanceState);

        o1(true);

        if (q() != null) {
            String mParam1 = q().getString("param1");
            String mParam2 = q().getString("param2");
        }
    }

    @Override
    public void k0(Menu menu, MenuInflater inflater) {
        super.k0(menu, inflater);
        k().getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_edit_profile);
            menuItem.setVisible(true);
        }

    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

        userNameField    = (EditText) rootView.findViewById(R.id.etUserName);
        userEmailField   = (EditText) rootView.findViewById(R.id.etUserEmail);
        userPhoneField   = (EditText) rootView.findViewById(R.id.etUserPhone);
        userAddressField = (EditText) rootView.findViewById(R.id.etUserAddress);
        logOutButton     = (Button) rootView.findViewById(R.id.btnLogOut);

        activity = k();
        sessionController = new SessionManager((FragmentActivity) activity);

        userEmail = ((MainActivity) k()).userEmail;
        String USER_NAME = ((MainActivity) k()).userName;
        String USER_ROLE = ((MainActivity) k()).userRole;
        loginType = ((MainActivity) k()).userLoginWith;

        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.r_2);
        gsoBuilder.b();
        gsoBuilder.d(L(R.string.server_client_id));
        GoogleSignInOptions gso = gsoBuilder.build();

        googleSignInClient = GoogleSignIn.getClient(activity, gso);

        fetchProfile();

        logOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog;

                    if (loginType.equals("EMAIL")) {
                        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
                        dialog.l("EXIT APPLICATION");
                        dialog.g("Are you sure want to log out?");
                        dialog.j("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        sessionController.logoutUser();
                                    }
                                });
                        dialog.h("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    } else if (loginType.equals("GOOGLE")) {
                        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
                        dialog.l("EXIT APPLICATION");
                        dialog.g("Are you sure want to log out?");
                        dialog.j("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        signOutGoogle();
                                        dialogInterface.dismiss();
                                    }
                                });
                        dialog.h("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    } else {
                        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialog);
                        dialog.l("EXIT APPLICATION");
                        dialog.g("Are you sure want to log out?");
                        dialog.j("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        m.e().q();

                                        dialogInterface.dismiss();
                                        sessionController.logoutUser();
                                    }
                                });
                        dialog.h("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                    }


                    AlertDialog dialogexit = dialog.a();
                    dialogexit.show();
                    dialogexit.e(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#c51633"));
                    dialogexit.e(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#c51633"));
                }

        });


        return rootView;
    }

    @Override
    public boolean v0(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit_profile) {
            Intent i = new Intent(activity, EditProfileActivity.class);
            y1(i);
        }

        return super.v0(item);
    }
}
