/*
 * A full-screen dialog that fetches categories and their products from a remote API and flattens
 * them into parent and child maps. It shows them in an expandable list with checkable children and
 * a search box that filters them. onCreate reads the token, user and country from the default
 * SharedPreferences, and onResume copies the lists shared in GlobalVars and starts asyncGetSabisu.
 * Its onPostExecute calls updateAdapter(false) to rebuild the maps from the parsed categories.
 * Typing filters GlobalVars.childItems by sub_category_name and calls updateAdapter(true), which
 * reuses the shared lists instead of rebuilding. The back arrow and btnGo both notify the target
 * fragment through UpdateDataSabisu before dismissing.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.CheckListener;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MyCategoriesExpandableListAdapter;
import torrotro.combustible.utils.Utils;
import torrotro.combustible.utils.model.DataItem;
import torrotro.combustible.utils.model.SubCategoryItem;

/**
 * Must be shown as a dialog with a target fragment that implements UpdateDataSabisu, since
 * onCreateView uses getDialog() and both exit buttons cast getTargetFragment() to that interface.
 */
public class FragmentUnitCreateSabisu extends DialogFragment implements CheckListener {

    private String TAG = FragmentUnitCreateSabisu.class.getName();
    private Context context;

    private ArrayList<ArrayList<HashMap<String, String>>> childItems;
    private ArrayList<HashMap<String, String>> parentItems;
    private Toolbar toolbar;
    private ImageButton btnGo;
    private Button btnCancelSearch;

    SweetAlertDialog pDialog = null;

    private final String TAG_DATA_NECPRODUCT = "necProduct";
    private final String TAG_DATA_NECHATA = "necHata";
    private final String TAG_DATA_NAME = "name";
    private final String TAG_DATA_NAMEHATA = "nameHata";

    private final String TAG_DATA_EXIST = "exist";
    private final String TAG_IS_PARENT_SELECTED = "isParentSelected";
    private final String TAG_DATA_SABISU_CHILD = "sabisuProducts";

    private SharedPreferences sharedPref;
    private int necProduct;

    /**
     * CheckListener callback: rebuilds the maps from arCategory in unfiltered mode, so a search
     * filter on screen is replaced by the full list.
     */
    @Override
    public void onItemClick(int position) {
        updateAdapter(false);
    }

    /**
     * Implemented by the target fragment so it can reload its own data when this dialog closes.
     */
    public interface UpdateDataSabisu {
        void onUpdateDataSabisu();
    }

    private Bundle bundle;
    private ExpandableListView expandableList;
    private ArrayList<DataItem> arCategory;
    private ArrayList<SubCategoryItem> arSubCategory;
    private MyCategoriesExpandableListAdapter adapter;
    protected EditText etSearch;
    private String xToken, xNecUser, name, countryISO;
    private int necHata;
    private String nameHata;
    private ArrayList<ArrayList<HashMap<String, String>>> searchResults = new ArrayList<>();
    private boolean filterOption = false;

    public static FragmentUnitCreateSabisu newInstance(int num) {
        FragmentUnitCreateSabisu f = new FragmentUnitCreateSabisu();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog fragment will be displayed without a frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        // The credentials and country read here go into every request that asyncGetSabisu sends;
        // countryISO falls back to "demo" when it was never stored.
        context = getActivity();
        bundle = this.getArguments();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        xToken = sharedPref.getString("token", null);
        xNecUser = sharedPref.getString("xNecUser", null);
        countryISO = sharedPref.getString("countryISO", "demo");

        // Being offline only shows a warning; onResume still starts the fetch, and its failure is
        // reported again through tryCatch.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_unit_create_sabisu, container, false);
        // Resize for the keyboard but keep it hidden when the dialog opens, so the search field
        // does not grab input right away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbarSubtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        btnGo = (ImageButton) toolbar.findViewById(R.id.btnGo);

        toolbarSubtitle.setText(R.string.title_fucs_selectserv);
        // The back arrow first tells the target fragment to refresh, then closes this dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UpdateDataSabisu) getTargetFragment()).onUpdateDataSabisu();
                goToCards();
            }
        });
        btnGo.setVisibility(View.VISIBLE);

        expandableList = (ExpandableListView) v.findViewById(R.id.list);
        // Only logs; child rows are handled by the adapter, which reports back through onItemClick
        // of CheckListener.
        expandableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                Log.e("test", "Prueba");
            }
        });

        etSearch = (EditText) v.findViewById(R.id.etSearch);
        etSearch.setHint(R.string.management_hint_sabisu);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String text = etSearch.getText().toString();
                int textLength = text.length();

                // With text present, the current adapter is detached before the filtered one is
                // attached by updateAdapter(true).
                if (textLength > 0) {
                    if (expandableList != null && adapter != null) {
                        Log.d(TAG, "textLength:" + textLength + " Text: " + text);
                        expandableList.setAdapter((ExpandableListAdapter) null);
                        adapter.notifyDataSetChanged();
                        filterOption = true;
                    }

                } else if (textLength == 0) {
                    // Clearing the box restores the full list and stops here when groups exist.
                    // With no groups it falls through and filters with "", which contains()
                    // matches for every name.
                    filterOption = false;
                    if (childItems.size() > 0) {
                        updateAdapter(false);
                        return;
                    }
                }
                // searchResults may be the same list object that GlobalVars.searchChildItems held,
                // so clearing it in place empties that shared list too before both statics are
                // reassigned.
                if (searchResults != null) {
                    searchResults.clear();
                    GlobalVars.searchChildItems = new ArrayList<>();
                    MyCategoriesExpandableListAdapter.searchChildItems = new ArrayList<>();
                }
                // Groups with no match are dropped. For groups [["Diesel","Gas"],["Wash"]] and
                // text "ga", searchResults becomes [["Gas"]], so its group positions no longer
                // line up with parentItems.
                for (int i = 0; i < GlobalVars.childItems.size(); i++) {
                    ArrayList<HashMap<String, String>> searchChildResults = new ArrayList<>();
                    for (int j = 0; j < GlobalVars.childItems.get(i).size(); j++) {
                        // Case-insensitive substring match on the child's display name.
                        if (GlobalVars.childItems.get(i).get(j).get("sub_category_name").toLowerCase().contains(text.toLowerCase())) {
                            if (searchResults != null) {
                                searchChildResults.add(GlobalVars.childItems.get(i).get(j));
                            }
                        }
                    }
                    if (!searchChildResults.isEmpty()) {
                        searchResults.add(searchChildResults);
                    }
                }
                // Both the global copy and the adapter's static field must point at the filtered
                // list before the adapter is built.
                GlobalVars.searchChildItems = searchResults;
                MyCategoriesExpandableListAdapter.searchChildItems = searchResults;

                updateAdapter(true);
                // With text present, an empty result shows a centred toast; otherwise the adapter
                // is rebuilt once more from the same lists.
                if (!etSearch.getText().toString().isEmpty()) {

                    if (searchResults != null && searchResults.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), "No hay resultados que coincidan con la búsqueda!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        updateAdapter(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable edt) {

            }
        });

        //Clear text on the search box
        btnCancelSearch = (Button) v.findViewById(R.id.btnCancelSearch);
        // Hides the keyboard from whichever view has focus. Setting empty text then fires
        // onTextChanged with length 0, which restores the full list.
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View emptyView = getActivity().getCurrentFocus();
                if (emptyView != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emptyView.getWindowToken(), 0);

                }
                etSearch.setText("");
            }
        });

        //Click on Toolbar Image
        btnGo.setOnClickListener(new View.OnClickListener() {
            // Same notification as the back arrow, but dismisses directly.
            @Override
            public void onClick(View view) {
                ((UpdateDataSabisu) getTargetFragment()).onUpdateDataSabisu();
                dismiss();
            }
        });



        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        GlobalVars.activityResumed();

        // Taking the shared lists first lets search work before the fetch finishes. Every resume
        // starts a new fetch, whose result replaces these lists.
        childItems = GlobalVars.childItems;
        parentItems = GlobalVars.parentItems;
        searchResults = GlobalVars.searchChildItems;
        getSabisus();
    }

    private void getSabisus() {
        asyncGetSabisu process = new asyncGetSabisu();
        process.execute();
    }

    private void goToCards() {
        this.dismiss();
    }

    /**
     * The string result is always null. The parsed data is handed over through categories, which
     * onPostExecute makes arCategory, and the tryCatch flag.
     */
    private class asyncGetSabisu extends AsyncTask<String, Void, String> {

        /**
         * Set when the request or the parsing throws; onPostExecute then shows the connection
         * warning.
         */
        boolean tryCatch = false;
        /**
         * Stays null when the request throws before its assignment, so onPostExecute keeps the
         * previous arCategory.
         */
        ArrayList<DataItem> categories;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is cancelable and is held in the outer pDialog so onPostExecute
            // can close it.
            pDialog = new SweetAlertDialog(FragmentUnitCreateSabisu.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            // The ARGB colour int becomes a hex string for parseColor. An opaque colour gives
            // eight digits, for example 0xFF3F51B5 becomes "#ff3f51b5".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.processing));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            JSONArray jsonarray = null;

            try {

                // Expects an array of categories, each with necHata, nameHata and a sabisuProducts
                // array of objects holding necProduct and name.
                jsonarray = Utils.getArrayApiNectar("https://api.example/api/v1/Sabisu?token=" + xToken + "&sabisu=1&username=" + xNecUser, countryISO);

                //Get Services
                categories = new ArrayList<>();
                // arSubCategory is the outer field, written here on the background thread. It is
                // replaced for each category so every DataItem keeps its own list.
                arSubCategory = new ArrayList<>();
                JSONObject jsonobject;
                Log.d(TAG, jsonarray.toString());
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    DataItem item = new DataItem();

                    // The int id is stored as a string, which updateAdapter later turns back into
                    // an int.
                    item.setCategoryId(String.valueOf(jsonobject.getInt(TAG_DATA_NECHATA)));
                    item.setCategoryName(jsonobject.getString(TAG_DATA_NAMEHATA));

                    JSONArray arrSabisuChild = jsonobject.getJSONArray(TAG_DATA_SABISU_CHILD);
                    SubCategoryItem itemSubCategory;
                    //Get subcategories
                    arSubCategory = new ArrayList<>();
                    for (int j = 0; j < arrSabisuChild.length(); j++) {

                        JSONObject jsonobjectChild = arrSabisuChild.getJSONObject(j);

                        if (jsonobjectChild != null) {
                            itemSubCategory = new SubCategoryItem();

                            // The product id goes into the sub-item's category id. That is the
                            // value updateAdapter compares with the application's getSelected()
                            // ids.
                            itemSubCategory.setCategoryId(String.valueOf(jsonobjectChild.getInt(TAG_DATA_NECPRODUCT)));
                            // Every product starts unchecked; checks from earlier choices are
                            // applied in updateAdapter.
                            itemSubCategory.setIsChecked("NO");
                            itemSubCategory.setSubCategoryName(jsonobjectChild.getString(TAG_DATA_NAME));

                            arSubCategory.add(itemSubCategory);
                        }

                    }
                    item.setSubCategory(arSubCategory);
                    categories.add(item);
                }

            } catch (Exception e) {
                // categories is created before the loop, so an error partway through still leaves
                // the categories parsed so far for onPostExecute to show, followed by the warning.
                Log.e(TAG, e.getMessage());
                tryCatch = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is closed even when the fragment is gone, so it never outlives
            // the task.
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();
            // Closed before the answer came: there is no screen left to fill.
            if (!isAdded())
                return;
            // The parsed categories replace the lists that the screen reads here, on the main
            // thread. The shared lists stay empty until updateAdapter refills them.
            if (categories != null) {
                arCategory = categories;
                parentItems = new ArrayList<>();
                childItems = new ArrayList<>();
                searchResults = new ArrayList<>();
                GlobalVars.parentItems = new ArrayList<>();
                GlobalVars.childItems = new ArrayList<>();
            }
            // An empty result clears the lists but leaves the old adapter on screen, since
            // updateAdapter is not called.
            if (arCategory != null && arCategory.size() > 0) {
                updateAdapter(false);
            }

            if(tryCatch){
                GlobalVars.showSuccessDialogStyle(getResources().getString(R.string.validate_connection), context, null, "");
            }

            super.onPostExecute(s);
        }
    }

    /**
     * With false and arCategory set, the maps are rebuilt from arCategory and published to
     * GlobalVars. Otherwise the existing lists are marked from getSelected() and replaced by the
     * shared ones. Either way a new adapter is attached and every group is expanded.
     */
    public void updateAdapter(boolean searchTextCase) {
        if (arCategory != null && !searchTextCase) {
            childItems = new ArrayList<>();
            parentItems = new ArrayList<>();

            for (DataItem data : arCategory) {
                ArrayList<HashMap<String, String>> child = new ArrayList<>();
                HashMap<String, String> parent = new HashMap<>();

                parent.put("category_id", data.getCategoryId());
                parent.put("category_name", data.getCategoryName());

                // A parent is "YES" only when all its children are. With 3 children and 2 checked
                // it gets "NO", and a category with no products gets "YES" because 0 equals 0.
                int contSubSelected = 0;
                for (SubCategoryItem sub : data.getSubCategory()) {

                    HashMap<String, String> childParent = new HashMap<>();
                    childParent.put("sub_id", sub.getSubId());
                    childParent.put("sub_category_name", sub.getSubCategoryName());
                    childParent.put("category_id", sub.getCategoryId());
                    childParent.put("is_checked", sub.getIsChecked());
                    if (sub.getIsChecked().equalsIgnoreCase("YES"))
                        contSubSelected++;
                    child.add(childParent);
                }

                if (contSubSelected == data.getSubCategory().size()) {
                    data.setIsChecked("YES");
                } else {
                    data.setIsChecked("NO");
                }

                parent.put("is_checked", data.getIsChecked());

                childItems.add(child);
                parentItems.add(parent);
                // Each child list is appended to searchResults as the same object, so in
                // unfiltered mode the search list shares its entries with childItems.
                searchResults.add(child);
            }
            // Children whose id is in the application's selected set are marked "YES" in the map
            // only. The parent is_checked, already computed above, does not change.
            if(!((GlobalVars) getActivity().getApplication()).getSelected().isEmpty()) {
                for (int m = 0; m < parentItems.size(); m++) {
                    for (int n = 0; n < childItems.get(m).size(); n++) {
                        Integer intId = 0;
                        intId = Integer.parseInt(childItems.get(m).get(n).get("category_id"));
                        if(((GlobalVars) getActivity().getApplication()).getSelected().contains(intId)){
                            childItems.get(m).get(n).put("is_checked", "YES");
                        }
                    }
                }
            }

            // Publishing the lists lets the search watcher and later resumes read the same data.
            GlobalVars.parentItems = parentItems;
            GlobalVars.childItems = childItems;
            GlobalVars.searchChildItems = searchResults;
        } else {
            // The marks go onto the field lists, which are then replaced by the shared ones. The
            // marks show when both refer to the same lists, as after a false rebuild.
            if(!((GlobalVars) getActivity().getApplication()).getSelected().isEmpty()) {
                for (int m = 0; m < parentItems.size(); m++) {
                    for (int n = 0; n < childItems.get(m).size(); n++) {
                        Integer intId = 0;
                        intId = Integer.parseInt(childItems.get(m).get(n).get("category_id"));
                        if(((GlobalVars) getActivity().getApplication()).getSelected().contains(intId)){
                            childItems.get(m).get(n).put("is_checked", "YES");
                        }
                    }
                }
            }
            parentItems = GlobalVars.parentItems;
            childItems = GlobalVars.childItems;
            searchResults = GlobalVars.searchChildItems;
        }

        // A new adapter is built on every call; searchTextCase tells it whether to draw from
        // searchResults.
        adapter = new MyCategoriesExpandableListAdapter(searchTextCase, context, parentItems, childItems, searchResults, getActivity());
        expandableList.setAdapter(adapter);

        // Expands every group so all children are visible without tapping.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableList.expandGroup(i);
        }

        adapter.notifyDataSetChanged();
    }
}
