/*
 * Shows the restrictions attached to one sub-account as a list. onCreate reads user values from
 * the default SharedPreferences and the xRef and TITLE extras from the starting Intent, then
 * starts asyncGetSubAccountRestrictions. That task posts the values as JSON to the site-relative
 * endpoint and turns each DATA item of the response into a TEXT/VALUE map. Back on the UI thread
 * it hands the rows to a LazyAdapter on the ListView. listRestrictions and URL are static, so
 * every instance of this screen shares them and each new load resets them.
 */
package torrotro.combustible.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

public class ActivitySubAccountRestrictionDetail extends AppCompatActivity {

    private static final String TAG  = torrotro.combustible.fragments.ActivitySubAccountRestrictionDetail.class.getSimpleName();

    Bundle bundle;
    /**
     * Static, so a second open instance overwrites it. onPreExecute empties it and onPostExecute
     * replaces it with the task's rows.
     */
    private static ArrayList<HashMap<String, String>> listRestrictions;
    private static String URL = "";

    private static final String URL_RESTRICTION = "TrackingTokens.aspx/GetKimiRestrictionDetails";
    /**
     * Written from the response's d.result on the background thread and read only inside
     * doInBackground.
     */
    private boolean result = false;

    // JSON Node names
    private static final String TAG_RESULT = "result";
    private static final String TAG_TEXT = "TEXT";
    private static final String TAG_VALUE = "VALUE";
    private static final String TAG_NECKABUS = "necKabus";
    private static final String TAG_NECKANJI = "necKanji";
    private static final String TAG_NEC_RESTRICTION = "necRestriction";
    private static final String TAG_XUSER = "xUser";

    private static final String TAG_NECTARID = "nectarID";
    private static final String TAG_REF = "xRef";
    private static final String TAG_DATA = "DATA";
    private static final String TAG_D = "d";
    private static final String TAG_PARAMS = "parameters";
    private static final String TAG_KEY = "key";
    private static final String TAG_VAL = "value";

    private static final String EXTRA_OBJCT = "SUBACCOUNT";

    private LazyAdapter mAdapter;
    private JSONArray restrictionsArray = null;
    private JSONObject subAccount = null;
    private ListView recyclerView;

    private String nectarID;
    private String xSite;
    private String xNecUser;
    private String necKabus;
    private String necKanji;
    private String necRestriction;
    private String xRef;
    private String necKimi;
    private String title;

    private Context context;
    private View parent_view;
    private Toolbar toolbar;
    private FragmentActivity activity;
    private ActionBar actionBar;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subaccount_restriction_detail);
        parent_view = findViewById(android.R.id.content);
        activity = this;
        context = getApplicationContext();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // get views
        recyclerView = (ListView) parent_view.findViewById(R.id.list);

        // initializing toolbar
        toolbar = (Toolbar) parent_view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        final TextView toolbar_subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These keys must have been stored by an earlier screen. Any missing one stays null here.
        nectarID = sharedPref.getString("nectarID", null);
        xSite = sharedPref.getString("site", null);
        // String.format joins site and path with nothing between them, so the stored site must end
        // where the path can follow. A null site becomes the literal text null in front of the
        // path.
        URL = String.format("%s%s", xSite, URL_RESTRICTION);
        xNecUser = sharedPref.getString("xNecUser", null);
        necKanji = sharedPref.getString("necKanji", null);
        necKabus = sharedPref.getString("necKabus", null);
        necRestriction = sharedPref.getString("NEC_RESTRICTION", null);

        // getExtras() returns null when the Intent carries no extras, and the next line would then
        // throw, so callers must pass at least xRef.
        bundle = getIntent().getExtras();

        xRef = bundle.getString("xRef", null);
        // TITLE falls back to an empty string, which leaves the toolbar subtitle blank.
        title = bundle.getString("TITLE", "");

        toolbar_subtitle.setText(title);

        Log.d(TAG, "xRef:" + xRef);

        // The request runs off the main thread, and the list stays empty until onPostExecute fills
        // it.
        new asyncGetSubAccountRestrictions().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handles the action-bar home item the same way as the toolbar's navigation click, by
        // closing the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class asyncGetSubAccountRestrictions extends AsyncTask<Void, Void, Void> {

        private JSONObject json = new JSONObject();
        /**
         * Per-task buffer filled on the background thread and published to the static list only in
         * onPostExecute, so the UI thread never sees it half-built.
         */
        private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            listRestrictions = new ArrayList<HashMap<String, String>>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                JSONObject params = new JSONObject();

                // JSONObject.put with a null value removes the key, so any preference or extra
                // that was missing is left out of the request body rather than sent as null.
                params.put("xRef", xRef);
                params.put("xUser", xNecUser);
                params.put("necKabus", necKabus);
                params.put("necKanji", necKanji);
                params.put("necRestriction", necRestriction);

                Log.d(TAG, "Params:" + params.toString());

                // Blocking POST of the serialised params; the raw response string is parsed below.
                String jsonStr = Utils.postCall(URL, params.toString());

                // Creating JSON Object from response String
                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(jsonStr);
                    // Expected response is an object whose key d holds result (boolean) and, when
                    // true, a DATA array whose items have TEXT and VALUE strings. A missing key
                    // throws JSONException, caught below, and rows keeps whatever was added before
                    // the failure.
                    JSONObject d = jsonObj.getJSONObject(TAG_D);

                    result = d.getBoolean(TAG_RESULT);
                    HashMap<String, String> restriction = new HashMap<String, String>();
                    // When result is false no rows are added and the ListView gets no adapter.
                    if (result) {
                        restrictionsArray = d.getJSONArray(TAG_DATA);

                        Log.d(TAG, restrictionsArray.toString());

                        if (restrictionsArray != null) {
                            for (int i = 0; i < restrictionsArray.length(); i++) {
                                JSONObject card = restrictionsArray.getJSONObject(i);

                                // A new map per card is needed; reusing one map would make every
                                // row show the last card's values.
                                restriction = new HashMap<String, String>();
                                restriction.put(TAG_TEXT, card.getString(TAG_TEXT));
                                restriction.put(TAG_VALUE, card.getString(TAG_VALUE));

                                rows.add(restriction);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listRestrictions = rows;
            // An empty result, including a parse failure with no rows, leaves the ListView without
            // an adapter instead of setting an empty one.
            if (listRestrictions != null) {
                if (listRestrictions.size() > 0) {
                    // The adapter gets the activity, the rows, a fixed type string and xRef.
                    mAdapter = new LazyAdapter(activity, listRestrictions, "restrictions_gas_stations", xRef);
                    recyclerView.setAdapter(mAdapter);
                }
            }
        }
    }
}
