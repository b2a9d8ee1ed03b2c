/*
 * Loads one garage vehicle into the inherited add-vehicle form and points saveUrl at the edit
 * address for that vehicle id. Two requests finish in either order: the model list, which fills
 * modelAdapter in the parent, and the vehicle detail below. Both paths call selectModel, which
 * waits until it has the adapter and the pending model code, then picks the model once.
 * vehicleModel is the state the two paths share; it is cleared after use so later selections do
 * not pick again.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import id.co.dravavel.myindomobilnissan.network.ApiUrls;
import id.co.dravavel.myindomobilnissan.network.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The add-vehicle form for the garage vehicle passed in VehicleId: the vehicle loads into the
 * fields, and Save sends the form to the edit address of that vehicle.
 */
public class MyGarageEditVehicleActivity extends MyGarageAddVehicleActivity {

    String vehicleId;
    /** The vehicle's model code, kept until the model spinner has the models to select it in. */
    String vehicleModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is appended to both addresses as it is; a missing extra becomes the text "null".
        vehicleId = getIntent().getStringExtra("VehicleId");
        saveUrl = ApiUrls.URL_EDIT_VEHICLE + vehicleId;

        // The models and the vehicle load independently; whichever comes second selects the model.
        final AdapterView.OnItemSelectedListener modelListener = modelSpinner.getOnItemSelectedListener();
        // The listener that super.onCreate installed is captured first and called from this one,
        // so the form still reacts to a model choice as it does when adding.
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                modelListener.onItemSelected(adapterView, view, position, l);
                // A selection made while the models fill the spinner also lands here, which covers
                // the case where the vehicle arrived first.
                selectModel();
            }

            // An empty selection is not passed on to the inherited listener.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // The response is a JSON array whose first element is this vehicle.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.VEHICLE_DETAIL_URL + vehicleId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An empty array throws here and is caught below, so every field stays
                            // blank.
                            JSONObject vehicle = new JSONArray(response).getJSONObject(0);
                            // The fields are filled in order, so a missing key leaves the ones
                            // before it filled and the ones after it blank.
                            chassisNoView.setText(vehicle.getString("CHASSISNO"));
                            engineNoView.setText(vehicle.getString("ENGINENO"));
                            licensePlateView.setText(vehicle.getString("NOPOL"));
                            ArrayAdapter<String> years = (ArrayAdapter<String>) yearSpinner.getAdapter();
                            // The year is found by its text among the spinner's own entries.
                            yearSpinner.setSelection(years.getPosition(vehicle.getString("TAHUN_PRODUKSI")));
                            Glide.with(MyGarageEditVehicleActivity.this)
                                    .load(ApiUrls.IMAGE_BASE_URL + vehicle.getString("VEHICLE_PICTURE")).into(carImageView);
                            // Kept as pending; if the models have not loaded yet, selectModel
                            // returns at once and the spinner listener finishes the job later.
                            vehicleModel = vehicle.getString("NAMA_MODEL");
                            selectModel();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Exception: %s", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the form stays empty and only the log shows why.
                        Log.e("Exception: %s", String.valueOf(error.getMessage()));
                    }
                }) {
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Does nothing until both the model list and the vehicle's model code are present.
     */
    private void selectModel() {
        if (modelAdapter == null || vehicleModel == null) {
            return;
        }
        // Cleared first, because the selection below may report back here at once.
        String code = vehicleModel;
        vehicleModel = null;
        // Each entry with a matching code is selected, so with duplicates the last one stays. With
        // no match the spinner keeps its current item and the code is dropped.
        for (int i = 0; i < modelAdapter.getCount(); i++) {
            if (modelAdapter.getItem(i).getCode().equals(code)) {
                modelSpinner.setSelection(i);
            }
        }
    }
}
