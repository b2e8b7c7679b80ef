/*
 * Shows a dialog for one vehicle, identified by xKimi, where the user sets the last oil change
 * date and frequency, a locally stored short name, and whether the vehicle appears on the map.
 * onCreate takes the vehicle identity from the fragment arguments, loads the hidden-vehicle set
 * and the short-name JSON array from default SharedPreferences, and builds the date picker. The
 * map switch writes to preferences on each toggle. Pressing update either posts the oil data
 * through updateOil, which then saves the short name, or saves only the short name when date or
 * frequency is empty. On dismissal a target fragment, if set, receives onActivityResult with
 * RESULT_OK.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.Utils;

public class FragmentSettingsEditVehicle extends DialogFragment {

    public static final String TAG = FragmentSettingsEditVehicle.class.getCanonicalName();
    public static final String TAG_UPDATE_VEHICLE = "updateVehicle";
    public static final String TAG_HIDE_VEHICLE = "hideVehicle";
    private Context context;
    private Activity activity;
    public static Bundle bundle;
    public RoundedImageView bgImage;
    public ImageView logo;
    public Button  btnUpdate;
    public TextView tvVehicleName, tvVehicleTag, tvLastOilChange, tvTankCapacity, tvFrecuency, tvShortText;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Static and shared with updateOil: response and message are written on its background thread
     * and read in onPostExecute.
     */
    public static String xToken, xKimi, dateLastUpdate, vehicleName, vehicleTag, tankCapacity, frequency, message, response, status;
    private SweetAlertDialog pDialog = null;
    public Switch switchShowMap;
    // Preferences
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    // Unidades visibles
    private Set<String> unitVisibility;
    private boolean unitVisible;
    // Unidades acortadas
    private JSONArray arrayUnitCustom;


    public FragmentSettingsEditVehicle() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FragmentSettingsEditVehicle.
     */
    public static FragmentSettingsEditVehicle newInstance(int count) {
        FragmentSettingsEditVehicle f = new FragmentSettingsEditVehicle();
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        xToken = bundle.getString("xToken");
        xKimi = bundle.getString("xKimi");
        vehicleName = bundle.getString("vehicleName");
        vehicleTag = bundle.getString("vehicleTag");
        unitVisible = bundle.getBoolean("vehicleVisible");
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        // getStringSet "Unidades visibles"
        unitVisibility = sharedPref.getStringSet("setting_units_visibility1", new HashSet<String>());
        // Formato de fecha de visualización
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Array JSONObject con los nombres cortos
        try {
            // Falls back to an empty array's text when the key is absent, so a first run parses to
            // an empty list.
            String saved = sharedPref.getString("arrayUnitCustom", new JSONArray().toString());
            arrayUnitCustom = new JSONArray(saved);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calendario
        setDateTimeField();
        Log.d(TAG,"kimi:"+xKimi);
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        // Reports back only when a target fragment is set and the fragment is still attached. The
        // target gets RESULT_OK with the activity's intent whether or not anything was saved.
        if (getTargetFragment() != null && getActivity() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
            dismiss();
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_edit_vehicle, container, false);
        tvVehicleName = (TextView) view.findViewById(R.id.tvVehicleName);
        tvVehicleTag = (TextView) view.findViewById(R.id.tvVehicleTag);
        tvLastOilChange = (TextView) view.findViewById(R.id.tvLastOilChange);
        tvTankCapacity = (TextView) view.findViewById(R.id.tvTankCapacity);
        tvFrecuency = (TextView) view.findViewById(R.id.tvFrecuency);
        tvShortText = (TextView) view.findViewById(R.id.tvShortText);
        btnUpdate = (Button) view.findViewById(R.id.btnUpdate);
        switchShowMap = (Switch) view.findViewById(R.id.switchShowMap);
        tvVehicleName.setText(vehicleName);
        tvVehicleTag.setText(vehicleTag);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateLastUpdate = tvLastOilChange.getText().toString();
                tankCapacity = tvTankCapacity.getText().toString();
                frequency = tvFrecuency.getText().toString();
                // The backend call needs both date and frequency. With either missing, only a
                // non-empty short name is saved locally, and with all three empty the click does
                // nothing.
                if (!dateLastUpdate.isEmpty() && !frequency.isEmpty()) {
                    // Actualizo en backend
                    JSONObject jsonQuery = new JSONObject();
                    try {
                        jsonQuery.put("xToken", xToken);
                        jsonQuery.put("xKimi", xKimi);
                        jsonQuery.put("xDate", dateLastUpdate);
                        jsonQuery.put("xFrequency", frequency);
                        new updateOil().execute(jsonQuery.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!tvShortText.getText().toString().isEmpty()) {
                    // Solo actualizo los datos offline
                    updateShortName(false);
                }
            }
        });
        // switch para mostrar el vehiculo en sde
        if (unitVisibility.isEmpty() || !unitVisibility.contains(xKimi)) {
            // Checked means visible. With a stored set {"A"} and xKimi "A" the switch starts off;
            // any other id, or an empty set, starts it on.
            switchShowMap.setChecked(true);
        } else {
            switchShowMap.setChecked(false);
        }
        // Attached after the initial setChecked, so setting the starting state does not write to
        // preferences.
        switchShowMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Copia del set guardado, el devuelto por las preferencias no debe modificarse
                Set<String> unitVisibilityEdit = new HashSet<String>(sharedPref.getStringSet("setting_units_visibility1", new HashSet<String>()));
                // Works on a fresh copy read from preferences each time, so each toggle builds on
                // the last committed set rather than the one loaded in onCreate.
                if (isChecked) {
                    // Borrar de unitVisibilityEdit
                    unitVisibilityEdit.remove(xKimi);
                } else {
                    // Agregar en unitVisibilityEdit
                    unitVisibilityEdit.add(xKimi);
                }
                Log.d(TAG,"unitVisibilityEdit:"+unitVisibilityEdit.toString());
                // Guardo cambios
                editor.putStringSet("setting_units_visibility1", unitVisibilityEdit);
                editor.commit();
            }
        });

        // TYPE_NULL keeps the soft keyboard from opening, so the date is entered only through the
        // picker.
        tvLastOilChange.setInputType(InputType.TYPE_NULL);
        tvLastOilChange.requestFocus();
        tvLastOilChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });
        // Mostrar si ya se guardo el nombre corto
        if (arrayUnitCustom != null) {
            // If several entries share this id, the last one's name is shown.
            for (int x=0;x<arrayUnitCustom.length();x++) {
                try {
                    JSONObject jsonObject = (JSONObject)arrayUnitCustom.get(x);
                    if (jsonObject != null) {
                        if (jsonObject.getString("id").equals(xKimi)) {
                            tvShortText.setText(jsonObject.getString("shortName"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return view;
    }

    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so the value passes straight
                // through. The pattern yyyy-MM-dd turns monthOfYear 2 into "03".
                newDate.set(year, monthOfYear, dayOfMonth);
                tvLastOilChange.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    // ASYNCTASK PARA ACTUALIZAR ACEITE
    private class updateOil extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            //Loading
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Converts the colour resource's ARGB int back to "#aarrggbb" text for parseColor. For
            // example, 0xFF3366CC becomes "#ff3366cc".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#"+Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Actualizando...");
            pDialog.setCancelable(true);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String inputJson = params[0];
            // The endpoint is the "site" preference with the method path appended. The body is the
            // JSON string built in the click handler.
            String URL = sharedPref.getString("site", null) + "TrackingTokens.aspx/setOilChange";
            String responseBody = Utils.postCall(URL, inputJson);
            Log.d(TAG, "Url: "+URL);
            Log.d(TAG, "Response: "+responseBody);
            // Cleared first, so a reply that fails to parse leaves response null and onPostExecute
            // takes the failure branch with a null message.
            message = null;
            response = null;
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONObject dObject = jsonObject.getJSONObject("d");
                message = dObject.getString("MSG");
                response = dObject.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Saves the short name and closes the progress dialog through updateShortName(true) before
         * checking the result, so the name is stored even when the server rejects the oil change.
         * The dialog is dismissed only when result is the string "true".
         */
        protected void onPostExecute(String result) {
            //Cerrar Loading
            updateShortName(true);
            if ("true".equals(response)) {
                Toast.makeText(context, "Se ha actualizado con \u00e9xito!", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With asynctask true the caller shows the message, so this only closes the progress dialog.
     * With false it shows the success toast and dismisses the dialog itself.
     */
    private void updateShortName(boolean asynctask) {
        // Guardar el nombre corto si se cambia
        boolean updated = false;
        if (arrayUnitCustom != null) {
            for (int x=0;x<arrayUnitCustom.length();x++) {
                try {
                    JSONObject jsonObject = (JSONObject)arrayUnitCustom.get(x);
                    if (jsonObject != null) {
                        if (jsonObject.getString("id").equals(xKimi)) {
                            ((JSONObject) arrayUnitCustom.get(x)).put("shortName", tvShortText.getText().toString());
                            updated = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached only when the stored string failed to parse in onCreate; the new array then
            // replaces whatever was stored.
            arrayUnitCustom = new JSONArray();
        }
        // Every matching entry was updated above. For example, stored
        // [{"id":"A","shortName":"Old"}] with xKimi "B" and text "Van" appends a second entry,
        // while xKimi "A" changes that entry to "Van" and appends nothing.
        if (!updated) {
            try {
                JSONObject shortName = new JSONObject();
                shortName.put("id",xKimi);
                shortName.put("shortName", tvShortText.getText().toString());
                arrayUnitCustom.put(shortName);
            } catch (JSONException e) {}
        }
        // Guardo nombres cortos
        editor.putString("arrayUnitCustom", arrayUnitCustom.toString());
        // The whole array is written back as one string under the key onCreate reads.
        editor.commit();
        if (!asynctask) {
            Toast.makeText(context, "Se ha actualizado con \u00e9xito!", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            // isShowing covers the case where the user already cancelled the progress dialog,
            // which setCancelable(true) allows.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
        }
    }

}
