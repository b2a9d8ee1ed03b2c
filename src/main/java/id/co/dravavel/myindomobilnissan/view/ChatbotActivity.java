/*
 * Opens an embedded chat page in a WebView after three chained network calls. onCreate sets up the
 * WebView with JavaScript and DOM storage enabled and calls loadUserProfile, whose response stores
 * the user's email, full name and Firebase token and then calls fetchChatToken. That call logs in
 * with the chat credentials from ApiUrls, keeps the returned token in authToken and calls
 * createChatRoom. The room response supplies the token placed in the page URL that the WebView
 * loads. Each step starts only from the previous step's success path, so a failure at any step
 * ends the chain without loading a page.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatbotActivity extends AppCompatActivity {
    WebView webView;

    /**
     * Filled by the profile and login responses. createChatRoom's headers need authToken, and the
     * chaining sets it before that request is built.
     */
    public String firebaseToken, userEmail, userFullName, userAnyId, authToken;
    /**
     * Static, so the last room token received can be reached through the class and outlives this
     * activity instance.
     */
    public static String chatToken = "";

    /**
     * Builds a JSON body holding a user object and a room object and posts it with the bearer
     * token from the login step. The user's anyid and username, and the room's anyid, come from
     * MainActivity.sharedEmail. ufn and ue fill the name and email entries.
     */
    private void createChatRoom(final String fbt, final String ue, final String ufn, final String uai)
    {
        JSONObject jsonBody = new JSONObject(),
                userJson = new JSONObject(),
                dataJson = new JSONObject(),
                tokensJson = new JSONObject(),
                roomJson = new JSONObject();

        JSONArray tokensArray = new JSONArray(),
                dataArray = new JSONArray();

        try {
            userJson.put("usertype", "any");
            userJson.put("anyid", MainActivity.sharedEmail);
            userJson.put("username", MainActivity.sharedEmail);
            userJson.put("name", ufn);
            userJson.put("firstname", ufn);

            List<String> userData = new ArrayList<>();
            userData.add(ufn);
            userData.add(ue);
            List<String> userDataName = new ArrayList<>();
            userDataName.add("name");
            userDataName.add("email");

            // Builds two entries that pair each label with the value at the same index: name with
            // the full name, then email with the email. Each entry is marked not secret using the
            // string false.
            for(int i = 0; i<=1; i++){
                JSONObject ud = new JSONObject();
                try {
                    ud.put("name", userDataName.get(i));
                    ud.put("value", userData.get(i));
                    ud.put("secret", "false");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                dataArray.put(ud);
            }
            dataJson.put("data", dataArray);

            tokensArray.put("");
            tokensJson.put("tokens", tokensArray);
            dataJson.put("android", tokensJson);
            userJson.put("info",dataJson);

            // Subject and description both carry the full name, index 0 of userData.
            roomJson.put("subject",userData.get(0));
            roomJson.put("description",userData.get(0));
            roomJson.put("roomtype", "rooc");
            roomJson.put("channel", "rooc");
            roomJson.put("anyid", MainActivity.sharedEmail);

            jsonBody.put("user", userJson);
            jsonBody.put("room", roomJson);

            // The lists are cleared only after all their values have been copied into the JSON
            // objects, since the puts above read them by index.
            userData.clear();
            userDataName.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a JSONException stops the building early, the partly built body is still sent.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.chatbotRoomUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is parsed before the empty check, so an empty body throws in the
                    // constructor and is only logged by the catch.
                    JSONObject obj = new JSONObject(response);
                    if(!response.equals("")) {
                        String roomToken = obj.getString("token");
                        chatToken = obj.getString("token");

                        Log.e("Token1 "," dari room  token  received");

                        // The page URL carries the room token and the chat server from ApiUrls.
                        // The logged URL leaves the token out.
                        webView.loadUrl("https://lite.rooc.egeroo.ai/v2/embededapps.html?token="+roomToken+"&server="+ApiUrls.chatbotServer);
                        Log.e("Token1 "," webview  "+" https://lite.rooc.egeroo.ai/v2/embededapps.html?server="+ApiUrls.chatbotServer);

                    } else {
                        Log.e("Token1 "," error GetTokenChatBot response null");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Token1 "," error GetTokenChatBot response "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Token1 ","errrreororr");
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is sent as UTF-8 bytes, and getBodyContentType() supplies the matching JSON content
                    // type.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
            @Override
            public  Map<String, String> getHeaders() {
                // Headers set the JSON type and the bearer token from the login step. authToken is
                // read when Volley builds the request, which is after fetchChatToken has set it.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/json; charset=utf-8");
                params.put("Authorization","Bearer "+ authToken);
                return params;
            }

        };
        VolleySingleton.getInstance(this).getRequestQueue();
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Logs in by posting the chat username and password from ApiUrls as a JSON body, sending no
     * extra headers. On success it keeps the returned token as authToken and the user's anyid,
     * then calls createChatRoom with the profile values stored earlier.
     */
    private void fetchChatToken()
    {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("username", ApiUrls.chatbotUsername);
            jsonBody.put("password", ApiUrls.chatbotPassword);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.chatbotLoginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.e("Token1 "," GetTokenChatBot token rooms received");

                    if(!response.equals("")) {
                        // These reads only check that the keys exist. A missing key throws, and
                        // the catch stops the chain before createChatRoom is called.
                        obj.getString("server");
                        JSONObject objUser = obj.getJSONObject("user");
                        objUser.getString("username");
                        objUser.getString("info");
                        objUser.getString("anyid");
                        objUser.getString("anyid");
                        objUser.getString("email");
                        objUser.getString("name");
                        objUser.getString("id");
                        obj.getString("token");
                        authToken = obj.getString("token");
                        userAnyId = objUser.getString("anyid");

                        Log.e("Token1 "," GetTokenChatBot token rooms received");

                        createChatRoom(firebaseToken, userEmail, userFullName, userAnyId);
                    } else {
                        Log.e("error ", " error GetTokenChatBot response null");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("errorrr","errrreororr");
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
            @Override
            public  Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Requests the profile for MainActivity.sharedEmail, URL-encoded onto the address, and reads
     * the first element of the returned array. Every listed key is read even where its value is
     * dropped, so any missing key aborts the chain. An empty array or a network error ends the
     * chain without any message.
     */
    private void loadUserProfile()
    {

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(MainActivity.sharedEmail),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONArray jsonArray = new JSONArray(response);
                            if(!response.equals("[]")) {
                                JSONObject obj = jsonArray.getJSONObject(0);

                                UserProfile mUserProfile = new UserProfile();

                                mUserProfile.username = obj.getString("USERNAME");
                                mUserProfile.email = obj.getString("EMAIL");
                                mUserProfile.fullName = obj.getString("FULL_NAME");
                                mUserProfile.phone = obj.getString("NO_TELEPON");
                                obj.getString("PASSWORD");
                                mUserProfile.role = obj.getString("ROLE");
                                obj.getString("DEALER_CODE");
                                mUserProfile.address = obj.getString("ALAMAT");
                                obj.getString("IS_ACTIVATED");
                                obj.getString("USER_TOKEN");
                                mUserProfile.firebaseToken = obj.getString("FIREBASE_TOKEN");

                                userEmail = mUserProfile.email;
                                userFullName = mUserProfile.fullName;
                                firebaseToken = mUserProfile.firebaseToken;

                                fetchChatToken();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //need to do nothing
                    }
                }) {

        };

        VolleySingleton.getInstance(ChatbotActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatbot_webview);

        webView = (WebView) findViewById(R.id.webview);

        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // WebChromeClient lets the page use browser UI features such as JavaScript dialogs.
        webView.setWebChromeClient(new WebChromeClient());

        // Starts the request chain. The WebView stays empty until the room response arrives.
        loadUserProfile();
    }
}
