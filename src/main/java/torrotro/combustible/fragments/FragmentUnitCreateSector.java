/*
 * Shows a full-screen dialog listing sectors fetched from a remote API, lets the user narrow them
 * by name, and stores the tapped sector in the application object before closing. onResume fills
 * the list through asyncGetSector when nothing is cached, and the task replaces listSectors on the
 * main thread before rebinding. Typing in the search box rebuilds searchResults from listSectors.
 * The adapter mode (0 full, 1 filtered) and the filterOption flag decide which of the two lists
 * the rows and taps read. The fragment that opened the dialog learns of the choice through
 * UpdateDataSector.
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

public class FragmentUnitCreateSector extends DialogFragment {

    /**
     * Callback the target fragment must implement; it runs after the chosen sector is stored in
     * GlobalVars and before the dialog closes.
     */
    public interface UpdateDataSector
    {
        void onUpdateDataSector();
    }

    private Toolbar toolbar;
    private String TAG = FragmentUnitCreateSector.class.getName();
    private ListView list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Null until the first updateAdapter call; the search watcher skips detaching the list while
     * it is null.
     */
    sectorItemsAdapter adapter;

    SweetAlertDialog pDialog = null;
    private SharedPreferences sharedPref;

    /**
     * Keys shared by the JSON response entries and the row maps, so each row map uses the same
     * field names the API returns.
     */
    private final String TAG_DATA_NECSECTOR = "necSector", TAG_DATA_NAME = "name";
    /**
     * Read from the default shared preferences in onCreate and sent with every sector request;
     * countryISO falls back to "demo" when unset.
     */
    private String xNecUser, xToken, countryISO;
    protected EditText etSearch;
    private Button btnCancelSearch;
    /**
     * Scratch values overwritten for each JSON entry in doInBackground; after a load they hold the
     * last entry read.
     */
    private int necSector;
    private String name;
    private Bundle bundle;
    private Context context;
    /**
     * Full list from the last load; searchResults holds the subset whose name contains the search
     * text and is shown only in filtered mode.
     */
    private ArrayList<HashMap<String, Object>> listSectors = new ArrayList<HashMap<String, Object>> ();
    private ArrayList<HashMap<String, Object>> searchResults = new ArrayList<HashMap<String, Object>> ();
    private boolean filterOption = false; //estás en la búsqueda? no necesariamente escribiste una palabra, pero sigues en la lista

    public static FragmentUnitCreateSector newInstance(int num) {
        FragmentUnitCreateSector f = new FragmentUnitCreateSector();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);

        context = getActivity();
        bundle = getArguments();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        xToken = sharedPref.getString("token", null);
        xNecUser = sharedPref.getString("xNecUser", null);
        countryISO = sharedPref.getString("countryISO","demo");

        // The offline check only shows a warning; loading still goes ahead in onResume.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unit_create_record, container, false);
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the dialog opens, and
        // ADJUST_RESIZE shrinks the layout instead of covering the list when the keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        ((TextView) toolbar.findViewById(R.id.toolbar_subtitle)).setText(R.string.title_fragucs_select);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();
            }
        });

        list = (ListView) rootView.findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // filterOption picks the list that matches the rows on screen: position indexes
                // searchResults while a search is active, otherwise listSectors. The target
                // fragment is cast to UpdateDataSector, so whoever opens this dialog must set a
                // target that implements it.
                if(!filterOption) {
                    ((GlobalVars) getActivity().getApplication()).setSectorSelected(listSectors.get(position));
                }else{
                    ((GlobalVars) getActivity().getApplication()).setSectorSelected(searchResults.get(position));
                }
                ((UpdateDataSector)getTargetFragment()).onUpdateDataSector();
                dismiss();
            }
        });

        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once because getSectors shows its own progress
                // dialog; getSectors also clears the search box, so the reload returns to the full
                // list.
                swipeContainer.setRefreshing(false);
                getSectors();
            }
        });

        etSearch = (EditText) rootView.findViewById(R.id.etSearch);
        etSearch.setHint(R.string.management_hint_sector);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with names "Norte", "Sur" and "Noreste", typing "nor" sets filterOption
                // and rebuilds searchResults as Norte and Noreste by case-insensitive substring.
                // It then rebinds in mode 1 with two rows, and tapping row 1 selects Noreste.
                String text = etSearch.getText().toString();
                int textLenght = text.length();
                // With text, the old adapter is detached first, so when nothing matches the list
                // stays empty while the toast shows; emptying the box rebinds the full list
                // instead.
                if(textLenght>0 && list!=null  && adapter!=null){
                    Log.d(TAG,"textLength:" + textLenght + " Text: " + text);
                    list.setAdapter(null);
                    adapter.notifyDataSetChanged();
                    filterOption = true;
                }else if(textLenght ==0){
                    filterOption = false;
                    if(listSectors.size()>0)
                        updateAdapter(0);
                }

                // searchResults is rebuilt even for empty text, where every named entry matches,
                // but it is not shown then because filterOption is false and no mode-1 adapter is
                // set. Entries without a name never match.
                if(searchResults!=null)
                    searchResults.clear();

                for (int i = 0; i < listSectors.size(); i++) {
                    String unitName = "";
                    if(listSectors.get(i).get("name")!=null){
                        unitName = listSectors.get(i).get("name").toString();
                        if (unitName.toLowerCase().contains(text.toLowerCase())) {
                            if( searchResults!=null) {
                                searchResults.add(listSectors.get(i));
                                System.out.println("the array list is " + listSectors.get(i));
                            }
                        }
                    }
                    System.out.println("unitName: " + unitName );
                }

                if(!etSearch.getText().toString().isEmpty()) {
                    if(searchResults!=null && searchResults.isEmpty()) {
                        Toast toast1 = Toast.makeText(getActivity(), "No hay resultados que coincidan con la b\u00fasqueda!",
                                Toast.LENGTH_SHORT);
                        toast1.setGravity(Gravity.CENTER, 0, 0);
                        toast1.show();
                    }else{
                        updateAdapter(1);
                    }
                }
            }
        });
        btnCancelSearch = rootView.findViewById(R.id.btnCancelSearch);
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard only if some view has focus; clearing the text then fires the
                // watcher's empty branch, which restores the full list.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                etSearch.setText("");

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();

        // Fetches only when nothing is cached; otherwise the cached full list is rebound without a
        // new request.
        if (listSectors == null) getSectors();
        else if (listSectors.size() == 0) getSectors();
        else updateAdapter(0);
    }

    private void getSectors() {
        // Clearing the text before the request resets filterOption through the watcher, so the
        // full-list adapter set in onPostExecute matches the list that taps read.
        etSearch.setText("");
        new asyncGetSector().execute();
    }

    private void goToCards() {
        dismiss();
    }

    /**
     * filtered 0 binds listSectors and 1 binds searchResults. Each call in this class passes a
     * mode whose list is non-empty, which keeps getViewTypeCount at one or more.
     */
    public void updateAdapter(int filtered) {
        adapter = new sectorItemsAdapter(filtered);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private class asyncGetSector extends AsyncTask<String, Void, String> {

        boolean tryCatch = false;
        ArrayList<HashMap<String, Object>> sectors;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(FragmentUnitCreateSector.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            // Integer.toHexString of an opaque color gives eight digits, for example 0xFF2196F3
            // becomes "ff2196f3", which parseColor reads as #AARRGGBB.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            // Cancelable, so the user can close the spinner early; onPostExecute checks isShowing
            // before dismissing it.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {

                // Credentials go in the query string, and countryISO is passed separately to
                // Utils.getArrayApiNectar. Any failure, whether from the request or from an entry
                // missing necSector or name, lands in the catch and sets tryCatch.
                JSONArray array = Utils.getArrayApiNectar("https://appdemo.service.example/api/v1/DeliverySector?" + "token=" + xToken + "&" + "username=" + xNecUser, countryISO);

                // The entries are read into sectors, which replaces both lists in onPostExecute,
                // on the main thread. The adapter reads these fields on every call, so it picks
                // them up on the next updateAdapter.
                sectors = new ArrayList<HashMap<String, Object>> ();

                Log.d(TAG, array.toString());
                // If an entry fails part-way, sectors keeps the entries read before it and still
                // replaces the list; if the request itself fails, sectors stays null and the old
                // list is kept.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    necSector = object.getInt(TAG_DATA_NECSECTOR);
                    name = object.getString(TAG_DATA_NAME);

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(TAG_DATA_NECSECTOR, necSector);
                    map.put(TAG_DATA_NAME, name);

                    sectors.add(map);
                }

            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                tryCatch = true;
            }

            // The result is unused; onPostExecute works from sectors and tryCatch.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the progress dialog

            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // searchResults is reset to empty because it was built from the list being replaced;
            // an empty load clears the adapter so no old rows remain.
            if (sectors != null) {
                listSectors = sectors;
                searchResults = new ArrayList<HashMap<String, Object>>();
            }
            if (listSectors.size()>0) updateAdapter(0);
            else list.setAdapter(null);

            // The connection message appears after any exception, even when some entries were
            // loaded.
            if (tryCatch) GlobalVars.showSuccessDialogStyle(context.getString(R.string.validate_connection), context, null, "");
            super.onPostExecute(file_url);

        }

    }

    /**
     * Each row has its own view type, since getItemViewType returns the position and
     * getViewTypeCount returns the row count. ListView therefore only hands back a recycled view
     * for the same position, which is why getView binds text only when convertView is null: a
     * reused view already shows its own row. Each updateAdapter call sets a new adapter, which
     * resets the recycler.
     */
    private class sectorItemsAdapter extends BaseAdapter {

        //vars search
        public int filtered;
        private LayoutInflater mInflater;
        public sectorItemsAdapter(int filtered){
            this.filtered = filtered;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            if(filtered==0)
                return listSectors.size();
            else
                return searchResults.size();
        }

        /**
         * Returns the position rather than the map; the click handler reads the lists directly by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        public View vi;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            vi = convertView;

            if (convertView == null) {
                vi = mInflater.inflate(R.layout.fragment_sector_list_item, null);
                TextView tvNecSector = (TextView) vi.findViewById(R.id.tvNecSector);
                TextView tvSectorName = (TextView) vi.findViewById(R.id.tvSectorName);

                HashMap<String, Object> map;
                if(filtered==0)
                    map = listSectors.get(position);
                else
                    map = searchResults.get(position);

                // Maps built in doInBackground always hold both keys, each with a non-null value,
                // so these lookups have something to convert to text.
                tvNecSector.setText(map.get(TAG_DATA_NECSECTOR).toString());
                tvSectorName.setText(map.get(TAG_DATA_NAME).toString());

            }

            return vi;
        }
    }


}
