/*
 * Shows a vehicle's live OBD-II readings (speed, a throttle-event count and fuel levels) and its
 * last fuel-fill details on one pager page. newInstance parses the unit's JSON into static fields,
 * and onCreateView copies those fields into text views and points six info buttons at onClick.
 * onClick passes a help text and a mode to dialogBox, which shows a plain message for mode 0, or a
 * custom dialog with a static map of the fill location for modes 1 and 2. Because the parsed
 * values are static, every instance shares them, and the latest newInstance call decides what any
 * view created afterwards shows.
 */
package torrotro.combustible.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;

public class FragmentUnitDetailOBDIIPagerOne extends Fragment implements View.OnClickListener {




    /**
     * Parsed values are shared by all instances: set by newInstance, read by onCreateView and by
     * the dialog's show listener.
     */
    private static String speed;
    private static String accels;
    private static String gasLevelLast;
    private static String fuelLive;
    private static String fuelEnter;
    /**
     * Before any parse, the exit label reads "0 %" while the others read "null %", because
     * formatting a null String gives "null".
     */
    private static String fuelExit = "0";

    private static String lastFill;
    private static String station;
    private static String lat;
    private static String lon;

    private TextView tvSpeed;
    private TextView tvAccels;
    private TextView tvGasLevelLast;
    private TextView tvFuelLive;
    private TextView tvFuelEnter;
    private TextView tvFuelExit;

    private ImageButton btnGasLevelLast;
    private ImageButton btnSpeed;
    private ImageButton btnAccelTimes;
    private ImageButton btnFuelEnter;
    private ImageButton btnFuelExit;
    private ImageButton btnFuelLive;

    private static final String TAG_SPEED = "SPEED";
    private static final String TAG_THROTTLE_POSITION = "THROTTLE_POSITION";


    private static JSONObject jsonObd;
    private static final String TAG_JSON_OBD = "jsonOBD";
    private static SharedPreferences sharedPref;
    /**
     * Set from the "measureUnit" preference, defaulting to 1 when that key is absent.
     */
    private static int fuelType;

    private static final String TAG_FUELFILL = "FUEL_FILL",
            TAG_FUEL_LAST_FILL = "LAST_FILL",
            TAG_FUEL_LEVEL_LAST_STOP = "FUEL_LAST_STOP",
            TAG_FUEL_LAST_STOP_FILL = "FUEL_LAST_STOP_FILL",
            TAG_FUEL_LEVEL = "FUEL_LEVEL",
            TAG_FUEL_STATION = "STATION",
            TAG_FUEL_LAT = "FUEL_LATITUDE",
            TAG_FUEL_LON = "FUEL_LONGITUDE",
            TAG_FUEL_AFTER_FILL = "FUEL_AFTER_FILL";

    private static final String TAG_EXTRACTION_FUEL = "EXTRACTION_FUEL",
            TAG_EXTRACTION_FUEL_VALUE="VALUE",
            TAG_EXTRACTION_TRACK_DATE = "TRACK_DATE",
            TAG_EXTRACTION_LAT = "LATITUDE",
            TAG_EXTRACTION_LON = "LONGITUDE",
            TAG_EXTRACTION_REFERENCE = "REFERENCE",
            TAG_EXTRACTION_DESCRIPTION = "DESCRIPTION";


    private static String dateExt;
    private static String latExt;
    private static String lonExt;
    private static String referenceExt;
    private static String descExt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState){
        // Runs only when restoring from saved state. Re-parsing this page's own arguments
        // refreshes the shared static fields. The fragment newInstance returns is discarded
        // because only its effect on those fields matters.
        if (savedInstanceState != null && getArguments() != null) {
            try {
                newInstance(new JSONObject(getArguments().getString(TAG_JSON_OBD)), requireContext());
            } catch (JSONException json) {
                json.printStackTrace();
            }
        }

        View v = inflater.inflate(R.layout.fragment_unit_detail_obdii_pager_one,parent, false);


        // View ids differ from the field names: speed goes to the view with id tvFuelExtract and
        // the throttle count to tvOdom.
        tvSpeed = v.findViewById(R.id.tvFuelExtract);
        tvAccels = v.findViewById(R.id.tvOdom);
        tvFuelEnter = v.findViewById(R.id.tvFuelEnter);
        tvFuelExit = v.findViewById(R.id.tvFuelExit);
        tvFuelLive = v.findViewById(R.id.tvFuelLive);
        tvGasLevelLast = v.findViewById(R.id.tvFuelLevelLast);

        // "%%" prints a literal percent sign, so a fuel level of "45" shows as "45 %". A key
        // missing from the JSON shows as "null".
        tvSpeed.setText(String.format("%s Km/h", speed));
        tvAccels.setText(String.format("%s", accels));
        tvFuelEnter.setText(String.format("%s %%", fuelEnter));
        tvFuelExit.setText(String.format("%s %%", fuelExit));
        tvFuelLive.setText(String.format("%s %%", fuelLive));
        tvGasLevelLast.setText(String.format("%s %%", gasLevelLast));


        // onClick switches on these ids, not on the field names.
        btnGasLevelLast = v.findViewById(R.id.btnFuelLevelLast);
        btnSpeed = v.findViewById(R.id.btnFuelExtract);
        btnAccelTimes = v.findViewById(R.id.btnOdom);
        btnFuelEnter = v.findViewById(R.id.btnFuelEnter);
        btnFuelExit = v.findViewById(R.id.btnFuelExit);
        btnFuelLive = v.findViewById(R.id.btnFuelLive);

        btnGasLevelLast.setOnClickListener(this);
        btnSpeed.setOnClickListener(this);
        btnAccelTimes.setOnClickListener(this);
        btnFuelEnter.setOnClickListener(this);
        btnFuelExit.setOnClickListener(this);
        btnFuelLive.setOnClickListener(this);

        return v;



    }

    /**
     * Must run before the view is created, because onCreateView only reads what this method
     * stored. One JSONException stops parsing, and every later field stays at its initial value.
     */
    public static FragmentUnitDetailOBDIIPagerOne newInstance(JSONObject jsonOBD, Context c) {
        FragmentUnitDetailOBDIIPagerOne fragmentUnitDetailOBDIIPagerOne = new FragmentUnitDetailOBDIIPagerOne();
        jsonObd = jsonOBD;
        // Kept in the arguments too: a page the system recreates after the process was killed
        // gets no newInstance call, and the static fields are empty then.
        Bundle args = new Bundle();
        args.putString(TAG_JSON_OBD, jsonOBD.toString());
        fragmentUnitDetailOBDIIPagerOne.setArguments(args);
        Log.d("PAGER", "JSON Pager:" + jsonObd.toString());
        sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        fuelType = sharedPref.getInt("measureUnit", 1);

        // Cleared before parsing so that a key missing for this unit shows null instead of the
        // previous unit's value. fuelExit goes back to its declared "0".
        accels = speed = gasLevelLast = fuelLive = fuelEnter = lat = lon = station = lastFill = null;
        fuelExit = "0";
        try {

            // Stores the number of entries in the THROTTLE_POSITION array, not a reading: an array
            // of 3 entries gives "3". A missing or non-array key throws here, so every later field
            // stays cleared.
            accels = jsonObd.getJSONArray(TAG_THROTTLE_POSITION).length() + "";
            // getString converts numbers to text, so 60 becomes "60".
            speed = jsonObd.getString(TAG_SPEED);
            gasLevelLast = jsonObd.getString(TAG_FUEL_LEVEL_LAST_STOP);
            fuelLive = jsonObd.getString(TAG_FUEL_LEVEL);

            // FUEL_FILL must be a nested object. Its values feed only the entering and leaving
            // dialogs.
            JSONObject jFuel = jsonOBD.getJSONObject(TAG_FUELFILL);
            fuelEnter = jFuel.getString(TAG_FUEL_LAST_STOP_FILL);
            fuelExit = jFuel.getString(TAG_FUEL_AFTER_FILL);
            lat = jFuel.getString(TAG_FUEL_LAT);
            lon = jFuel.getString(TAG_FUEL_LON);
            station = jFuel.getString(TAG_FUEL_STATION);
            lastFill = jFuel.getString(TAG_FUEL_LAST_FILL);

        } catch (JSONException json) {
            json.printStackTrace();
        }


        return fragmentUnitDetailOBDIIPagerOne;
    }

    @Override
    public void onClick(View v) {
        // Each id maps to a help text and a mode: 0 for a plain message, 1 for the fuel level on
        // entering, 2 for leaving. Any other id shows nothing.
        switch(v.getId()){
            case R.id.btnFuelExtract:
                dialogBox("Velocidad actual del vehículo",0);
                break;
            case R.id.btnOdom:
                dialogBox("Aceleraciones de hoy por encima del umbral establecido",0);
                break;
            case R.id.btnFuelLevelLast:
                dialogBox("Nivel de combustible en la última detención del vehículo",0);
                break;
            case R.id.btnFuelLive:
                dialogBox("Nivel de combustible en tiempo real (Puede variar por el movimiento de la boya del tanque)",0);
                break;
            case R.id.btnFuelEnter:
                dialogBox("Combustible con el que ingreso a la estación de servicio",1);
                break;
            case R.id.btnFuelExit:
                dialogBox("Combustible con el que salió de la estación de servicio",2);
                break;
         }
    }

    public void dialogBox(String text, final int opc){
        if(opc==0) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(text);
            AlertDialog dialog = dialogBuilder.create();
            dialog.setTitle("OBD INFO");
            dialog.show();
        }else{
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater inflater = getLayoutInflater(null);
            // Inflated with no parent because the dialog supplies its own container. The lint
            // warning about this is suppressed.
            @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.dialog_fuel, null);
            dialog.setView(dialogLayout);
            dialog.setTitle("OBD INFO");

            // The layout's views are looked up in onShow because the dialog installs its content
            // only when it is shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    ImageView iv = dialog.findViewById(R.id.ivLocation);
                    TextView tvTitle = dialog.findViewById(R.id.tvAlertTitle);
                    TextView tvText = dialog.findViewById(R.id.tvAlertText);

                    // Centres the map on the fill coordinates and marks them. For example, lat
                    // "19.4" and lon "-99.1" give center=19.4,-99.1 and
                    // markers=color:red|19.4,-99.1.
                    String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" +
                            lat+","+lon+
                            "&zoom=13&size=400x300&markers=color:red|" +
                            lat+","+lon;
                    String url = mapUrl +
                            "&key=YOUR_GOOGLE_MAPS_API_KEY";

                    // The API key is left out of the log
                    Log.d("MAP", mapUrl);
                    // Modes 1 and 2 share the station and fill date and differ only in the tank
                    // level shown. Any other mode falls to the extraction text.
                    if(opc==1){
                        tvTitle.setText("Nivel de combustible al Entrar");
                        tvText.setText(String.format("Gasolinera: %s\nFecha: %s\nTanque al %s%%", station, lastFill, fuelEnter));
                    }else if(opc==2){
                        tvTitle.setText("Nivel de combustible al Salir");
                        tvText.setText(String.format("Gasolinera: %s\nFecha: %s\nTanque al %s%%", station, lastFill, fuelExit));
                    }else{
                        tvTitle.setText("Alerta de Extracción de Combustible");
                        tvText.setText(String.format("Fecha: %s\nReferencia: %s\n%s", dateExt, referenceExt, descExt));
                    }

                    // Picasso loads the map asynchronously and shows the placeholder until then.
                    // fit() waits for the ImageView's size, and centerCrop fills it by cropping.
                    Picasso.with(requireContext()).load(url).placeholder(R.drawable.placeholder_general).fit().centerCrop().into(iv);



                }
            });

            dialog.show();
        }
    }

}
