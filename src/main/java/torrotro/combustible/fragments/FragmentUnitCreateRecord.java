/*
 * Shows a full-screen dialog that downloads a list of records from a remote API, lists them with a
 * live name filter, and hands the tapped record back to the fragment that opened it. onCreate
 * reads the token, user and country code from the default shared preferences. onResume and
 * pull-to-refresh both go through getRecords, which clears the search box and starts
 * asyncGetRecord. That task builds maps keyed by necRecord, name and type off the UI thread, then
 * swaps them into listRecords and rebuilds the adapter. Typing fills searchResults, and
 * filterOption tells the click handler which of the two lists the adapter positions refer to.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentUnitCreateRecord extends DialogFragment {

    private String TAG = FragmentUnitCreateRecord.class.getName();

    private Context context;
    private SharedPreferences sharedPref;
    private Bundle bundle;
    private String countryISO, xToken, xNecUser;
    SweetAlertDialog pDialog = null;
    private Button btnCancelSearch;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeContainer;
    private ListView list;
    private JSONArray arrayRecord;
    private final String TAG_DATA_NECRECORD = "necRecord";
    private final String TAG_DATA_NAME = "name";
    private final String TAG_DATA_TYPE = "type";
    /**
     * Scratch values written by the background task for each row before they are copied into that
     * row's map.
     */
    private int necRecord;
    private String name, type;
    protected EditText etSearch;
    /**
     * listRecords holds the last full download, searchResults the subset whose name contains the
     * search text, and filterOption is true while the list shows searchResults.
     */
    private ArrayList<HashMap<String, Object>> listRecords = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> searchResults = new ArrayList<>();
    private boolean filterOption = false;

    recordItemsAdapter adapter;

    /**
     * The num argument is not stored, and the fragment is created with no arguments.
     */
    public static FragmentUnitCreateRecord newInstance(int num) {
        FragmentUnitCreateRecord f = new FragmentUnitCreateRecord();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        context = getActivity();
        bundle = getArguments();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // These values are read only once here, so the request built in asyncGetRecord uses
        // whatever was saved when the dialog was created; the country code falls back to "demo".
        xToken = sharedPref.getString("token", null);
        xNecUser = sharedPref.getString("xNecUser", null);
        countryISO = sharedPref.getString("countryISO", "demo");
        // Going offline only shows a notice; loading still starts in onResume.
        if (!Utils.isOnline(context))
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unit_create_record, container, false);
        // Keeps the keyboard hidden on open and resizes the window when it appears, so the list
        // stays in view.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView tvsubTitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        tvsubTitle.setText(R.string.title_fucr_select);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();
            }
        });

        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, final int position, long id) {
                // While a filter is active, position indexes searchResults, otherwise listRecords.
                // The chosen map is stored on the GlobalVars application object, and the target
                // fragment is then told to read it before the dialog closes.
                if(!filterOption) {
                    ((GlobalVars) getActivity().getApplication()).setRecordSelected(listRecords.get(position));
                }else {
                    ((GlobalVars) getActivity().getApplication()).setRecordSelected(searchResults.get(position));
                }
                ((UpdateDataRecord) getTargetFragment()).onUpdateDataRecord();
                dismiss();
            }
        });

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,
                android.R.color.holo_orange_light,android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped at once because asyncGetRecord shows its
                        // own progress dialog.
                        swipeContainer.setRefreshing(false);
                        getRecords();

                    }
                });

        etSearch = (EditText) v.findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String s1 = etSearch.getText().toString();
                int textLength = s1.length();

                // Non-empty text detaches the adapter, so the list stays blank until the matches
                // are rebound below. Empty text turns the filter off and restores the full list
                // when there is one.
                if(textLength>0 && list!=null && adapter!=null){
                    Log.d(TAG, "textLength:"+ textLength + " Text: " + s1);
                    list.setAdapter(null);
                    adapter.notifyDataSetChanged();
                    filterOption = true;
                }else if(textLength==0){
                    filterOption=false;
                    if(listRecords.size()>0)
                        updateAdapter(0);
                }
                // searchResults is rebuilt from scratch on every keystroke by a case-insensitive
                // substring match on each record's name, skipping records without a name. For
                // example, "ab" keeps "Tabla" and "ABC" but not "Bar".
                if(searchResults!=null)searchResults.clear();
                for (int m =0; m<listRecords.size();m++){
                    String unitName = "";
                    if (listRecords.get(m).get("name") != null) {
                        unitName = listRecords.get(m).get("name").toString();
                        if (unitName.toLowerCase().contains(s1.toLowerCase())){
                            if(searchResults!=null) {
                                searchResults.add(listRecords.get(m));
                                System.out.println("the array list is " + listRecords.get(m));
                            }
                        }
                    }
                    System.out.println("unitName: " + unitName);
                }

                // With text present, a centred toast is shown when nothing matches, and the list
                // stays empty because it was detached above; otherwise the adapter is rebuilt in
                // filtered mode.
                if (!etSearch.getText().toString().isEmpty()) {

                    if (searchResults != null && searchResults.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), "No hay resultados que coincidan con la b\u00fasqueda!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        updateAdapter(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        btnCancelSearch = (Button) v.findViewById(R.id.btnCancelSearch);
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View viewFocus = getActivity().getCurrentFocus();
                if (viewFocus != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
                }
                // Setting empty text fires onTextChanged with length zero, which drops the filter
                // and shows the full list again.
                etSearch.setText("");
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        // The list is downloaded again each time the dialog resumes.
        getRecords();
    }

    private void getRecords() {
        // Clearing the search first runs the text watcher with empty text, so filterOption is
        // false before the new download arrives.
        etSearch.setText("");
        new asyncGetRecord().execute();
    }

    private void goToCards(){
        dismiss();
    }

    /**
     * Must be implemented by the target fragment, because the item click handler casts
     * getTargetFragment() to this type.
     */
    public interface UpdateDataRecord{
        void onUpdateDataRecord();
    }


    /**
     * A filtered value of 0 binds listRecords and any other value binds searchResults. A new
     * adapter is built on each call.
     */
    public void updateAdapter(int filtered){
        adapter = new recordItemsAdapter(filtered);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private class recordItemsAdapter extends BaseAdapter {
        public View vi;
        public int filtered;
        private LayoutInflater mInflater;

        public recordItemsAdapter(int filtered){
            this.filtered = filtered;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the fragment's lists at call time, so replacing listRecords changes what an
            // existing adapter reports.
            if(filtered == 0)
                return listRecords.size();
            else
                return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each position gets its own view type, so a recycled convertView is only passed back for
         * the same position. getView fills in a row only when it inflates a new one.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            vi = convertView;

            if (convertView == null) {

                vi = mInflater.inflate(R.layout.fragment_record_list_item, null);
                TextView tvRecordId = (TextView) vi.findViewById(R.id.tvRecordId);
                TextView tvRecordName = (TextView) vi.findViewById(R.id.tvRecordName);
                TextView tvRecordType = (TextView) vi.findViewById(R.id.tvRecordType);
                ImageView iconSubaccount = (ImageView) vi.findViewById(R.id.subacc_icon);
                HashMap<String, Object> hashMap;
                if(filtered==0) {
                    hashMap = listRecords.get(position);
                }else{
                    hashMap = searchResults.get(position);
                }
                // Each map must hold all three keys because toString is called on each value; the
                // maps built in asyncGetRecord always contain them.
                tvRecordId.setText(hashMap.get(TAG_DATA_NECRECORD).toString());
                tvRecordName.setText(hashMap.get(TAG_DATA_NAME).toString());
                tvRecordType.setText(hashMap.get(TAG_DATA_TYPE).toString());
                // Type "S" shows the system icon, and any other type shows the user icon.
                if (hashMap.get(TAG_DATA_TYPE).toString().equals("S"))
                    iconSubaccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_kimi_system));
                else
                    iconSubaccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_kimi_user));

            }
            return vi;
        }
    }

    //-----------------------------------------ASYNC TASK TO GET JSON-----------------------------------

    private class asyncGetRecord extends AsyncTask<String, Void, String> {

        /**
         * Set when the download or parsing throws, so onPostExecute can show the connection notice
         * on the UI thread.
         */
        boolean tryCatch = false;
        /**
         * Stays null if the request throws before the list is created, and onPostExecute then
         * keeps the previous listRecords.
         */
        ArrayList<HashMap<String, Object>> records;

        public asyncGetRecord() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Turns the colour resource into a "#" hex string and parses it back into the int the
            // progress bar takes.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#"+Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            // The user can dismiss the spinner, and the task keeps running in the background.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {

            try{

                arrayRecord = new JSONArray();
                String urlApi =  "https://appdemo1.records-api.example/api/v1/Record?token="+xToken+"&username="+xNecUser;
                JSONArray jsonRecords = Utils.getArrayApiNectar(urlApi, countryISO);
                records = new ArrayList<HashMap<String, Object>>();
                Log.d(TAG, jsonRecords.toString());

                // getInt and getString throw on a missing or mistyped key, so one bad row ends the
                // loop and sets tryCatch. The rows added before it stay in records and are still
                // shown.
                for (int m = 0; m < jsonRecords.length(); m++) {
                    JSONObject jObj = jsonRecords.getJSONObject(m);
                    necRecord = jObj.getInt(TAG_DATA_NECRECORD);
                    name = jObj.getString(TAG_DATA_NAME);
                    type = jObj.getString(TAG_DATA_TYPE);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put(TAG_DATA_NECRECORD, necRecord);
                    hashMap.put(TAG_DATA_NAME, name);
                    hashMap.put(TAG_DATA_TYPE, type);
                    records.add(hashMap);
                }

            }catch(Exception e){
                Log.e(TAG,e.getMessage());
                tryCatch = true;
            }

            // The result is passed through the records field rather than the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();

            // A failed request leaves listRecords unchanged. Old matches are discarded because
            // they point at the previous download.
            if (records != null) {
                listRecords = records;
                searchResults = new ArrayList<>();
            }

            // An empty list detaches the adapter, so no rows are shown.
            if(listRecords.size()>0){
                updateAdapter(0);
            }else list.setAdapter(null);

            if(tryCatch){
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.validate_connection), context, null, "");
            }
            super.onPostExecute(result);
        }
    }

}
