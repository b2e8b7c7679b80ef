/*
 * Shows a full-screen dialog that lists rows fetched from a remote API, lets the user mark rows
 * with a checkbox and narrow them by name, and hands the edited list back through the application
 * object. Rows are HashMaps keyed by the TAG_DATA constants. listKaerus holds all rows, and
 * searchResults holds the same map objects for the current search, so a toggle made in either view
 * changes the shared map. onResume takes the list from GlobalVars, or loads it with asyncGetRecord
 * when that list is empty. Back and confirm both store listKaerus in GlobalVars and then call the
 * target fragment's onUpdateDataKaeru.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * Its fields are shared by the UI callbacks, the adapter and the background task, which are inner
 * classes that read and replace listKaerus, searchResults and countChecked directly.
 */
public class FragmentUnitCreateKaeru extends DialogFragment {

    private String TAG = FragmentUnitCreateKaeru.class.getName();
    private Context context;
    recordItemsAdapter adapter;
    private SharedPreferences sharedPref;
    private Bundle bundle;
    private Toolbar toolbar;

    private Button btnCancelSearch;
    private ImageButton btnGo;
    private ListView list;
    private SwipeRefreshLayout swipeContainer;

    private String countryISO, xToken, xNecUser;

    /**
     * Scratch fields written by the background task for each row before it is copied into a map;
     * after a load they hold only the last row read.
     */
    private int necKaeru, necSeed, exists, sabisu;
    private String seedName, kaeruName;
    /**
     * Running count of checked rows whose sabisu is positive. Only checkbox toggles raise or lower
     * it, onResume resets it to 0, and confirm is refused while it is above 1.
     */
    private Integer countChecked = 0;
    SweetAlertDialog pDialog = null;

    private JSONArray arrayKaeru;

    /**
     * Each key names both the JSON field read from the API and the map key used by the adapter, so
     * renaming one changes both.
     */
    private final String TAG_DATA_NECKAERU="necKaeru";
    private final String TAG_DATA_NECSEED="necSeed";
    private final String TAG_DATA_SEEDNAME="seedName";
    private final String TAG_DATA_KAERUNAME="kaeruName";
    private final String TAG_DATA_EXIST="exist";
    private final String TAG_DATA_SABISU="sabisu";
    private ArrayList<HashMap<String, Object>> listKaerus=new ArrayList<>();

    protected EditText etSearch;
    /**
     * Holds the same map objects as listKaerus, not copies, so an edit made through either list is
     * seen in both.
     */
    private ArrayList<HashMap<String, Object>> searchResults = new ArrayList<>();
    private boolean filterOption=false;


    /**
     * Builds a bare instance. The caller must also set a target fragment that implements
     * UpdateDataKaeru, because back and confirm cast getTargetFragment() to that interface.
     */
    public static FragmentUnitCreateKaeru newInstance(int num) {
        FragmentUnitCreateKaeru f = new FragmentUnitCreateKaeru();

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        context = getActivity();
        bundle = this.getArguments();

        // The token and user name read here are sent with each API request; countryISO falls back
        // to demo when it was never stored and is passed to the API helper.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        xToken = sharedPref.getString("token", null);
        xNecUser = sharedPref.getString("xNecUser", null);
        countryISO = sharedPref.getString("countryISO", "demo");

        // Being offline only triggers a notice; creation continues regardless.
        if(!Utils.isOnline(context)){
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_unit_create_record, container, false);

        // The keyboard stays hidden when the dialog opens, and the window resizes when the
        // keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        final TextView tvSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        btnGo = toolbar.findViewById(R.id.btnGo);
        tvSubtitle.setText(R.string.management_kaeru_text);
        // Back publishes the current list and notifies the target fragment without the
        // single-selection check that the confirm button applies.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GlobalVars) getActivity().getApplication()).setListKaeru(listKaerus);
                ((UpdateDataKaeru) getTargetFragment()).onUpdateDataKaeru();
                goToCards();
            }
        });
        btnGo.setVisibility(View.VISIBLE);

        list = v.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            }
        });

        swipeContainer = v.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because asyncGetRecord shows its own
                // progress dialog.
                swipeContainer.setRefreshing(false);
                getRecords();
            }
        });

        //***********           SEARCH
        etSearch = v.findViewById(R.id.etSearch);
        etSearch.setHint(R.string.management_hint_kaeru);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int textLength;
                textLength = etSearch.getText().toString().length();
                String textSearch = etSearch.getText().toString();

                // With text typed, the adapter is detached first, so an empty result leaves the
                // list blank rather than showing stale rows. Clearing the text restores the full
                // list.
                if(textLength>0 && list!=null && adapter!=null){
                    Log.d(TAG, "textLength:" + textLength + " Text: " + textSearch);
                    list.setAdapter(null);
                    adapter.notifyDataSetChanged();
                    filterOption = true;
                }else{
                    if (textLength == 0){
                        filterOption = false;
                        if (listKaerus.size()>0){
                            updateAdapter(0);
                        }
                    }
                }

                String unitName ="";

                // to clear the arraylist every time when user performs search operation
                if (searchResults != null){
                    searchResults.clear();
                }

                // to search for the records and add results to arraylist
                for (int i = 0;i < listKaerus.size(); i++) {
                    if (listKaerus.get(i).get("kaeruName") != null) {
                        unitName = listKaerus.get(i).get("kaeruName").toString();
                        // Matching is a case-insensitive substring test on kaeruName only; for
                        // example "ra" matches "Rana". With empty text every named row matches,
                        // but those results are not shown because the adapter stays in full mode.
                        if (unitName.toLowerCase().contains(textSearch.toLowerCase())) {
                            if (searchResults != null){
                                searchResults.add(listKaerus.get(i));
                                System.out.println("the array list is " + listKaerus.get(i));
                            }
                        }
                    } else {
                        unitName = "";
                    }
                    System.out.println("unitName: " + unitName);
                }

                // Only a nonempty query chooses between the no-match toast and the filtered
                // adapter; an empty query was already handled above.
                if (!etSearch.getText().toString().isEmpty()) {
                    if (searchResults != null && searchResults.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), "No hay resultados que coincidan con la búsqueda!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        updateAdapter(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        //***********           RECORD CONFIRM
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm is refused while more than one counted row is checked; otherwise it
                // publishes the list, notifies the target fragment and closes.
                if (countChecked>1){
                    Toast.makeText(context, "Solo es permitido seleccionar un tipo de servicio",Toast.LENGTH_LONG).show();
                }else{
                    ((GlobalVars) getActivity().getApplication()).setListKaeru(listKaerus);
                    ((UpdateDataKaeru) getTargetFragment()).onUpdateDataKaeru();
                    dismiss();
                }
            }
        });

        //***********           Cancel SEARCH
        btnCancelSearch= v.findViewById(R.id.btnCancelSearch);
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard of whatever view has focus. Clearing the text then runs the
                // watcher above, which restores the full list.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                etSearch.setText("");
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        // The list comes from the application object, so edits published earlier survive
        // reopening; only an empty list triggers a fetch.
        listKaerus = ((GlobalVars) getActivity().getApplication()).getListKaeru();
        if(listKaerus.size()==0){
            getRecords();
        }else{
            updateAdapter(0);
        }
        // Rows already marked in the restored list are not counted, so the count reflects only
        // toggles made after this resume.
        countChecked = 0;
    }

    private void getRecords(){
        // Clearing the search field first goes through the text watcher, so the view leaves
        // filtered mode before the reload replaces the lists.
        etSearch.setText("");
        asyncGetRecord asyncTask = new asyncGetRecord();
        asyncTask.execute();
    }

    private void goToCards(){
        dismiss();
    }

    /**
     * A new adapter is built on each call. 0 shows listKaerus and any other value shows
     * searchResults, because getCount and getView compare only with 0.
     */
    public void updateAdapter(int filtered) {
        adapter = new recordItemsAdapter(filtered);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Called after GlobalVars already holds the edited list, so an implementation can read the
     * list from there.
     */
    public interface UpdateDataKaeru {
        void onUpdateDataKaeru();
    }

    private class recordItemsAdapter extends BaseAdapter {

        /**
         * vi is reassigned on every getView call and only serves as its return value.
         */
        public View vi; public int filtered;
        private LayoutInflater mInflater;

        public recordItemsAdapter(int filterOption) {
            filtered=filterOption;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if(filtered==0){
                return listKaerus.size();
            }else{
                return searchResults.size();
            }
        }

        /**
         * getView looks rows up by position, so the item is just its position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every position is its own view type, so a recycled convertView always comes from the
         * same position. That is why getView fills a row only when it first inflates it and can
         * return a reused view untouched.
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
        public View getView(final int pos, View convertView, ViewGroup parent) {
            vi = convertView;
            if (convertView == null) {
                vi = mInflater.inflate(R.layout.fragment_kaeru_list_item, null);

                TextView tvNecKaeru = vi.findViewById(R.id.tvNecKaeru);
                TextView tvSabisu = vi.findViewById(R.id.tvSabisu);
                TextView tvKaeruName = vi.findViewById(R.id.tvKaeruName);
                TextView tvSeedName = vi.findViewById(R.id.tvSeedName);
                CheckBox switchKaeru = vi.findViewById(R.id.sw_exist);

                HashMap<String, Object> resultp = new HashMap<String, Object>();
                // The mode captured at construction decides which list the position indexes; for
                // example, position 0 in filtered mode is the first search match, not the first
                // row.
                if(filtered==0){
                    resultp = listKaerus.get(pos);
                }else{
                    resultp = searchResults.get(pos);
                }

                // Calling toString on each value requires all four keys to be present; rows built
                // by asyncGetRecord always carry them.
                tvNecKaeru.setText( resultp.get(TAG_DATA_NECKAERU).toString() );
                tvKaeruName.setText( resultp.get(TAG_DATA_KAERUNAME).toString() );
                tvSeedName.setText( resultp.get(TAG_DATA_SEEDNAME).toString() );
                tvSabisu.setText( resultp.get(TAG_DATA_SABISU).toString() );
                // The initial state is set before the listener is attached, so binding a row
                // neither counts as a toggle nor changes exist.
                if( (Integer) resultp.get(TAG_DATA_EXIST)>0 ){
                    switchKaeru.setChecked(true);
                }else {
                    switchKaeru.setChecked(false);
                }

                switchKaeru.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        HashMap<String, Object> result = new HashMap<>();
                        if(filtered==0){
                            result = listKaerus.get(pos);
                        }else{
                            result = searchResults.get(pos);
                        }

                        // Only checking a row with a positive sabisu needs validation. An uncheck,
                        // or a row whose sabisu is 0 or missing, yields 0 and skips both scans
                        // below.
                        int sabisu = result.get(TAG_DATA_SABISU)!=null && isChecked ? (int) result.get(TAG_DATA_SABISU) : 0;
                        // a checked service is rejected while another, different service is already selected
                        boolean validate = true;
                        if(isChecked && sabisu>0){
                            // Example: if a row with sabisu 2 is marked, checking a row with
                            // sabisu 3 fails, while checking another row with sabisu 2 passes.
                            // Rows with sabisu 0 never block.
                            for (int i=0; i<listKaerus.size(); i++){
                                if( (Integer) listKaerus.get(i).get(TAG_DATA_SABISU)>0 &&
                                        (Integer) listKaerus.get(i).get(TAG_DATA_SABISU)!=sabisu &&
                                        (Integer) listKaerus.get(i).get(TAG_DATA_EXIST)>0
                                        ){
                                    validate=false;
                                }
                            }
                        }

                        if(validate && isChecked && sabisu>0){
                            // The second scan applies the same test to the rows of the current
                            // search.
                            for (int i=0; i<searchResults.size(); i++){
                                if( (Integer) searchResults.get(i).get(TAG_DATA_SABISU)>0 &&
                                        (Integer) searchResults.get(i).get(TAG_DATA_SABISU)!=sabisu &&
                                        (Integer) searchResults.get(i).get(TAG_DATA_EXIST)>0
                                ){
                                    validate=false;
                                }
                            }
                        }

                        // exist becomes 1 only for a check that passed, and 0 for an uncheck or a
                        // rejected check. Because both lists share map objects, the change shows
                        // in either mode.
                        result.put(TAG_DATA_EXIST, validate && isChecked? 1 : 0 );
                        // updating data in listKaerus
                        if(filtered==0){
                            listKaerus.set(pos, result);
                        }else{
                            searchResults.set(pos, result);
                        }

                        if(!validate ){
                            // Unchecking here does not fire this listener again (Android skips a
                            // nested call), so a rejected check returns before it is counted.
                            buttonView.setChecked(false);
                            Toast.makeText(context, R.string.management_valid_message10, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("sabisu","sabisu: " + result.get(TAG_DATA_SABISU));
                        // Only rows with a positive sabisu are counted. Example: checking two rows
                        // that both have sabisu 2 passes validation but takes the count to 2,
                        // which shows this warning and blocks confirm until one row is unchecked.
                        if ((Integer) result.get(TAG_DATA_SABISU)>0){
                            if(isChecked){
                                countChecked++;
                            }else{
                                countChecked--;
                            }
                            if (countChecked>1){
                                Toast.makeText(context, "Solo es permitido seleccionar un tipo de servicio",Toast.LENGTH_LONG).show();
                            }
                            Log.e("countChecked","countChecked: " + countChecked );
                        }

                    }
                });

            }
            return vi;
        }
    }


    private class asyncGetRecord extends AsyncTask<String, Void, String>{
        boolean tryCatch = false;
        ArrayList<HashMap<String, Object>> kaerus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the shared field so onPostExecute can dismiss it. Its bar
            // color is the colorButton resource written as a hex string for parseColor.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try{
                arrayKaeru = new JSONArray();
                // The request carries the stored token and user name as query parameters;
                // countryISO goes to the helper as a separate argument.
                String urlTrazarApi = "https://api.example/api/v1/Kaeru?token="+xToken+"&kimi=0&&username="+xNecUser;
                JSONArray arrayApi = Utils.getArrayApiNectar( urlTrazarApi, countryISO );
                JSONObject jsonObject;
                // The rows are read into kaerus, which replaces both lists in onPostExecute, on
                // the main thread. Old searchResults references are dropped with them.
                kaerus=new ArrayList<>();

                Log.d(TAG,arrayApi.toString());
                // getInt and getString throw when a key is missing or cannot be converted, which
                // ends the loop and marks the task as failed.
                for (int i = 0; i < arrayApi.length(); i++){

                    jsonObject = arrayApi.getJSONObject(i);
                    necKaeru = jsonObject.getInt(TAG_DATA_NECKAERU);
                    necSeed = jsonObject.getInt(TAG_DATA_NECSEED);
                    seedName = jsonObject.getString(TAG_DATA_SEEDNAME);
                    kaeruName = jsonObject.getString(TAG_DATA_KAERUNAME);
                    exists = jsonObject.getInt(TAG_DATA_EXIST);
                    sabisu = jsonObject.getInt(TAG_DATA_SABISU);

                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put(TAG_DATA_NECKAERU, necKaeru);
                    item.put(TAG_DATA_NECSEED, necSeed);
                    item.put(TAG_DATA_SEEDNAME, seedName);
                    item.put(TAG_DATA_KAERUNAME, kaeruName);
                    item.put(TAG_DATA_EXIST, exists);
                    item.put(TAG_DATA_SABISU, sabisu);
                    kaerus.add(item);

                }

            }
            catch (Exception e) {
                // If the failure comes before kaerus is created, it stays null and the previous
                // list is kept. A later failure leaves the rows read so far, and those still
                // replace the list.
                Log.e(TAG, e.getMessage() );
                tryCatch = true;
            }
            return null;
        }

        protected void onPostExecute(String file_url){
            // This runs on the main thread, so replacing the lists here does not overlap with the
            // adapter or the checkbox listeners.
            if (pDialog.isShowing()){
                pDialog.dismissWithAnimation();
            }
            if (kaerus != null) {
                listKaerus = kaerus;
                searchResults = new ArrayList<>();
            }
            // An empty result detaches the adapter, so no stale rows remain. The new list is not
            // written to GlobalVars here; that happens on back or confirm.
            if(listKaerus.size()>0){
                updateAdapter(0);
            }else{
                list.setAdapter(null);
            }
            // The connection notice appears after whatever rows were loaded are shown, so a
            // partial load stays on screen behind it.
            if(tryCatch){
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.validate_connection), context, null, "");
            }
            super.onPostExecute(file_url);
        }
    }

}
