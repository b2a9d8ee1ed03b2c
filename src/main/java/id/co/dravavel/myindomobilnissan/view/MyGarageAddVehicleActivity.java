/*
 * Runs a form for adding a vehicle: a photo from the camera or gallery, a model from a list loaded
 * from the server, a production year, and chassis, engine and plate numbers, all posted to saveUrl
 * with Volley. onCreate binds the views, starts two background requests (the user's phone number
 * and the model list) and installs the click handlers. The photo dialog launches camera (request
 * code 0) or gallery (request code 1), and onActivityResult decodes, scales, rotates and
 * Base64-encodes the result into vehicleBitmap and encodedImage. Callbacks share state through
 * fields: photoUri links the camera launch to its result, modelCode is set by the spinner, and
 * encodedImage and phoneNumber are read when Save is pressed. Save validates the text fields,
 * requires a loaded phone number, normalizes the inputs and treats an empty response body as
 * success.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.adapter.ItemSpinnerAdapter;
import id.co.dravavel.myindomobilnissan.model.VehicleItem;
import id.co.dravavel.myindomobilnissan.model.UserProfile;
import id.co.dravavel.myindomobilnissan.model.Vehicle;
import id.co.dravavel.myindomobilnissan.controller.SessionManager;
import id.co.dravavel.myindomobilnissan.helper.DateHelper;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGarageAddVehicleActivity extends AppCompatActivity {

    /**
     * Set only when the camera is launched on API 24 or later, and read back in the matching
     * onActivityResult branch; it may be null if createImageUri failed.
     */
    Uri photoUri;
    /**
     * Most recent decoded image; it keeps the previous pick, or null, when a decode throws.
     */
    Bitmap vehicleBitmap;
    ImageView carImageView;
    /**
     * Base64 JPEG of the chosen photo; an empty string means no photo, and Save then sends the
     * file name "image_not_found.png".
     */
    String encodedImage = "";
    public String userEmail;

    Spinner modelSpinner;
    ItemSpinnerAdapter modelAdapter;
    /**
     * Stays null until the model spinner reports a selection, which can only happen after the
     * model list response has set its adapter.
     */
    String modelCode;

    String encodedModelName;
    TextView chassisNoView;
    String chassisNo;
    TextView engineNoView;
    String engineNo;
    TextView licensePlateView;
    String licensePlate;
    Spinner yearSpinner;
    String productionYear;
    Button saveButton;

    DateHelper formHelper;
    String pictureFileName;
    SessionManager sessionController;

    SharedPreferences prefs;
    /**
     * Stays empty until fetchPhoneNumber's response fills it; Save refuses to send while it is
     * empty.
     */
    String phoneNumber = "";
    /** Where Save sends the form; the edit screen points it at the vehicle it edits. */
    String saveUrl = ApiUrls.URL_ADD_VEHICLE;

    /**
     * Decodes the file twice: once for its dimensions only, then with a power-of-two inSampleSize
     * so the whole image is never loaded at full size.
     */
    private Bitmap decodeScaledBitmap(File file) {
        try {
            // Decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            // Calculate inSampleSize
            int IMAGE_MAX_SIZE = 100;
            int scale = 1;
            // Doubles the sample size while halving again would keep both sides at least 100. For
            // 4000x3000: scale 1 gives 2000,1500, so 2; then 1000,750 gives 4; 500,375 gives 8;
            // 250,187 gives 16; then 125,93 fails, so 16 is used and the result is about 250x187.
            // Images under 200 on either side keep scale 1.
            while ((options.outWidth / scale / 2) >= IMAGE_MAX_SIZE && (options.outHeight / scale / 2) >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }
            // Decode with inSampleSize
            BitmapFactory.Options optionsScaled = new BitmapFactory.Options();
            optionsScaled.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(file), null, optionsScaled);
        } catch (FileNotFoundException e) { }
        // A missing file yields null, which encodeBitmapToBase64 turns into an empty string.
        return null;
    }

    /**
     * Builds a JPEG path in the external storage root, named by the current time as
     * yyyyMMdd_HHmmss, so two captures within the same second share one file. The path is wrapped
     * as a content URI through FileProvider with this authority; getUriForFile throws when the
     * path lies outside the provider's configured roots, and any exception here returns null.
     */
    private Uri createImageUri() {
        Uri uri = null;
        try {
            String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + imageName + ".jpg";

            String AUTHORITY = "id.co.dravavel.myindomobilnissan.provider";
            uri = FileProvider.getUriForFile(MyGarageAddVehicleActivity.this, AUTHORITY, new File(imagePath));
        } catch (Exception e) { }
        return uri;
    }

    /**
     * Asks for write access to external storage once at startup, with request code 1; the answer
     * arrives in onRequestPermissionsResult, and nothing in onCreate waits for it.
     */
    private void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(MyGarageAddVehicleActivity.this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            int permissionValue = grantResults[0];
        }
    }

    /**
     * Returns a new bitmap turned by the angle with filtering on; for 90 or 270 the width and
     * height swap. The source bitmap is left as it is.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads the ORIENTATION column of the media row behind the URI, in degrees.
     */
    public int getImageOrientation(Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        int orientation = 0;
        Cursor cursor = uri == null ? null : getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            // Orientation stays 0 when there is no URI (a camera below API 24 may give none), or
            // the query returns no cursor, no row or a null value. The callers treat 0 as no
            // rotation.
            if (cursor.moveToFirst() && !cursor.isNull(columnIndex)) {
                orientation = cursor.getInt(columnIndex);
            }
            cursor.close();
        }
        return orientation;
    }

    /**
     * POSTs to the profile URL with the URL-encoded email appended and expects a JSON array of
     * user rows. The call returns at once; phoneNumber changes only later, on the main thread,
     * when the response arrives. Errors and empty results leave phoneNumber empty.
     */
    public void fetchPhoneNumber(String user)
    {
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.USER_PROFILE_URL + Uri.encode(user),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray data = new JSONArray(response);

                            // The text is parsed before this check, so malformed text throws into
                            // the catch; an exact "[]" skips getJSONObject(0), which would throw
                            // on an empty array.
                            if(!response.equals("[]"))
                            {
                                JSONObject userData = data.getJSONObject(0);
                                UserProfile user = new UserProfile();
                                user.phone = userData.getString("NO_TELEPON");
                                phoneNumber = userData.getString("NO_TELEPON");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Do nothing
                    }
                }) {
        };

        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Resolves a content URI to a file path through the DATA column of its row; it is used only on
     * the camera path below API 24, to feed decodeScaledBitmap.
     */
    public String getImagePath(Uri uri) {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    /**
     * Stretches the image to exactly newWidth by newHeight without keeping its aspect ratio:
     * 4000x3000 to 400x400 uses factors 0.1 and about 0.133.
     */
    public Bitmap scaleBitmap(Bitmap bitmapSource, int newWidth, int newHeight) {
        int srcWidth = bitmapSource.getWidth();
        int srcHeight = bitmapSource.getHeight();
        float scaleWidth = ((float) newWidth) / srcWidth;
        float scaleHeight = ((float) newHeight) / srcHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapSource, 0, 0, srcWidth, srcHeight, matrix, false);
        // The source is recycled here, so callers must not draw or reuse the bitmap they passed
        // in.
        bitmapSource.recycle();
        return scaledBitmap;
    }

    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which inserts a line break
     * every 76 characters; a null bitmap gives an empty string.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        String outputValue = "";
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream .toByteArray();
            outputValue = android.util.Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return outputValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the camera and code 1 the gallery, matching the dialog in onCreate; other
        // codes and cancelled results change nothing.
        switch(requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // On API 24 and later the camera wrote the full image to photoUri via
                    // EXTRA_OUTPUT, so it is read from there and forced to 400x400.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Uri imageUri = photoUri;
                        try {
                            vehicleBitmap = scaleBitmap(MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), imageUri
                            ), 400, 400);
                            encodedImage = encodeBitmapToBase64(vehicleBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        carImageView.setImageBitmap(vehicleBitmap);
                        // Leaving the switch here means this branch does no orientation lookup and
                        // does not touch the view's rotation.
                        break;
                    } else {
                        // Below API 24 the camera intent has no EXTRA_OUTPUT, so the image
                        // location comes from the result's data URI, is resolved to a file path
                        // and is decoded with subsampling instead of the fixed 400x400 scale.
                        Uri imageUri = data.getData();
                        try {
                            vehicleBitmap = decodeScaledBitmap(new File(getImagePath(imageUri)));
                            encodedImage = encodeBitmapToBase64(vehicleBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        carImageView.setImageBitmap(vehicleBitmap);
                        // For 90, 180 or 270 the bitmap is rotated and re-encoded so the uploaded
                        // JPEG is upright, while the view keeps the unrotated bitmap set just
                        // above and is turned instead; each case leaves the switch at once.
                        int rotation = getImageOrientation(imageUri);
                        if (rotation == 90) {
                            vehicleBitmap = rotateBitmap(vehicleBitmap, 90f);
                            encodedImage = encodeBitmapToBase64(vehicleBitmap);
                            carImageView.setRotation(90f);
                            break;
                        } else if (rotation == 180) {
                            vehicleBitmap = rotateBitmap(vehicleBitmap, 180f);
                            encodedImage = encodeBitmapToBase64(vehicleBitmap);
                            carImageView.setRotation(180f);
                            break;
                        } else if (rotation == 270) {
                            vehicleBitmap = rotateBitmap(vehicleBitmap, 270f);
                            encodedImage = encodeBitmapToBase64(vehicleBitmap);
                            carImageView.setRotation(270f);
                            break;
                        }
                    }
                    // Reached only when the orientation is none of 90, 180 or 270: the image is
                    // encoded as it is, and any rotation left on the view by an earlier pick is
                    // cleared.
                    encodedImage = encodeBitmapToBase64(vehicleBitmap);
                    carImageView.setRotation(0f);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // A gallery pick returns a content URI, which is decoded at full size and
                    // stretched to 400x400 before its orientation is checked.
                    Uri imageUri = data.getData();
                    try {
                        vehicleBitmap = scaleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), 400, 400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    carImageView.setImageBitmap(vehicleBitmap);
                    // The rotation is applied to the already square 400x400 bitmap, so the encoded
                    // image stays 400x400 at every angle.
                    int rotation = getImageOrientation(imageUri);
                    if (rotation == 90) {
                        vehicleBitmap = rotateBitmap(vehicleBitmap, 90f);
                        encodedImage = encodeBitmapToBase64(vehicleBitmap);
                        carImageView.setRotation(90f);
                        break;
                    } else if (rotation == 180) {
                        vehicleBitmap = rotateBitmap(vehicleBitmap, 180f);
                        encodedImage = encodeBitmapToBase64(vehicleBitmap);
                        carImageView.setRotation(180f);
                        break;
                    } else if (rotation == 270) {
                        vehicleBitmap = rotateBitmap(vehicleBitmap, 270f);
                        encodedImage = encodeBitmapToBase64(vehicleBitmap);
                        carImageView.setRotation(270f);
                        break;
                    }
                    // As with the camera, only angles other than 90, 180 and 270 reach this point,
                    // and they encode the unrotated image.
                    encodedImage = encodeBitmapToBase64(vehicleBitmap);
                    carImageView.setRotation(0f);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_garage_add_vehicle);

        sessionController = new SessionManager(getApplicationContext());
        formHelper = new DateHelper();

        // Reads session values saved under "UserSessionPref"; of these, only userEmail is used
        // later, both for the phone lookup and as the EMAIL parameter.
        prefs = getSharedPreferences("UserSessionPref", sessionController.PRIVATE_MODE);
        String userName = prefs.getString("userName", "");
        userEmail = prefs.getString("userEmail", "");
        String userRole = prefs.getString("userRole", "");
        String userLoginWith = prefs.getString("userLoginWith", "");

        carImageView = findViewById(R.id.ivCarImage);
        modelSpinner = findViewById(R.id.spnModel);
        yearSpinner = findViewById(R.id.spnProdYear);
        chassisNoView = findViewById(R.id.txtChassisNo);
        engineNoView = findViewById(R.id.txtEngineNo);
        licensePlateView = findViewById(R.id.txtLicensePlate);
        saveButton = findViewById(R.id.btnSave);

        // The permission prompt and the phone request start together, and neither blocks the rest
        // of the setup.
        requestStoragePermission();
        fetchPhoneNumber(userEmail);
        Log.e("aaaaa", " a " + String.valueOf(phoneNumber));

        // Lists every year from 1980 through the current year in ascending order, so 1980 is the
        // default selection.
        List<String> productionYears = new ArrayList<String>();
        int yearLimit = Calendar.getInstance().get(Calendar.YEAR);
        for (int year = 1980; year <= yearLimit; year++) {
            productionYears.add(Integer.toString(year));
        }

        ArrayAdapter<String> productionYearAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, productionYears
        );
        yearSpinner.setAdapter(productionYearAdapter);

        carImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Choices are later matched by their label text, so changing a label means
                // changing the matching equals check as well.
                final CharSequence[] options = {"Take Photo", "Choose from Galery","Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(MyGarageAddVehicleActivity.this);
                builder.setTitle("Add Photo");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            Intent camera;
                            // Both branches build the same capture intent; only API 24 and later
                            // add EXTRA_OUTPUT and the URI grant flags, which is why
                            // onActivityResult reads photoUri there and the result data below API
                            // 24.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            } else {
                                camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                photoUri = createImageUri();
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            startActivityForResult(camera, 0);
                        }
                        else if (options[item].equals("Choose from Galery")) {
                            // ACTION_PICK on the external images collection returns the chosen
                            // image's content URI, which is handled as request code 1.
                            Intent gallery = new Intent(
                                    Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            );
                            startActivityForResult(gallery, 1);

                        }
                        else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, and the first field whose text is exactly empty shows its
                // toast and stops the save.
                if(chassisNoView.getText().toString().equals("")) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Please fill chassis number", Toast.LENGTH_SHORT
                    ).show();
                }
                else if(engineNoView.getText().toString().equals("")) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Please fill engine number", Toast.LENGTH_SHORT
                    ).show();
                }
                else if(licensePlateView.getText().toString().equals(""))  {
                    Toast.makeText(
                            getApplicationContext(),
                            "Please fill license plate number", Toast.LENGTH_SHORT
                    ).show();

                }
                else {
                    // A save needs the phone number loaded by fetchPhoneNumber; a failed or still
                    // pending lookup leads to the profile toast instead.
                    if(!phoneNumber.equals(""))
                    {
                        productionYear = formHelper.getSelectedItem(yearSpinner);
                        // With a photo, the name comes from generateFileName plus ".jpg"; without
                        // one, the fixed placeholder name is sent along with an empty ENCODED_IMG.
                        pictureFileName = encodedImage.equals("") ? "image_not_found.png" :
                                formHelper.generateFileName() + ".jpg";
                        // Removes all spaces and upper-cases each value, so "ab 12 cd" becomes
                        // "AB12CD".
                        chassisNo = chassisNoView.getText().toString().replaceAll(" ", "").toUpperCase();
                        engineNo = engineNoView.getText().toString().replaceAll(" ", "").toUpperCase();
                        licensePlate = licensePlateView.getText().toString().replaceAll(" ", "").toUpperCase();
                        // The dialog cannot be cancelled by the user, so each response, exception
                        // and error path below dismisses it.
                        final ProgressDialog progressDialog = ProgressDialog.show(
                                MyGarageAddVehicleActivity.this, "Saving",
                                "Please wait...", false, false
                        );

                        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, saveUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // The server signals success with an empty body; any
                                            // other body is shown to the user as its message, and
                                            // the form stays open for another try.
                                            if (response.equals("")) {
                                                progressDialog.dismiss();
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Save Successful", Toast.LENGTH_LONG
                                                ).show();
                                                // Opens the garage list and finishes this screen, so
                                                // Back does not return to the submitted form.
                                                Intent goToMain = new Intent(
                                                        getApplicationContext(),
                                                        MyGarageActivity.class
                                                );
                                                startActivity(goToMain);
                                                finish();
                                            }
                                            else {
                                                progressDialog.dismiss();
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        response, Toast.LENGTH_LONG
                                                ).show();
                                            }
                                        }
                                        catch (Exception e) {
                                            progressDialog.dismiss();
                                            e.printStackTrace();
                                            Log.e("Exception: %s", e.getMessage());
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network and HTTP errors close the dialog and are only
                                        // logged; the user sees no toast and the form keeps its
                                        // values.
                                        progressDialog.dismiss();
                                        Log.e("Exception: %s", String.valueOf(error.getMessage()));
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("EMAIL", userEmail);
                                params.put("NAMA_MODEL", modelCode);
                                params.put("TAHUN_PRODUKSI", productionYear);
                                params.put("CHASSISNO", chassisNo);
                                params.put("ENGINENO", engineNo);
                                params.put("NOPOL", licensePlate);
                                params.put("VEHICLE_PICTURE", pictureFileName);
                                params.put("ENCODED_IMG", encodedImage);
                                return params;
                            }
                        };
                        VolleySingleton.getInstance(MyGarageAddVehicleActivity.this).addToRequestQueue(stringRequest);
                    }
                    else
                    {
                        Toast.makeText(
                                getApplicationContext(),
                                "Please update phone number and address in profile", Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }
        });

        // Loads the model list as a JSON array of objects with MODEL_CODE and NAMA_MODEL and turns
        // it into the spinner's items. Volley delivers the response on the main thread only after
        // onCreate returns, so the selection listener set below is already in place when
        // setAdapter selects the first item.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, ApiUrls.GET_VEHICLE_MODELS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray models = new JSONArray(response);
                            // Sized to the array length, so every slot is filled by the loop; a
                            // missing key throws and leaves the spinner without an adapter and
                            // modelCode null.
                            VehicleItem[] items = new VehicleItem[models.length()];
                            for (int index = 0; index < models.length(); index++) {
                                JSONObject json = models.getJSONObject(index);
                                Vehicle vehicle = new Vehicle();
                                vehicle.modelCode = json.getString("MODEL_CODE");
                                vehicle.modelName = json.getString("NAMA_MODEL");
                                items[index] = new VehicleItem();
                                items[index].setCode(vehicle.modelCode);
                                items[index].setName(vehicle.modelName);
                            }
                            modelAdapter = new ItemSpinnerAdapter(
                                    MyGarageAddVehicleActivity.this,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    items
                            );
                            // Setting a non-empty adapter selects position 0, which calls
                            // onItemSelected and sets modelCode even if the user never touches the
                            // spinner.
                            modelSpinner.setAdapter(modelAdapter);
                        }
                        catch (Exception e) {
                            Log.e("Exception: %s", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Exception: %s", String.valueOf(error.getMessage()));
                    }
                }) {
        };
        VolleySingleton.getInstance(MyGarageAddVehicleActivity.this).addToRequestQueue(stringRequest);

        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes the VehicleItem array built from the model list response,
                // in server order.
                VehicleItem modelItem = modelAdapter.getItem(position);
                // The code is sent as NAMA_MODEL. The display name is kept only in
                // encodedModelName.
                modelCode = modelItem.getCode();
                encodedModelName = modelItem.getName().replaceAll(" ", "%20");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }
}
