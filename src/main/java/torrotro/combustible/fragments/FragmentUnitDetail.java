/*
 * Shows one tracked unit's details taken from the fragment arguments, lets the user send remote
 * commands to that unit after a confirmation dialog, and fetches up to three sensor readings for
 * it. onCreate reads the per-command permission flags, token, user and server base address from
 * the default shared preferences. onCreateView then binds the views, enables menu items from those
 * flags and wires each command item to build a JSON body. A chosen command stores its body and
 * endpoint in static fields, dialogBox asks for confirmation, and the positive button hands the
 * body to asyncSendCommand, which posts it and reports the server's answer. Much of the state is
 * static, so it is shared by every instance of this fragment and outlives each one.
 */
package torrotro.combustible.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

/**
 * Handles clicks on the Waze and history image buttons through View.OnClickListener, while the
 * toolbar menu items get their own anonymous listeners in onCreateView.
 */
public class FragmentUnitDetail extends Fragment implements View.OnClickListener {

    private static final String TAG  = FragmentUnitDetail.class.getName();

    private SweetAlertDialog pDialog;
    private LazyAdapter adapter;
    private ListView list;
    private ViewPager pager;
    private TextView tvUnitName;
    private TextView tvUnitLastTransmission, tvLastTrans, tvLastDriverName, tvTitleDriverName, tvEngineStatus;
    private TextView tvDTCAmount,tvBrandModelYear;
    private TextView tvSensor1,tvSensor2,tvSensor3;
    private ImageButton btnHistory, ibWaze;
    /**
     * Static, so the arguments of the most recently created instance replace an earlier one's;
     * expected keys include unitID, unitName, unitLicensePlate, the two dates, engineState,
     * driverName, wazeLat, wazeLon, unitGpsType and SECONDARY_POINTS.
     */
    private static Bundle bundle;
    private Toolbar toolbar;
    private MenuItem action_start, action_stop, action_reset, action_locate, action_open_doors, action_ibuton, action_ibutoff;
    private Menu menu;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private final int REQUEST_CAMERA_TYPE = 0;
    /**
     * Destination coordinates for the navigation chooser; Bundle.getDouble yields 0.0 when the key
     * is absent.
     */
    private static double wazeLat;
    private static double wazeLon;
    private static String unitID,unitName;

    private Context context;

    public FragmentUnitDetail() {
    }

    private static SharedPreferences sharedPref;
    /**
     * Per-command permission flags from preferences: changeVisibility enables the matching items
     * only for the value 1, and a missing key reads as 0, which disables them.
     */
    private static int xActivate, xDeactivate, xOn, xOff, xReset, xUnlock, xLocation;
    /**
     * xKimi identifies the unit in every command and sensor body and comes from the first
     * secondary point; xKan and xKab are cut from the token in onCreate.
     */
    private static String xToken,xUser,xSite,xKan,xKab,xKimi,unitGpsType,DTCAmount;
    private static String sensor1,sensor2,sensor3;
    /**
     * Last parsed sensor object, written on the background thread in asyncGetSensors and read in
     * its onPostExecute.
     */
    private static JSONObject sensors;
    private static int isLoaded;
    private static ArrayList<HashMap<String, String>> listPoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for the dialogs, toasts, preferences and
        // navigation intents below.
        this.context = this.getActivity();
        pDialog = new SweetAlertDialog(this.context, SweetAlertDialog.PROGRESS_TYPE);
        // onCreateView calls getters on this bundle without a null check, so the fragment must be
        // created with arguments.
        bundle = getArguments();

        // When offline the preferences are not read and no options menu is requested, so the
        // static flags and credentials keep what an earlier instance stored, or their defaults.
        if (!Utils.isOnline(this.context)){
            GlobalVars.showSuccessDialogStyle(this.getString(R.string.validate_connection),this.context,null,"");
        }else {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            xOn = sharedPref.getInt("ON",0);
            xOff = sharedPref.getInt("OFF",0);
            xReset = sharedPref.getInt("RESET",0);
            xUnlock = sharedPref.getInt("DOOR",0);
            xLocation = sharedPref.getInt("LOCATION",0);
            xActivate = sharedPref.getInt("IBUTTON",0);
            xToken = sharedPref.getString("token","");
            xUser = sharedPref.getString("xNecUser","");
            // The site is joined directly to the relative endpoint paths, so the stored value must
            // end with a slash; a missing token or user is sent as an empty string.
            xSite = sharedPref.getString("site","https://tracking.example/");
            // The token carries the kan and kab keys in its first six characters
            if (xToken.length() >= 6) {
                xKan = xToken.substring(0,3);
                xKab = xToken.substring(3,6);
            }
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unit_detail, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        final TextView toolbarSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops the fragment manager's back stack, returning to the previous
                // screen.
                getFragmentManager() . popBackStack() ;
            }
        });
        // The menu is inflated straight onto the toolbar, so every id looked up below must exist
        // in R.menu.unit_detail, since findItem gives null for an absent id.
        toolbar.inflateMenu(R.menu.unit_detail);
        menu = toolbar.getMenu();

        list = (ListView) rootView.findViewById(R.id.list);
        tvUnitName = (TextView) rootView.findViewById(R.id.tvUnitName);
        tvUnitLastTransmission = (TextView) rootView.findViewById(R.id.tvLastDate);
        tvLastTrans = (TextView) rootView.findViewById(R.id.tvLastTrans);
        tvLastDriverName = (TextView) rootView.findViewById(R.id.tvDriverName);
        tvTitleDriverName = (TextView) rootView.findViewById(R.id.tvTitleDriverName);
        tvEngineStatus = (TextView) rootView.findViewById(R.id.tvEngineStatus);
        btnHistory = (ImageButton) rootView.findViewById(R.id.ibHistory);
        lyt_sensors = (LinearLayout) rootView.findViewById(R.id.lyt_sensors);
        tvSensor1 = (TextView) rootView.findViewById(R.id.tvSensor1);
        tvSensor2 = (TextView) rootView.findViewById(R.id.tvSensor2);
        tvSensor3 = (TextView) rootView.findViewById(R.id.tvSensor3);

        ibWaze = (ImageButton) rootView.findViewById(R.id.ibWaze);
        ibWaze.setOnClickListener(this);
        // Coordinates are copied once here and used later when the Waze button is tapped.
        wazeLat = bundle.getDouble("wazeLat");
        wazeLon = bundle.getDouble("wazeLon");

        action_open_doors = menu.findItem(R.id.action_open_doors);
        action_start = menu.findItem(R.id.action_start);
        action_stop = menu.findItem(R.id.action_stop);
        action_reset = menu.findItem(R.id.action_reset);
        action_locate = menu.findItem(R.id.action_locate);
        action_ibuton = menu.findItem(R.id.action_ibuton);
        action_ibutoff = menu.findItem(R.id.action_ibuttoff);

        btnHistory.setOnClickListener(this);

        action_locate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                loadEvent(itemId);
                return false;
            }
        });

        // Each command item follows the same steps: set xType, build the body with token, unit key
        // and user, store it in params with the command endpoint in URL, then open the
        // confirmation; nothing is sent unless the user confirms, and returning true marks the
        // click handled.
        action_start.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                xType = "ON";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL = xSite +URL_COMMANDS;
                dialogBox("ON");
                return true;
            }
        });

        action_stop.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                xType = "OFF";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL = xSite +URL_COMMANDS;
                dialogBox("APAGADO");
                return true;
            }
        });

        action_reset.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                xType = "RESET";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL = xSite +URL_COMMANDS;
                dialogBox("RESET");
                return true;
            }
        });

        action_locate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The text given to dialogBox only fills the confirmation message; the server sees
                // xType, here LOC.
                xType = "LOC";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL =  xSite +URL_COMMANDS;
                dialogBox("UBICACIÓN");
                return true;
            }
        });

        action_open_doors.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                xType = "DOOR";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL =  xSite +URL_COMMANDS;
                dialogBox("APERTURA DE PUERTA");
                return true;
            }
        });

        action_ibuton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                xType = "IBUTON";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL =  xSite +URL_COMMANDS;
                dialogBox("ACTIVAR");
                return true;
            }
        });

        action_ibutoff.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                xType = "IBUTOFF";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("xType", xType);
                    jsonParams.put("xToken", xToken);
                    jsonParams.put("xKimi", xKimi);
                    jsonParams.put("xUser", xUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params = jsonParams.toString();
                URL =  xSite +URL_COMMANDS;
                dialogBox("DESACTIVAR");
                return true;
            }
        });

        // getString with a default returns an empty string when driverName is absent, so the
        // driver row is hidden instead of showing a blank name.
        String lastDriverName = String.format("%s",bundle.getString("driverName",""));
        unitID = bundle.getString("unitID");
        unitGpsType = bundle.getString("unitGpsType");
        // String.format prints the word null for a missing name or plate.
        tvUnitName.setText(String.format("%s : %s",bundle.getString("unitName"),bundle.getString("unitLicensePlate")));
        tvUnitLastTransmission.setText(String.format("Fecha estado: %s",bundle.getString("unitStateDate")));
        tvLastTrans.setText(String.format("Ultima transmision: %s",bundle.getString("unitLastTransmissionDate")));
        tvEngineStatus.setText(String.format("Estado: %s",bundle.getString("engineState")));
        tvLastDriverName.setText(lastDriverName);
        if (lastDriverName!=null && lastDriverName.length()>0){
            tvTitleDriverName.setVisibility(View.VISIBLE);
            tvLastDriverName.setVisibility(View.VISIBLE);
        } else {
            tvTitleDriverName.setVisibility(View.GONE);
            tvLastDriverName.setVisibility(View.GONE);
        }

        // The unit key is the NK entry of the first point, so with a null or empty list xKimi
        // keeps its previous static value and the list view gets no adapter.
        listPoints = (ArrayList<HashMap<String, String>>) bundle.getSerializable("SECONDARY_POINTS");
        if (listPoints!=null && listPoints.size()>0) {
            xKimi = listPoints.get(0).get("NK");
            if (listPoints.size() > 0)
                adapter = new LazyAdapter(getActivity(),listPoints, "points", "");
            else adapter = null;
            list.setAdapter(adapter);
        }

        // Must run after the menu items are looked up, because it toggles those item references.
        changeVisibility();
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.squarecamera__app_name));
        unitName = bundle.getString("unitName","");
        // For unitID 12, name Truck A and plate ABC 1 this gives 12_Truck A : ABC 1.jpg, and
        // replacing spaces yields 12_Truck_A_:_ABC_1.jpg.
        final String fname = String.format("%s_%s : %s.jpg",unitID,bundle.getString("unitName"),bundle.getString("unitLicensePlate")).replaceAll(" ","_");
        final File file = new File(mediaStorageDir.getPath() + File.separator + fname);
        // The file is only used to log whether a picture with that name exists in the public
        // Pictures camera folder.
        Log.d(TAG,"Click file: "+file.getPath()+" exists: "+file.exists());

        // The sensor body uses the key xKim, unlike the command body's xKimi, and is sent only
        // when both token parts were cut, which needs a token of at least six characters.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("xKim", xKimi);
            jsonParams.put("xKan", xKan);
            jsonParams.put("xKab", xKab);
            Log.d(TAG,String.format("kim:%s",xKimi));
            if (xKan!=null && xKab!=null){
                new asyncGetSensors().execute(jsonParams.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Start and stop share the OFF flag, as do the two ibutton items; for example OFF 1 and RESET
     * 0 enable start and stop while disabling reset.
     */
    public void changeVisibility(){
        if (xOff==1){
            action_start.setEnabled(true);
            action_stop.setEnabled(true);
        } else {
            action_start.setEnabled(false);
            action_stop.setEnabled(false);
        }
        if (xReset==1){
            action_reset.setEnabled(true);
        } else {
            action_reset.setEnabled(false);
        }
        if (xLocation==1){
            action_locate.setEnabled(true);
        } else {
            action_locate.setEnabled(false);
        }
        if (xUnlock==1){
            action_open_doors.setEnabled(true);
        } else {
            action_open_doors.setEnabled(false);
        }
        if (xActivate==1){
            action_ibuton.setEnabled(true);
            action_ibutoff.setEnabled(true);
        } else {
            action_ibuton.setEnabled(false);
            action_ibutoff.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // xType is cleared first and neither case below sets it, so clicking either button never
        // sends a command.
        xType = "";
        switch (view.getId()){
            case R.id.ibWaze:
                String uri = "waze://?ll="+wazeLat+", "+wazeLon+"&navigate=yes";
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                wazeIntent.setPackage("com.waze");
                String googleMap = "google.navigation:q=" + wazeLat + ", " + wazeLon;
                Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleMap));
                googleIntent.setPackage("com.google.android.apps.maps");
                // The chooser offers Waze as its main target and Google Maps as an extra initial
                // intent, letting the user pick the navigation app.
                Intent chooserIntent = Intent.createChooser(wazeIntent, context.getString(R.string.title_select_appmap));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { googleIntent });
                context.startActivity(chooserIntent);
                break;
            case R.id.ibHistory:
                String unitNameLicense = String.format("%s : %s",bundle.getString("unitName"),bundle.getString("unitLicensePlate"));
                FragmentUnitsHistory fragmentUnitsHistory = new FragmentUnitsHistory();
                Bundle args5 = new Bundle();
                args5.putString("unitID", unitID);
                args5.putString("unitName", unitNameLicense);
                args5.putString("unitGpsType", unitGpsType);
                fragmentUnitsHistory.setArguments(args5);
                ((BaseContainerFragment)getParentFragment()).replaceFragment(fragmentUnitsHistory, true);
                break;
        }
        if (!xType.equals("")) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("xType", xType);
                jsonParams.put("xToken", xToken);
                jsonParams.put("xKimi", xKimi);
                jsonParams.put("xUser", xUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params = jsonParams.toString();
            URL =  xSite +URL_COMMANDS;
            dialogBox("");
        }
    }

    /**
     * Maps a menu item id to a command type and a confirmation label, e.g. action_reset gives
     * RESET and REINICIAR, then builds the same body as the item listeners; any other id leaves
     * xType empty and sends nothing, while ibHistory opens the history screen.
     */
    public void loadEvent(int id){
        xType = "";
        String s  = "";
        switch (id){
            case R.id.action_start:
                xType = "ON";
                s = "ENCENDER";
                break;
            case R.id.action_stop:
                xType = "OFF";
                s = "APAGAR";
                break;
            case R.id.action_reset:
                xType = "RESET";
                s = "REINICIAR";
                break;
            case R.id.action_locate:
                xType = "LOC";
                s = "ACTUALIZAR UBICACION";
                break;
            case R.id.action_ibuton:
                xType = "IBUTON";
                s = "ACTIVAR";
                break;
            case R.id.action_ibuttoff:
                xType = "IBUTOFF";
                s = "DESACTIVAR";
                break;
            case R.id.ibHistory:
                String unitNameLicense = String.format("%s : %s",bundle.getString("unitName"),bundle.getString("unitLicensePlate"));
                FragmentUnitsHistory fragmentUnitsHistory = new FragmentUnitsHistory();
                Bundle args5 = new Bundle();
                args5.putString("unitID", unitID);
                args5.putString("unitName", unitNameLicense);
                args5.putString("unitGpsType", unitGpsType);
                fragmentUnitsHistory.setArguments(args5);
                ((BaseContainerFragment)getParentFragment()).replaceFragment(fragmentUnitsHistory, true);
            default:
        }
        if (!xType.equals("")) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("xType", xType);
                jsonParams.put("xToken", xToken);
                jsonParams.put("xKimi", xKimi);
                jsonParams.put("xUser", xUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params = jsonParams.toString();
            URL =  xSite +URL_COMMANDS;
            dialogBox(s);
        }
    }

    /**
     * Hand-off between listeners and tasks: listeners write xType, params and URL, and
     * asyncSendCommand reads URL when it runs and keeps the server reply in response.
     */
    private static String xType;
    Dialog customDialog = null;
    private static String response;
    private static String responseOBD;
    private static String URL = "";
    private static String params;

    /**
     * The positive button starts asyncSendCommand with whatever params holds at click time, so
     * params and URL must be set before this call and left unchanged while the dialog is open.
     */
    public void dialogBox(String dialogString){
        customDialog =new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_unit_custom);
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Cancelable, so pressing back closes the dialog without sending and without the cancel
        // toast.
        customDialog.setCancelable(true);
        final Button btnPositive = (Button)customDialog.findViewById(R.id.btnPositive);
        final Button btnNegative = (Button)customDialog.findViewById(R.id.btnNegative);
        TextView tvMessage  = (TextView) customDialog.findViewById(R.id.message);
        // For the reset item this reads as the question followed by RESET and the unit name from
        // the arguments.
        tvMessage.setText("Esta seguro que desea enviar el comando de "+dialogString+" para el vehículo "+unitName);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // A new task is created per confirmation because an AsyncTask instance can execute
                // only once.
                new asyncSendCommand().execute(params);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // Declining only closes the dialog and shows a long toast; no request is made.
                showToast("El usuario canceló el comando.");
            }
        });

        customDialog.show();
    }

    public void showToast(String message){
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }


    private LinearLayout lyt_sensors;
    private static final String TAG_DTC_CODES = "DTC_CODES";
    private static final String TAG_TRACK_DATE = "TRACK_DATE";
    /**
     * Both paths are appended to xSite, and each reply is an object whose d field carries the
     * payload.
     */
    private static final String URL_SENSORS = "TrackingTokens.aspx/GetJsonTrackKimiTemperature";
    private static final String URL_COMMANDS = "TrackingTokens.aspx/SetCommandKimiMobile";

    /**
     * Posts the unit key and the two token parts to the sensor endpoint and, on success, fills the
     * three sensor labels.
     */
    private class asyncGetSensors extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // sensors is static: a unit without sensors must not show the previous unit's values
            sensors = null;
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                String jsonSensors = Utils.postCall(xSite + URL_SENSORS,args[0]);
                JSONObject object = new JSONObject(jsonSensors);
                // The d field holds a JSON array encoded as a string, so it is parsed a second
                // time; an empty array or a missing T key throws JSONException and leaves sensors
                // null.
                String dataSensors = object.getString("d");
                JSONArray jsonArray = new JSONArray(dataSensors);
                sensors = jsonArray.getJSONObject(0);
                sensor1 = sensors.getString("T1");
                sensor2 = sensors.getString("T2");
                sensor3 = sensors.getString("T3");
                Log.d(TAG,String.format("t1:%s t2:%s t3:%s",sensor1,sensor2, sensor3));
            } catch (JSONException e) {
                sensors = null;
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The sensor row is only made visible here; when parsing failed it keeps the
            // visibility set in the layout.
            if (sensors!=null && sensors.length()>0) {
                lyt_sensors.setVisibility(View.VISIBLE);
                tvSensor1.setText(String.format("%s \n Sensor 1", sensor1));
                tvSensor2.setText(String.format("%s \n Sensor 2", sensor2));
                tvSensor3.setText(String.format("%s \n Sensor 3", sensor3));
            }
        }
    }

    /**
     * Async task class that sends the selected command to the server
     */
    private class asyncSendCommand extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; the raw reply goes into the static response, which
         * onPostExecute parses instead of its argument.
         */
        @Override
        protected String doInBackground(String... args) {
            // Making a request to url and getting response
            response = Utils.postCall(URL,args[0]);
            Log.d("DETAIL",response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Expects a reply like an object with d set to OK for success; any other d value
                // is shown as the error text, and a reply that is not JSON or lacks d reaches the
                // catch, which shows the raw reply.
                JSONObject object = new JSONObject(response);
                response = object.getString("d");
                if (response.equals("OK")){
                    GlobalVars.showSuccessDialog("Comando enviado correctamente",getActivity(),null,"");
                } else {
                    GlobalVars.showErrorDialog(object.getString("d"),getActivity(),null,"");
                }
            } catch (Exception e) {
                e.printStackTrace();
                GlobalVars.showErrorDialog(response,getActivity(),null,"");
            }
        }

    }

}
