/*
 * Loads the signed-in user's profile into an editable form and posts the edited values back. Both
 * requests use the e-mail that onCreate reads from the session preferences: it ends the profile
 * address and is the save's EMAIL parameter. The fetch runs once at creation. The save runs on
 * each tap of the button, and only an empty response body closes the screen.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form with the signed-in user's name, phone and address from the server; Save sends them back.
 */
public class EditProfileActivity extends AppCompatActivity {

    EditText userNameField, userPhoneField, userAddressField;
    Button saveButton;
    public String userEmail;

    private void fetchProfile() {
        // The e-mail is URL-encoded before it is appended, so characters such as "+" or "@" go out
        // as one path segment. An empty e-mail gives just the base address.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array parses without error, so this check leaves the form blank
                    // instead of failing on getJSONObject(0). Only the first row is used.
                    if (!response.equals("[]")) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        userNameField.setText(jsonObject.getString("USERNAME"));
                        userPhoneField.setText(jsonObject.getString("NO_TELEPON"));
                        String address = jsonObject.getString("ALAMAT");
                        // getString turns a JSON null into the text "null", so that case is shown
                        // as an empty field.
                        userAddressField.setText(address.equals("null") ? "" : address);
                    }
                } catch (Exception e) {
                    // A body that is not a JSON array, or a row missing one of these keys, ends
                    // here and leaves the form as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf keeps the toast from failing when the error has no message; the
                // toast then shows "null".
                Toast.makeText(EditProfileActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void saveProfile() {
        // The values are read when Save is tapped and captured as finals. getParams therefore
        // sends what the form held at that moment.
        final String name = userNameField.getText().toString();
        final String phone = userPhoneField.getText().toString();
        final String address = userAddressField.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.PROFILE_EDIT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body means success; any other body is the server's message.
                if (response.equals("")) {
                    Toast.makeText(getApplicationContext(), "Save Successful", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditProfileActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and sends these four as form
                // fields.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("EMAIL", userEmail);
                parameters.put("USERNAME", name);
                parameters.put("NO_TELEPON", phone);
                parameters.put("ALAMAT", address);
                return parameters;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        userNameField = (EditText) findViewById(R.id.etUserName);
        userPhoneField = (EditText) findViewById(R.id.etUserPhone);
        userAddressField = (EditText) findViewById(R.id.etUserAddress);
        saveButton = (Button) findViewById(R.id.btnSave);

        // Read before fetchProfile, which needs it. With no session the value is an empty string.
        userEmail = getSharedPreferences("UserSessionPref", MODE_PRIVATE).getString("userEmail", "");

        // The fields are bound above first, because the response callback writes into them.
        fetchProfile();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }
}
