/*
 * Shows a full-screen dialog that lists units fetched from a remote API, with a search box that
 * filters them by name or card number, swipe-to-refresh, a button to create a unit and a tap to
 * open a unit's detail. Each load runs asyncGetUnits: onPreExecute shows a progress dialog,
 * doInBackground fetches the JSON, replaces the stored BinCatalog rows and builds one HashMap per
 * unit, and onPostExecute puts the rows into the static listUnits and rebinds the ListView. The
 * adapter reads listUnits or searchResults according to its filtered flag, and a tap resolves its
 * position through processFilter, so the two must point at the same list. getUnits clears
 * etSearch, so it needs onCreateView to have run first.
 */
package torrotro.combustible.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.BinCatalog;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Implements FragmentUnitCreate.UpdateInfoUnit so that onUpdateInfoUnit can be called on it;
 * showDialogCreate sets this fragment as the target of both child dialogs.
 */
public class FragmentSettingsManagement extends DialogFragment implements FragmentUnitCreate.UpdateInfoUnit {

    public static final String TAG = FragmentSettingsManagement.class.getCanonicalName();
    /**
     * Each key serves three roles: the JSON field read in doInBackground, the HashMap key of a
     * row, and the Bundle key passed to the detail dialog. Renaming one changes all three.
     */
    public static final String TAG_DATA_NAME = "name", TAG_DATA_CARDNUMBER = "cardNumber", TAG_DATA_CARDSTATUS = "cardStatus", TAG_DATA_CARDSTATUSNAME = "cardStatusName", TAG_DATA_CARD = "card", TAG_DATA_GPS = "tracking", TAG_DATA_KUSAIUNIT = "kusaiUnit", TAG_DATA_PAYMENT = "kusaiPayment", TAG_DATA_NECKABUS = "necKabus", TAG_DATA_NECKANJI = "necKanji", TAG_DATA_NECKIMI = "necKimi";
    SweetAlertDialog pDialog = null;
    /**
     * Request codes chosen by showDialogCreate: DIALOG_FRAGMENT opens the create dialog and
     * DIALOG_DETAIL the detail dialog, though both dialogs get DIALOG_FRAGMENT as their target
     * request code.
     */
    private static final int DIALOG_FRAGMENT = 1;
    private static final int DIALOG_DETAIL = 2;
    private Context context;
    private SharedPreferences sharedPref;
    /**
     * Read once in onCreate. xToken and xNecUser go into the request query, countryISO is passed
     * to the request helper, and idCountry is parsed as an int in onResume, so a non-numeric
     * stored value would throw NumberFormatException there.
     */
    private String xToken, xSite, countryISO, userEmail, idCountry, xNecUser;
    /**
     * Reset to an empty array at the start of each fetch, so a false response leaves zero rows to
     * parse.
     */
    private JSONArray arrayUnits = new JSONArray();
    private JSONArray cardBins = new JSONArray();
    /**
     * Scratch fields that doInBackground overwrites for every row on the background thread; after
     * the loop they hold only the last row's values.
     */
    private int necKabus, necKanji, necKimi;

    private String unitId, unitName, unitTag;
    protected EditText etSearch;
    private String bgColor;
    private Toolbar toolbar;
    private ImageButton btnAddUnit;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Static, so the ListView and both row lists are shared by every instance of this fragment and
     * outlive it.
     */
    private static ListView list;
    private Button btnCancelSearch;
    private static ArrayList<HashMap<String, Object>> listUnits = new ArrayList<>();
    private static ArrayList<HashMap<String, Object>> searchResults = new ArrayList<>();
    /**
     * Per-row scratch values, like necKabus and its siblings, written in the doInBackground loop
     * and then copied into that row's map.
     */
    private int status, card, gps, kusaiUnit, kusaiPayment;
    private String statusName, cardNumber, name;
    private String maxAccel, accelTime;
    /**
     * Set from the "company" object of the last successful response and passed to the create
     * dialog; both stay 0 until a load succeeds.
     */
    private int cardCompany, trackingCompany;
    unitItemsAdapter adapter;
    // True while the create-unit dialog is open, so onResume does not reload the list.
    boolean processCreate = false;
    /**
     * True while the search text is non-empty; showDialog(int, int) uses it to decide which list a
     * tapped position refers to.
     */
    boolean processFilter = false;

    public FragmentSettingsManagement() {
    }

    /**
     * Stores the given title in the arguments under the key "title".
     */
    public static FragmentSettingsManagement newInstance(String title) {
        FragmentSettingsManagement frag = new FragmentSettingsManagement();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME with the device default theme makes the dialog draw without its own
        // frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        this.context = getActivity();
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.xToken = sharedPref.getString("token", null);
        this.xSite = sharedPref.getString("site", null);
        this.xNecUser = sharedPref.getString("xNecUser", null);
        // Defaults apply when a key was never saved; idCountry falls back to "0", so the parseInt
        // in onResume gets 0.
        this.countryISO = sharedPref.getString("countryISO", "demo");
        this.userEmail = sharedPref.getString("xUserCustom", "");
        this.idCountry = sharedPref.getString("idCountry", "0");
        processCreate = false;

    }

    @Override
    public void onResume() {
        Log.d(TAG, "xsite: " + xSite);
        super.onResume();
        GlobalVars.activityResumed();
        // While the create dialog is open the reload is skipped; showDialogCreate sets
        // processCreate and onUpdateInfoUnit clears it.
        if (!processCreate)
        {
            getUnits();
        }
        // The usage log is only sent when the fragment is marked visible to the user.
        if (this.getUserVisibleHint()) {
            Utils.sendOneLog(34, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(this.idCountry), this.xToken, this.userEmail, "", ActivityMain.idMobile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is used as a plain fragment rather than shown as a
        // dialog, and then the window settings are skipped.
        if (getDialog() != null) {
            // Status bar colour and hidden keyboard for the dialog window
            this.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getDialog().getWindow().setStatusBarColor((getResources().getColor(R.color.primary_dark)));
            this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        View LL = inflater.inflate(R.layout.fragment_settings_management, container, false);

        toolbar = LL.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView title = toolbar.findViewById(R.id.toolbar_subtitle);
        title.setText(R.string.title_fsm_self_management);
        btnAddUnit = toolbar.findViewById(R.id.btnAddUnit);

        // Back navigation only dismisses this dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();
            }
        });
        btnAddUnit.setVisibility(View.VISIBLE);
        btnAddUnit.setOnClickListener(new View.OnClickListener() {

            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                showDialog("createUnit");
            }
        });
        list = LL.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                // pos is an index into whichever list the current adapter shows, either listUnits
                // or searchResults.
                showDialog(DIALOG_DETAIL, pos);
            }
        });

        swipeContainer = LL.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because asyncGetUnits shows its own
                // progress dialog for the load.
                swipeContainer.setRefreshing(false);
                getUnits();
            }
        });

        etSearch = LL.findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with rows named "Truck A" and "Van B": typing "tr" detaches the adapter,
                // the loop matches "Truck A" ignoring case, searchResults holds one row and
                // updateAdapter(1) shows it. Typing "zz" matches nothing, so a toast appears and
                // the list stays detached. Clearing the text sets processFilter false and
                // updateAdapter(0) restores both rows.
                String str = etSearch.getText().toString();
                int textLength = str.length();
                if (textLength > 0 && list != null && adapter != null) {
                    processFilter = true;
                    Log.d(TAG, "textLength:" + textLength + " Text: " + str);
                    list.setAdapter(null);
                    adapter.notifyDataSetChanged();
                } else if (textLength == 0) {
                    processFilter = false;
                    if (listUnits.size() > 0)
                        updateAdapter(0);
                }
                // Cleared before each scan so the results reflect only the current text, not
                // earlier keystrokes.
                if (searchResults != null)
                    searchResults.clear();

                for (int i = 0; i < listUnits.size();i++) {
                    String unitName = "";
                    // A row is matched on its name when the name is present; only when the name is
                    // null is its card number checked instead.
                    if(listUnits.get(i).get(TAG_DATA_NAME) != null) {
                        unitName = listUnits.get(i).get(TAG_DATA_NAME).toString();
                        // An empty search string is contained in every name, so clearing the text
                        // fills searchResults with every named row; the check below then skips
                        // updateAdapter(1) because the text is empty.
                        if(unitName.toLowerCase().contains(str.toLowerCase()))
                        {
                            if(searchResults != null)
                            {
                                searchResults.add(listUnits.get(i));
                                System.out.println("the array list is " + listUnits.get(i));
                            }
                        }
                    }  else {
                        if(listUnits.get(i).get(TAG_DATA_CARDNUMBER) != null
                                && listUnits.get(i).get(TAG_DATA_CARDNUMBER).toString().toLowerCase().contains(str.toLowerCase()))
                        {
                            if(searchResults != null)
                            {
                                searchResults.add(listUnits.get(i));
                                System.out.println("the array list is " + listUnits.get(i));
                            }
                        }
                    }
                    System.out.println("unitName: " + unitName);
                }
                // Only for non-empty text; the empty case has already rebound the full list
                // through updateAdapter(0).
                if (!etSearch.getText().toString().isEmpty()) {
                    if (searchResults != null && searchResults.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), "No hay resultados que coincidan con la búsqueda!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else
                        updateAdapter(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnCancelSearch = LL.findViewById(R.id.btnCancelSearch);
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden first. setText("") then fires onTextChanged, which resets
                // processFilter and restores the full list.
                View vi = getActivity().getCurrentFocus();
                if (vi != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vi.getWindowToken(), 0);
                }
                etSearch.setText("");
            }
        });
        hideKeyboard(LL);
        return LL;
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Copies every field of the tapped row into a Bundle for the detail dialog. Rows built in
     * doInBackground always hold all eleven keys with Integer or String values, so the int casts
     * unbox and the toString calls find a value.
     */
    void showDialog(int num, int position) {
        if (num == DIALOG_DETAIL) {
            HashMap<String, Object> objMap;
            // Picks the same list the adapter is showing, so the position maps to the row the user
            // tapped.
            if (!processFilter)
                objMap = listUnits.get(position);
            else
                objMap = searchResults.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_NECKANJI, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_NECKANJI));
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_NECKABUS, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_NECKABUS));
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_NECKIMI, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_NECKIMI));
            bundle.putString(FragmentSettingsManagement.TAG_DATA_NAME, objMap.get(FragmentSettingsManagement.TAG_DATA_NAME).toString());
            bundle.putString(FragmentSettingsManagement.TAG_DATA_CARDNUMBER, objMap.get(FragmentSettingsManagement.TAG_DATA_CARDNUMBER).toString());
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_CARDSTATUS, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_CARDSTATUS));
            bundle.putString(FragmentSettingsManagement.TAG_DATA_CARDSTATUSNAME, objMap.get(FragmentSettingsManagement.TAG_DATA_CARDSTATUSNAME).toString());
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_CARD, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_CARD));
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_GPS, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_GPS));
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_KUSAIUNIT, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_KUSAIUNIT));
            bundle.putInt(FragmentSettingsManagement.TAG_DATA_PAYMENT, (int) objMap.get(FragmentSettingsManagement.TAG_DATA_PAYMENT));

            showDialogCreate(DIALOG_DETAIL, position, bundle);
        }
    }

    /**
     * Only "createUnit" is handled and any other value does nothing; the create dialog receives
     * the company-level card and tracking flags from the last load.
     */
    public void showDialog(final String eventSelected) {
        switch (eventSelected) {
            case "createUnit":
                Bundle bundle = new Bundle();
                bundle.putInt("cardCompany", cardCompany);
                bundle.putInt("trackingCompany", trackingCompany);

                showDialogCreate(DIALOG_FRAGMENT, 0, bundle);
                break;
        }
    }

    /**
     * since is the fragment manager tag under which the dialog is shown: "dialog" for create,
     * "dialog_detail" for detail.
     */
    void showDialogCreate(int num, int position, Bundle bundle) {
        DialogFragment newFragment;
        FragmentTransaction ft;
        String since = "";
        // Create the fragment and show it as a dialog.
        switch (num) {
            case DIALOG_FRAGMENT:
                // Set before the create dialog is shown so that onResume skips its reload until
                // onUpdateInfoUnit clears the flag.
                processCreate = true;
                newFragment = FragmentUnitCreate.newInstance(123);
                newFragment.setTargetFragment(this, DIALOG_FRAGMENT);
                newFragment.setArguments(bundle);
                ft = getFragmentManager().beginTransaction();
                since = "dialog";
                newFragment.show(ft, since);
                break;
            case DIALOG_DETAIL:
                newFragment = FragmentSettingsManagementDetail.newInstance(123);
                newFragment.setTargetFragment(this, DIALOG_FRAGMENT);
                newFragment.setArguments(bundle);
                ft = getFragmentManager().beginTransaction();
                since = "dialog_detail";
                newFragment.show(ft, since);
                break;
        }
    }

    /**
     * Clearing the search first fires onTextChanged, which resets processFilter and rebinds the
     * full list when rows exist, so the filter is gone before the fetch replaces the rows.
     * etSearch must already exist, so this only works after onCreateView.
     */
    public void getUnits() {
        etSearch.setText("");
        new asyncGetUnits().execute();
    }

    @Override
    public void onUpdateInfoUnit(int position) {
        processCreate = false;
        if (position == 200 ) {
            GlobalVars.showSuccessDialog(getResources().getString(R.string.management_success_response), getActivity(), this, "getUnits");
        }
    }

    /**
     * valor 0 makes the new adapter read listUnits and any other value makes it read
     * searchResults. A fresh adapter is built on each call rather than switching the old one.
     */
    public void updateAdapter(int valor) {
        adapter = new unitItemsAdapter(valor);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void goToCards() {
        dismiss();
    }

    /**
     * Each run is a new instance. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, and only onPostExecute touches the list views.
     */
    private class asyncGetUnits extends AsyncTask<String, Void, String> {
        boolean tryCatch = false;
        boolean responseRequest = false;
        ArrayList<HashMap<String, Object>> units;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(FragmentSettingsManagement.this.context,
                    SweetAlertDialog.PROGRESS_TYPE);
            // The colour int is turned into a "#" hex string and parsed back; for example an
            // opaque 0xFF3366CC becomes "#ff3366cc".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(FragmentSettingsManagement.this.context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing_units));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                arrayUnits = new JSONArray();

                JSONObject result = Utils.getApiNectar("https://demo.fleetapi.example/api/v1/Unit?token=" + xToken + "&username=" + xNecUser, countryISO);
                Log.d(TAG, "result request: " + result.toString());
                // The rows are read into units, which replaces the static lists the adapter reads
                // in onPostExecute, on the main thread. An exception thrown by the request itself
                // leaves the previous rows and search results in place, while a false response or
                // a parse failure after this point leaves them empty.
                units = new ArrayList<>();
                // A missing "response" key throws here and jumps to the catch with units already
                // empty, so onPostExecute clears both lists.
                responseRequest = result.getBoolean("response");
                if (responseRequest) {
                    cardBins = result.getJSONArray("cardbins");
                    // Replace the stored card bin catalog with the one from the response
                    if (GlobalVars.persistence()
                            .query(BinCatalog.class)
                            .list()
                            .size() > 0) {
                        GlobalVars.persistence().delete(BinCatalog.class, null, new String[0]);
                    }
                    for (int i = 0; i < cardBins.length(); i++) {
                        JSONObject c = cardBins.getJSONObject(i);
                        BinCatalog bc = new BinCatalog();
                        bc.setName(c.getString("name"));
                        bc.setNecCardBin(c.getInt("necCardBin"));
                        GlobalVars.persistence().put(bc);
                    }
                    arrayUnits = result.getJSONArray("data");
                    // Both flags come from the same "company" object and are later passed to the
                    // create dialog.
                    cardCompany = result.getJSONObject("company").getInt("card");
                    trackingCompany = result.getJSONObject("company").getInt("tracking");
                }
                Log.d(TAG, "result api: " + arrayUnits.toString());

                // getInt and getString throw when a field is missing or has the wrong type, which
                // ends the loop at that row; rows already added stay in units and are shown.
                for (int i = 0; i < arrayUnits.length(); i++) {
                    JSONObject c = arrayUnits.getJSONObject(i);
                    necKanji = c.getInt(TAG_DATA_NECKANJI);

                    necKabus = c.getInt(TAG_DATA_NECKABUS);
                    necKimi = c.getInt(TAG_DATA_NECKIMI);
                    name = c.getString(TAG_DATA_NAME);
                    cardNumber = c.getString(TAG_DATA_CARDNUMBER);
                    status = c.getInt(TAG_DATA_CARDSTATUS);
                    statusName = c.getString(TAG_DATA_CARDSTATUSNAME);
                    card = c.getInt(TAG_DATA_CARD);
                    gps = c.getInt(TAG_DATA_GPS);
                    kusaiUnit = c.getInt(TAG_DATA_KUSAIUNIT);
                    kusaiPayment = c.getInt(TAG_DATA_PAYMENT);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(TAG_DATA_NECKANJI, necKanji);
                    map.put(TAG_DATA_NECKABUS, necKabus);
                    map.put(TAG_DATA_NECKIMI, necKimi);
                    map.put(TAG_DATA_NAME, name);
                    map.put(TAG_DATA_CARDNUMBER, cardNumber);
                    map.put(TAG_DATA_CARDSTATUS, status);
                    map.put(TAG_DATA_CARDSTATUSNAME, statusName);
                    map.put(TAG_DATA_CARD, card);
                    map.put(TAG_DATA_GPS, gps);
                    map.put(TAG_DATA_KUSAIUNIT, kusaiUnit);
                    map.put(TAG_DATA_PAYMENT, kusaiPayment);
                    units.add(map);

                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                // tryCatch makes onPostExecute show the connection dialog in addition to any error
                // toast.
                tryCatch = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is closed first, whatever the outcome.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // units is null only when the request itself threw before the list was created; then
            // the previous rows and search results stay in place.
            if (units != null) {
                listUnits = units;
                searchResults = new ArrayList<>();
            }
            // With no rows the adapter is detached instead of being bound to an empty list.
            if (listUnits.size() > 0) {
                updateAdapter(0);
            } else {
                list.setAdapter(null);
            }
            // responseRequest stays false when an exception was thrown, so a failure shows both
            // this toast and the connection dialog.
            if (!responseRequest) {
                Toast.makeText(context, R.string.processing_error, Toast.LENGTH_LONG).show();
            }
            if (tryCatch){
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.validate_connection), context, null, "");
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Binds one row layout per unit from listUnits or searchResults, as chosen by filtered.
     */
    private class unitItemsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public View vi;
        public int filtered;

        public unitItemsAdapter(int valor) {
            filtered = valor;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (filtered == 0)
                return listUnits.size();
            else
                return searchResults.size();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Returns the position itself rather than the row map; callers look rows up by index in
         * the lists instead.
         */
        @Override
        public Object getItem(final int position) {
            return position;
        }

        /**
         * Together with getViewTypeCount returning getCount, this gives every position its own
         * view type; for example five rows means five types.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are filled in only when no view is passed in. With one view type per position,
            // a view handed back is the one built for that same position under this adapter, and
            // it is returned unchanged.
            vi = convertView;
            if (convertView == null) {
                vi = mInflater.inflate(R.layout.fragment_setting_management_item, null);

                TextView unit_name = vi.findViewById(R.id.subacc_alias);
                TextView unit_type = vi.findViewById(R.id.subacc_user_name);
                TextView unit_number = vi.findViewById(R.id.subacc_number);
                ImageView unit_status = vi.findViewById(R.id.subacc_icon);
                TextView unit_status_name = vi.findViewById(R.id.card_status_name);

                HashMap<String, Object> objMap;
                if (filtered == 0) {
                    objMap = listUnits.get(position);
                } else {
                    objMap = searchResults.get(position);
                }
                // A unit type of 1 shows the vehicle label and any other value shows the person
                // label.
                int kusaiUnitType = ((int) objMap.get(FragmentSettingsManagement.TAG_DATA_KUSAIUNIT));
                unit_name.setText(objMap.get(FragmentSettingsManagement.TAG_DATA_NAME).toString());
                unit_type.setText(kusaiUnitType == 1 ? R.string.management_unit_vehicle : R.string.management_unit_person);
                String auxNumber = objMap.get(FragmentSettingsManagement.TAG_DATA_CARDNUMBER).toString();
                unit_number.setText(auxNumber.isEmpty() ? "--" : auxNumber);
                // status stays -1 when the card number is empty. For example, an empty card number
                // shows the not-processed text and ic_card, a card with status 2 shows its status
                // name and the yellow icon, status 10 shows the aqua icon, and any other value
                // such as 7 shows its status name with ic_card.
                int status = -1;
                if (!objMap.get(FragmentSettingsManagement.TAG_DATA_CARDNUMBER).toString().isEmpty()) {
                    status = (int) objMap.get(TAG_DATA_CARDSTATUS);
                }
                if(status == 1 || status == 2 || status == 3)
                unit_status_name.setText(objMap.get(FragmentSettingsManagement.TAG_DATA_CARDSTATUSNAME).toString());
                if (status == - 1)
                    unit_status_name.setText(R.string.management_card_not_process);
                else {
                    // If the status name is missing, toString throws and the processing string is
                    // shown instead, so the row still renders.
                    try{
                        unit_status_name.setText(objMap.get(FragmentSettingsManagement.TAG_DATA_CARDSTATUSNAME).toString());
                    }catch (Exception ex){
                        Log.e("error", "error get cardStatusName in unit: "+objMap.toString()+" ,with error: " + ex.getMessage(), ex);
                        unit_status_name.setText(R.string.management_card_status_process);
                    }
                }
                switch (status) {
                    case -1:
                        unit_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_card));
                        break;
                    case 1:
                        unit_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_green));
                        break;
                    case 2:
                        unit_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_yellow));
                        break;
                    case 3:
                        unit_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_red));
                        break;
                    case 10:
                        unit_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_aqua));
                        break;
                    default:
                        unit_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_card));
                        break;
                }
            }
            return vi;
        }
    }
}
