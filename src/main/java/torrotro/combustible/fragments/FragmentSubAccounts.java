/*
 * Loads a user's card sub-accounts from a web service, shows them in a list with a search box that
 * filters by alias or user name, and opens a detail dialog for the tapped row. onCreate reads
 * preferences and the fragment arguments into fields. Startup, resume, swipe refresh and an OK
 * result from the dialog each reset listSubAccounts, bind an empty adapter and start one of two
 * request builders, chosen by isNectarUser. Both builders run asyncGetSubAccounts, which parses
 * the JSON rows into maps and publishes them to listSubAccounts on the main thread.
 * SubAccountItemsAdapter draws either listSubAccounts or searchResults depending on its filtered
 * flag, and the click handler must index the same list. The many static fields are shared scratch
 * storage: both the parser and the click handler overwrite them row by row.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Most row fields and the lists are static, so they belong to the class rather than to an
 * instance: a second instance, or any other class, sees and overwrites the same values for as long
 * as the process lives.
 */
public class FragmentSubAccounts extends Fragment {

    /**
     * Log tag built from the fully qualified class name; every Log call in this class uses it.
     */
    public final static String TAG = FragmentSubAccounts.class.getName();

    /**
     * Relative service paths. A request builder prefixes one of them with the site preference and
     * stores the result in URL just before the task starts.
     */
    private final String URL_SUBACCOUNTS = "restAppMobile.aspx/getSubaccounts";
    private final String URL_CARD_SUBACCOUNTS = "restAppMobile.aspx/getCardSubaccounts";

    /**
     * Used twice: as the level argument passed to showDialog, and as the request code given to
     * setTargetFragment, which onActivityResult matches.
     */
    public static final int DIALOG_FRAGMENT = 1;
    public static final String TAG_ACCOUNT = "getSubAccounts";
    /**
     * Each TAG_ACCOUNT_ and TAG_CARDS_ constant serves as both the JSON key read from a server row
     * and the key of the HashMap built for that row, so renaming one changes both.
     */
    final static public String TAG_ACCOUNT_IDCARDVIRTUAL = "idCardVirtual";
    final static public String TAG_ACCOUNT_ALLOWCHARGE = "allowCharge";
    final static public String TAG_ACCOUNT_CARDSTATUS = "cardStatus";
    final static public String TAG_ACCOUNT_NOTIFICATION = "notification";
    final static public String TAG_ACCOUNT_ICON = "icon";
    final static public String TAG_ACCOUNT_IDGIFTCARD = "idGiftCard";
    final static public String TAG_ACCOUNT_CARD = "card";
    final static public String TAG_ACCOUNT_SUBIDUSER = "idUser";
    final static public String TAG_ACCOUNT_SUBUSERNAME = "user";
    final static public String TAG_ACCOUNT_IDMERCHANT = "idMerchant";
    final static public String TAG_ACCOUNT_MERCHANT = "merchant";
    final static public String TAG_ACCOUNT_DATECREATED = "dateCreated";
    final static public String TAG_ACCOUNT_BALANCE = "balance";
    final static public String TAG_ACCOUNT_BALANCEF = "balanceF";
    final static public String TAG_ACCOUNT_LIMIT = "limit";
    final static public String TAG_ACCOUNT_LIMITTYPE = "limitType";
    final static public String TAG_ACCOUNT_LIMITTYPENAME = "limitTypeName";
    final static public String TAG_ACCOUNT_STATUS = "status";
    final static public String TAG_ACCOUNT_RFID = "iduserRFID";
    final static public String TAG_ACCOUNT_EXPIREDDATE = "expiredDate";
    final static public String TAG_ACCOUNT_EMAIL = "email";
    final static public String TAG_ACCOUNT_ALIAS = "alias";
    final static public String TAG_ACCOUNT_ALLOWMERCHANT = "allowedMerchant";
    final static public String TAG_ACCOUNT_ALLOWMERCHANTCAT = "allowedMerchantCategory";
    final static public String TAG_ACCOUNT_IDRFIDTYPE = "idrfidType";
    final static public String TAG_ACCOUNT_RFIDTYPE = "rfidType";
    final static public String TAG_ACCOUNT_NUMBER = "number";
    /**
     * The server key ends in "Ltrs". The click handler also forwards this value to the detail
     * bundle under "priceAVGLtrs".
     */
    final static public String TAG_ACCOUNT_FACTOR_GLS = "priceAVGGls";
    final static public String TAG_ACCOUNT_FACTOR_LTS = "priceAVGLtrs";
    /**
     * Parsed with getInt and stored as a decimal string, with "0" when the JSON value is null or
     * absent.
     */
    final static public String TAG_ACCOUNT_MIN_TRAIL = "minTrail";
    final static public String TAG_ACCOUNT_MAX_TRAIL = "maxTrail";
    /**
     * Like the trail values, these six keys are read with getInt and kept as strings, so a
     * non-numeric value throws a JSONException and stops parsing.
     */
    final static public String TAG_ACCOUNT_SABISU = "sabisu";
    final static public String TAG_ACCOUNT_NEC_KABUS = "necKabus";
    final static public String TAG_ACCOUNT_NEC_KAERU = "necKaeru";
    final static public String TAG_ACCOUNT_NEC_KANJI = "necKanji";
    final static public String TAG_ACCOUNT_NEC_KIMI = "necKimi";
    final static public String TAG_ACCOUNT_NEC_SEED = "necSeed";
    /**
     * Same text as the literal "subAccounts" that doInBackground reads the row array from.
     */
    final static public String TAG_ACCOUNT_DEVICES = "subAccounts";
    final static public String TAG_ACCOUNT_VIRTUALS = "virtuals";

    final static public String TAG_CARDS_FUEL_GLS_F = "fuelGlsF";
    final static public String TAG_CARDS_FUEL_LTS_F = "fuelLtsF";
    final static public String TAG_CARDS_AMOUNT = "amount";
    final static public String TAG_CARDS_AMOUNT_F = "amountF";
    final static public String TAG_CARDS_ALLOCATION_AMOUNT = "allocationAmount";
    final static public String TAG_CARDS_ENABLE_CARDOP_ACTIVE = "enableCardOpActive";
    final static public String TAG_CARDS_ENABLE_CARDOP_SUSPEND = "enableCardOpSuspend";
    final static public String TAG_CARDS_ALLOCATIONNAME = "allocationName";
    final static public String TAG_CARDS_ALLOCATIONLEVEL = "allocationLevel";
    final static public String TAG_CARDS_ALLOCATION_BALANCEF = "allocationBalanceF";
    final static public String TAG_CARDS_ALLOCATION_FUELGLSF = "allocationFuelGlsF";
    final static public String TAG_CARDS_ALLOCATION_FUELLTSF = "allocationFuelLtsF";
    /**
     * Read from the JSON and stored in the row map only when isNectarUser is false; for other
     * users these keys are absent and map lookups return null.
     */
    final static public String TAG_CARDS_ENABLE_BALANCE_REQUEST = "enableBalanceRequest";
    final static public String TAG_CARDS_USER_BALANCE_REQUEST = "userBalanceRequest";
    final static public String TAG_CARDS_USER_ENABLE_MOVEMENTS = "enableMovements";
    final static public String TAG_CARDS_NECTARID = "nectarID";
    final static public String TAG_CARDS_NECMEASURE = "necMeasure";

    /**
     * Progress dialog of the latest load. onResume checks whether it is showing so that it does
     * not start a second load while one is in flight.
     */
    SweetAlertDialog pDialog = null;
    /**
     * Incremented by each showDialog call and saved under "level" in onSaveInstanceState.
     */
    int mStackLevel = 0;
    /**
     * Rows bound when the adapter's filtered flag is 0. It is replaced with a new list rather than
     * cleared, so any earlier reference still holds the old rows.
     */
    public static ArrayList<HashMap<String, String>> listSubAccounts = new ArrayList<HashMap<String, String>>();
    /**
     * doInBackground appends every parsed row here in addition to the task's own list.
     */
    public static ArrayList<HashMap<String, String>> listSubAccountsFull = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> listSubAccountsFiltered = new ArrayList<HashMap<String, String>>();

    //user info
    public static String idUser;
    /**
     * Defaults to "0" and is passed through Integer.parseInt for the usage log in onResume, so it
     * must hold an integer string.
     */
    private String idCountry;
    private String userEmail;
    /**
     * Sent as pUserName by getSubAccounts.
     */
    private static String necUser;
    /**
     * Session token, sent as pToken and included in the usage log.
     */
    private static String xToken;
    /**
     * Base address that URL_SUBACCOUNTS or URL_CARD_SUBACCOUNTS is appended to; it defaults to
     * null when the preference is missing.
     */
    private static String xSite;
    /**
     * These four come from the fragment arguments and default to null. Seed and kaeru are sent by
     * both request builders; kanji and kabus only by getSubAccounts.
     */
    private String xNecSeed;
    private String xNecKabus;
    private String xNecKanji;
    private String xNecKaeru;
    /**
     * Fragment arguments. onCreate calls getString on it right away, so this fragment has to be
     * created with arguments set.
     */
    private Bundle bundle;
    private SharedPreferences sharedPref;

    /**
     * Rebuilt on every search text change. Its entries are the same map objects as in
     * listSubAccounts, and the alias/user-name duplicate check relies on that reference equality.
     */
    ArrayList<HashMap<String, String>> searchResults = new ArrayList<>();
    /**
     * Set in onCreateView. updateAdapter dereferences it, so no caller may run before the view
     * exists.
     */
    ListView list;

    //auth card Nectar data
    private static String necCardNumber;
    private static String necCardPin;
    /**
     * Instance copies of the per-row values. The parser overwrites them on the background thread
     * and the click handler overwrites them again before putting them into the detail bundle.
     */
    private String necKanji;
    private String necKabus;
    private String necKimi;
    private String necSeed;
    private String necKaeru;
    private String sabisu;
    private static String minTrail;
    private static String maxTrail;
    /**
     * Taken from the arguments with "" as default. The adapter compares it to "30" to choose
     * between showing a money amount and a fuel volume.
     */
    private static String necMeasure;

    /**
     * Written by the request builders just before the task executes, then read by doInBackground
     * on the worker thread.
     */
    private String URL = "";
    /**
     * Set to cardName only by getSubAccountsNectarCard. The adapter's layout choice requires it to
     * equal "", so it also affects how rows are drawn.
     */
    private String numberReport = "";
    /**
     * PIN looked up from the local database for numberReport and sent as pPin.
     */
    private String pinReport = "";

    public static String iduserRFID = null;
    public static String idrfidType = null;
    public static String rfidType = null;

    /**
     * Static values of the most recently parsed or tapped row. The click handler copies them into
     * the bundle it hands to the detail dialog.
     */
    public static String idCardVirtual = null;
    public static String idGiftCard = null;
    public static String card = null;
    public static String globalIdGiftCard;
    public static String globalidCardVirtual;
    public static String subidUser = null;
    public static String subuser = null;
    public static String idMerchant = null;
    public static String allowCharge = null;
    public static String notification = null;
    public static String icon = null;
    public static String merchant = null;
    public static String status = null;
    public static String expiredDate = null;
    public static String dateCreated = null;
    public static String balance = null;
    public static String balanceF = null;
    public static String limit = null;
    public static String limitType = null;
    public static String limitTypeName = null;
    public static String alias = null;
    public static String email = null;

    public static JSONArray allowedMerchant = null;
    public static JSONArray allowedMerchantCategory = null;
    public static String stringallowedMerchant = null;
    public static String stringallowedMerchantCategory = null;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Calling setText on this field runs the TextWatcher below. That is why resume, refresh and
     * dialog results clearing it also rebind the full list when rows exist.
     */
    protected EditText etSearch;
    private Button btnCancelSearch;
    protected Activity activity;
    /**
     * Captured from getActivity() in onCreate. The task, the adapter constructor and the dialog
     * helpers all use this one reference.
     */
    protected Context context;

    // fuel and amount data
    private static String fuelGlsF;
    private static String fuelLtsF;
    private static String amount;
    private static String amountF;
    private static String allocationAmount;
    private static String enableCardOpActive;
    private static String enableCardOpSuspend;
    /**
     * Filled from this fragment's own arguments at tap time, not from the row, and forwarded with
     * a "CardHolder" suffix in the key.
     */
    private static String enableMovementsCardHolder;
    private static String enableCardOperationCardHolder;
    private static String allocationName;
    private static String allocationLevel;
    /**
     * Card number of the last row. The adapter shows it masked to its last four digits.
     */
    public static String number;
    public static String cardStatus;
    private static String allocationBalanceF;
    private static String allocationFuelGlsF;
    private static String allocationFuelLtsF;
    private static String enableBalanceRequest;
    private static String userBalanceRequest;
    private static String enableMovements;
    public static String priceAVGGls;
    public static String priceAVGLts;
    /**
     * Replaced on every updateAdapter call. Its filtered flag tells the click handler whether pos
     * indexes searchResults or listSubAccounts.
     */
    SubAccountItemsAdapter adapter;
    //Nectar vars
    private boolean isNectarUser;
    /**
     * Card number from the "number" argument, used as pCardNumber and as the key for the local PIN
     * lookup.
     */
    private String cardName;
    /**
     * Static copy of the "nectarID" argument; every tap forwards it unchanged to the detail
     * dialog.
     */
    public static String nectarID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        context = getActivity();//get context
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        bundle = this.getArguments();
        // Reads several values from the arguments, so the fragment has to be created with
        // arguments set.
        nectarID = bundle.getString("nectarID", "");
        necMeasure = bundle.getString("necMeasure", "");
        necCardNumber = sharedPref.getString("necCardNumber", null);
        necCardPin = sharedPref.getString("necCardPin", null);
        necUser = sharedPref.getString("xNecUser", "");
        xToken = sharedPref.getString("token", "");
        xSite = sharedPref.getString("site", null);
        isNectarUser = sharedPref.getBoolean("isNectarUser", false);

        xNecSeed = bundle.getString("necSeed", null);
        xNecKabus = bundle.getString("necKabus", null);

        xNecKanji = bundle.getString("necKanji", null);
        xNecKaeru = bundle.getString("necKaeru", null);

        userEmail = sharedPref.getString("xUserCustom", "");
        idCountry = sharedPref.getString("idCountry", "0");
        cardName = bundle.getString("number", "");

        // When offline, only a warning is shown and idUser keeps whatever static value it had
        // before, which is null on the first instance.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else {
            // Takes the first stored user row. get(0) throws if the local user table is empty, so
            // a user must already be saved.
            idUser = GlobalVars.appDatabase.userDao().getAll().get(0).getIdUser();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empties the list and binds an empty adapter, so stale rows from a previous instance (the
        // list is static) vanish before the new load finishes.
        listSubAccounts = new ArrayList<>();
        updateAdapter(0);
        if (Utils.isOnline(context)) {
            // With isNectarUser false the card-based request runs; otherwise the user-based one.
            // The same branch is repeated in onResume, onRefresh and onActivityResult.
            if (!isNectarUser)
                getSubAccountsNectarCard();
            else
                getSubAccounts();
        } else {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        }
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_cardsubaccounts, container, false);
        // The click listener, swipe refresh and search box below all depend on views from this
        // layout; etSearch is assigned last but before any callback can fire.
        list = root.findViewById(R.id.list);

        //LIST CONTROL
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

                // Placeholder only; one of the two lists below always replaces it before use.
                HashMap<String, String> rowData = new HashMap<String, String>();

                try {
                    // The tapped position indexes searchResults while the filtered adapter is
                    // bound, otherwise the full list. This matches the list that updateAdapter bound.
                    if (searchResults == null || adapter == null || adapter.filtered == 0) {
                        rowData = listSubAccounts.get(pos);
                    } else {
                        rowData = searchResults.get(pos);
                    }

                    // Logs the whole tapped row at error level.
                    Log.e(TAG, "listSubAccounts:" + rowData.toString());
                    iduserRFID = rowData.get(TAG_ACCOUNT_RFID);
                    subidUser = rowData.get(TAG_ACCOUNT_SUBIDUSER);
                    idCardVirtual = rowData.get(TAG_ACCOUNT_IDCARDVIRTUAL);
                    idGiftCard = rowData.get(TAG_ACCOUNT_IDGIFTCARD);
                    subuser = rowData.get(TAG_ACCOUNT_SUBUSERNAME);

                    card = rowData.get(TAG_ACCOUNT_CARD);
                    alias = rowData.get(TAG_ACCOUNT_ALIAS);
                    idMerchant = rowData.get(TAG_ACCOUNT_IDMERCHANT);
                    merchant = rowData.get(TAG_ACCOUNT_MERCHANT);
                    email = rowData.get(TAG_ACCOUNT_EMAIL);
                    balance = rowData.get(TAG_ACCOUNT_BALANCE);
                    balanceF = rowData.get(TAG_ACCOUNT_BALANCEF);
                    expiredDate = rowData.get(TAG_ACCOUNT_EXPIREDDATE);
                    dateCreated = rowData.get(TAG_ACCOUNT_DATECREATED);
                    limitTypeName = rowData.get(TAG_ACCOUNT_LIMITTYPENAME);
                    limitType = rowData.get(TAG_ACCOUNT_LIMITTYPE);
                    limit = rowData.get(TAG_ACCOUNT_LIMIT);
                    status = rowData.get(TAG_ACCOUNT_STATUS);

                    stringallowedMerchant = rowData.get(TAG_ACCOUNT_ALLOWMERCHANT);
                    stringallowedMerchantCategory = rowData.get(TAG_ACCOUNT_ALLOWMERCHANTCAT);
                    allowCharge = rowData.get(TAG_ACCOUNT_ALLOWCHARGE);
                    notification = rowData.get(TAG_ACCOUNT_NOTIFICATION);
                    icon = rowData.get(TAG_ACCOUNT_ICON);
                    // fuel and amount data
                    fuelGlsF = rowData.get(TAG_CARDS_FUEL_GLS_F);
                    fuelLtsF = rowData.get(TAG_CARDS_FUEL_LTS_F);
                    amount = rowData.get(TAG_CARDS_AMOUNT);
                    amountF = rowData.get(TAG_CARDS_AMOUNT_F);
                    allocationAmount = rowData.get(TAG_CARDS_ALLOCATION_AMOUNT);
                    enableCardOpActive = rowData.get(TAG_CARDS_ENABLE_CARDOP_ACTIVE);
                    enableCardOpSuspend = rowData.get(TAG_CARDS_ENABLE_CARDOP_SUSPEND);
                    // These two come from this fragment's arguments rather than from the row, so
                    // every row receives the same card-holder values.
                    enableMovementsCardHolder = bundle.getString("enableMovements", "");
                    enableCardOperationCardHolder = bundle.getString("enableCardOperations", "");
                    allocationLevel = rowData.get(TAG_CARDS_ALLOCATIONLEVEL);
                    allocationName = rowData.get(TAG_CARDS_ALLOCATIONNAME);
                    number = rowData.get(TAG_ACCOUNT_NUMBER);
                    cardStatus = rowData.get(TAG_ACCOUNT_CARDSTATUS);
                    allocationBalanceF = rowData.get(TAG_CARDS_ALLOCATION_BALANCEF);
                    allocationFuelGlsF = rowData.get(TAG_CARDS_ALLOCATION_FUELGLSF);
                    allocationFuelLtsF = rowData.get(TAG_CARDS_ALLOCATION_FUELLTSF);
                    enableBalanceRequest = rowData.get(TAG_CARDS_ENABLE_BALANCE_REQUEST);
                    userBalanceRequest = rowData.get(TAG_CARDS_USER_BALANCE_REQUEST);
                    enableMovements= rowData.get(TAG_CARDS_USER_ENABLE_MOVEMENTS);
                    priceAVGGls= rowData.get(TAG_ACCOUNT_FACTOR_GLS);
                    priceAVGLts = rowData.get(TAG_ACCOUNT_FACTOR_LTS);


                    necKanji = rowData.get(TAG_ACCOUNT_NEC_KANJI);
                    necKabus = rowData.get(TAG_ACCOUNT_NEC_KABUS);
                    necKimi = rowData.get(TAG_ACCOUNT_NEC_KIMI);
                    necSeed = rowData.get(TAG_ACCOUNT_NEC_SEED);
                    necKaeru = rowData.get(TAG_ACCOUNT_NEC_KAERU);
                    sabisu= rowData.get(TAG_ACCOUNT_SABISU);

                    minTrail = rowData.get(TAG_ACCOUNT_MIN_TRAIL);
                    maxTrail = rowData.get(TAG_ACCOUNT_MAX_TRAIL);


                } catch (IndexOutOfBoundsException iob) {
                    iob.printStackTrace();
                    return;
                }
                Log.d(TAG, "enableMovementsCardHolder:" + enableMovementsCardHolder + " enableCardOperationCardHolder:" + enableCardOperationCardHolder);
                Log.d(TAG, "status:" + status);

                // The detail dialog reads its arguments by these string keys. Most are copied from
                // the fields just filled from the row; idrfidType and rfidType keep whatever
                // static values they already had.
                Bundle newBundle = new Bundle();
                newBundle.putString("idGiftCard", idGiftCard);
                newBundle.putString("idCardVirtual", idCardVirtual);
                newBundle.putString("card", card);
                newBundle.putString("subidUser", subidUser);
                newBundle.putString("subuser", subuser);
                newBundle.putString("idMerchant", idMerchant);
                newBundle.putString("merchant", merchant);
                newBundle.putString("dateCreated", dateCreated);
                newBundle.putString("balance", balance);
                newBundle.putString("balanceF", balanceF);
                newBundle.putString("limit", limit);
                newBundle.putString("limitType", limitType);
                newBundle.putString("limitTypeName", limitTypeName);
                newBundle.putString("status", status);
                newBundle.putString("expiredDate", expiredDate);
                newBundle.putString("alias", alias);
                newBundle.putString("email", email);
                newBundle.putString("allowedMerchant", stringallowedMerchant);
                newBundle.putString("allowedMerchantCategory", stringallowedMerchantCategory);
                newBundle.putString("idrfidType", idrfidType);
                newBundle.putString("rfidType", rfidType);
                newBundle.putString("icon", icon);
                newBundle.putString("allowCharge", allowCharge);
                newBundle.putString("notification", notification);
                newBundle.putString("nectarID", nectarID);
                newBundle.putString("number", number);
                newBundle.putString("necSeed", necSeed);
                newBundle.putString("necKabus", necKabus);
                newBundle.putString("necKanji", necKanji);
                newBundle.putString("necKaeru", necKaeru);
                newBundle.putString("necKimi", necKimi);
                newBundle.putString("sabisu", sabisu);


                newBundle.putString("fuelGlsF", fuelGlsF);
                newBundle.putString("fuelLtsF", fuelLtsF);
                newBundle.putString("amount", amount);
                newBundle.putString("amountF", amountF);
                newBundle.putString("allocationAmount", allocationAmount);
                // The necMeasure entry written here is replaced further down by the field value.
                newBundle.putString("necMeasure", newBundle.getString("necMeasure"));
                newBundle.putString("enableMovementsCardHolder", enableMovementsCardHolder);
                newBundle.putString("enableCardOperationsCardHolder", enableCardOperationCardHolder);
                newBundle.putString("enableCardOpActive", enableCardOpActive);
                newBundle.putString("enableCardOpSuspend", enableCardOpSuspend);
                newBundle.putString("allocationLevel", allocationLevel);
                newBundle.putString("allocationName", allocationName);
                // This later put overwrites the earlier necMeasure entry, so the dialog receives
                // the value taken from this fragment's arguments.
                newBundle.putString("necMeasure", necMeasure);
                newBundle.putString("allocationBalanceF", allocationBalanceF);
                newBundle.putString("allocationFuelGlsF", allocationFuelGlsF);
                newBundle.putString("allocationFuelLtsF", allocationFuelLtsF);
                newBundle.putString("cardStatus", cardStatus);
                newBundle.putString("enableBalanceRequest", enableBalanceRequest);
                newBundle.putString("userBalanceRequest", userBalanceRequest);
                newBundle.putString("enableMovements", enableMovements);
                newBundle.putString("xUserCustom", userEmail);
                // The gallons factor keeps its JSON key name; the liters factor goes out as
                // "priceAVGLtrs", matching TAG_ACCOUNT_FACTOR_LTS.
                newBundle.putString("priceAVGGls",priceAVGGls );
                newBundle.putString("priceAVGLtrs", priceAVGLts);
                newBundle.putString("minTrail",minTrail );
                newBundle.putString("maxTrail", maxTrail);

                // Passes DIALOG_FRAGMENT (1) as the level, which is the value showDialog tests
                // for.
                showDialog(DIALOG_FRAGMENT, pos, newBundle);

            }
        });

        swipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swipeContainer);
        // Four framework colours cycle on the pull-to-refresh spinner.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the text first runs the TextWatcher, which rebinds the old full list if
                // it has rows; the reset below then replaces it with an empty one.
                etSearch.setText("");
                // The swipe spinner is stopped at once; the task's own modal progress dialog shows
                // the loading state instead.
                swipeContainer.setRefreshing(false);
                listSubAccounts = new ArrayList<HashMap<String, String>>();
                updateAdapter(0);

                if (!isNectarUser)
                    getSubAccountsNectarCard();
                else
                    getSubAccounts();
            }
        });

        //manage search textbox
        btnCancelSearch = (Button) root.findViewById(R.id.btnCancelSearch);
        // Hides the soft keyboard when a view has focus, then clears the query; the TextWatcher
        // rebinds the unfiltered list when rows exist.
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide keyboard
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    // getCurrentFocus can be null when nothing is focused, which is why the
                    // keyboard is hidden only inside the check.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                etSearch.setText("");
            }
        });
        etSearch = (EditText) root.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than the s argument; both hold the same text at this
                // point.
                String text = etSearch.getText().toString();
                int textLength = text.length();

                // While a query is typed, the list is unbound and stays empty until the loop below
                // finds matches.
                if (textLength > 0 && list != null && adapter != null) {
                    Log.d(TAG, "textLength:" + textLength + " Text: " + text);
                    list.setAdapter(null);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty query restores the unfiltered adapter, but only when there are rows
                    // to show.
                    if (textLength == 0 && listSubAccounts.size() > 0) {
                        updateAdapter(0);
                    }
                }

                if (searchResults != null)
                    searchResults.clear();

                // Matching is a case-insensitive substring test, first on alias, then on user
                // name. For query "ana", alias "Diana" matches first, and a row with a null alias
                // but user name "ANALopez" matches second. A row is added at most once.
                for (int i = 0; i < listSubAccounts.size(); i++) {
                    String rowAlias = "";

                    if (listSubAccounts.get(i).get(TAG_ACCOUNT_ALIAS) != null) {
                        rowAlias = listSubAccounts.get(i).get(TAG_ACCOUNT_ALIAS).toString();
                        // Lower-casing both sides means "DI" and "di" find the same rows.
                        if (rowAlias.toLowerCase().contains(text.toLowerCase())) {
                            //a match has been found, we can add object in the new array
                            if (searchResults != null) {
                                searchResults.add(listSubAccounts.get(i));
                                System.out.println("the array list is " + listSubAccounts.get(i));
                            }
                        }
                    }

                    // The user name is compared unless this row already matched by alias, so a
                    // row that matched by alias is never added a second time.
                    if (searchResults.size() == 0 || searchResults.get(searchResults.size() - 1) != listSubAccounts.get(i)) {
                        // Rows with a null user name are skipped here, just as a null alias
                        // skipped the first test.
                        if (listSubAccounts.get(i).get(TAG_ACCOUNT_SUBUSERNAME) != null) {
                            String userName = listSubAccounts.get(i).get(TAG_ACCOUNT_SUBUSERNAME).toString();
                            if (userName.toLowerCase().contains(text.toLowerCase())) {
                                //a match has been found, we can add object in the new array
                                if (searchResults != null) {
                                    searchResults.add(listSubAccounts.get(i));
                                    System.out.println("the array list is " + listSubAccounts.get(i));
                                }
                            }
                        }

                    }
                    // Prints every row's alias to standard output on each keystroke.
                    System.out.println("rowAlias: " + rowAlias);
                }

                // With a non-empty query, no matches shows the message dialog and leaves the list
                // unbound (it was set to null above); otherwise the filtered adapter is bound.
                // This runs on every keystroke, so each non-matching character shows the dialog
                // again.
                if (!etSearch.getText().toString().isEmpty()) {
                    if (searchResults != null && searchResults.isEmpty())
                        GlobalVars.showSuccessDialogStyle("No hay resultados que coincidan con la búsqueda!", context, null, "");
                    else
                        updateAdapter(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the dialog counter; the shown code does not restore it.
        outState.putInt("level", mStackLevel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the TextWatcher before the list is reset, so a leftover query from before the pause
        // is dropped.
        etSearch.setText("");
        GlobalVars.activityResumed();
        // Reset again because onResume also runs after onActivityCreated and after returning from
        // other screens.
        listSubAccounts = new ArrayList<HashMap<String, String>>();
        updateAdapter(0);
        // On first display, onActivityCreated has already called execute, and onPreExecute showed
        // pDialog synchronously, so this check stops a second load from starting.
        if (Utils.isOnline(context) && (pDialog == null || !pDialog.isShowing())) {
            if (!isNectarUser)
                getSubAccountsNectarCard();
            else
                getSubAccounts();
        }
        // Send usage log
        if (getUserVisibleHint())
            Utils.sendOneLog(9, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
    }

    // Helper function for showing a dialog
    void showDialog(int mStackLevel, int pos, Bundle newBundle) {
        // The parameter named mStackLevel hides the field: this line increments the field, while
        // the test below reads the parameter. With DIALOG_FRAGMENT (1) passed in, the dialog opens
        // on every tap.
        this.mStackLevel++;
        if (mStackLevel == 1) {
            // The detail fragment is built with the argument 123 and then given the row bundle as
            // its arguments.
            DialogFragment newFragment = FragmentSubAccountsDetail.newInstance(123);
            // Registering this fragment as target with DIALOG_FRAGMENT lets the detail dialog
            // report back through onActivityResult below.
            newFragment.setTargetFragment(FragmentSubAccounts.this, DIALOG_FRAGMENT);
            newFragment.setArguments(newBundle);
            // Shown via a new transaction on this fragment's fragment manager, under the tag
            // "dialog".
            newFragment.show(getFragmentManager().beginTransaction(), "dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_FRAGMENT:
                // The search is cleared for every result from the detail dialog, including a
                // cancel.
                etSearch.setText("");
                // Only RESULT_OK triggers a reload; any other result code keeps the current rows.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "After Ok code.");
                    listSubAccounts = new ArrayList<HashMap<String, String>>();
                    updateAdapter(0);
                    if (!isNectarUser)
                        getSubAccountsNectarCard();
                    else
                        getSubAccounts();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Binds an empty adapter while list still refers to the old view; this runs before
        // super.onDestroyView.
        listSubAccounts = new ArrayList<HashMap<String, String>>();
        updateAdapter(0);
        super.onDestroyView();
    }

    /**
     * A new adapter is created on every call: 0 draws listSubAccounts, any other value draws
     * searchResults. list must already be set.
     */
    public void updateAdapter(int filtered) {
        adapter = new SubAccountItemsAdapter(filtered);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * call webservice function getSubAccounts()
     */
    private void getSubAccounts() {
        // The URL is built here and read later by doInBackground.
        URL = xSite + URL_SUBACCOUNTS;
        JSONObject params = new JSONObject();
        try {
            params.put("pUserName", necUser);
            params.put("pToken", xToken);
            // org.json's put removes the key when the value is null, so the null argument defaults
            // for these values leave the parameter out of the request.
            params.put("pNecKanji", xNecKanji);
            params.put("pNecKabus", xNecKabus);
            params.put("pNecSeed",xNecSeed);
            params.put("pNecKaeru",xNecKaeru);
            // AsyncTask.execute runs onPreExecute synchronously on the calling thread before the
            // background work begins.
            new asyncGetSubAccounts().execute(params.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getSubAccountsNectarCard() {
        // Same task as getSubAccounts, but posts a card number and PIN instead of the user name
        // and token.
        URL = xSite + URL_CARD_SUBACCOUNTS;
        numberReport = cardName;
        // Gets the PIN stored locally for this card number and dereferences the DAO result
        // directly.
        pinReport = GlobalVars.appDatabase.cardDriverDao().getPinFromCard(numberReport).getPin();
        JSONObject params = new JSONObject();
        try {
            params.put("pCardNumber", numberReport);
            params.put("pPin", pinReport);
            params.put("pNecSeed", xNecSeed);
            params.put("pNecKaeru", xNecKaeru);
            // Only seed and kaeru are sent here; kanji and kabus are not part of the card request.
            new asyncGetSubAccounts().execute(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background Async Task to load the sub accounts by making HTTP Request
     */
    private class asyncGetSubAccounts extends AsyncTask<String, Void, String> {

        /**
         * Initialised so that onPostExecute still gets an empty list when parsing fails before the
         * reassignment below.
         */
        private ArrayList<HashMap<String, String>> loadedRows = new ArrayList<HashMap<String, String>>();

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the user waits until onPostExecute
            // dismisses it.
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Converts the ARGB colour int to a "#AARRGGBB" string for parseColor; for example
            // 0xFF2196F3 becomes "#ff2196f3".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * getting all sub accounts from url
         */
        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            String params = args[0];
            // Posts the JSON parameter string to URL and returns the raw response body.
            String json = Utils.postCall(URL, params);
            try {
                JSONObject obj1 = new JSONObject(json);
                // Rows are nested under a top-level "d" object; the shown code does not handle a
                // response without it.
                JSONObject obj = obj1.getJSONObject("d");
                // Builds the rows in a list owned by this task. onPostExecute publishes it to
                // the shared list on the main thread.
                loadedRows = new ArrayList<HashMap<String, String>>();
                JSONArray accounts = null;
                // isNull is true for a missing key as well as for JSON null, so either case yields
                // zero rows instead of an exception.
                if (      obj.isNull("subAccounts") == true     ) {
                    accounts= new JSONArray();
                } else {
                    accounts = obj.getJSONArray("subAccounts");
                }
                Log.e(TAG, accounts.toString());
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject c = accounts.getJSONObject(i);
                    // getInt accepts numbers and numeric strings. Anything else throws
                    // JSONException, which ends the loop; rows already added stay in loadedRows.
                    necKanji = c.isNull("necKanji") == true ? "0" : String.valueOf( c.getInt("necKanji")     );
                    necKabus = c.isNull("necKabus") == true ? "0" : String.valueOf( c.getInt("necKabus")     );
                    necKimi = c.isNull("necKimi") == true ? "0" : String.valueOf( c.getInt("necKimi")     );
                    necSeed = c.isNull("necSeed") == true ? "0" : String.valueOf( c.getInt("necSeed")     );
                    necKaeru = c.isNull("necKaeru") == true ? "0" : String.valueOf( c.getInt("necKaeru")     );
                    sabisu = c.isNull("sabisu") == true ? "0" : String.valueOf( c.getInt("sabisu")     );

                    // getString throws when the key is absent, which also ends the loop at this
                    // row and keeps the rows parsed before it.
                    idCardVirtual = c.getString(TAG_ACCOUNT_IDCARDVIRTUAL);
                    idGiftCard = c.getString(TAG_ACCOUNT_IDGIFTCARD);
                    card = c.getString(TAG_ACCOUNT_CARD);
                    cardStatus = c.getString(TAG_ACCOUNT_CARDSTATUS);
                    subidUser = c.getString(TAG_ACCOUNT_SUBIDUSER);
                    subuser = c.getString(TAG_ACCOUNT_SUBUSERNAME);
                    idMerchant = c.getString(TAG_ACCOUNT_IDMERCHANT);
                    merchant = c.getString(TAG_ACCOUNT_MERCHANT);
                    dateCreated = c.getString(TAG_ACCOUNT_DATECREATED);
                    balance = c.getString(TAG_ACCOUNT_BALANCE);
                    balanceF = c.getString(TAG_ACCOUNT_BALANCEF);
                    limit = c.getString(TAG_ACCOUNT_LIMIT);
                    limitType = c.getString(TAG_ACCOUNT_LIMITTYPE);
                    limitTypeName = c.getString(TAG_ACCOUNT_LIMITTYPENAME);
                    status = c.getString(TAG_ACCOUNT_STATUS);
                    expiredDate = c.getString(TAG_ACCOUNT_EXPIREDDATE);
                    email = c.getString(TAG_ACCOUNT_EMAIL);
                    alias = c.getString(TAG_ACCOUNT_ALIAS);
                    icon = c.getString(TAG_ACCOUNT_ICON);
                    allowCharge = c.getString(TAG_ACCOUNT_ALLOWCHARGE);
                    notification = c.getString(TAG_ACCOUNT_NOTIFICATION);
                    number = c.getString(TAG_ACCOUNT_NUMBER);
                    fuelGlsF = c.getString(TAG_CARDS_FUEL_GLS_F);
                    cardStatus = c.getString(TAG_ACCOUNT_CARDSTATUS);
                    fuelLtsF = c.getString(TAG_CARDS_FUEL_LTS_F);
                    amount = c.getString(TAG_CARDS_AMOUNT);
                    amountF = c.getString(TAG_CARDS_AMOUNT_F);
                    allocationAmount = c.getString(TAG_CARDS_ALLOCATION_AMOUNT);
                    enableCardOpActive = c.getString(TAG_CARDS_ENABLE_CARDOP_ACTIVE);
                    enableCardOpSuspend = c.getString(TAG_CARDS_ENABLE_CARDOP_SUSPEND);
                    allocationName = c.getString(TAG_CARDS_ALLOCATIONNAME);
                    allocationLevel = c.getString(TAG_CARDS_ALLOCATIONLEVEL);
                    allocationBalanceF = c.getString(TAG_CARDS_ALLOCATION_BALANCEF);
                    allocationFuelGlsF = c.getString(TAG_CARDS_ALLOCATION_FUELGLSF);
                    allocationFuelLtsF = c.getString(TAG_CARDS_ALLOCATION_FUELLTSF);
                    // Same null-to-"0" rule as the other numeric fields.
                    minTrail = c.isNull("minTrail") == true ? "0" : String.valueOf( c.getInt("minTrail")     );
                    maxTrail = c.isNull("maxTrail") == true ? "0" : String.valueOf( c.getInt("maxTrail")     );

                    // Both factors are optional. If either read fails, both become "0", so a row
                    // with the gallons factor but no liters factor ends up with "0" for both.
                    try {
                        priceAVGGls = c.getString(TAG_ACCOUNT_FACTOR_GLS);
                        priceAVGLts = c.getString(TAG_ACCOUNT_FACTOR_LTS);
                    }catch (Exception err){
                        priceAVGGls = "0";
                        priceAVGLts = "0";
                    }
                    // These two are required only when isNectarUser is false; a missing key there
                    // throws and stops parsing.
                    if(!isNectarUser) {
                        enableBalanceRequest = c.getString(TAG_CARDS_ENABLE_BALANCE_REQUEST);
                        userBalanceRequest = c.getString(TAG_CARDS_USER_BALANCE_REQUEST);
                    }
                    enableMovements = c.getString(TAG_CARDS_USER_ENABLE_MOVEMENTS);
                    // Debug logging of the row; iduserRFID is not assigned by this loop.
                    Log.d(TAG, "status1:" + status);
                    Log.d(TAG, "iduserRFID:" + iduserRFID + " xKimi:" + idGiftCard + "card:" + card + "expiredDate:" + expiredDate);
                    // creating new HashMap
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_ACCOUNT_IDCARDVIRTUAL, idCardVirtual);
                    map.put(TAG_ACCOUNT_IDGIFTCARD, idGiftCard);
                    map.put(TAG_ACCOUNT_CARD, card);
                    map.put(TAG_ACCOUNT_CARDSTATUS, cardStatus);
                    map.put(TAG_ACCOUNT_SUBIDUSER, subidUser);
                    map.put(TAG_ACCOUNT_SUBUSERNAME, subuser);
                    map.put(TAG_ACCOUNT_IDMERCHANT, idMerchant);
                    map.put(TAG_ACCOUNT_MERCHANT, merchant);
                    map.put(TAG_ACCOUNT_DATECREATED, dateCreated);
                    map.put(TAG_ACCOUNT_BALANCE, balance);
                    map.put(TAG_ACCOUNT_BALANCEF, balanceF);
                    map.put(TAG_ACCOUNT_LIMIT, limit);
                    map.put(TAG_ACCOUNT_LIMITTYPE, limitType);
                    map.put(TAG_ACCOUNT_LIMITTYPENAME, limitTypeName);
                    map.put(TAG_ACCOUNT_STATUS, status);
                    // Only the map receives the date converted from "yyyy-MM-dd hh:mm:ss" to
                    // "dd-MM-yyyy"; the static expiredDate keeps the server text.
                    String formattedDate = Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd-MM-yyyy", expiredDate);
                    map.put(TAG_ACCOUNT_EXPIREDDATE, formattedDate);
                    map.put(TAG_ACCOUNT_ALIAS, alias);
                    map.put(TAG_ACCOUNT_EMAIL, email);
                    map.put(TAG_ACCOUNT_ICON, icon);
                    map.put(TAG_ACCOUNT_ALLOWCHARGE, allowCharge);
                    map.put(TAG_ACCOUNT_NOTIFICATION, notification);
                    map.put(TAG_ACCOUNT_NUMBER, number);
                    map.put(TAG_CARDS_FUEL_GLS_F, fuelGlsF);
                    map.put(TAG_CARDS_FUEL_LTS_F, fuelLtsF);
                    map.put(TAG_ACCOUNT_CARDSTATUS, cardStatus);
                    map.put(TAG_CARDS_AMOUNT, amount);
                    map.put(TAG_CARDS_AMOUNT_F, amountF);
                    map.put(TAG_CARDS_ALLOCATION_AMOUNT, allocationAmount);
                    map.put(TAG_CARDS_ENABLE_CARDOP_ACTIVE, enableCardOpActive);
                    map.put(TAG_CARDS_ENABLE_CARDOP_SUSPEND, enableCardOpSuspend);
                    map.put(TAG_CARDS_ALLOCATIONNAME, allocationName);
                    map.put(TAG_CARDS_ALLOCATIONNAME, allocationName);
                    map.put(TAG_CARDS_ALLOCATIONLEVEL, allocationLevel);
                    map.put(TAG_CARDS_ALLOCATION_BALANCEF, allocationBalanceF);
                    map.put(TAG_CARDS_ALLOCATION_FUELGLSF, allocationFuelGlsF);
                    map.put(TAG_CARDS_ALLOCATION_FUELLTSF, allocationFuelLtsF);
                    map.put(TAG_ACCOUNT_FACTOR_GLS,priceAVGGls);
                    map.put(TAG_ACCOUNT_FACTOR_LTS,priceAVGLts);

                    // Other users' maps lack these keys, so the click handler forwards null for
                    // them.
                    if(!isNectarUser) {
                        map.put(TAG_CARDS_USER_BALANCE_REQUEST, userBalanceRequest);
                        map.put(TAG_CARDS_ENABLE_BALANCE_REQUEST, enableBalanceRequest);
                    }
                    map.put(TAG_CARDS_USER_ENABLE_MOVEMENTS, enableMovements);

                    map.put(TAG_ACCOUNT_NEC_KANJI, necKanji);
                    map.put(TAG_ACCOUNT_NEC_KABUS, necKabus);
                    map.put(TAG_ACCOUNT_NEC_KIMI, necKimi);
                    map.put(TAG_ACCOUNT_NEC_SEED, necSeed);
                    map.put(TAG_ACCOUNT_NEC_KAERU, necKaeru);
                    map.put(TAG_ACCOUNT_SABISU, sabisu);

                    map.put(TAG_ACCOUNT_MIN_TRAIL,minTrail );
                    map.put(TAG_ACCOUNT_MAX_TRAIL, maxTrail);
                    // adding HashList to ArrayList
                    loadedRows.add(map);
                    listSubAccountsFull.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns the raw response; onPostExecute does not use it and reads loadedRows
            // instead.
            return json;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after getting the sub accounts
            if (pDialog != null && pDialog.isShowing()) {
                // Dismisses the progress dialog with its animation, if it is still showing.
                pDialog.dismissWithAnimation();
            }

            // Publishes the rows on the main thread by swapping the reference, so the adapter
            // never sees a list still being filled.
            listSubAccounts = loadedRows;
            // An empty result unbinds the adapter and shows no message, leaving a blank list.
            if (listSubAccounts.size() > 0) {
                updateAdapter(0);
            } else {
                list.setAdapter(null);
            }
        }
    }

    /**
     * Adapter for load list of Accounts
     */
    private class SubAccountItemsAdapter extends BaseAdapter {

        /**
         * System inflater taken from the fragment's context in the constructor.
         */
        private LayoutInflater mInflater;
        /**
         * Holds the last row view built, overwritten by each getView call.
         */
        public View vi;
        /**
         * 0 means the unfiltered listSubAccounts; any other value means searchResults. Both
         * getCount and getView branch on it.
         */
        public int filtered = 0;

        public SubAccountItemsAdapter(int filter) {
            filtered = filter;
            // context must already be set, so adapters can only be built after onCreate.
            mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts whichever list the filtered flag selects, matching the list getView reads
            // from.
            if (filtered == 0)
                return listSubAccounts.size();
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as an Integer, not the row map; the click handler reads
            // the lists directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is given and inflates a new one only when none
            // is.
            this.vi = convertView;
            if (convertView == null) {
                vi = mInflater.inflate(R.layout.fragment_subaccounts_list_item, null);
            }

            // Both layout blocks are looked up for every row, and getView sets exactly one of them
            // VISIBLE; their starting visibility comes from the layout file.
            LinearLayout lytMonipak = vi.findViewById(R.id.lyt_monipak);
            LinearLayout lytNectar = vi.findViewById(R.id.lyt_nectar);

            TextView idCardVirtualNo = vi.findViewById(R.id.subacc_idCardVirtual);
            TextView idUserRFID = (TextView) vi.findViewById(R.id.subacc_idUserRFID);
            TextView aliasAC = vi.findViewById(R.id.subacc_alias);
            // This local TextView named idUser hides the static idUser field for the rest of the
            // method.
            TextView idUser = vi.findViewById(R.id.subacc_idUser);
            TextView user = vi.findViewById(R.id.subacc_user);
            TextView idMerchant = vi.findViewById(R.id.subacc_idMerchant);
            TextView merchant = vi.findViewById(R.id.subacc_email);
            TextView dateCreated = vi.findViewById(R.id.subacc_dateCreated);
            TextView limit = vi.findViewById(R.id.subacc_limit);
            TextView limitType = vi.findViewById(R.id.subacc_limitType);
            TextView limitTypeName = vi.findViewById(R.id.subacc_limitTypeName);
            TextView status = vi.findViewById(R.id.subacc_status);
            TextView userName = vi.findViewById(R.id.subacc_user_name);
            // Looks up the same view id as limitTypeName, so both names refer to one TextView and
            // both setText calls below write the same text into it.
            TextView limitTypePaukemonny = vi.findViewById(R.id.subacc_limitTypeName);

            TextView number = vi.findViewById(R.id.subacc_number);
            TextView allowedMerchant = vi.findViewById(R.id.subacc_allowedMerchant);
            TextView expiredDate = vi.findViewById(R.id.subacc_expdate);
            ImageView imgWallet = (ImageView) vi.findViewById(R.id.subacc_icon);
            TextView balancePaukemonny = vi.findViewById(R.id.subacc_balance);

            TextView limitTypePaukemonnyAlt = vi.findViewById(R.id.subacc_limitTypeNameNec);
            TextView expiredDateAlt = vi.findViewById(R.id.subacc_expdateNec);

            HashMap<String, String> rowMerchant = new HashMap<String, String>();

            // Must pick the same list that getCount uses, or position could run past the end of
            // the other list.
            if (filtered == 0)
                rowMerchant = listSubAccounts.get(position);
            else
                rowMerchant = searchResults.get(position);

            // Logs the whole unfiltered list at error level for every row drawn.
            Log.e(TAG, listSubAccounts.toString());

            // Currency symbol from the application object, which must be a GlobalVars instance for
            // this cast to work.
            String sCurrencyChar = ((GlobalVars) context.getApplicationContext()).getCurrencySymbol();

            aliasAC.setText(rowMerchant.get(TAG_ACCOUNT_ALIAS));
            idUser.setText(rowMerchant.get(TAG_ACCOUNT_SUBIDUSER));
            user.setText(rowMerchant.get(TAG_ACCOUNT_SUBUSERNAME));
            idMerchant.setText(rowMerchant.get(TAG_ACCOUNT_IDMERCHANT));
            merchant.setText(rowMerchant.get(TAG_ACCOUNT_MERCHANT));
            dateCreated.setText(rowMerchant.get(TAG_ACCOUNT_DATECREATED));
            status.setText(rowMerchant.get(TAG_ACCOUNT_STATUS));
            userName.setText(rowMerchant.get(TAG_ACCOUNT_SUBUSERNAME));

            // Display unit preference: 1 shows gallons, any other value shows liters.
            int measureUnit = sharedPref.getInt("measureUnit", 0);
            Log.d(TAG, String.format("Valores: %s - %s - %s", measureUnit, rowMerchant.get(TAG_CARDS_FUEL_GLS_F), necMeasure));
            // The first layout applies only when isNectarUser is false and numberReport is "".
            // Because the card request sets numberReport to cardName whenever isNectarUser is
            // false, this branch needs an empty "number" argument; isNectarUser true always takes
            // the second branch.
            if(                isNectarUser == false && numberReport.equals("")  ) {
                limitTypeName.setText(rowMerchant.get(TAG_ACCOUNT_LIMITTYPENAME));
                // Currency symbol then limit, for example "$" and "500" give "$ 500".
                limit.setText(String.format("%s %s", sCurrencyChar, rowMerchant.get(TAG_ACCOUNT_LIMIT)));
                limitType.setText(rowMerchant.get(TAG_ACCOUNT_LIMITTYPE));
                limitTypePaukemonny.setText(rowMerchant.get(TAG_ACCOUNT_LIMITTYPENAME));
                expiredDate.setText(String.format("Expira: %s", rowMerchant.get(TAG_ACCOUNT_EXPIREDDATE)));
                lytMonipak.setVisibility(View.VISIBLE);
            }
            else  {
                //NECBRANDCARD
                if (measureUnit == 1)
                    balancePaukemonny.setText(String.format("%s Gls", rowMerchant.get(TAG_CARDS_FUEL_GLS_F)));
                else
                    balancePaukemonny.setText(String.format("%s Lts", rowMerchant.get(TAG_CARDS_FUEL_LTS_F)));
                // A measure of "30" replaces the volume text with a money amount, for example "$"
                // and "120.50" give "$ 120.50".
                if (!necMeasure.isEmpty() && necMeasure.equals("30")){
                    balancePaukemonny.setText(String.format("%s %s", sCurrencyChar, rowMerchant.get(TAG_CARDS_AMOUNT_F)));
                }
                limitTypePaukemonnyAlt.setText(rowMerchant.get(TAG_ACCOUNT_LIMITTYPENAME));
                // The outer format passes the inner string through unchanged, so the text is
                // "Recicla: " followed by the formatted date.
                expiredDateAlt.setText(String.format("%s", String.format("Recicla: %s", rowMerchant.get(TAG_ACCOUNT_EXPIREDDATE))));
                lytNectar.setVisibility(View.VISIBLE);
            }

            // Masks the card number to its last four characters: "1234567812345678" becomes "****
            // **** **** 5678". Four characters or fewer show "--", and null leaves the view's text
            // unchanged.
            String sNumber = rowMerchant.get(TAG_ACCOUNT_NUMBER);
            if (sNumber != null) {
                if (sNumber.length() > 4) {
                    number.setText(String.format("**** **** **** %s", sNumber.substring(sNumber.length() - 4)));
                } else number.setText("--");
            }

            // The variable is reused for the card status; the literal key has the same text as
            // TAG_ACCOUNT_CARDSTATUS.
            sNumber = rowMerchant.get("cardStatus");
            if (sNumber != null && !sNumber.isEmpty()) {
                // Statuses "1", "2", "3" and "10" get green, yellow, red and aqua icons; any other
                // non-empty value gets the plain card icon. Null or empty keeps the current
                // drawable.
                switch (sNumber) {
                    case "1":
                        imgWallet.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_green));
                        break;
                    case "2":
                        imgWallet.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_yellow));
                        break;
                    case "3":
                        imgWallet.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_red));
                        break;
                    case "10":
                        imgWallet.setImageDrawable(getResources().getDrawable(R.drawable.ic_card_aqua));
                        break;
                    default:
                            imgWallet.setImageDrawable(getResources().getDrawable(R.drawable.ic_card));
                        break;
                }
            }
            // Returns the reused or newly inflated view with this row's data bound.
            return vi;
        }
    }

}
