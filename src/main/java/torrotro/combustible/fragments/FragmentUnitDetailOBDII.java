/*
 * Shows one vehicle unit's OBD-II diagnostics. onCreate reads the credentials, server site and
 * acceleration thresholds from default shared preferences. onCreateView binds the views, reads the
 * unit's data from the fragment arguments and calls getOBDIIData, which is called again on every
 * onResume. getOBDIIData posts a JSON request, and its reply fills a two-page ViewPager plus the
 * make/model/year, DTC count and engine on/off text. Most state sits in static fields that the
 * async tasks, pager adapter and click handlers all read, so a callback sees whatever the latest
 * instance stored there. The buttons push engine-error or history screens into the parent
 * container, and tapping the car image opens a camera whose photo is renamed to a per-unit file.
 */
package torrotro.combustible.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.ImageUtility;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;
import torrotro.combustible.utils.ViewPagerScroller;

/**
 * Implements View.OnClickListener so the engine, history and waze image buttons all share the
 * onClick switch below.
 */
public class FragmentUnitDetailOBDII extends Fragment implements View.OnClickListener {

    private static final String TAG = FragmentUnitDetailOBDII.class.getCanonicalName();
    /**
     * Built in onCreate with the activity context; it is static, so a later instance overwrites
     * it.
     */
    private static SweetAlertDialog pDialog;
    Dialog customDialog;
    private static Toolbar toolbar;
    private static OBDPagerAdapter viewPagerAdapter;
    private static Bundle bundle;
    private static LazyAdapter adapter;
    private static ListView list;
    private static JSONObject jsonOBD;
    /**
     * Instance field, unlike most state here: reset to an empty array on each parsed OBD reply,
     * then replaced by the reply's DTC_CODES array, and serialized as a string when the
     * engine-errors screen is opened.
     */
    private JSONArray arrayDTCcodes = new JSONArray();
    private static ArrayList<HashMap<String, String>> listPoints;
    private static ViewPager pager;
    private static ImageButton btnEngine;
    private static ImageButton btnHistory;
    private static ImageButton ibWaze;
    private static TextView tvUnitName;
    private static TextView tvEngineOffOn;
    private static TextView tvBrandModelYear;
    private static TextView tvDTCAmount;
    private static TextView tvLastDriverName;
    private static RoundedImageView ivCarImage;
    private static Context context;
    private static String driverName;
    private static String unitID;
    /**
     * Coordinates come from the arguments in onCreateView; getDouble yields 0.0 when the key is
     * absent, so a missing location becomes 0,0.
     */
    private static double wazeLat = 0;
    private static double wazeLon = 0;
    private static String unitGpsType;
    private static SharedPreferences sharedPref;
    private static String xToken, xUser, xSite, responseOBD, xKimi, xType;
    /**
     * URL is shared by both async tasks and set just before each execute; doInBackground reads it
     * when the task runs, not when execute is called.
     */
    private static String URL = "", milStatus, DTCAmount, engineStatus, brandModelYear;
    private static String maxAccel, accelTime, response, params;
    /**
     * Static counter that stays 0 until the first successful OBD reply swaps the pager scroller;
     * it lasts for the whole process, not for one fragment instance.
     */
    private static int isLoaded;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private final int REQUEST_CAMERA_TYPE = 0;
    private static final String URL_COMMANDS = "TrackingTokens.aspx/SetCommandKimiMobile";
    private static final String URL_OBDII = "TrackingTokens.aspx/GetOBD2KimiInfo";

    private static final String TAG_ENGINE_STATUS = "STATUS_OBD";
    private static final String TAG_MAKE = "MAKE";
    private static final String TAG_MODEL = "MODEL";
    private static final String TAG_MODELYEAR = "MODELYEAR";
    private static final String TAG_DTC_AMOUNT = "DTC_AMOUNT";
    private static final String TAG_DTC_CODES = "DTC_CODES";
    private static final String TAG_MIL_STATUS = "MIL_STATUS";
    /**
     * Command codes read from preferences, each defaulting to 0 when the key has never been
     * stored.
     */
    private static int xOn, xOff, xReset, xUnlock, xLocation, xActivate;
    private static final int INTERVAL = 1000 * 30;

    /**
     * Static timer; switchPagerPageSmooth cancels it and creates a new one, because a cancelled
     * Timer cannot schedule further tasks.
     */
    private static Timer timer = new Timer();
    private static Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as a static context and later used for toasts, the camera
        // intent and pager pages.
        context = getActivity();
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        bundle = getArguments();
        // When offline, only the dialog is shown; the preference-backed statics keep the values
        // from an earlier instance, or null and 0 on first use, and the request made later in
        // onCreateView still uses them.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            xOn = sharedPref.getInt("ON", 0);
            xOff = sharedPref.getInt("OFF", 0);
            xReset = sharedPref.getInt("RESET", 0);
            xUnlock = sharedPref.getInt("DOOR", 0);
            xLocation = sharedPref.getInt("LOCATION", 0);
            xActivate = sharedPref.getInt("IBUTTON", 0);
            xToken = sharedPref.getString("token", null);
            xUser = sharedPref.getString("xNecUser", null);
            xSite = sharedPref.getString("site", null);
            // Thresholds are stored as strings, defaulting to "30" and "120", and are sent as
            // xThrotlePosition and xThrotleMinutes in getOBDIIData.
            maxAccel = sharedPref.getString("setting_max_accel", "30");
            accelTime = sharedPref.getString("setting_accel_time", "120");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unit_detail_obdii, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        btnEngine = (ImageButton) rootView.findViewById(R.id.btnEngine);
        btnHistory = (ImageButton) rootView.findViewById(R.id.ibHistory);
        ibWaze = (ImageButton) rootView.findViewById(R.id.ibWaze);
        tvUnitName = (TextView) rootView.findViewById(R.id.tvUnitName);
        tvEngineOffOn = (TextView) rootView.findViewById(R.id.tvEngineOffOn);
        tvBrandModelYear = (TextView) rootView.findViewById(R.id.tvBrandModelYear);
        tvDTCAmount = (TextView) rootView.findViewById(R.id.tvDTCAmount);
        tvLastDriverName = (TextView) rootView.findViewById(R.id.tvDriverName);
        ivCarImage = (RoundedImageView) rootView.findViewById(R.id.rivCarImage);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The back arrow pops this fragment from the fragment manager's back stack instead of
        // finishing the activity.
        toolbar.setNavigationIcon(R.drawable.back_gris);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        ibWaze.setVisibility(View.GONE);
        btnEngine.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        ibWaze.setOnClickListener(this);
        // A missing driverName shows as empty text.
        driverName = String.format("%s", bundle.getString("driverName", ""));
        unitID = bundle.getString("unitID");
        wazeLat = bundle.getDouble("wazeLat");
        wazeLon = bundle.getDouble("wazeLon");
        unitGpsType = bundle.getString("unitGpsType");

        tvUnitName.setText(String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate")));
        tvLastDriverName.setText(driverName);
        // SECONDARY_POINTS feeds the list; its first entry also supplies TN (engine status) when
        // the OBD reply arrives, and NK for commands, so those paths need it to be non-null and
        // non-empty.
        listPoints = (ArrayList<HashMap<String, String>>) bundle.getSerializable("SECONDARY_POINTS");
        if (listPoints != null && listPoints.size() > 0) {
            adapter = new LazyAdapter(getActivity(), listPoints, "points", "");
            list.setAdapter(adapter);
        }


        // First OBD request; onResume issues another right after view creation, so the first
        // display sends two requests.
        getOBDIIData();
        changeVisibility();
        // The car photo lives in the public Pictures directory, under a folder named by the camera
        // library's app-name string.
        File filesDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.squarecamera__app_name));
        // Example: unitID "12", unitName "Van", plate "AB 1" gives "12_Van : AB 1.jpg", which
        // becomes "12_Van_:_AB_1.jpg" after spaces are replaced; onActivityResult builds the same
        // name.
        String File_name = unitID + "_" + String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate")) + ".jpg";
        File_name = File_name.replaceAll(" ", "_");
        File myFile = new File(filesDir.getPath() + File.separator + File_name);
        Log.d(TAG, "Click file: " + myFile.getPath() + " exists: " + myFile.exists());
        if (myFile.exists()) {
            // The saved photo is decoded down-sampled toward 200x200 to limit memory; without a
            // file a placeholder add-photo icon is shown.
            Bitmap bitmap = ImageUtility.decodeSampledBitmapFromPath(myFile.
                    getPath(), 200, 200);
            ivCarImage.setImageBitmap(bitmap);
        } else {
            ivCarImage.setImageResource(R.drawable.ic_add_photo);
        }
        ivCarImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();
                // An unmounted storage state only shows a toast; the click still goes on to the
                // permission check.
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    Toast.makeText(context, "No se pudo acceder al almacenamiento externo", Toast.LENGTH_LONG).show();
                }
                // Without camera permission this click only requests it and does not start the
                // camera, so the user has to tap again once permission is granted.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    Intent cameraIntent = new Intent(context, CameraActivity.class);
                    // The result arrives in onActivityResult with REQUEST_CAMERA_TYPE (0) as the
                    // request code.
                    startActivityForResult(cameraIntent, REQUEST_CAMERA_TYPE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalVars.activityPaused();
        // mHandler is static and may be null; removing all callbacks and messages stops any
        // delayed work posted to it from running after the fragment stops.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        // Refreshes the OBD data each time the fragment resumes, for example when returning from
        // the history or engine-errors screens.
        getOBDIIData();

    }

    public void changeVisibility() {

    }

    @Override
    public void onClick(View v) {
        // xType is cleared at the start of each click; the command block at the end runs only if a
        // case sets it to a non-empty value.
        xType = "";
        switch (v.getId()) {

            case R.id.btnEngine:
                FragmentUnitsEngineErrors fragmentUnitsEngineErrors = new FragmentUnitsEngineErrors();
                // This local bundle hides the static field of the same name; the history case
                // reads the arguments through the class-qualified static bundle before reusing the
                // local variable.
                Bundle bundle = new Bundle();
                bundle.putString("unitID", unitID);
                bundle.putString("unitName", tvUnitName.getText().toString());
                bundle.putString("brandModelYear", tvBrandModelYear.getText().toString());
                bundle.putString("engineStatus", tvEngineOffOn.getText().toString());
                // Until this unit's OBD response arrives, arrayDTCcodes is empty and no codes show.
                bundle.putString("DTC_CODES", arrayDTCcodes.toString());
                bundle.putString("driverName", tvLastDriverName.getText().toString());
                fragmentUnitsEngineErrors.setArguments(bundle);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragmentUnitsEngineErrors, true);
                break;
            case R.id.btnWaze:
                try {
                    String url = "waze://?ll=" + wazeLat + "," + wazeLon + "&navigate=yes";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                } catch (Exception e) {
                }
                break;
            case R.id.ibHistory:
                String unitName = String.format("%s : %s", FragmentUnitDetailOBDII.bundle.getString("unitName"),
                        FragmentUnitDetailOBDII.bundle.getString("unitLicensePlate"));
                FragmentUnitsHistory fragmentUnitsHistory = new FragmentUnitsHistory();
                bundle = new Bundle();
                bundle.putString("unitID", unitID);
                bundle.putString("unitName", unitName);
                bundle.putString("unitGpsType", unitGpsType);
                bundle.putString("driverName", driverName);
                fragmentUnitsHistory.setArguments(bundle);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragmentUnitsHistory, true);
                break;
        }
        if (!xType.equals("")) {
            JSONObject obj = new JSONObject();
            // The command targets the NK value of the first secondary point, so listPoints must
            // hold at least one entry here.
            xKimi = listPoints.get(0).get("NK");
            try {
                obj.put("xType", xType);
                obj.put("xToken", xToken);
                obj.put("xKimi", xKimi);
                obj.put("xUser", xUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params = obj.toString();
            // URL is pointed at the command endpoint before the confirmation dialog opens, and
            // asyncSendCommand reads it only after the user confirms.
            URL = xSite + URL_COMMANDS;
            dialogBox("");
        }
    }


    public void dialogBox(String command) {
        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_unit_custom);
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customDialog.setCancelable(true);

        Button positive = (Button) customDialog.findViewById(R.id.btnPositive);
        Button negative = (Button) customDialog.findViewById(R.id.btnNegative);
        TextView textView = (TextView) customDialog.findViewById(R.id.message);
        // The command argument is inserted into the question; with the empty string passed from
        // onClick, the verb slot is blank.
        textView.setText("Esta seguro que desea " + command + " el vehículo?");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // Sends the static params built in onClick, not the command argument of this
                // method.
                new asyncSendCommand().execute(params);
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                showToast("El usuario canceló el comando.");
            }
        });
        customDialog.show();
    }


    private class asyncSendCommand extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... urls) {
            // urls[0] is the JSON body, not a URL; the target URL comes from the shared static
            // field.
            response = Utils.postCall(URL, urls[0]);
            Log.d("DETAIL", response);
            return response;
        }

        protected void onPostExecute(String result) {
            // Only the exact reply "IMEI NO CONECTADO" maps to the generic failure toast; any
            // other reply text is shown to the user as it is.
            if (response.equals("IMEI NO CONECTADO")) {
                showToast("No se logró enviar el comando.");
            } else {
                showToast(response);
            }
        }
    }


    /**
     * The request identifies the unit by unitID as xKimi, whereas commands use the NK value from
     * the first secondary point.
     */
    public void getOBDIIData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xToken", xToken);
            jsonObject.put("xKimi", unitID);
            jsonObject.put("xThrotlePosition", maxAccel);
            jsonObject.put("xThrotleMinutes", accelTime);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        URL = xSite + URL_OBDII;
        // This local params hides the static one, so an OBD refresh does not overwrite a command
        // body waiting for confirmation.
        String params = jsonObject.toString();
        new asyncGetOBDII().execute(params);
    }

    private class asyncGetOBDII extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... urls) {
            responseOBD = Utils.postCall(URL, urls[0]);
            Log.d("DETAIL", responseOBD);
            return responseOBD;
        }

        protected void onPostExecute(String result) {
            try {
                // Unwraps the reply's "d" string; if the reply is not JSON or has no "d",
                // responseOBD stays unchanged and the next parse is tried on it directly.
                JSONObject json = new JSONObject(responseOBD);
                responseOBD = json.getString("d");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonOBD = new JSONObject(responseOBD);
                arrayDTCcodes = new JSONArray();
                // getString turns a boolean true into "true" as well, so both a string and a
                // boolean resultado pass; anything else shows the error toast.
                if (jsonOBD.getString("resultado").equals("true")) {
                    // UI work is skipped when the fragment is detached, because
                    // getChildFragmentManager and getResources need an attached fragment.
                    if (!(getActivity() == null || !FragmentUnitDetailOBDII.this.isAdded())) {

                        // A new adapter per reply makes the pager rebuild its pages from the
                        // jsonOBD just stored, since getItem reads that static field.
                        viewPagerAdapter = new OBDPagerAdapter(getChildFragmentManager());
                        // Set view pager adapter;
                        if (pager != null && viewPagerAdapter != null) {
                            pager.setAdapter(viewPagerAdapter);
                            viewPagerAdapter.notifyDataSetChanged();

                            // Because isLoaded is static, the scroller is swapped only once per
                            // process; a pager created by a later instance of this fragment keeps
                            // its default scroller.
                            if (isLoaded == 0) {
                                // Swap the pager's internal scroller for the custom one
                                try {
                                    Field mScroller;
                                    mScroller = ViewPager.class.getDeclaredField("mScroller");
                                    mScroller.setAccessible(true);
                                    ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
                                    // Reflection sets ViewPager's private mScroller; if the field
                                    // is missing or inaccessible the error is ignored, the default
                                    // scroller stays and isLoaded still increments.
                                    mScroller.set(pager, scroller);
                                } catch (NoSuchFieldException e) {
                                } catch (IllegalArgumentException e) {
                                } catch (IllegalAccessException e) {
                                }
                                isLoaded++;
                            }

                            // Each getString or getJSONArray throws JSONException when its key is
                            // missing, which skips every UI update below through the outer catch.
                            DTCAmount = jsonOBD.getString(TAG_DTC_AMOUNT);
                            milStatus = jsonOBD.getString(TAG_MIL_STATUS);
                            arrayDTCcodes = jsonOBD.getJSONArray(TAG_DTC_CODES);
                            // Example: MAKE "A", MODEL "B", MODELYEAR "2018" give "A B 2018".
                            brandModelYear = jsonOBD.getString(TAG_MAKE) + " " + jsonOBD.getString(TAG_MODEL) + " " + jsonOBD.getString(TAG_MODELYEAR);
                            HashMap<String, String> engineTemp = listPoints.get(0);
                            // The loop keeps the value of the "TN" key; without that key
                            // engineStatus keeps whatever an earlier reply left there.
                            for (String batt : engineTemp.keySet()) {
                                String value = engineTemp.get(batt);
                                if (batt.equals("TN"))
                                    engineStatus = value;
                            }
                            // Only the exact status "APAGADO" shows ENG OFF; any other value shows
                            // ENG ON, each prefixed with unitStateDate from the arguments.
                            if (engineStatus.equals("APAGADO")) {
                                tvEngineOffOn.setText(String.format("%s ENG OFF", bundle.getString("unitStateDate")));
                            } else {
                                tvEngineOffOn.setText(String.format("%s ENG ON", bundle.getString("unitStateDate")));
                            }
                            tvBrandModelYear.setText(brandModelYear);
                            tvDTCAmount.setText(DTCAmount);
                            // The error icon and red count colour are set only when codes are
                            // present; this method never resets them for an empty list.
                            if (arrayDTCcodes != null && arrayDTCcodes.length() > 0) {
                                btnEngine.setImageResource(R.drawable.new_engine_error);
                                tvDTCAmount.setTextColor(getResources().getColor(R.color.engine_error));
                            }
                        } else
                            Log.d(TAG, "Pager NULL");
                    }
                } else {
                    Toast.makeText(context, "Error en la respuesta del servicio", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void showToast(String text) {
        // Uses the static context, which holds the activity stored by the most recent onCreate.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Pages are created from the static jsonOBD at the moment the pager asks for them, and this
     * state adapter can destroy and recreate them as the user swipes.
     */
    private class OBDPagerAdapter extends FragmentStatePagerAdapter {

        public OBDPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {

                case 0:
                    fragment = FragmentUnitDetailOBDIIPagerOne.newInstance(jsonOBD, context);
                    break;

                case 1:
                    fragment = FragmentUnitDetailOBDIIPagerTwo.newInstance(jsonOBD, context);
                    break;

                default:
                    fragment = FragmentUnitDetailOBDIIPagerOne.newInstance(jsonOBD, context);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Exactly two pages, so the default branch in getItem is reached only for positions
            // other than 0 and 1.
            return 2;
        }
    }

    /**
     * Runs on the timer thread and posts to the UI thread, because ViewPager may only be changed
     * there.
     */
    class SwitchPageTask extends TimerTask {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Scrolls back to the first page, then cancels the timer, so the repeating
                    // schedule fires only once.
                    pager.setCurrentItem(0, true);
                    timer.cancel();
                }
            });
        }
    }

    public void switchPagerPageSmooth(int pageCount) {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // First run after 300 ms with a period of pageCount*300 ms, e.g. 600 ms for pageCount 2;
        // Timer.schedule throws IllegalArgumentException when pageCount is 0 or less, since the
        // period must be positive.
        timer.schedule(new SwitchPageTask(), 300, pageCount * 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed camera results return early, so super.onActivityResult is not called
        // for them.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA_TYPE) {
            // The captured photo is renamed within its own folder to the same per-unit name that
            // onCreateView looks for.
            File currentFile = new File(data.getData().getPath());
            String parent = currentFile.getParent();
            String File_name = unitID + "_" + String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate")) + ".jpg";
            File_name = File_name.replaceAll(" ", "_");
            File myFile = new File(parent, File_name);
            if (rename(currentFile, myFile)) {
                // Here the image is decoded toward 60x60, while view creation decodes it toward
                // 200x200.
                Bitmap bitmap = ImageUtility.decodeSampledBitmapFromPath(myFile.
                        getPath(), 60, 60);
                ivCarImage.setImageBitmap(bitmap);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean rename(File from, File to) {
        // Short-circuits: renameTo is tried only when both the source and its parent exist, and
        // any failure returns false, so the image view is left unchanged.
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }
}
