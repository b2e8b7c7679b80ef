/*
 * Shows a full-screen settings dialog for two acceleration thresholds and the account's vehicle
 * units. onCreate reads the token, site, user, color and both threshold strings from default
 * shared preferences. onCreateView fills the two text fields, and their watchers save each
 * non-empty edit back to the same keys. Each onResume posts the token and user as JSON to the
 * site's units endpoint on an AsyncTask, and onPostExecute turns the returned Units array into
 * NK/KIMI/TAG maps and a new LazyAdapter for the list. Tapping a row opens
 * FragmentSettingsEditVehicle with that unit's fields and a visibility flag read from a preference
 * string set; the list, rows, adapter and set are static, so all instances share them.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

public class FragmentSettingsObd2 extends DialogFragment {

    public static final String TAG = FragmentSettingsObd2.class.getCanonicalName();

    /**
     * Relative path joined to xSite by plain string concatenation in doInBackground, with no
     * separator added.
     */
    private static final String URL_UNITS = "TrackingTokens.aspx/GetKimiTrack";

    private Context context;
    private Activity activity;

    private String xToken,  maxAccel, accelTime, bgColor, xNecUser, xSite;
    private JSONArray arrayUnitCustom;
    private String unitId, unitName, unitTag;
    private boolean unitVisible;

    private JSONArray arrayUnits = new JSONArray();
    /**
     * Built in onPostExecute as maps keyed "NK", "KIMI" and "TAG"; showDialog indexes it by the
     * tapped list position, so it must stay in the adapter's order.
     */
    private static ArrayList<HashMap<String, String>> listUnits;
    /**
     * Loaded in onCreateView only for logging; showDialog rereads the preference instead of using
     * this copy.
     */
    private static Set<String> unitVisibility;
    private static LazyAdapter adapter;

    private Toolbar toolbar;
    private static ListView list;
    private ImageButton btnSave;
    private TextView text_title, text_title2;
    private EditText etMaxAccel, etAccelTime;
    /**
     * Request code checked by showDialog and passed when linking the edit dialog as a target
     * fragment.
     */
    private static final int DIALOG_FRAGMENT = 1;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    public  static final String PREF_SETTING_MAX_ACCEL = "setting_max_accel";
    public  static final String PREF_SETTING_ACCEL_TIME = "setting_accel_time";
    /**
     * Key of a string set of NK ids; a unit whose NK is in the set is opened with vehicleVisible
     * true.
     */
    public static final String PREF_SETTING_UNITS_VISIBILITY = "setting_units_visibility1";

    public static FragmentSettingsObd2 newInstance(String title) {
        FragmentSettingsObd2 frag = new FragmentSettingsObd2();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    public FragmentSettingsObd2() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);

        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();

        xToken = sharedPref.getString("token", null);
        xSite = sharedPref.getString("site", null);
        xNecUser = sharedPref.getString("xNecUser", null);

        // Both thresholds are kept as strings and default to "30" and "120" when nothing has been
        // saved.
        maxAccel = sharedPref.getString(PREF_SETTING_MAX_ACCEL, "30");
        accelTime = sharedPref.getString(PREF_SETTING_ACCEL_TIME, "120");

        // A hex color string without the leading '#'; onCreateView adds the prefix before parsing.
        bgColor = sharedPref.getString("bgColor", null);

        Log.d(TAG, "bgColor:" + bgColor);
    }

    @Override
    public void onResume() {
        GlobalVars.activityResumed();

        Log.d(TAG, "xsite: " + xSite);

        // Request body is {"xToken":..., "xNecUser":...}, built from the values read in onCreate;
        // a new fetch starts on every resume, so the list is rebuilt each time.
        JSONObject jsonLogin = new JSONObject();
        try {
            jsonLogin.put("xToken", xToken);
            jsonLogin.put("xNecUser", xNecUser);
            new asyncGetAllUnits().execute(jsonLogin.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog is null when the fragment is not shown as a dialog, and then the status-bar
        // styling is skipped; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to
        // take effect.
        if (getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        View view = inflater.inflate(R.layout.fragment_settings_obdii, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar_subtitle.setText(R.string.title_fsObd2_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCards();
            }
        });

        ((ImageButton) view.findViewById(R.id.btnSave)).setVisibility(View.GONE);

        list = (ListView)view.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
            {
                    // The click position is used directly as an index into listUnits.
                    showDialog(DIALOG_FRAGMENT, position);
            }
        });

        etAccelTime = (EditText) view.findViewById(R.id.etAccelTime);
        // The saved value is set before the watcher is added, so loading it does not write it
        // back.
        etAccelTime.setText(accelTime);
        etAccelTime.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                SharedPreferences.Editor mEditor = sharedPref.edit();
                // Empty text is never written, so clearing the field keeps the last saved value:
                // deleting "120" one character at a time saves "12", then "1", and leaves "1"
                // stored.
                if (s.length() > 0) {
                    mEditor.putString(PREF_SETTING_ACCEL_TIME, s.toString());
                    mEditor.commit();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        etMaxAccel = (EditText) view.findViewById(R.id.etMaxAccel);
        // As with the time field, the value is set before its watcher is attached.
        etMaxAccel.setText(maxAccel);
        etMaxAccel.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                SharedPreferences.Editor mEditor = sharedPref.edit();
                if (s.length() > 0) {
                    mEditor.putString(PREF_SETTING_MAX_ACCEL, s.toString());
                    mEditor.commit();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        unitVisibility = sharedPref.getStringSet(PREF_SETTING_UNITS_VISIBILITY, new HashSet<String>());
        Log.d(TAG, "unitVisibilitySettings1:" + unitVisibility.toString());

        etMaxAccel.clearFocus();

        text_title = (TextView) view.findViewById(R.id.text_title);
        text_title2 = (TextView) view.findViewById(R.id.text_title2);
        if(bgColor != null && !bgColor.isEmpty()) {
            // bgColor "1E88E5", for example, becomes "#1E88E5"; Color.parseColor accepts only a
            // valid color string, such as six or eight hex digits.
            text_title.setBackgroundColor(Color.parseColor(String.format("#%s", bgColor)));
            text_title2.setBackgroundColor(Color.parseColor(String.format("#%s", bgColor)));
        }

        hideKeyboard(view);

        return view;
    }

    private void hideKeyboard(View view) {
        // Asks the input method service to hide the soft keyboard for the window that the given
        // view belongs to.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    void showDialog(int id, int index) {
        if( id == DIALOG_FRAGMENT ) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = sp.edit();
            // Read fresh from preferences on each tap, so changes saved since the view was built
            // are taken into account.
            Set<String> unitVisibilitySettings = sp.getStringSet(PREF_SETTING_UNITS_VISIBILITY, new HashSet<String>());
            Log.d(TAG, "unitVisibilitySettings2:" + unitVisibilitySettings.toString());
            // With the set {"12","40"}, a tapped row with NK "40" gives true; an empty set gives
            // false for every row.
            unitVisible = !unitVisibilitySettings.isEmpty() && unitVisibilitySettings.contains(listUnits.get(index).get("NK"));

            DialogFragment dFragSettings = FragmentSettingsEditVehicle.newInstance(123);
            // Links the edit dialog to this fragment under request code DIALOG_FRAGMENT.
            dFragSettings.setTargetFragment(FragmentSettingsObd2.this, DIALOG_FRAGMENT);

            Bundle args = new Bundle();
            args.putString("xToken", xToken);
            // The tapped unit's NK, KIMI and TAG go to the edit dialog under the argument names
            // xKimi, vehicleName and vehicleTag.
            args.putString("xKimi", listUnits.get(index).get("NK"));
            args.putString("vehicleName", listUnits.get(index).get("KIMI"));
            args.putString("vehicleTag", listUnits.get(index).get("TAG"));
            args.putBoolean("vehicleVisible", unitVisible);
            dFragSettings.setArguments(args);

            dFragSettings.show(getFragmentManager().beginTransaction(), "dialog");
        }
    }

    private void goToCards() {
        dismiss();
    }

    private class asyncGetAllUnits extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // arrayUnits is reset first, so a response that fails to parse leaves the list empty
            // instead of reusing the previous fetch's units.
            arrayUnits = new JSONArray();
            // The response is parsed as {"d":{"Units":[{"NK":...,"KIMI":...,"TAG":...}, ...]}}.
            String return_post = Utils.postCall(xSite + URL_UNITS, params[0]);
            try {
                JSONObject jsonResponse = new JSONObject(return_post);
                JSONObject jo = jsonResponse.getJSONObject("d");
                arrayUnits = jo.getJSONArray("Units");
                Log.d(TAG, "JSON Units length:"+arrayUnits.length()+" JSON Units:" + arrayUnits.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return return_post;
        }

        @Override
        protected void onPostExecute(String result) {
            // A new list replaces the static one on every fetch, so rows from an earlier response
            // never carry over.
            listUnits = new ArrayList<>();

            JSONArray arrayNewCustom = new JSONArray();
            try {
                // With no units, an empty array is saved under "arrayUnitCustom" and
                // arrayUnitCustom keeps its previous value; otherwise the stored array is parsed,
                // and an empty stored string gives an empty array.
                if(arrayUnits.length() == 0) {
                    editor.putString("arrayUnitCustom", arrayNewCustom.toString());
                    editor.commit();
                }
                else {
                    String unitCustomDetails = sharedPref.getString("arrayUnitCustom", "");
                    if(unitCustomDetails.equals(""))
                        arrayUnitCustom = new JSONArray(new JSONArray().toString());
                    else
                        arrayUnitCustom = new JSONArray(unitCustomDetails.toString());
                }

                // A unit that lacks NK, KIMI or TAG makes getString throw, which ends the loop, so
                // only the units before it are listed.
                for (int i = 0; i < arrayUnits.length(); i++) {
                    JSONObject obj1 = arrayUnits.getJSONObject(i);

                    unitId = obj1.getString("NK");
                    unitName = obj1.getString("KIMI");
                    unitTag = obj1.getString("TAG");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("NK", unitId);
                    map.put("KIMI", unitName);
                    map.put("TAG", unitTag);
                    listUnits.add(map);

                    // Each stored custom entry whose "id" equals this unit's NK is copied with its
                    // id and shortName into arrayNewCustom; for example, stored ids "5" and "9"
                    // against units "9" and "7" keep only the "9" entry.
                    if(arrayUnitCustom!=null) {
                        for (int j = 0; j < arrayUnitCustom.length(); j++) {
                            JSONObject unitObj = (JSONObject) arrayUnitCustom.get(j);
                            if (unitId.equals(unitObj.getString("id"))) {
                                JSONObject unitJson = new JSONObject();
                                unitJson.put("id", unitId);
                                unitJson.put("shortName", unitObj.get("shortName"));
                                arrayNewCustom.put(unitJson);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "listUNits: " + listUnits.size());
            // The adapter is replaced on every fetch, so the rows shown always match listUnits.
            if (listUnits!=null) {
                adapter = new LazyAdapter((Activity) context, listUnits, "settings_unit_list", "");
                // list is the static view found in onCreateView.
                list.setAdapter(adapter);
            }
        }
    }
}
