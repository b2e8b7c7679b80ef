/*
 * Shows one tracked vehicle's details, passed in as fragment arguments, and lets the user send
 * remote commands to it. onCreate loads the permission flags, token, user and site base URL from
 * default SharedPreferences. onCreateView fills the labels and the point list from the arguments
 * and wires the toolbar menu items. Each command item stores a type, a JSON body and a target URL
 * in static fields, then opens a confirmation dialog; confirming runs asyncSendCommand, which
 * posts that body and shows the reply in a toast. The image buttons open a navigation-app chooser
 * or hand the screen to the history fragment or to FragmentUnitDetailClipNew through the parent
 * container.
 */
package torrotro.combustible.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

public class FragmentUnitDetailClip1 extends Fragment implements View.OnClickListener{

    private static final String TAG = FragmentUnitDetailClip1.class.getName();
    private SweetAlertDialog pDialog;
    private Context context;
    private static SharedPreferences sharedPref;
    /**
     * These are static, so every instance of this fragment shares them; a menu click overwrites
     * xType, params and URL, and the confirmation dialog later sends whatever they hold at that
     * moment.
     */
    private static String xUser, xToken, params, URL, xKimi, xType, xSite, response, xKan, xKab;
    /**
     * Relative path appended to xSite to form the command endpoint.
     */
    private static final String URL_COMMANDS = "TrackingTokens.aspx/SetCommandKimiMobile";
    private static final String URL_SENSORS = "TrackingTokens.aspx/GetJsonTrackKimiTemperature";
    /**
     * Permission flags read in onCreate: a value of exactly 1 enables the matching menu item, and
     * any other value, including the default 0, disables it.
     */
    private static int xOn, xOff, xReset, xUnlock, xLocation, xActivate, xDeactivate;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private final int REQUEST_CAMERA_TYPE = 0;
    private ViewPager pager;
    private TextView tvUnitName, tvUnitLastStatus, tvLastTrans, tvLastDriverName, tvEngineStatus;
    private TextView tvTitleDriverName, tvSensor1, tvSensor2, tvSensor3;
    private ImageButton ibWaze, btnHistory, btnFuel;
    /**
     * Holds the arguments captured in onCreate; onClick later reuses it for the history title and
     * passes the same object on to the fuel screen.
     */
    private static Bundle bundle;
    private static String unitID, unitGpsType, unitName, sensor1, sensor2, sensor3;
    private ListView list;
    private static final String TAG_TRACK_DATE = "TRACK_DATE";
    private static final String TAG_DTC_CODES = "DTC_CODES";
    private static String DTCAmount;
    /**
     * Secondary points taken from the arguments; the "NK" value of the first entry becomes xKimi,
     * the unit id sent with every command.
     */
    private static ArrayList<HashMap<String, String>> listPoints;
    private LazyAdapter adapter;
    Dialog customDialog = null;
    private static double wazeLat, wazeLon;
    private LinearLayout lyt_sensors;
    private Toolbar toolbar;
    private Menu menu;
    private TextView tvDTCAmount, tvBrandModelYear;
    private static int isLoaded;
    private static String responseOBD;
    private static JSONObject sensors;

    /**
     * Looked up from the toolbar's own menu in onCreateView; changeVisibility enables or disables
     * them from the preference flags.
     */
    private MenuItem action_start, action_stop, action_reset, action_locate, action_ibuton, action_ibutoff, action_open_doors;


    /**
     * The fragment framework needs this public no-argument constructor to re-create the fragment,
     * so all input arrives through the arguments bundle.
     */
    public FragmentUnitDetailClip1() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for dialogs, toasts, preferences and starting
        // the map chooser.
        context = getActivity();
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        bundle = getArguments();

        // When there is no connection, this shows the connection message and returns before any
        // preference is loaded.
        if (!Utils.isOnline(context)) {
            String error_connection = context.getString(R.string.validate_connection);
            GlobalVars.showSuccessDialogStyle(error_connection, context, null, "");
            return;
        }

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Each flag defaults to 0 when the key is absent, which changeVisibility treats as
        // disabled.
        xOn = sharedPref.getInt("ON", 0);
        xOff = sharedPref.getInt("OFF", 0);
        xReset = sharedPref.getInt("RESET", 0);
        xUnlock = sharedPref.getInt("DOOR", 0);
        xLocation = sharedPref.getInt("LOCATION", 0);
        xActivate = sharedPref.getInt("IBUTTON", 0);

        xToken = sharedPref.getString("token", "");
        xUser = sharedPref.getString("xNecUser","");
        // Base URL for all requests; the command path is appended to it, so the stored value needs
        // its trailing slash.
        xSite = sharedPref.getString("site","https://tracking.example/");

        // Splits the first six characters of the token into two three-character parts, so the
        // stored token must be at least six characters long.
        xKan = xToken.substring(0,3);
        xKab = xToken.substring(3,6);

        // Lets the fragment take part in the options menu in addition to the toolbar menu inflated
        // below.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_unit_detail, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        final TextView toolbarSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        // Back navigation pops this fragment off the fragment manager's back stack instead of
        // finishing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle back button's click listener
                getFragmentManager().popBackStack();
            }
        });
        // The menu is inflated straight into this toolbar, so the items below are found in
        // toolbar.getMenu() rather than through onCreateOptionsMenu.
        toolbar.inflateMenu(R.menu.menu_clip);
        menu = toolbar.getMenu();

        list = (ListView) view.findViewById((R.id.list));
        tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);
        tvUnitLastStatus = (TextView) view.findViewById(R.id.tvLastDate);
        tvLastTrans = (TextView) view.findViewById(R.id.tvLastTrans);
        tvEngineStatus = (TextView) view.findViewById(R.id.tvEngineStatus);
        tvLastDriverName = (TextView) view.findViewById(R.id.tvDriverName);
        tvTitleDriverName = (TextView) view.findViewById(R.id.tvTitleDriverName);
        btnHistory = (ImageButton) view.findViewById(R.id.ibHistory);
        btnFuel = (ImageButton) view.findViewById(R.id.ibFuel);
        lyt_sensors = (LinearLayout) view.findViewById(R.id.lyt_sensors);
        tvSensor1 = (TextView) view.findViewById(R.id.tvSensor1);
        tvSensor2 = (TextView) view.findViewById(R.id.tvSensor2);
        tvSensor3 = (TextView) view.findViewById(R.id.tvSensor3);

        ibWaze = (ImageButton) view.findViewById(R.id.ibWaze);

        ibWaze.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnFuel.setOnClickListener(this);

        btnFuel.setVisibility(View.VISIBLE);

        // Bundle.getDouble returns 0.0 for a missing key, so a unit without coordinates navigates
        // to 0,0.
        wazeLat = bundle.getDouble("wazeLat");
        wazeLon = bundle.getDouble("wazeLon");

        // The door-opening command is bound to the menu item whose id is action_fuel.
        action_open_doors = menu.findItem(R.id.action_fuel);
        action_start = menu.findItem(R.id.action_start);
        action_stop = menu.findItem(R.id.action_stop);
        action_reset = menu.findItem(R.id.action_reset);
        action_locate = menu.findItem(R.id.action_locate);
        action_ibuton = menu.findItem(R.id.action_ibuton);
        action_ibutoff = menu.findItem(R.id.action_ibuttoff);

        String strDriverName = bundle.getString("driverName");
        unitID = bundle.getString("unitID");
        unitGpsType = bundle.getString("unitGpsType");

        // String.format writes a missing argument as the text "null", for example "Truck 7 : null"
        // when there is no plate.
        tvUnitName.setText(String.format("%s : %s", bundle.getString("unitName"),
                bundle.getString("unitLicensePlate")));
        tvUnitLastStatus.setText(String.format("Fecha estado: %s", bundle.getString("unitStateDate")));
        tvLastTrans.setText(String.format("Ultima transmisión: %s", bundle.getString("unitLastTransmissionDate")));
        tvEngineStatus.setText(String.format("Estado: %s", bundle.getString("engineState")));
        tvLastDriverName.setText(strDriverName);

        // The driver title and value are shown together only for a non-empty name; null or ""
        // hides both.
        if (strDriverName != null && strDriverName.length() > 0) {
            tvTitleDriverName.setVisibility(View.VISIBLE);
            tvLastDriverName.setVisibility(View.VISIBLE);
        } else {
            tvTitleDriverName.setVisibility(View.GONE);
            tvLastDriverName.setVisibility(View.GONE);
        }

        // Unchecked cast of the serialized list of string maps; an absent key yields null, which
        // the check below handles.
        listPoints = (ArrayList<HashMap<String, String>>) bundle.getSerializable("SECONDARY_POINTS");

        // The adapter and xKimi are set only when at least one point exists; otherwise xKimi keeps
        // its current static value.
        if(listPoints!=null&&listPoints.size() > 0) {
            adapter = new LazyAdapter(getActivity(), listPoints, "points", "");
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            xKimi = listPoints.get(0).get("NK");
        }

        // Defaults to "" so the confirmation message never shows "null" for the vehicle name.
        unitName = bundle.getString("unitName","");

        // Every command handler follows one pattern: set xType, build a JSON body with xType,
        // xToken, xKimi and xUser, store it with the command URL, then ask for confirmation.
        // Nothing is sent until the user confirms.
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
                // params and URL are read only when the dialog's positive button is pressed, so
                // they must be set before dialogBox is called.
                params = jsonParams.toString();
                URL = xSite+URL_COMMANDS;

                // The dialog shows a readable label, which can differ from the xType that is sent;
                // here both are ON.
                dialogBox("ON");
                return true;
            }
        });

        // Same as the start handler with type OFF, labelled APAGADO in the dialog.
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
                URL = xSite+URL_COMMANDS;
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
                URL = xSite+URL_COMMANDS;
                dialogBox("RESET");
                return true;
            }
        });

        // Location request: it sends type LOC and is labelled UBICACIÓN.
        action_locate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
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
                URL = xSite+URL_COMMANDS;
                dialogBox("UBICACIÓN");
                return true;
            }
        });

        // Sends type DOOR from the item found under the action_fuel id.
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
                URL = xSite+URL_COMMANDS;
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
                URL = xSite+URL_COMMANDS;
                dialogBox("ACTIVAR");
                return true;
            }
        });

        // Sends type IBUTOFF; changeVisibility does not change this item, so it keeps the enabled
        // state from the menu resource.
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
                URL = xSite+URL_COMMANDS;
                dialogBox("DESACTIVAR IBUTTON");
                return true;
            }
        });

        // This must run after all menu items have been looked up above, because it dereferences
        // each one.
        changeVisibility();

        return view;
    }

    /**
     * Maps the preference flags onto the menu items. The OFF flag alone controls both start and
     * stop; for example, xOff=1 with xReset=0 enables start and stop and disables reset.
     */
    public void changeVisibility(){
        if(xOff == 1){
            action_start.setEnabled(true);
            action_stop.setEnabled(true);
        } else {
            action_start.setEnabled(false);
            action_stop.setEnabled(false);
        }

        // Each item is enabled only when its flag equals exactly 1; a stored 2 disables it just as
        // 0 does.
        action_reset.setEnabled((xReset == 1) ? true : false);
        action_locate.setEnabled((xLocation == 1) ? true : false);
        action_open_doors.setEnabled((xUnlock == 1) ? true : false);
        action_ibuton.setEnabled((xActivate == 1) ? true : false);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ibWaze: {
                String uri = "waze://?ll=" + wazeLat + ", " + wazeLon + "&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.waze");
                String mapUri = "google.navigation:q=" + wazeLat + ", " + wazeLon;
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                mapIntent.setPackage("com.google.android.apps.maps");
                // The chooser offers the Waze intent first and adds the Google Maps navigation
                // intent through EXTRA_INITIAL_INTENTS, so both apps appear as choices.
                Intent pickerIntent = Intent.createChooser(intent, context.getString(R.string.title_select_appmap));
                pickerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{mapIntent});
                context.startActivity(pickerIntent);
            }
            break;
            case R.id.ibHistory: {
                // Rebuilds the same "name : plate" title shown in tvUnitName so the history screen
                // can display it.
                String titleUnit = String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate"));
                // getParentFragment() is cast to BaseContainerFragment, so this fragment must be
                // hosted inside one for the History and Fuel buttons to work.
                FragmentUnitsHistory fragment = new FragmentUnitsHistory();
                Bundle arguments = new Bundle();
                arguments.putString("unitID", unitID);
                arguments.putString("unitName", titleUnit);
                arguments.putString("unitGpsType", unitGpsType);
                fragment.setArguments(arguments);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);
            }
            break;
            case R.id.ibFuel: {
                FragmentUnitDetailClipNew fragment = new FragmentUnitDetailClipNew();
                // The full original arguments, coordinates and point list included, are handed on
                // unchanged.
                fragment.setArguments(bundle);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment, true);
            }
            break;
        }
    }

    /**
     * Builds a new confirmation dialog on every call and stores it in customDialog so the button
     * listeners can dismiss it. The type argument is only the label shown in the message.
     */
    public void dialogBox(String type) {
        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_unit_custom);
        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A back press or outside tap cancels without sending and without the cancellation toast.
        customDialog.setCancelable(true);
        Button btnPositive = (Button) customDialog.findViewById(R.id.btnPositive);
        Button btnNegative = (Button) customDialog.findViewById(R.id.btnNegative);

        TextView txtMessage =(TextView) customDialog.findViewById(R.id.message);
        txtMessage.setText("Esta seguro que desea enviar el comando de " +
                type + " para el vehículo " + unitName);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // A fresh task is created on each confirmation because an AsyncTask instance can
                // run only once; it receives params as they are at the moment of the click.
                new asyncSendCommand().execute(params);
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // The negative button dismisses the dialog and reports the cancellation without
                // making any request.
                showToast( "El usuario canceló el comando.");
            }
        });

        customDialog.show();
    }

    /**
     * Uses the activity context kept from onCreate and shows the message for the long duration.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * doInBackground runs the network call on a worker thread, and onPostExecute shows the outcome
     * on the UI thread.
     */
    private class asyncSendCommand extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Posts the JSON body to the URL set by the last menu click; the reply is also kept in
            // the static response field.
            response = Utils.postCall(URL, arg0[0]);
            Log.d("DETAIL", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only an exact "OK" reply counts as success; any other text is shown to the user as
            // the toast message.
            if(response.equals("OK")){
                showToast("Comando enviado correctamente");
            } else {
                showToast(response);
            }
        }
    }
}
