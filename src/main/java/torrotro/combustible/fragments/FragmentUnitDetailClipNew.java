/*
 * Shows fuel gauges for one unit. onCreate reads the session from shared preferences and the
 * argument bundle, but only when a connection is available; otherwise it just shows a dialog.
 * onCreateView builds the header text and six image gauges, all starting at zero, and reads the
 * unit id. Each onResume posts the token, user and unit id to the gauge service on an AsyncTask,
 * and the reply moves every gauge to the whole-number part of its value. getOBDIIData uses the
 * same post-then-parse pattern for diagnostic data, but stores what it parses in static fields
 * instead of updating views.
 */
package torrotro.combustible.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.github.anastr.speedviewlib.components.Indicators.ImageIndicator;
import com.github.anastr.speedviewlib.util.OnPrintTickLabel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentUnitDetailClipNew extends Fragment {
    private static final String TAG = FragmentUnitDetailClipNew.class.getName();
    /**
     * These fields are static, so every instance of the fragment shares them, and a newer instance
     * overwrites what an older one set.
     */
    private static Context context;
    private static SharedPreferences sharedPref;
    private static Bundle bundle;
    private static SweetAlertDialog pDialog;
    private static ArrayList<HashMap<String, String>> listPoints;
    private static String lat, lon;
    private static Toolbar toolbar;
    private static String xToken, xUser, xSite, maxAccel, accelTime, unitID, unitGpsType;
    private ImageSpeedometer fuel_play, fuel_pause, fuel_before_last_trans, fuel_after_last_trans;
    private TextView tvUnitName, tvBrandModelYear, tvEngineOffOn;
    private static TextView tvUnitLastStatus, tvLastTrans, tvEngineStatus, tvDTCAmount;
    private ImageSpeedometer fuel_sustraccion_before, fuel_sustraccion_after;
    private String userEmail, idCountry = "0";

    /**
     * The site prefix is joined to an endpoint just before each task starts. The background code
     * then reads the result from these statics rather than from a task parameter.
     */
    private static String URL = "", URL2 = "";
    private static final String URL_OBDII = "TrackingTokens.aspx/GetOBD2KimiInfo";
    private static final String URL_TANK_MEASURE = "restAppMobile.aspx/getKimiClipGauges";

    /**
     * fuelExit and pHoursBefore start at "0"; the other strings stay null until the diagnostic
     * reply fills them.
     */
    private static String fuelEnter, fuelExit = "0", fuelLive, engineStatus, station, lastFill;
    private static String responseOBD, DTCAmount, milStatus, brandModelYear, gasLevelLast, pHoursBefore = "0", speed;
    private static String latExt, lonExt, dateExt, referenceExt, descExt;
    private static JSONArray arrayDTCcodes;
    private static JSONObject jsonOBD, json, data;

    private static final String TAG_DTC_AMOUNT = "DTC_AMOUNT";
    private static final String TAG_MIL_STATUS = "MIL_STATUS";
    private static final String TAG_DTC_CODES = "DTC_CODES";
    private static final String TAG_MAKE = "MAKE";
    private static final String TAG_MODEL = "MODEL";
    private static final String TAG_MODELYEAR = "MODELYEAR";
    private static final String TAG_SPEED = "SPEED";
    private static final String TAG_FUEL_LEVEL_LAST_STOP = "FUEL_LAST_STOP";
    private static final String TAG_FUEL_LEVEL = "FUEL_LEVEL";
    //TagsOBDII
    private static final String TAG_FUELFILL = "FUEL_FILL";
    private static final String TAG_FUEL_LAST_STOP_FILL = "FUEL_LAST_STOP_FILL";
    private static final String TAG_FUEL_AFTER_FILL = "FUEL_AFTER_FILL";
    private static final String TAG_FUEL_LAT = "FUEL_LATITUDE";
    private static final String TAG_FUEL_LON = "FUEL_LONGITUDE";
    private static final String TAG_FUEL_STATION = "STATION";
    private static final String TAG_FUEL_LAST_FILL = "LAST_FILL";
    private static final String TAG_THROTTLE_POSITION = "THROTTLE_POSITION";
    //end of tagsOBDII
    //TagsGauges
    private static final String TAG_RESPONSE = "response";
    private static final String TAG_DATA = "data";
    private static final String TAG_PLAY = "play";
    private static final String TAG_PAUSE = "pause";
    private static final String TAG_BEFORE_LAST_TRANS = "beforeLastTran";
    private static final String TAG_AFTER_LAST_TRANS = "afterLastTran";
    private static final String TAG_SUSTRACTION_BEFORE = "sustractionBefore";
    private static final String TAG_SUSTRACTION_AFTER = "sustractionAfter";
    //end TagsGauges
    private boolean response;
    /**
     * These are filled only by the gauge reply, and each one is truncated to int before it reaches
     * its gauge.
     */
    private static double play, pause, afterLastTran, beforeLastTran, sustractionBefore, sustractionAfter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The progress dialog is created here for the attached activity, so this step needs
        // getActivity() to be non-null.
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        bundle = getArguments();
        // When offline, only the dialog is shown and none of the session fields below are
        // assigned. Because they are static, they keep whatever an earlier instance set, or stay
        // null.
        if (!Utils.isOnline(context)) {
            String message = getString(R.string.validate_connection);
            GlobalVars.showSuccessDialogStyle(message, context, null, "");
        } else {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // The "site" value is the base that both endpoint paths are appended to, e.g. site +
            // "restAppMobile.aspx/getKimiClipGauges".
            xSite = sharedPref.getString("site", null);
            idCountry = sharedPref.getString("idCountry", "0");
            xUser = bundle.getString("xNecUser", null);
            xToken = bundle.getString("xNecToken", null);
            // When the settings are absent, the defaults "30" and "120" apply; they are sent as
            // the throttle position and throttle minutes in the diagnostic request.
            maxAccel = sharedPref.getString("setting_max_accel", "30");
            accelTime = sharedPref.getString("setting_accel_time", "120");
            // This is an unchecked cast of the serialized list, and it yields null if the caller
            // put no SECONDARY_POINTS entry in the bundle.
            listPoints = (ArrayList<HashMap<String, String>>) bundle.getSerializable("SECONDARY_POINTS");
            userEmail = sharedPref.getString("xUserCustom", "");
        }
    }

    public FragmentUnitDetailClipNew() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_unit_detail_clip_new, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The gauge needles are rasterized from drawables so that ImageIndicator gets bitmaps at
        // their intrinsic size.
        Bitmap bitmapNeedle = getBitmap(R.drawable.gauge_grey);
        Bitmap bitmapGreen = getBitmap(R.drawable.gauge_green);
        Bitmap bitmapRed = getBitmap(R.drawable.gauge_red);

        ImageIndicator indicator3 = new ImageIndicator(context, R.drawable.ic_clip_needle_white);

        ImageIndicator indicator4 = new ImageIndicator(context, bitmapNeedle);
        ImageIndicator indicator5 = new ImageIndicator(context, bitmapGreen);

        ImageIndicator indicator7 = new ImageIndicator(context, R.drawable.ic_clip_needle_blue_small);
        ImageIndicator indicator8 = new ImageIndicator(context, bitmapRed);

        // The title and the unit-name line use the same "name : plate" pattern, e.g. "Truck 5 :
        // ABC123".
        toolbarTitle.setText(String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate")));

        tvUnitName = (TextView) rootView.findViewById(R.id.tvUnitName);
        tvUnitLastStatus = (TextView) rootView.findViewById(R.id.tvLastDate);
        tvLastTrans = (TextView) rootView.findViewById(R.id.tvLastTrans);
        tvEngineStatus = (TextView) rootView.findViewById(R.id.tvEngineStatus);

        tvUnitName.setText(String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate")));
        tvUnitLastStatus.setText(String.format("Fecha de estado: %s", bundle.getString("unitStateDate")));
        tvLastTrans.setText(String.format("Última transmisión: %s", bundle.getString("unitLastTransmissionDate")));
        tvEngineStatus.setText(String.format("Estado: %s", bundle.getString("engineState")));

        fuel_pause = (ImageSpeedometer) rootView.findViewById(R.id.fuel_pause);
        fuel_play = (ImageSpeedometer) rootView.findViewById(R.id.fuel_play);
        fuel_sustraccion_before = (ImageSpeedometer) rootView.findViewById(R.id.fuel_sustraccion_before);
        fuel_sustraccion_after = (ImageSpeedometer) rootView.findViewById(R.id.fuel_sustraccion_after);

        fuel_after_last_trans = (ImageSpeedometer) rootView.findViewById(R.id.fuel_after_last_trans);
        fuel_before_last_trans = (ImageSpeedometer) rootView.findViewById(R.id.fuel_before_last_trans);

        // The same indicator4 object is given to four different gauges.
        fuel_play.setIndicator(indicator4);
        // Tick labels are blanked only on the play gauge; the other gauges keep the library's
        // default labels.
        fuel_play.setOnPrintTickLabel(new OnPrintTickLabel() {
            @Override
            public String getTickLabel(int tickPosition, int tick) {
                return "";
            }
        });

        // Each gauge rests at zero until the gauge reply arrives and moves it.
        fuel_pause.speedTo(0);
        fuel_pause.setIndicator(indicator4);

        fuel_sustraccion_before.setIndicator(indicator4);
        fuel_sustraccion_before.speedTo(0);
        fuel_sustraccion_after.setIndicator(indicator8);
        fuel_sustraccion_after.speedTo(0);

        fuel_after_last_trans.setIndicator(indicator5);
        fuel_after_last_trans.speedTo(0);

        fuel_before_last_trans.setIndicator(indicator4);
        fuel_before_last_trans.speedTo(0);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);

        // The back arrow pops the fragment back stack, returning to whatever was shown before this
        // fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // The unit id is read here and is needed by getFuelData. onResume runs after onCreateView,
        // so the id is set before the first request.
        unitID = bundle.getString("unitID");
        unitGpsType = bundle.getString("unitGpsType");

        return rootView;
    }

    /**
     * The drawable is drawn onto an ARGB_8888 bitmap with the same width and height as the
     * drawable. Bitmap.createBitmap throws if either size is zero or negative, which is what a
     * drawable with no intrinsic size reports.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        // The request is sent on every resume, so coming back to this screen refreshes the gauges.
        getFuelData();
        super.onResume();
        GlobalVars.activityResumed();
        // The usage log is sent only when the fragment is marked visible to the user.
        // Integer.parseInt throws if the stored idCountry is not numeric.
        if (getUserVisibleHint()) {
            Utils.sendOneLog(30, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        }
    }

    /**
     * Builds the request body from the session token, user and unit id, then runs it on
     * asyncGetFuelData. A JSON put failure is only logged, and the request is still sent with
     * whatever keys were added.
     */
    public void getFuelData() {
        JSONObject dataJson = new JSONObject();
        try {
            Log.d(TAG, "necUser:" + xUser);
            dataJson.put("xToken", xToken);
            dataJson.put("xNecUser", xUser);
            dataJson.put("xNecKimi", unitID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL2 must be assigned before execute, because doInBackground reads it on the worker
        // thread.
        URL2 = xSite + URL_TANK_MEASURE;
        dataJson.toString();
        asyncGetFuelData data = new asyncGetFuelData();
        data.execute(new String[]{dataJson.toString()});
    }

    /**
     * Sends the token, unit id and the throttle settings read in onCreate to the diagnostic
     * endpoint through asyncGetOBDII.
     */
    public void getOBDIIData() {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("xToken", xToken);
            dataJson.put("xKimi", unitID);
            dataJson.put("xThrotlePosition", maxAccel);
            dataJson.put("xThrotleMinutes", accelTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        URL = xSite + URL_OBDII;
        dataJson.toString();
        asyncGetOBDII data = new asyncGetOBDII();
        data.execute(new String[]{dataJson.toString()});
    }

    private class asyncGetOBDII extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The raw response is kept in the static responseOBD, and onPostExecute reads that
            // field instead of its result parameter.
            responseOBD = Utils.postCall(URL, strings[0]);
            Log.d("DETAIL", responseOBD);
            return responseOBD;
        }

        @Override
        protected void onPostExecute(String result) {
            // The service wraps its payload as a string under "d", so this first parse unwraps it.
            // If unwrapping fails, responseOBD keeps the raw body, and the second parse tries that
            // instead.
            try {
                JSONObject jsonObject = new JSONObject(responseOBD);
                responseOBD = jsonObject.getString("d");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonOBD = new JSONObject(responseOBD);
                arrayDTCcodes = new JSONArray();
                // DTC_CODES, the make, model and year, and the fuel-fill values are read only when
                // "resultado" reads as "true". A missing key throws and stops the remaining
                // assignments, which leaves earlier values in place.
                if (jsonOBD.getString("resultado").equals("true")) {
                    DTCAmount = jsonOBD.getString(TAG_DTC_AMOUNT);
                    milStatus = jsonOBD.getString(TAG_MIL_STATUS);
                    arrayDTCcodes = jsonOBD.getJSONArray(TAG_DTC_CODES);
                    brandModelYear = jsonOBD.getString(TAG_MAKE) + " " + jsonOBD.getString(TAG_MODEL) + " " + jsonOBD.getString(TAG_MODELYEAR);
                    speed = jsonOBD.getString(TAG_SPEED);
                    gasLevelLast = jsonOBD.getString(TAG_FUEL_LEVEL_LAST_STOP);
                    fuelLive = jsonOBD.getString(TAG_FUEL_LEVEL);
                    // The fill details sit in a nested FUEL_FILL object: the level at the last
                    // stop, the level after the fill, coordinates, station and last-fill time.
                    JSONObject jsonObjectFuel = jsonOBD.getJSONObject(TAG_FUELFILL);
                    fuelEnter = jsonObjectFuel.getString(TAG_FUEL_LAST_STOP_FILL);
                    fuelExit = jsonObjectFuel.getString(TAG_FUEL_AFTER_FILL);
                    lat = jsonObjectFuel.getString(TAG_FUEL_LAT);
                    lon = jsonObjectFuel.getString(TAG_FUEL_LON);
                    station = jsonObjectFuel.getString(TAG_FUEL_STATION);
                    lastFill = jsonObjectFuel.getString(TAG_FUEL_LAST_FILL);
                } else {
                    // A toast is shown only for a "resultado" other than "true"; JSON errors are
                    // only printed to the log.
                    Toast.makeText(context, "Error en la respuesta del servicio", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class asyncGetFuelData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The raw body goes unchanged to onPostExecute as result.
            return Utils.postCall(URL2, strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Unlike the diagnostic reply, "d" here is parsed as a nested object rather than a
                // string.
                json = new JSONObject(result);
                json = json.getJSONObject("d");
                // The response flag is stored, but the gauges are updated whatever its value.
                response = json.getBoolean(TAG_RESPONSE);
                data = json.getJSONObject(TAG_DATA);
                // All six reads come before any speedTo call. A missing or non-numeric key
                // therefore throws before any gauge moves, and every gauge keeps its previous
                // position.
                play = data.getDouble(TAG_PLAY);
                pause = data.getDouble(TAG_PAUSE);
                beforeLastTran = data.getDouble(TAG_BEFORE_LAST_TRANS);
                afterLastTran = data.getDouble(TAG_AFTER_LAST_TRANS);
                sustractionBefore = data.getDouble(TAG_SUSTRACTION_BEFORE);
                sustractionAfter = data.getDouble(TAG_SUSTRACTION_AFTER);

                // The int cast truncates toward zero, e.g. 47.8 becomes 47 and -0.6 becomes 0.
                fuel_play.speedTo((int) play);
                fuel_pause.speedTo((int) pause);
                fuel_sustraccion_before.speedTo((int) sustractionBefore);
                fuel_sustraccion_after.speedTo((int) sustractionAfter);
                fuel_after_last_trans.speedTo((int) afterLastTran);
                fuel_before_last_trans.speedTo((int) beforeLastTran);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
