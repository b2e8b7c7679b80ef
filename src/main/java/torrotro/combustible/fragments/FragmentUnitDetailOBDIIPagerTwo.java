/*
 * Shows a vehicle's fuel-extraction amount, odometer, battery voltage and next oil change on a
 * second pager page. newInstance parses the unit's JSON into static fields, and onCreateView
 * formats them into text views and wires four info buttons. onClick sends the extraction button to
 * a custom dialog (mode 3) with a static map of the extraction point, and the other buttons to a
 * plain message (mode 0). Both the parsed values and the view references are static, so every
 * instance shares them.
 */
package torrotro.combustible.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;

public class FragmentUnitDetailOBDIIPagerTwo extends Fragment implements View.OnClickListener {



    /**
     * Parsed values shared by all instances, written by newInstance and read by onCreateView and
     * the extraction dialog.
     */
    private static String fuelExtract;
    private static String odom;
    private static String battery;
    private static String oil;


    /**
     * These view references are static too, so after several pages are created they point at the
     * views of the latest one.
     */
    private static TextView tvFuelExtract;
    private static TextView tvOdom;
    private static TextView tvBattery;
    private static TextView tvOil;

    private static ImageButton btnFuelExtract;
    private static ImageButton btnOdom;
    private static ImageButton btnBattery;
    private static ImageButton btnOil;

    private static JSONObject jsonObd;
    private static final String TAG_JSON_OBD = "jsonOBD";

    public static final String TAG_RPM = "ENGINE_RPM",
            TAG_SPEED = "SPEED",
            TAG_OBD_POWER_VOLTAGE = "OBD_POWER_VOLTAGE",
            TAG_OIL = "NEXT_OIL_CHANGE",
            TAG_MILEAGE = "MILEAGE",
            TAG_ACCEL = "THROTTLE_POSITION";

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
        // When restoring from saved state, this re-parses the page's own arguments to refill the
        // shared static fields. The returned instance is discarded.
        if (savedInstanceState != null && getArguments() != null) {
            try {
                newInstance(new JSONObject(getArguments().getString(TAG_JSON_OBD)), requireContext());
            } catch (JSONException json) {
                json.printStackTrace();
            }
        }

        View v = inflater.inflate(R.layout.fragment_unit_detail_obdii_pager_two,parent, false);

        tvFuelExtract = v.findViewById(R.id.tvFuelExtract);
        tvOdom = v.findViewById(R.id.tvOdom);
        tvBattery = v.findViewById(R.id.tvBattery);
        tvOil = v.findViewById(R.id.tvOil);


        // A minus sign is prepended: a VALUE of "12" shows as "-12 %".
        tvFuelExtract.setText(String.format("-%s %%", fuelExtract));
        tvOdom.setText(String.format("%s Km", odom));
        // Battery text is written only when a voltage was parsed. Otherwise the layout's own text
        // stays, unlike the other labels, which show "null".
        if(battery!=null) tvBattery.setText(String.format("%s V", battery));
        tvOil.setText(String.format("%s Km", oil));

        btnFuelExtract = v.findViewById(R.id.btnFuelExtract);
        btnOdom = v.findViewById(R.id.btnOdom);
        btnBattery = v.findViewById(R.id.btnBattery);
        btnOil = v.findViewById(R.id.btnOil);

        btnBattery.setOnClickListener(this);
        btnOil.setOnClickListener(this);
        btnOdom.setOnClickListener(this);
        btnFuelExtract.setOnClickListener(this);

        return v;
    }

    /**
     * Must run before onCreateView, which reads the static fields it sets. A JSONException stops
     * at the first missing key, and later fields stay null, not another unit's values.
     */
    public static FragmentUnitDetailOBDIIPagerTwo newInstance(JSONObject jsonOBD, Context c) {
        FragmentUnitDetailOBDIIPagerTwo fragmentUnitDetailOBDIITwoPager = new FragmentUnitDetailOBDIIPagerTwo();
        jsonObd = jsonOBD;
        // Kept in the arguments too: a page the system recreates after the process was killed
        // gets no newInstance call, and the static fields are empty then.
        Bundle args = new Bundle();
        args.putString(TAG_JSON_OBD, jsonOBD.toString());
        fragmentUnitDetailOBDIITwoPager.setArguments(args);

        // The extraction fields are cleared too, so a unit without EXTRACTION_FUEL does not show
        // the previous unit's date, reference or map.
        oil = odom = battery = fuelExtract = dateExt = latExt = lonExt = referenceExt = descExt = null;

        try {

            oil = jsonOBD.getString(TAG_OIL);
            // MILEAGE is read as text and parsed as a double before formatting.
            Double aux = Double.parseDouble(jsonOBD.getString(TAG_MILEAGE));
            // Groups digits by thousands with no decimals, rounding half-even, using the default
            // locale's separator: 123456.7 becomes "123,457" in an English locale.
            odom = new DecimalFormat("###,###,###").format(aux).toString();
            battery = jsonOBD.getString(TAG_OBD_POWER_VOLTAGE);

            // Extraction data sits in a nested object. If it is missing, the oil, odometer and
            // battery values parsed above are kept.
            JSONObject jFuel = jsonOBD.getJSONObject(TAG_EXTRACTION_FUEL);
            fuelExtract = jFuel.getString(TAG_EXTRACTION_FUEL_VALUE);
            dateExt = jFuel.getString(TAG_EXTRACTION_TRACK_DATE);
            latExt = jFuel.getString(TAG_EXTRACTION_LAT);
            lonExt = jFuel.getString(TAG_EXTRACTION_LON);
            referenceExt = jFuel.getString(TAG_EXTRACTION_REFERENCE);
            descExt = jFuel.getString(TAG_EXTRACTION_DESCRIPTION);


        } catch (JSONException json) {
            json.printStackTrace();
        }


        return fragmentUnitDetailOBDIITwoPager;
    }


    @Override
    public void onClick(View v) {
        // Only the extraction button uses the custom map dialog (mode 3). The rest show their help
        // text as a plain message.
        switch(v.getId()){
            case R.id.btnFuelExtract:
                dialogBox("Evento de extracción de combustible",3);
                break;
            case R.id.btnOdom:
                dialogBox("Odómetro actual del vehículo",0);
                break;
            case R.id.btnBattery:
                dialogBox("Voltaje actual de la batería",0);
                break;
            case R.id.btnOil:
                dialogBox("Próximo cambio de aceite (km)",0);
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
            // Any non-zero mode builds the map dialog, and the text argument is not shown in it.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater inflater = getLayoutInflater(null);
            @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.dialog_fuel, null);
            dialog.setView(dialogLayout);
            dialog.setTitle("OBD INFO");

            // Views are looked up once the dialog is shown, after its content has been installed.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    ImageView iv = dialog.findViewById(R.id.ivLocation);
                    TextView tvTitle = dialog.findViewById(R.id.tvAlertTitle);
                    TextView tvText = dialog.findViewById(R.id.tvAlertText);

                    // Centres on and marks the extraction point. Null coordinates become
                    // "null,null" in the URL.
                    String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" +
                            latExt+","+lonExt+
                            "&zoom=13&size=400x300&markers=color:red|" +
                            latExt+","+lonExt;
                    String url = mapUrl +
                            "&key=YOUR_GOOGLE_MAPS_API_KEY";

                    // The API key is left out of the log
                    Log.d("MAP", mapUrl);

                    // The title comes from a string resource, and the body from the extraction
                    // date, reference and description.
                    tvTitle.setText(R.string.title_fudOBDII_extfuel);
                    tvText.setText(String.format("Fecha: %s\nReferencia: %s\n%s", dateExt, referenceExt, descExt));

                    // Loaded asynchronously with a placeholder. fit() waits for the ImageView's
                    // size and centerCrop fills it by cropping.
                    Picasso.with(requireContext()).load(url).placeholder(R.drawable.placeholder_general).fit().centerCrop().into(iv);
                }
            });

            dialog.show();
        }
    }


}
