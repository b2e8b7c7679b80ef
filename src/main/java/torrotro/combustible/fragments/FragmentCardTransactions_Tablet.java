/*
 * Fetches a card's transactions for a 30, 60 or 90 day period, lists them, filters them as the
 * user types, opens a receipt for a tapped row, and draws pie charts of amounts by sub-account and
 * by location. onCreate reads arguments, preferences and the stored user. onResume then starts one
 * of two fetch tasks, picked by whether a card number and PIN are saved. Each task parses the JSON
 * reply into string maps off the UI thread, then replaces the static listTransactions and rebuilds
 * the adapter. Search copies matching maps into searchResults and switches the adapter to filtered
 * mode, which the click handler follows.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;
import torrotro.combustible.utils.StickyAdapterTransactions;
import torrotro.combustible.utils.Utils;

/**
 * The fragment is its own listener for the segmented chart switch. Lifecycle order matters:
 * onCreate sets context and the request values, onCreateView builds the views, and onResume starts
 * the fetch whose onPostExecute needs the list view.
 */
public class FragmentCardTransactions_Tablet extends Fragment implements RadioGroup.OnCheckedChangeListener {
    public static final String TAG = FragmentCardTransactions_Tablet.class.getCanonicalName();

    /**
     * Static, like most fields below, so the values are shared by every instance of this fragment
     * and stay after it is destroyed; each is only as current as the last onCreate or fetch that
     * wrote it.
     */
    private static String idUser;
    private static String idCardVirtual;
    private static String idCardVirtualGlobal;
    private static String idDevice;
    private static String idGiftCard;
    private static String fuelLTS;
    private static String fuelGLS;
    private static String hodos;
    private static String necMeasure;
    private static String necCardNumber;
    private static String necCardPin;
    private static String xSite;
    private static String idtransactionType;
    private static String category;
    private ListView list;
    private RadioButton buttonSubCuentas;
    private RadioButton buttonLocation;
    private SegmentedGroup segmented;
    private TextView btn30days;
    private TextView btn60days;
    private TextView btn90days;
    private TextView btnLiters;
    private TextView btnGalons;
    private ImageButton btnPieChart;
    private ImageButton btnTransactionsDetail;
    private static String status;
    /**
     * 0 makes the click handler show liters and any other value gallons. onCreate loads it from
     * the measureUnit preference, while getView reads that preference again on its own.
     */
    public static int fuelType = 0;
    private static String cardVirtual;
    private static String username;
    private static String iduserRFID;
    private static String userRFID;
    private static String nectarID;
    /**
     * One progress dialog field shared by all tasks: each onPreExecute stores a new dialog here,
     * and each onPostExecute dismisses the one stored here at that moment.
     */
    SweetAlertDialog pDialog = null;
    /**
     * Rows matching the current search text. The watcher adds the same map objects held in
     * listTransactions, not copies, and the adapter reads this list when built with a non-zero
     * mode.
     */
    ArrayList<HashMap<String, String>> searchResults = new ArrayList<>();
    private EditText etSearch;
    /**
     * When true, the day buttons start the Filter tasks, which keep only rows matching filter,
     * instead of the full fetches.
     */
    private boolean isFiltered = false;
    /**
     * Written only by the gift card fetch; the other tasks parse into a local of the same name.
     */
    private JSONObject json;
    /**
     * Set to the host activity in onCreate and used by the adapter, dialogs and toasts, so it is
     * null until onCreate has run.
     */
    private Context context;
    private Button btnCancelSearch;
    private SharedPreferences sharedPref;
    private Activity activity;
    private Bundle bundle;
    /**
     * The two Filter tasks compare this by exact, case-sensitive equality with each row's card
     * number and with username.
     */
    private String filter = "";
    /**
     * Starts as a dollar sign and is replaced from the application in onCreate when online. Every
     * parsed row in the fetch tasks overwrites it, so after a fetch it holds the last row's
     * symbol; the chart center text and the value formatter read it.
     */
    String currencySymbol = "$";
    private int textLength = 0;
    /**
     * Period in days as text. The list fetches send it as days and the chart fetch as period;
     * onResume resets it to 30 and the day buttons set 30, 60 or 90.
     */
    private static String daysFilter = "30";
    /**
     * Scratch fields from here to transactionTypeName. The fetch loops overwrite them for each
     * JSON row and copy them into that row's map right away, so after a fetch they hold the last
     * row's values.
     */
    private static String POSReference;
    private static String address;
    private static String icon;
    private static String idTransaction;
    private static String idTerminal;
    private static String combustible;
    private static String fuelLts;
    private static String fuelGls;
    private static String unitType;
    private static String price;
    private static String priceGl;
    private static String holder;
    private static String isNectarCard;
    private static String date;
    private static String amount;
    private static String name;
    private static String factor;
    private static String transactionTypeName;
    /**
     * Total of the last chart that was filled. setChartDataBySubAccount and setChartDataByLocation
     * both reset and rebuild it, and chartValueFormatter divides by it when slices are drawn, so
     * it holds the total from whichever of the two ran last.
     */
    float sum = 0;
    private PieChart mChartBySubAccount;
    /**
     * Static; these arrays are assigned when the chart response parses and cleared when it does
     * not.
     */
    public static JSONArray bySubAccount;
    public static JSONArray byLocation;
    /**
     * Keys of the two arrays inside the transByAccounts object of the chart reply.
     */
    public static final String TAG_GETCHARTDATA_BYSUBACCOUNT = "bySubAccount";
    public static final String TAG_GETCHARTDATA_BYLOCATION = "byLocation";
    /**
     * Request tag sent by the gift card fetches; the card fetches send getCardTransactions
     * instead.
     */
    public static final String TAG_GETTRANSACTIONS = "getTransactions";
    public static final String TAG_GETCHARTDATA = "transByAccounts";
    /**
     * Argument key read in onCreate; the other argument keys used there are written as literals.
     */
    public static final String TAG_CARDHOLDER_ISNECTARCARD = "isNectarCard";
    public static final String TAG_CARDHOLDER_NECMEASURE = "necMeasure";
    public static final String TAG_TRANSACTIONS = "transactions";
    /**
     * Keys from here down serve three roles: field names in each JSON transaction, keys of the row
     * maps built from them, and keys of the receipt bundle built on click.
     */
    public static final String TAG_TRANSACTIONS_IDTRANSACTION = "idTransaction";
    public static final String TAG_TRANSACTIONS_AMOUNT = "amountF";
    public static final String TAG_TRANSACTIONS_DATE = "date";
    public static final String TAG_TRANSACTIONS_CATEGORY = "category";
    public static final String TAG_TRANSACTIONS_NAME = "name";
    public static final String TAG_TRANSACTIONS_ADDRESS = "address";
    public static final String TAG_TRANSACTIONS_ICON = "icon";
    public static final String TAG_TRANSACTIONS_STATUS = "status";
    public static final String TAG_TRANSACTIONS_IDCARDVIRTUAL = "idCardVirtual";
    public static final String TAG_TRANSACTIONS_CARDVIRTUAL = "cardVirtual";
    public static final String TAG_TRANSACTIONS_IDUSERRFID = "iduserRFID";
    public static final String TAG_TRANSACTIONS_USERRFID = "userRFID";
    public static final String TAG_TRANSACTIONS_USERNAME = "username";
    public static final String TAG_TRANSACTIONS_FACTOR = "factor";
    public static final String TAG_TRANSACTIONS_TYPE = "idtransactionType";
    public static final String TAG_TRANSACTIONS_TYPENAME = "transactionTypeName";
    public static final String TAG_TRANSACTIONS_IDTERMINAL = "idterminal";
    public static final String TAG_TRANSACTIONS_FUELLTS = "fuelLts";
    public static final String TAG_TRANSACTIONS_FUELGLS = "fuelGls";
    /**
     * The fetch tasks read the F-suffixed volume keys and hodos from JSON, and store them in rows,
     * only when nectarID is non-empty.
     */
    public static final String TAG_TRANSACTIONS_FUELLTSF = "fuelLtsF";
    public static final String TAG_TRANSACTIONS_FUELGLSF = "fuelGlsF";
    public static final String TAG_TRANSACTIONS_UNITTYPE = "unitType";
    public static final String TAG_TRANSACTIONS_GASPRICEL = "priceL";
    public static final String TAG_TRANSACTIONS_GASPRICEGL = "priceGL";
    public static final String TAG_TRANSACTIONS_GASTYPE = "combustible";
    public static final String TAG_TRANSACTIONS_CURRENCY_SYMBOL = "currencySymbol";
    public static final String TAG_TRANSACTIONS_MERCHANTNAME = "merchantName";
    public static final String TAG_TRANSACTIONS_HODOS = "hodos";
    public static final String TAG_TRANSACTIONS_POSREFERENCE = "POSreference";
    public static final String TAG_TRANSACTIONS_NECTARID = "nectarID";
    public static final String TAG_TRANSACTIONS_FUELVOLUME = "fuelVolume";
    public static final String TAG_TRANSACTIONS_FUELTYPE = "fuelType";
    public static final String TAG_TRANSACTIONS_PRICE = "price";
    /**
     * Static, so a new fragment instance first shows the rows a previous one fetched. Each fetch
     * replaces the whole list object rather than adding to it.
     */
    public static ArrayList<HashMap<String, String>> listTransactions = new ArrayList<>();
    private StickyAdapterTransactions stickyAdapter;
    /**
     * The adapter currently on the list; its filtered flag tells the click handler which list a
     * position refers to.
     */
    private TransactionItemsAdapter adapter;

    /**
     * Loads what the fetches need: arguments, preferences, the stored user and device, and the
     * currency symbol when online.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned inside this call, before any task or adapter can read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context = getActivity());

        // getArguments returns null when no arguments were set, and the next line would then
        // throw, so the fragment must be created with arguments.
        bundle = getArguments();
        // Defaults to an empty string, so the many nectarID.isEmpty() checks never see null.
        nectarID = bundle.getString("nectarID", "");
        // No default here. When nectarID is non-empty the click handler calls
        // necMeasure.isEmpty(), so necMeasure must then be among the arguments.
        necMeasure = bundle.getString("necMeasure");
        isNectarCard = bundle.getString(TAG_CARDHOLDER_ISNECTARCARD, null);
        fuelType = sharedPref.getInt("measureUnit", 0);
        // The card fetch tasks run only when both of these are non-null; with either one missing,
        // the gift card tasks are used.
        necCardNumber = sharedPref.getString("necCardNumber", null);
        necCardPin = sharedPref.getString("necCardPin", null);
        // Prefix joined to each icon path when nectarID is non-empty. If the preference is unset
        // this is null, and Java string concatenation would then insert the text null.
        xSite = sharedPref.getString("site", null);

        //get tokens
        User myUser = GlobalVars.appDatabase.userDao().getAll().get(0);
        // The user is get(0) of the stored list, so at least one user row must exist or that call
        // throws IndexOutOfBoundsException.
        idUser = myUser.getIdUser();
        // Full name as first and last name with one space. It is the list label for rows without a
        // card number and a match target in the Filter tasks.
        username = String.format("%s %s", myUser.getFirstName(), myUser.getLastName());
        Log.d(TAG, "xToken: " + idUser);

        // recuperamos el id de la app
        List<Mobile> myMobileDevices = GlobalVars.appDatabase.mobileDao().getAll();
        // With no stored device, idDevice is left as it was, which for this static is null on
        // first use.
        if (!myMobileDevices.isEmpty()) {
            idDevice = myMobileDevices.get(0).idMobileDevice;
        }

        // Offline, a dialog is shown and currencySymbol and idGiftCard are not set here; onResume
        // still starts a fetch afterwards.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else {
            currencySymbol = ((GlobalVars) getActivity().getApplication()).getCurrencySymbol();
            // A fixed idGiftCard of 0 is sent as a parameter by every request below.
            idGiftCard = "0";
            Log.d(TAG, "xKimi: " + idGiftCard);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        // Each resume goes back to a 30 day period before fetching.
        daysFilter = "30";
        /* Make a new async call to get the transactions each time of showing the fragment */
        if (necCardPin != null && necCardNumber != null) {
            // The card fetch sends the saved card number and PIN to the card balance endpoint. The
            // gift card fetch sends neither and goes to the methods endpoint.
            new asyncGetNectarCardTransaction(context).execute();
        } else {
            new asyncGetGiftCardTransactions(context).execute();
        }
    }

    /**
     * Runs after onCreate and before onResume, so context and nectarID are set here and the list
     * exists by the time the resume fetch finishes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_transactions_tablet, container, false);

        mChartBySubAccount = (PieChart) view.findViewById(R.id.pieChartBySubAccount);
        mChartByLocation = (PieChart) view.findViewById(R.id.pieChartByLocation);
        segmented = (SegmentedGroup) view.findViewById(R.id.segmented);
        segmented.setTintColor(Color.GRAY);
        // The fragment itself receives the segmented group's changes in onCheckedChanged.
        segmented.setOnCheckedChangeListener(this);
        buttonSubCuentas = view.findViewById(R.id.buttonSubCuentas);
        buttonLocation = view.findViewById(R.id.buttonLocation);
        btnCancelSearch = view.findViewById(R.id.btnCancelSearch);

        list = (ListView) view.findViewById(R.id.list);
        // On a tap, gathers the row's values into a bundle and shows the payment receipt dialog
        // with it.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // getting values from selected ListItem
                String idTransaction, amount, name, date, transactionTypeName, idterminal, cardVirtual, currencySymbol, holder, POSreference, fuelGlsF = "", fuelLtsF = "", fuelVolume = "", price = "", hodos = "", name2 = "", idtransactionType = "", gasType = "";
                // Picks the list the current adapter shows: listTransactions when no adapter
                // exists yet or it is in mode 0, searchResults otherwise. That way position points
                // at the row that was tapped.
                if (adapter == null || adapter.filtered == 0) {
                    idTransaction = listTransactions.get(position).get(TAG_TRANSACTIONS_IDTRANSACTION);
                    amount = listTransactions.get(position).get(TAG_TRANSACTIONS_AMOUNT);
                    name2 = listTransactions.get(position).get(TAG_TRANSACTIONS_NAME);
                    date = listTransactions.get(position).get(TAG_TRANSACTIONS_DATE);
                    transactionTypeName = listTransactions.get(position).get(TAG_TRANSACTIONS_TYPENAME);
                    idterminal = listTransactions.get(position).get(TAG_TRANSACTIONS_IDTERMINAL);
                    cardVirtual = listTransactions.get(position).get(TAG_TRANSACTIONS_CARDVIRTUAL);
                    currencySymbol = listTransactions.get(position).get(TAG_TRANSACTIONS_CURRENCY_SYMBOL);
                    holder = listTransactions.get(position).get(TAG_TRANSACTIONS_USERRFID);
                    POSreference = listTransactions.get(position).get(TAG_TRANSACTIONS_POSREFERENCE);
                    fuelGlsF = listTransactions.get(position).get(TAG_TRANSACTIONS_FUELGLSF);
                    fuelLtsF = listTransactions.get(position).get(TAG_TRANSACTIONS_FUELLTSF);
                    hodos = listTransactions.get(position).get(TAG_TRANSACTIONS_HODOS);
                    // name and name2 both hold the row's name and go into the bundle under the
                    // name and merchantName keys.
                    name = listTransactions.get(position).get(TAG_TRANSACTIONS_NAME);
                    idtransactionType = listTransactions.get(position).get(TAG_TRANSACTIONS_TYPE);
                    gasType = listTransactions.get(position).get(TAG_TRANSACTIONS_GASTYPE);
                    // Parsed before the unit branch, so a null fuelLts value throws
                    // NullPointerException and a non-numeric one NumberFormatException, even on
                    // paths that show another field.
                    Double datoNum = Double.parseDouble(listTransactions.get(position).get(TAG_TRANSACTIONS_FUELLTS));
                    // es litros
                    if (fuelType == 0) {
                        // Without nectarID the volume comes from fuelLts; with it, from the
                        // fuelLtsF key, which the fetch tasks store only in that case.
                        // String.format uses the default locale, so 12.5 gives 12.50 L, or 12,50 L
                        // where a comma is the decimal mark.
                        if (nectarID.isEmpty()) {
                            fuelVolume = String.format("%.2f", datoNum) + " L";
                            price = listTransactions.get(position).get(TAG_TRANSACTIONS_GASPRICEL);
                        } else {
                            fuelVolume = String.format("%.2f", Double.parseDouble(listTransactions.get(position).get(TAG_TRANSACTIONS_FUELLTSF))) + " L";
                            price = listTransactions.get(position).get(TAG_TRANSACTIONS_GASPRICEL);
                            if (!necMeasure.isEmpty() && necMeasure.equals("30"))
                                amount = listTransactions.get(position).get(TAG_TRANSACTIONS_AMOUNT);
                        }
                    } else {
                        // Gallons branch: the same split on nectarID, with the price taken from
                        // the priceGL key.
                        if (nectarID.isEmpty()) {
                            fuelVolume = String.format("%.2f", datoNum) + " GL";
                            price = listTransactions.get(position).get(TAG_TRANSACTIONS_GASPRICEGL);
                        } else {
                            fuelVolume = String.format("%.2f", Double.parseDouble(listTransactions.get(position).get(TAG_TRANSACTIONS_FUELGLSF))) + " GL";
                            price = listTransactions.get(position).get(TAG_TRANSACTIONS_GASPRICEGL);
                            if (!necMeasure.isEmpty() && necMeasure.equals("30"))
                                amount = listTransactions.get(position).get(TAG_TRANSACTIONS_AMOUNT);
                        }
                    }
                } else {
                    // Same extraction as above, reading searchResults because the adapter is in
                    // filtered mode.
                    idTransaction = searchResults.get(position).get(TAG_TRANSACTIONS_IDTRANSACTION);
                    amount = searchResults.get(position).get(TAG_TRANSACTIONS_AMOUNT);
                    name2 = searchResults.get(position).get(TAG_TRANSACTIONS_NAME);
                    date = searchResults.get(position).get(TAG_TRANSACTIONS_DATE);
                    transactionTypeName = searchResults.get(position).get(TAG_TRANSACTIONS_TYPENAME);
                    idterminal = searchResults.get(position).get(TAG_TRANSACTIONS_IDTERMINAL);
                    cardVirtual = searchResults.get(position).get(TAG_TRANSACTIONS_CARDVIRTUAL);
                    currencySymbol = searchResults.get(position).get(TAG_TRANSACTIONS_CURRENCY_SYMBOL);
                    holder = searchResults.get(position).get(TAG_TRANSACTIONS_USERRFID);
                    POSreference = searchResults.get(position).get(TAG_TRANSACTIONS_POSREFERENCE);
                    fuelGlsF = searchResults.get(position).get(TAG_TRANSACTIONS_FUELGLSF);
                    fuelLtsF = searchResults.get(position).get(TAG_TRANSACTIONS_FUELLTSF);
                    hodos = searchResults.get(position).get(TAG_TRANSACTIONS_HODOS);
                    name = searchResults.get(position).get(TAG_TRANSACTIONS_NAME);
                    idtransactionType = searchResults.get(position).get(TAG_TRANSACTIONS_TYPE);
                    gasType = searchResults.get(position).get(TAG_TRANSACTIONS_GASTYPE);
                    Double datoNum = Double.parseDouble(searchResults.get(position).get(TAG_TRANSACTIONS_FUELLTS));
                    // es litros
                    if (fuelType == 0) {
                        if (nectarID.isEmpty()) {
                            fuelVolume = String.format("%.2f", datoNum) + " L";
                            price = searchResults.get(position).get(TAG_TRANSACTIONS_GASPRICEL);
                        } else {
                            fuelVolume = String.format("%.2f", Double.parseDouble(searchResults.get(position).get(TAG_TRANSACTIONS_FUELLTSF))) + " L";
                            price = searchResults.get(position).get(TAG_TRANSACTIONS_GASPRICEL);
                            if (!necMeasure.isEmpty() && necMeasure.equals("30"))
                                amount = searchResults.get(position).get(TAG_TRANSACTIONS_AMOUNT);
                        }
                    } else {
                        if (nectarID.isEmpty()) {
                            fuelVolume = String.format("%.2f", datoNum) + " GL";
                            price = searchResults.get(position).get(TAG_TRANSACTIONS_GASPRICEGL);
                        } else {
                            fuelVolume = String.format("%.2f", Double.parseDouble(searchResults.get(position).get(TAG_TRANSACTIONS_FUELGLSF))) + " GL";
                            price = searchResults.get(position).get(TAG_TRANSACTIONS_GASPRICEGL);
                            if (!necMeasure.isEmpty() && necMeasure.equals("30"))
                                amount = searchResults.get(position).get(TAG_TRANSACTIONS_AMOUNT);
                        }
                    }
                }
                Log.d(TAG, "ListTrans:" + listTransactions.toString());
                Log.d(TAG, "ListResult:" + searchResults.toString());
                // Showing the payment receipt dialog
                FragmentManager fm = getFragmentManager();
                // The receipt dialog receives every value through the arguments bundle built next.
                FragmentPaymentReceipt dialogFragment = FragmentPaymentReceipt.newInstance("Recibo del pago");
                // This local bundle shadows the bundle field, which still holds this fragment's
                // own arguments.
                Bundle bundle = new Bundle();
                bundle.putString(TAG_TRANSACTIONS_IDTRANSACTION, idTransaction);
                bundle.putString(TAG_TRANSACTIONS_AMOUNT, amount);
                Log.d(TAG, "amount: " + amount);
                bundle.putString(TAG_TRANSACTIONS_DATE, date);
                bundle.putString(TAG_TRANSACTIONS_NAME, name2);
                bundle.putString(TAG_TRANSACTIONS_MERCHANTNAME, name);
                // currencySymbol here is the row's own symbol from the local variable, not the
                // fragment field.
                bundle.putString(TAG_TRANSACTIONS_CURRENCY_SYMBOL, currencySymbol);
                bundle.putString(TAG_TRANSACTIONS_TYPE, idtransactionType);
                bundle.putString(TAG_TRANSACTIONS_TYPENAME, transactionTypeName);
                bundle.putString(TAG_TRANSACTIONS_IDTERMINAL, idterminal);
                bundle.putString(TAG_TRANSACTIONS_FUELTYPE, gasType);
                bundle.putString(TAG_TRANSACTIONS_FUELVOLUME, fuelVolume);
                bundle.putString(TAG_TRANSACTIONS_PRICE, price);
                // nectarID is a fragment-wide value passed along with the row's values.
                bundle.putString(TAG_TRANSACTIONS_NECTARID, nectarID);
                bundle.putString(TAG_TRANSACTIONS_CARDVIRTUAL, cardVirtual);
                bundle.putString(TAG_TRANSACTIONS_USERRFID, holder);
                bundle.putString(TAG_TRANSACTIONS_POSREFERENCE, POSreference);
                // fuelLtsF was read from the suffixed fuelLtsF key above, so that is the value
                // sent under this key.
                bundle.putString(TAG_TRANSACTIONS_FUELGLSF, fuelGlsF);
                bundle.putString(TAG_TRANSACTIONS_FUELLTSF, fuelLtsF);
                bundle.putString(TAG_TRANSACTIONS_HODOS, hodos);
                // necMeasure is sent from the fragment arguments, not from the row.
                bundle.putString(TAG_CARDHOLDER_NECMEASURE, necMeasure);
                dialogFragment.setArguments(bundle);
                Log.d(TAG, "Bundle: " + bundle.toString());
                dialogFragment.show(fm, "fragment_payment_receipt");
            }
        });

        btn30days = view.findViewById(R.id.btn30days);
        btn60days = view.findViewById(R.id.btn60days);
        btn90days = view.findViewById(R.id.btn90days);
        btnPieChart = view.findViewById(R.id.btnPieChart);

        // Each day button returns from chart view to the list and marks itself with the highlight
        // background, clearing the other two with resource 0. It then stores its period and
        // refetches.
        btn30days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChartBySubAccount.setVisibility(View.GONE);
                mChartByLocation.setVisibility(View.GONE);
                segmented.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                btn30days.setBackgroundResource(R.drawable.background_text_button);
                btn60days.setBackgroundResource(0);
                btn90days.setBackgroundResource(0);
                // Set before execute because the tasks read daysFilter in doInBackground, not when
                // constructed.
                daysFilter = "30";
                // isFiltered picks the Filter task for the card type, which is chosen the same way
                // as in onResume.
                if (isFiltered) {
                    if (necCardPin != null && necCardNumber != null) {
                        new asyncGetNectarCardTransactionsFilter(context).execute();
                    } else {
                        new asyncGetGiftCardTransactionsFilter(context).execute();
                    }
                } else {
                    if (necCardPin != null && necCardNumber != null) {
                        new asyncGetNectarCardTransaction(context).execute();
                    } else {
                        new asyncGetGiftCardTransactions(context).execute();
                    }
                }
            }
        });

        // Same as the 30 day button, with a period of 60.
        btn60days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChartBySubAccount.setVisibility(View.GONE);
                mChartByLocation.setVisibility(View.GONE);
                segmented.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                btn30days.setBackgroundResource(0);
                btn60days.setBackgroundResource(R.drawable.background_text_button);
                btn90days.setBackgroundResource(0);
                daysFilter = "60";
                if (isFiltered) {
                    if (necCardPin != null && necCardNumber != null) {
                        new asyncGetNectarCardTransactionsFilter(context).execute();
                    } else {
                        new asyncGetGiftCardTransactionsFilter(context).execute();
                    }
                } else {
                    if (necCardPin != null && necCardNumber != null) {
                        new asyncGetNectarCardTransaction(context).execute();
                    } else {
                        new asyncGetGiftCardTransactions(context).execute();
                    }
                }
            }
        });

        // Same as the 30 day button, with a period of 90.
        btn90days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChartBySubAccount.setVisibility(View.GONE);
                mChartByLocation.setVisibility(View.GONE);
                segmented.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                btn30days.setBackgroundResource(0);
                btn60days.setBackgroundResource(0);
                btn90days.setBackgroundResource(R.drawable.background_text_button);
                daysFilter = "90";
                if (isFiltered) {
                    if (necCardPin != null && necCardNumber != null) {
                        new asyncGetNectarCardTransactionsFilter(context).execute();
                    } else {
                        new asyncGetGiftCardTransactionsFilter(context).execute();
                    }
                } else {
                    if (necCardPin != null && necCardNumber != null) {
                        new asyncGetNectarCardTransaction(context).execute();
                    } else {
                        new asyncGetGiftCardTransactions(context).execute();
                    }
                }
            }
        });

        // Switches from the list to the chart view and fetches chart data for the current period.
        btnPieChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Charts are offered only when the list has rows; otherwise a toast in Spanish
                // reports there is nothing to show.
                if (listTransactions.size() > 0) {
                    mChartBySubAccount.setVisibility(View.VISIBLE);
                    segmented.setVisibility(View.VISIBLE);
                    // Checking this button fires onCheckedChanged when the state changes, which
                    // also hides the location chart.
                    buttonSubCuentas.setChecked(true);
                    list.setVisibility(View.GONE);
                    // The chart request uses the same daysFilter as the list, sent as period.
                    new asyncGetChartData(context).execute();
                } else {
                    Toast.makeText(context, "No hay transacciones que mostrar", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnTransactionsDetail = view.findViewById(R.id.btnTransactionsDetail);
        btnTransactionsDetail.setVisibility(View.GONE);
        // The application-wide card id is read each time the view is built.
        idCardVirtualGlobal = ((GlobalVars) getActivity().getApplication()).getIdCardVirtual();
        if (idCardVirtualGlobal != null) {
            btnTransactionsDetail.setVisibility(View.GONE);
        }
        // The send-detail dialog receives this fragment's own arguments unchanged.
        btnTransactionsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentCardTransactionsSendDetail dialogFragment = FragmentCardTransactionsSendDetail.newInstance("Enviar resumen de transacciones");
                dialogFragment.setArguments(getArguments());
                dialogFragment.show(fm, "fragment_send_transactions");
            }
        });

        etSearch = view.findViewById(R.id.etSearch);
        // Only onTextChanged does work. It rebuilds searchResults from listTransactions on every
        // change of the search text.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                String text = etSearch.getText().toString();
                textLength = text.length();
                // With text present the adapter is removed first, so the list stays empty unless
                // matches are found below.
                if (textLength > 0) {
                    Log.d(TAG, "textLength:" + textLength + " Text: " + text);
                    list.setAdapter(null);
                } else if (textLength == 0 && listTransactions.size() > 0) {
                    // Empty text brings back the full list in mode 0; with no rows loaded, the
                    // current adapter is left as it is.
                    updateAdapterTransactions(0);
                }
                // Results are rebuilt from scratch on each change, never narrowed from the
                // previous result.
                if (searchResults != null)
                    searchResults.clear();
                for (int i = 0; i < listTransactions.size(); i++) {
                    String cardNumber = "";
                    // Name matching needs both the card number and the name to be non-null.
                    if (listTransactions.get(i).get(TAG_TRANSACTIONS_CARDVIRTUAL) != null && listTransactions.get(i).get(TAG_TRANSACTIONS_NAME) != null) {
                        String transactionName = listTransactions.get(i).get(TAG_TRANSACTIONS_NAME).toString();

                        Log.d(TAG, "compare: " + cardNumber.toLowerCase() + " contains: " + text.toLowerCase());

                        // Case-insensitive substring test: typing n matches a name such as Norte
                        // 12, since norte 12 contains n. Empty text is contained in every name.
                        if (transactionName.toLowerCase().contains(text.toLowerCase()) && searchResults != null) {
                            searchResults.add(listTransactions.get(i));
                            System.out.println("the array list is " + String.valueOf(listTransactions.get(i)));
                        }
                    }
                    // Card matching starts at the second typed character. A row matching both name
                    // and card is added only once.
                    if (listTransactions.get(i).get(TAG_TRANSACTIONS_CARDVIRTUAL) != null && textLength > 1) {
                        // Card matching example: with 12 typed, a card number 4000123 matches
                        // because it contains 12.
                        cardNumber = listTransactions.get(i).get(TAG_TRANSACTIONS_CARDVIRTUAL).toString();

                        Log.d(TAG, "compare: " + cardNumber.toLowerCase() + " contains: " + text.toLowerCase());

                        // contains compares maps by content through HashMap.equals, so a separate
                        // row with identical values counts as already added.
                        if (cardNumber.toLowerCase().contains(text.toLowerCase()) && searchResults != null && !searchResults.contains(listTransactions.get(i))) {
                            searchResults.add(listTransactions.get(i));
                            System.out.println("the array list is " + String.valueOf(listTransactions.get(i)));
                        }
                    }
                    System.out.println("cardNumber: " + cardNumber);

                }
                // After the loop, text with no matches shows a centered toast and leaves the list
                // empty, and text with matches shows searchResults in mode 1.
                if (!etSearch.getText().toString().isEmpty()) {
                    if (searchResults != null && searchResults.isEmpty()) {
                        Context context = getActivity();
                        CharSequence text2 = "No hay resultados que coincidan con la b\u00fasqueda!";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text2, duration);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (textLength > 0) {
                        // mostramos la lista
                        updateAdapterTransactions(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
        // Shows whatever listTransactions already holds, possibly rows from an earlier instance,
        // until the resume fetch replaces them.
        updateAdapterTransactions(0);
        // With a nectarID the chart button is hidden, so the chart view is reached only without
        // one.
        if (!nectarID.isEmpty())
            btnPieChart.setVisibility(View.GONE);
        // Hides the keyboard if a view has focus, then clears the search text.
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if no view has focus:
                View view = getActivity().getCurrentFocus();
                // getCurrentFocus returns null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Clearing the text fires onTextChanged with empty text, which restores the full
                // list when it has rows.
                etSearch.setText("");
            }
        });


        return view;
    }

    /**
     * Replaces the adapter instead of updating it, so the mode flag the click handler reads
     * matches what is on screen. Mode 0 shows listTransactions and any other value shows
     * searchResults. list must already exist, so call this only after onCreateView.
     */
    public void updateAdapterTransactions(int filtered) {
        // updating listview
        adapter = new TransactionItemsAdapter(filtered);
        list.setAdapter(adapter);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the row maps: filtered chooses the backing list, and each row view is filled
     * straight from a map.
     */
    private class TransactionItemsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public View vi;
        public ImageLoader imageLoader;
        public int filtered;

        /**
         * Uses the fragment's context, so it can only be built after onCreate. A new ImageLoader
         * is created with every adapter.
         */
        public TransactionItemsAdapter(int filter) {
            filtered = filter;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = new ImageLoader(context);
        }

        /**
         * Counts the same list that getView reads, chosen by filtered.
         */
        @Override
        public int getCount() {
            if (filtered == 0) {
                return listTransactions.size();
            } else {
                return searchResults.size();
            }
        }

        /**
         * Returns the position itself, not the row map; code that needs the row reads the lists
         * directly, as the click handler does.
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
         * Reuses convertView when given, then fills the amount, name, address, volume, card label
         * and icon from the row at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            vi = convertView;
            if (convertView == null)
                vi = mInflater.inflate(R.layout.activity_carddetail_list_item, null);

            TextView idTransaction = (TextView) vi.findViewById(R.id.tvIdTransaction);
            TextView idCardVirtual = (TextView) vi.findViewById(R.id.tvIdCardVirtual);
            TextView cardVirtual = (TextView) vi.findViewById(R.id.tvCardVirtual);
            TextView iduserRFID = (TextView) vi.findViewById(R.id.tvIduserRFID);
            TextView userRFID = (TextView) vi.findViewById(R.id.tvUserRFID);
            TextView amount = (TextView) vi.findViewById(R.id.tvAmount);
            TextView name = (TextView) vi.findViewById(R.id.tvName);
            TextView address = (TextView) vi.findViewById(R.id.tvAddress);
            TextView litros = (TextView) vi.findViewById(R.id.tvLiters);
            TextView galones = (TextView) vi.findViewById(R.id.tvGalons);
            ImageView accountImage = (ImageView) vi.findViewById(R.id.account_image);

            //transaction object
            HashMap<String, String> transaction = new HashMap<>();
            // Same list choice as getCount, so position stays in range while both use the same
            // filtered value.
            if (filtered == 0) {
                transaction = listTransactions.get(position);
            } else {
                transaction = searchResults.get(position);
            }
            // Rows built by the fetch tasks carry this key, since getString throws for a missing
            // field before a row is added.
            String idtransactionType = transaction.get(TAG_TRANSACTIONS_TYPE);
            // Symbol and amount are joined by a space: with $ and 25.00 the text is $ 25.00.
            amount.setText(transaction.get(TAG_TRANSACTIONS_CURRENCY_SYMBOL) + " " + transaction.get(TAG_TRANSACTIONS_AMOUNT));
            idTransaction.setText(transaction.get(TAG_TRANSACTIONS_IDTRANSACTION));
            name.setText(transaction.get(TAG_TRANSACTIONS_NAME));
            address.setText(transaction.get(TAG_TRANSACTIONS_ADDRESS));
            // transaction types 1 and 6 are painted red, 2 and 3 green
            Log.d("Sticky", "idTransactionType:" + idtransactionType);
            if (idtransactionType.equals("1")) {
                amount.setTextColor(Color.RED);
                galones.setTextColor(Color.RED);
                litros.setTextColor(Color.RED);
            } else if (idtransactionType.equals("2")) {
                amount.setTextColor(Color.parseColor("#669966"));
                litros.setTextColor(Color.parseColor("#669966"));
                galones.setTextColor(Color.parseColor("#669966"));
            } else if (idtransactionType.equals("3")) {
                amount.setTextColor(Color.parseColor("#669966"));
                litros.setTextColor(Color.parseColor("#669966"));
                galones.setTextColor(Color.parseColor("#669966"));
            } else if (idtransactionType.equals("6")) {
                amount.setTextColor(Color.RED);
                litros.setTextColor(Color.RED);
                galones.setTextColor(Color.RED);
            }
            // Reads the measureUnit preference directly. 0 shows fuelLts in liters and hides
            // gallons; any other value shows fuelGls and hides liters. For example, 12.5 becomes
            // 12.50 L.
            if (sharedPref.getInt("measureUnit", 0) == 0) {
                litros.setText(String.format("%.2f L", Double.valueOf(transaction.get(TAG_TRANSACTIONS_FUELLTS))));
                galones.setVisibility(View.GONE);
            } else {
                galones.setText(String.format("%.2f GL", Double.valueOf(transaction.get(TAG_TRANSACTIONS_FUELGLS))));
                litros.setVisibility(View.GONE);
            }
            // necMeasure is stored in rows only when nectarID is non-empty; a value of 30 hides
            // both volume views.
            String measure = transaction.get("necMeasure");

            if (measure != null && measure.equals("30")) {
                litros.setVisibility(View.GONE);
                galones.setVisibility(View.GONE);
            }
            // Falls back to the user's full name when the row's card number is null or empty.
            if ((transaction.get(TAG_TRANSACTIONS_CARDVIRTUAL) != null) && (!transaction.get(TAG_TRANSACTIONS_CARDVIRTUAL).isEmpty())) {
                cardVirtual.setText(transaction.get(TAG_TRANSACTIONS_CARDVIRTUAL));
            } else {
                cardVirtual.setText(transaction.get(TAG_TRANSACTIONS_USERNAME));
            }
            String iconImg = transaction.get(TAG_TRANSACTIONS_ICON);
            Log.d("Sticky", "Icon:" + iconImg);
            // The default fuel icon is set first, so a reused row view does not keep the previous
            // row's picture while the loader fetches a new one.
            accountImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_combustible));
            // An empty icon path keeps the default. Otherwise ImageLoader loads the path, which
            // carries the site prefix when nectarID is set.
            if (!transaction.get(TAG_TRANSACTIONS_ICON).equals("")) {
                imageLoader.DisplayImage(transaction.get(TAG_TRANSACTIONS_ICON), accountImage);
            }

            return vi;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Requests the transByAccounts chart data for the current period from the chart URL and fills
     * or clears both charts, as asyncGetChartData does.
     */
    class asyncReverseTrans extends AsyncTask<Void, Void, Void> {
        public asyncReverseTrans(Context ctx) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Revirtiendo Transacci\u00f3n...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", "transByAccounts"); //tag
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("period", daysFilter);
            params.put("nectarID", nectarID);
            JSONObject json = Utils.getJSON(params, ActivityMain.chartURL);
            try {
                // The response is replaced with its inner object. On JSONException the static
                // arrays are cleared, so the charts below are emptied instead of redrawing
                // older data.
                json = json.getJSONObject(TAG_GETCHARTDATA);
                bySubAccount = json.getJSONArray(TAG_GETCHARTDATA_BYSUBACCOUNT);
                byLocation = json.getJSONArray(TAG_GETCHARTDATA_BYLOCATION);
            } catch (JSONException e) {
                e.printStackTrace();
                bySubAccount = null;
                byLocation = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Charts are drawn only when both arrays exist, that is when the latest fetch parsed;
            // otherwise both charts are cleared.
            if (bySubAccount != null && byLocation != null) {
                setChartDataBySubAccount();
                setChartDataByLocation();
            } else {
                mChartBySubAccount.clear();
                mChartByLocation.clear();
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Async task class to asynchronously fetch the chart data*/
    class asyncGetChartData extends AsyncTask<Void, Void, Void> {
        /**
         * The ctx argument is ignored; the task uses the fragment's context field.
         */
        public asyncGetChartData(Context ctx) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Builds a #AARRGGBB string from the color int. Color.parseColor accepts it when
            // toHexString yields eight digits, which holds for any color with an alpha of at least
            // 0x10; for example 0xFF112233 gives #ff112233.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Creando Gr\u00e1fico...");
            // Cancelable: the user can dismiss the dialog, but the task keeps running and still
            // draws the charts.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            // Sends the day count as period here, while the list fetches send it as days.
            params.put("tag", TAG_GETCHARTDATA); //tag
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("period", daysFilter);
            params.put("nectarID", nectarID);
            JSONObject json = Utils.getJSON(params, ActivityMain.chartURL);
            try {
                // If bySubAccount parses but byLocation is missing, the catch below resets both,
                // so the pair is set or cleared together.
                json = json.getJSONObject(TAG_GETCHARTDATA);
                bySubAccount = json.getJSONArray(TAG_GETCHARTDATA_BYSUBACCOUNT);
                byLocation = json.getJSONArray(TAG_GETCHARTDATA_BYLOCATION);
            } catch (JSONException e) {
                e.printStackTrace();
                bySubAccount = null;
                byLocation = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismisses the dialog held by the shared pDialog field at this moment.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            if (bySubAccount != null && byLocation != null) {
                // Both fill methods reset and rebuild the shared sum. After these calls it holds
                // the location total, which the value formatter reads whenever either chart draws.
                setChartDataBySubAccount();
                setChartDataByLocation();
            } else {
                mChartBySubAccount.clear();
                mChartByLocation.clear();
            }

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fetches the card's transactions using the saved card number and PIN, and replaces the list
     * with all returned rows.
     */
    class asyncGetNectarCardTransaction extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and handed over in onPostExecute. It starts empty, so a reply
         * that fails to parse at once still yields an empty list.
         */
        private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public asyncGetNectarCardTransaction(Context ctx) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<>();
            // Besides the user and gift card ids, this request carries nectarID, the period as
            // days, and the card number and PIN from preferences.
            params.put("tag", "getCardTransactions"); //tag
            params.put("idUser", idUser);
            params.put("idGiftCard", idGiftCard);
            params.put("nectarID", nectarID);
            params.put("days", daysFilter);
            params.put("cardNumber", necCardNumber);
            params.put("cardPin", necCardPin);

            JSONObject json = Utils.getJSON(params, ActivityMain.cardBalance);
            try {
                // fetching JSONArray transactions
                rows = new ArrayList<>();
                // rows was just reset, and a JSONException partway through the loop keeps the rows
                // already added. A reply with a bad fifth row therefore shows its first four.
                JSONArray transactions = json.getJSONArray(TAG_TRANSACTIONS);
                if (transactions != null) {
                    for (int i = 0; i < transactions.length(); i++) {
                        JSONObject jsonTransactions = transactions.getJSONObject(i);
                        // fetching date and amount from json
                        idTransaction = jsonTransactions.getString(TAG_TRANSACTIONS_IDTRANSACTION);
                        // Each value goes into a static scratch field before being copied into the
                        // row map. Every field read outside the nectarID block is required, since
                        // getString throws when the key is absent.
                        amount = jsonTransactions.getString(TAG_TRANSACTIONS_AMOUNT);
                        date = jsonTransactions.getString(TAG_TRANSACTIONS_DATE);
                        category = jsonTransactions.getString(TAG_TRANSACTIONS_CATEGORY);
                        name = jsonTransactions.getString(TAG_TRANSACTIONS_NAME);
                        address = jsonTransactions.getString(TAG_TRANSACTIONS_ADDRESS);
                        icon = jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        status = jsonTransactions.getString(TAG_TRANSACTIONS_STATUS);
                        idCardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_IDCARDVIRTUAL);
                        cardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_CARDVIRTUAL);
                        iduserRFID = jsonTransactions.getString(TAG_TRANSACTIONS_IDUSERRFID);
                        userRFID = jsonTransactions.getString(TAG_TRANSACTIONS_USERRFID);
                        factor = jsonTransactions.getString(TAG_TRANSACTIONS_FACTOR);
                        idtransactionType = jsonTransactions.getString(TAG_TRANSACTIONS_TYPE);
                        transactionTypeName = jsonTransactions.getString(TAG_TRANSACTIONS_TYPENAME);
                        idTerminal = jsonTransactions.getString(TAG_TRANSACTIONS_IDTERMINAL);
                        fuelLts = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTS);
                        fuelGls = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLS);
                        unitType = jsonTransactions.getString(TAG_TRANSACTIONS_UNITTYPE);
                        combustible = jsonTransactions.getString(TAG_TRANSACTIONS_GASTYPE);
                        price = jsonTransactions.getString(TAG_TRANSACTIONS_GASPRICEL);
                        priceGl = jsonTransactions.getString(TAG_TRANSACTIONS_GASPRICEGL);
                        // Writes the fragment's currencySymbol field, not a local, so it ends up
                        // as the last row's symbol.
                        currencySymbol = jsonTransactions.getString(TAG_TRANSACTIONS_CURRENCY_SYMBOL);
                        // Reads the same userRFID key as two lines above, so the second put under
                        // that key stores the same value.
                        holder = jsonTransactions.getString(TAG_TRANSACTIONS_USERRFID);
                        POSReference = jsonTransactions.getString(TAG_TRANSACTIONS_POSREFERENCE);
                        // Only with a nectarID are the F-suffixed volumes and hodos required, and
                        // only then does the icon path gain the site prefix.
                        if (!nectarID.isEmpty()) {
                            fuelLTS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTSF);
                            fuelGLS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLSF);
                            hodos = jsonTransactions.getString(TAG_TRANSACTIONS_HODOS);
                            icon = xSite + jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        }

                        Log.d("FEED INFO", "amount:" + amount + " date:" + date + "category:" + category + "unitType:" + unitType);
                        HashMap<String, String> transactionRow = new HashMap<>();
                        transactionRow.put(TAG_TRANSACTIONS_IDTRANSACTION, idTransaction);
                        transactionRow.put(TAG_TRANSACTIONS_AMOUNT, amount);
                        transactionRow.put(TAG_TRANSACTIONS_DATE, date);
                        // FILTER holds the date rewritten from the yyyy-MM-dd hh:mm:ss pattern to
                        // dd MMM, yyyy by Utils.formattedDateFromString.
                        transactionRow.put("FILTER", Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", date));
                        transactionRow.put(TAG_TRANSACTIONS_CATEGORY, category);
                        transactionRow.put(TAG_TRANSACTIONS_NAME, name);
                        transactionRow.put(TAG_TRANSACTIONS_ADDRESS, address);
                        transactionRow.put(TAG_TRANSACTIONS_ICON, icon);
                        transactionRow.put(TAG_TRANSACTIONS_STATUS, status);
                        transactionRow.put(TAG_TRANSACTIONS_IDCARDVIRTUAL, idCardVirtual);
                        transactionRow.put(TAG_TRANSACTIONS_CARDVIRTUAL, cardVirtual);
                        transactionRow.put(TAG_TRANSACTIONS_IDUSERRFID, iduserRFID);
                        transactionRow.put(TAG_TRANSACTIONS_USERRFID, userRFID);
                        // username is the logged-in user's name, the same for every row, not a
                        // value from the JSON.
                        transactionRow.put(TAG_TRANSACTIONS_USERNAME, username);
                        transactionRow.put(TAG_TRANSACTIONS_FACTOR, factor);
                        transactionRow.put(TAG_TRANSACTIONS_TYPE, idtransactionType);
                        transactionRow.put(TAG_TRANSACTIONS_TYPENAME, transactionTypeName);
                        transactionRow.put(TAG_TRANSACTIONS_IDTERMINAL, idTerminal);
                        transactionRow.put(TAG_TRANSACTIONS_FUELLTS, fuelLts);
                        transactionRow.put(TAG_TRANSACTIONS_FUELGLS, fuelGls);
                        transactionRow.put(TAG_TRANSACTIONS_UNITTYPE, unitType);
                        transactionRow.put(TAG_TRANSACTIONS_GASTYPE, combustible);
                        transactionRow.put(TAG_TRANSACTIONS_GASPRICEL, price);
                        transactionRow.put(TAG_TRANSACTIONS_GASPRICEGL, priceGl);
                        transactionRow.put(TAG_TRANSACTIONS_CURRENCY_SYMBOL, currencySymbol);
                        transactionRow.put(TAG_TRANSACTIONS_USERRFID, holder);
                        transactionRow.put(TAG_TRANSACTIONS_POSREFERENCE, POSReference);
                        if (!nectarID.isEmpty()) {
                            transactionRow.put(TAG_TRANSACTIONS_FUELLTSF, fuelLTS);
                            transactionRow.put(TAG_TRANSACTIONS_FUELGLSF, fuelGLS);
                            transactionRow.put(TAG_TRANSACTIONS_HODOS, hodos);
                            // necMeasure comes from the fragment arguments, so every row of one
                            // fetch carries the same value.
                            transactionRow.put(TAG_CARDHOLDER_NECMEASURE, necMeasure);
                        }
                        // adding HashList to ArrayList
                        rows.add(transactionRow);
                    }
                } else {
                    Log.d("Feed empty: ", json.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // The finished task's rows replace the static list as a whole, and the adapter is
            // rebuilt in mode 0. A filtered view from an earlier search is dropped even if search
            // text remains.
            listTransactions = rows;
            // Updating parsed JSON data into ListView
            updateAdapterTransactions(0);
        }
    }

    /**
     * Fetches the user's gift card transactions with the getTransactions tag and replaces the list
     * with all returned rows.
     */
    class asyncGetGiftCardTransactions extends AsyncTask<Void, Void, Void> {

        private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public asyncGetGiftCardTransactions(Context ctx) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Buscando transacciones...");
            // Not cancelable, unlike the other tasks' dialogs, so the user waits until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            HashMap<String, String> params = new HashMap<>();
            // Sent to the methods URL with the gift card id, user id, period as days and nectarID,
            // but no card number or PIN.
            params.put("tag", TAG_GETTRANSACTIONS); //tag
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("days", daysFilter);
            params.put("nectarID", nectarID);

            // Unlike the other tasks, this one assigns the json field, so the reply stays
            // reachable after the task ends.
            json = Utils.getJSON(params, ActivityMain.methodsURL);
            Log.d(TAG, "JSON:" + json.toString());
            try {
                // fetching JSONArray transactions
                rows = new ArrayList<>();
                JSONArray transactions = json.getJSONArray(TAG_TRANSACTIONS);
                if (transactions != null) {
                    for (int i = 0; i < transactions.length(); i++) {

                        JSONObject jsonTransactions = transactions.getJSONObject(i);

                        // fetching date and amount from json
                        idTransaction = jsonTransactions.getString(TAG_TRANSACTIONS_IDTRANSACTION);
                        amount = jsonTransactions.getString(TAG_TRANSACTIONS_AMOUNT);
                        date = jsonTransactions.getString(TAG_TRANSACTIONS_DATE);
                        category = jsonTransactions.getString(TAG_TRANSACTIONS_CATEGORY);
                        name = jsonTransactions.getString(TAG_TRANSACTIONS_NAME);
                        address = jsonTransactions.getString(TAG_TRANSACTIONS_ADDRESS);
                        icon = jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        status = jsonTransactions.getString(TAG_TRANSACTIONS_STATUS);
                        idCardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_IDCARDVIRTUAL);
                        cardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_CARDVIRTUAL);
                        iduserRFID = jsonTransactions.getString(TAG_TRANSACTIONS_IDUSERRFID);
                        userRFID = jsonTransactions.getString(TAG_TRANSACTIONS_USERRFID);
                        factor = jsonTransactions.getString(TAG_TRANSACTIONS_FACTOR);
                        idtransactionType = jsonTransactions.getString(TAG_TRANSACTIONS_TYPE);
                        transactionTypeName = jsonTransactions.getString(TAG_TRANSACTIONS_TYPENAME);
                        idTerminal = jsonTransactions.getString(TAG_TRANSACTIONS_IDTERMINAL);
                        fuelLts = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTS);
                        fuelGls = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLS);
                        unitType = jsonTransactions.getString(TAG_TRANSACTIONS_UNITTYPE);
                        combustible = jsonTransactions.getString(TAG_TRANSACTIONS_GASTYPE);
                        price = jsonTransactions.getString(TAG_TRANSACTIONS_GASPRICEL);
                        priceGl = jsonTransactions.getString(TAG_TRANSACTIONS_GASPRICEGL);
                        currencySymbol = jsonTransactions.getString(TAG_TRANSACTIONS_CURRENCY_SYMBOL);
                        holder = jsonTransactions.getString(TAG_TRANSACTIONS_USERRFID);
                        POSReference = jsonTransactions.getString(TAG_TRANSACTIONS_POSREFERENCE);
                        if (!nectarID.isEmpty()) {
                            fuelLTS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTSF);
                            fuelGLS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLSF);
                            hodos = jsonTransactions.getString(TAG_TRANSACTIONS_HODOS);
                            icon = xSite + jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        }

                        Log.d("FEED INFO", "amount:" + amount + " date:" + date + "category:" + category + "unitType:" + unitType);
                        HashMap<String, String> transactionRow = new HashMap<>();
                        transactionRow.put(TAG_TRANSACTIONS_IDTRANSACTION, idTransaction);
                        transactionRow.put(TAG_TRANSACTIONS_AMOUNT, amount);
                        transactionRow.put(TAG_TRANSACTIONS_DATE, date);
                        transactionRow.put("FILTER", Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", date));
                        transactionRow.put(TAG_TRANSACTIONS_CATEGORY, category);
                        transactionRow.put(TAG_TRANSACTIONS_NAME, name);
                        transactionRow.put(TAG_TRANSACTIONS_ADDRESS, address);
                        transactionRow.put(TAG_TRANSACTIONS_ICON, icon);
                        transactionRow.put(TAG_TRANSACTIONS_STATUS, status);
                        transactionRow.put(TAG_TRANSACTIONS_IDCARDVIRTUAL, idCardVirtual);
                        transactionRow.put(TAG_TRANSACTIONS_CARDVIRTUAL, cardVirtual);
                        transactionRow.put(TAG_TRANSACTIONS_IDUSERRFID, iduserRFID);
                        transactionRow.put(TAG_TRANSACTIONS_USERRFID, userRFID);
                        transactionRow.put(TAG_TRANSACTIONS_USERNAME, username);
                        transactionRow.put(TAG_TRANSACTIONS_FACTOR, factor);
                        transactionRow.put(TAG_TRANSACTIONS_TYPE, idtransactionType);
                        transactionRow.put(TAG_TRANSACTIONS_TYPENAME, transactionTypeName);
                        transactionRow.put(TAG_TRANSACTIONS_IDTERMINAL, idTerminal);
                        transactionRow.put(TAG_TRANSACTIONS_FUELLTS, fuelLts);
                        transactionRow.put(TAG_TRANSACTIONS_FUELGLS, fuelGls);
                        transactionRow.put(TAG_TRANSACTIONS_UNITTYPE, unitType);
                        transactionRow.put(TAG_TRANSACTIONS_GASTYPE, combustible);
                        transactionRow.put(TAG_TRANSACTIONS_GASPRICEL, price);
                        transactionRow.put(TAG_TRANSACTIONS_GASPRICEGL, priceGl);
                        transactionRow.put(TAG_TRANSACTIONS_CURRENCY_SYMBOL, currencySymbol);
                        transactionRow.put(TAG_TRANSACTIONS_USERRFID, holder);
                        transactionRow.put(TAG_TRANSACTIONS_POSREFERENCE, POSReference);
                        if (!nectarID.isEmpty()) {
                            transactionRow.put(TAG_TRANSACTIONS_FUELLTSF, fuelLTS);
                            transactionRow.put(TAG_TRANSACTIONS_FUELGLSF, fuelGLS);
                            transactionRow.put(TAG_TRANSACTIONS_HODOS, hodos);
                            transactionRow.put(TAG_CARDHOLDER_NECMEASURE, necMeasure);
                        }

                        // adding HashList to ArrayList
                        rows.add(transactionRow);
                    }
                } else {
                    Log.d("Feed empty: ", json.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Whichever task finishes last sets the list, regardless of the order in which they
            // were started.
            listTransactions = rows;
            Log.d(TAG, "listTransactions.size():" + listTransactions.size());
            // The adapter is rebuilt even with zero rows, so the list always shows the latest
            // result.
            // Updating parsed JSON data into ListView
            updateAdapterTransactions(0);
        }

    }

    /**
     * Same request as the gift card fetch but without nectarID. It keeps only rows whose card
     * number, or the user's name, equals filter.
     */
    class asyncGetGiftCardTransactionsFilter extends AsyncTask<Void, Void, Void> {

        private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public asyncGetGiftCardTransactionsFilter(Context ctx) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Filtrando transacciones...");

            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", TAG_GETTRANSACTIONS); //tag
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("days", daysFilter);
            // A local json, so the json field keeps the last full gift card reply.
            JSONObject json = Utils.getJSON(params, ActivityMain.methodsURL);

            try {
                // fetching JSONArray transactions
                rows = new ArrayList<>();
                JSONArray transactions = json.getJSONArray(TAG_TRANSACTIONS);
                if (transactions != null) {
                    for (int i = 0; i < transactions.length(); i++) {

                        JSONObject jsonTransactions = transactions.getJSONObject(i);

                        // fetching date and amount from json
                        idTransaction = jsonTransactions.getString(TAG_TRANSACTIONS_IDTRANSACTION);
                        amount = jsonTransactions.getString(TAG_TRANSACTIONS_AMOUNT);
                        date = jsonTransactions.getString(TAG_TRANSACTIONS_DATE);
                        category = jsonTransactions.getString(TAG_TRANSACTIONS_CATEGORY);
                        name = jsonTransactions.getString(TAG_TRANSACTIONS_NAME);
                        address = jsonTransactions.getString(TAG_TRANSACTIONS_ADDRESS);
                        icon = jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        status = jsonTransactions.getString(TAG_TRANSACTIONS_STATUS);
                        idCardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_IDCARDVIRTUAL);
                        cardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_CARDVIRTUAL);
                        iduserRFID = jsonTransactions.getString(TAG_TRANSACTIONS_IDUSERRFID);
                        userRFID = jsonTransactions.getString(TAG_TRANSACTIONS_USERRFID);
                        factor = jsonTransactions.getString(TAG_TRANSACTIONS_FACTOR);
                        idtransactionType = jsonTransactions.getString(TAG_TRANSACTIONS_TYPE);
                        transactionTypeName = jsonTransactions.getString(TAG_TRANSACTIONS_TYPENAME);
                        idTerminal = jsonTransactions.getString(TAG_TRANSACTIONS_IDTERMINAL);
                        fuelLts = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTS);
                        fuelGls = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLS);
                        unitType = jsonTransactions.getString(TAG_TRANSACTIONS_UNITTYPE);
                        combustible = jsonTransactions.getString(TAG_TRANSACTIONS_GASTYPE);
                        price = jsonTransactions.getString(TAG_TRANSACTIONS_GASPRICEL);
                        currencySymbol = jsonTransactions.getString(TAG_TRANSACTIONS_CURRENCY_SYMBOL);
                        POSReference = jsonTransactions.getString(TAG_TRANSACTIONS_POSREFERENCE);
                        if (!nectarID.isEmpty()) {
                            fuelLTS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTSF);
                            fuelGLS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLSF);
                            hodos = jsonTransactions.getString(TAG_TRANSACTIONS_HODOS);
                            icon = xSite + jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        }

                        Log.d(TAG, "amount:" + amount + " date:" + date + "category:" + category + "cardVirtual:" + cardVirtual);
                        // A map is created for every row but kept only when the test below passes.
                        HashMap<String, String> transactionRow = new HashMap<>();

                        Log.d(TAG, "filtered:" + filter + " cardVirtual:" + cardVirtual);
                        // Exact, case-sensitive match: a filter of 4000123 keeps rows whose card
                        // number is 4000123 but not 40001234. Because username is one value for
                        // all rows, a filter equal to it keeps every row.
                        if ((filter.equals(cardVirtual)) || (filter.equals(username))) {
                            Log.d(TAG, "isFiltered:" + isFiltered + " filtered.isEmpty():" + filter.isEmpty() + " filtered:" + filter);
                            transactionRow.put(TAG_TRANSACTIONS_IDTRANSACTION, idTransaction);
                            transactionRow.put(TAG_TRANSACTIONS_AMOUNT, amount);
                            transactionRow.put(TAG_TRANSACTIONS_DATE, date);
                            transactionRow.put("FILTER", Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", date));
                            transactionRow.put(TAG_TRANSACTIONS_CATEGORY, category);
                            transactionRow.put(TAG_TRANSACTIONS_NAME, name);
                            transactionRow.put(TAG_TRANSACTIONS_ADDRESS, address);
                            transactionRow.put(TAG_TRANSACTIONS_ICON, icon);
                            transactionRow.put(TAG_TRANSACTIONS_STATUS, status);
                            transactionRow.put(TAG_TRANSACTIONS_IDCARDVIRTUAL, idCardVirtual);
                            transactionRow.put(TAG_TRANSACTIONS_CARDVIRTUAL, cardVirtual);
                            transactionRow.put(TAG_TRANSACTIONS_IDUSERRFID, iduserRFID);
                            transactionRow.put(TAG_TRANSACTIONS_USERRFID, userRFID);
                            transactionRow.put(TAG_TRANSACTIONS_USERNAME, username);
                            transactionRow.put(TAG_TRANSACTIONS_FACTOR, factor);
                            transactionRow.put(TAG_TRANSACTIONS_TYPE, idtransactionType);
                            transactionRow.put(TAG_TRANSACTIONS_TYPENAME, transactionTypeName);
                            transactionRow.put(TAG_TRANSACTIONS_IDTERMINAL, idTerminal);
                            transactionRow.put(TAG_TRANSACTIONS_FUELLTS, fuelLts);
                            transactionRow.put(TAG_TRANSACTIONS_FUELGLS, fuelGls);
                            transactionRow.put(TAG_TRANSACTIONS_UNITTYPE, unitType);
                            transactionRow.put(TAG_TRANSACTIONS_GASTYPE, combustible);
                            transactionRow.put(TAG_TRANSACTIONS_GASPRICEL, price);
                            transactionRow.put(TAG_TRANSACTIONS_CURRENCY_SYMBOL, currencySymbol);
                            transactionRow.put(TAG_TRANSACTIONS_POSREFERENCE, POSReference);
                            if (!nectarID.isEmpty()) {
                                transactionRow.put(TAG_TRANSACTIONS_FUELLTSF, fuelLTS);
                                transactionRow.put(TAG_TRANSACTIONS_FUELGLSF, fuelGLS);
                                transactionRow.put(TAG_TRANSACTIONS_HODOS, hodos);
                                transactionRow.put(TAG_CARDHOLDER_NECMEASURE, necMeasure);
                            }
                            // adding HashList to ArrayList
                            rows.add(transactionRow);
                        }

                    }
                } else {
                    Log.d("Feed empty: ", json.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Even with no matches this replaces the list with an empty one, and the pie chart
            // button then reports nothing to show.
            listTransactions = rows;
            Log.d(TAG, "listTransactions.size() Filtered:" + listTransactions.size());
            // Updating parsed JSON data into ListView
            updateAdapterTransactions(0);
        }

    }

    /**
     * Card variant of the filtered fetch: it sends the full card request with card number and PIN,
     * then applies the same exact match on filter as the gift card filter task.
     */
    class asyncGetNectarCardTransactionsFilter extends AsyncTask<Void, Void, Void> {
        private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        public asyncGetNectarCardTransactionsFilter(Context ctx) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Filtrando transacciones...");

            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<>();
            // Same parameters as asyncGetNectarCardTransaction; the filtering happens here only
            // after the reply arrives.
            params.put("tag", "getCardTransactions"); //tag
            params.put("idUser", idUser);
            params.put("idGiftCard", idGiftCard);
            params.put("nectarID", nectarID);
            params.put("days", daysFilter);
            params.put("cardNumber", necCardNumber);
            params.put("cardPin", necCardPin);

            JSONObject json = Utils.getJSON(params, ActivityMain.cardBalance);
            try {
                // fetching JSONArray transactions
                rows = new ArrayList<>();
                // As in the other fetches, an array missing from the reply throws JSONException
                // and the list becomes empty.
                JSONArray transactions = json.getJSONArray(TAG_TRANSACTIONS);
                if (transactions != null) {
                    for (int i = 0; i < transactions.length(); i++) {

                        JSONObject jsonTransactions = transactions.getJSONObject(i);

                        // fetching date and amount from json
                        idTransaction = jsonTransactions.getString(TAG_TRANSACTIONS_IDTRANSACTION);
                        amount = jsonTransactions.getString(TAG_TRANSACTIONS_AMOUNT);
                        date = jsonTransactions.getString(TAG_TRANSACTIONS_DATE);
                        category = jsonTransactions.getString(TAG_TRANSACTIONS_CATEGORY);
                        name = jsonTransactions.getString(TAG_TRANSACTIONS_NAME);
                        address = jsonTransactions.getString(TAG_TRANSACTIONS_ADDRESS);
                        icon = jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        status = jsonTransactions.getString(TAG_TRANSACTIONS_STATUS);
                        idCardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_IDCARDVIRTUAL);
                        cardVirtual = jsonTransactions.getString(TAG_TRANSACTIONS_CARDVIRTUAL);
                        iduserRFID = jsonTransactions.getString(TAG_TRANSACTIONS_IDUSERRFID);
                        userRFID = jsonTransactions.getString(TAG_TRANSACTIONS_USERRFID);
                        factor = jsonTransactions.getString(TAG_TRANSACTIONS_FACTOR);
                        idtransactionType = jsonTransactions.getString(TAG_TRANSACTIONS_TYPE);
                        transactionTypeName = jsonTransactions.getString(TAG_TRANSACTIONS_TYPENAME);
                        idTerminal = jsonTransactions.getString(TAG_TRANSACTIONS_IDTERMINAL);
                        fuelLts = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTS);
                        fuelGls = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLS);
                        unitType = jsonTransactions.getString(TAG_TRANSACTIONS_UNITTYPE);
                        combustible = jsonTransactions.getString(TAG_TRANSACTIONS_GASTYPE);
                        price = jsonTransactions.getString(TAG_TRANSACTIONS_GASPRICEL);
                        currencySymbol = jsonTransactions.getString(TAG_TRANSACTIONS_CURRENCY_SYMBOL);
                        POSReference = jsonTransactions.getString(TAG_TRANSACTIONS_POSREFERENCE);
                        if (!nectarID.isEmpty()) {
                            fuelLTS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELLTSF);
                            fuelGLS = jsonTransactions.getString(TAG_TRANSACTIONS_FUELGLSF);
                            hodos = jsonTransactions.getString(TAG_TRANSACTIONS_HODOS);
                            icon = xSite + jsonTransactions.getString(TAG_TRANSACTIONS_ICON);
                        }

                        Log.d(TAG, "amount:" + amount + " date:" + date + "category:" + category + "cardVirtual:" + cardVirtual);
                        HashMap<String, String> transactionRow = new HashMap<>();

                        Log.d(TAG, "filtered:" + filter + " cardVirtual:" + cardVirtual);
                        // Same test as the gift card filter task: exact equality with the card
                        // number or with username.
                        if ((filter.equals(cardVirtual)) || (filter.equals(username))) {
                            Log.d(TAG, "isFiltered:" + isFiltered + " filtered.isEmpty():" + filter.isEmpty() + " filtered:" + filter);
                            transactionRow.put(TAG_TRANSACTIONS_IDTRANSACTION, idTransaction);
                            transactionRow.put(TAG_TRANSACTIONS_AMOUNT, amount);
                            transactionRow.put(TAG_TRANSACTIONS_DATE, date);
                            transactionRow.put("FILTER", Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", date));
                            transactionRow.put(TAG_TRANSACTIONS_CATEGORY, category);
                            transactionRow.put(TAG_TRANSACTIONS_NAME, name);
                            transactionRow.put(TAG_TRANSACTIONS_ADDRESS, address);
                            transactionRow.put(TAG_TRANSACTIONS_ICON, icon);
                            transactionRow.put(TAG_TRANSACTIONS_STATUS, status);
                            transactionRow.put(TAG_TRANSACTIONS_IDCARDVIRTUAL, idCardVirtual);
                            transactionRow.put(TAG_TRANSACTIONS_CARDVIRTUAL, cardVirtual);
                            transactionRow.put(TAG_TRANSACTIONS_IDUSERRFID, iduserRFID);
                            transactionRow.put(TAG_TRANSACTIONS_USERRFID, userRFID);
                            transactionRow.put(TAG_TRANSACTIONS_USERNAME, username);
                            transactionRow.put(TAG_TRANSACTIONS_FACTOR, factor);
                            transactionRow.put(TAG_TRANSACTIONS_TYPE, idtransactionType);
                            transactionRow.put(TAG_TRANSACTIONS_TYPENAME, transactionTypeName);
                            transactionRow.put(TAG_TRANSACTIONS_IDTERMINAL, idTerminal);
                            transactionRow.put(TAG_TRANSACTIONS_FUELLTS, fuelLts);
                            transactionRow.put(TAG_TRANSACTIONS_FUELGLS, fuelGls);
                            transactionRow.put(TAG_TRANSACTIONS_UNITTYPE, unitType);
                            transactionRow.put(TAG_TRANSACTIONS_GASTYPE, combustible);
                            transactionRow.put(TAG_TRANSACTIONS_GASPRICEL, price);
                            transactionRow.put(TAG_TRANSACTIONS_CURRENCY_SYMBOL, currencySymbol);
                            transactionRow.put(TAG_TRANSACTIONS_POSREFERENCE, POSReference);
                            if (!nectarID.isEmpty()) {
                                transactionRow.put(TAG_TRANSACTIONS_FUELLTSF, fuelLTS);
                                transactionRow.put(TAG_TRANSACTIONS_FUELGLSF, fuelGLS);
                                transactionRow.put(TAG_TRANSACTIONS_HODOS, hodos);
                                transactionRow.put(TAG_CARDHOLDER_NECMEASURE, necMeasure);
                            }
                            // adding HashList to ArrayList
                            rows.add(transactionRow);

                        }

                    }
                } else {
                    Log.d("Feed empty: ", json.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Filtered rows replace listTransactions itself, so search and the click handler work
            // on this narrower list afterwards.
            listTransactions = rows;
            Log.d(TAG, "listTransactions.size() Filtered:" + listTransactions.size());
            // Updating parsed JSON data into ListView
            updateAdapterTransactions(0);
        }
    }

    /**
     * Shows exactly one chart per checked button; a checked id other than these two changes
     * nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.buttonLocation:
                mChartBySubAccount.setVisibility(View.GONE);
                mChartByLocation.setVisibility(View.VISIBLE);
                break;
            case R.id.buttonSubCuentas:
                mChartBySubAccount.setVisibility(View.VISIBLE);
                mChartByLocation.setVisibility(View.GONE);
                break;
        }
    }

    /*Pie Chart*/
    private PieChart mChartByLocation;

    /**
     * Builds the sub-account pie from bySubAccount, which must be non-null here; the chart task
     * checks this before calling. Each element's amount string becomes a slice value. An element
     * whose object or amount fails JSON access is skipped with its stack trace, while a
     * non-numeric amount throws NumberFormatException out of the method.
     */
    private void setChartDataBySubAccount() {
        // sum restarts at zero because the field is reused by the location chart and by the
        // formatter.
        sum = 0;
        // filling data for pie chart
        ArrayList<PieEntry> yValues = new ArrayList<>();

        ArrayList<Float> percentages = new ArrayList<>();
        for (int i = 0; i < bySubAccount.length(); i++) {
            try {
                JSONObject info = bySubAccount.getJSONObject(i);
                // The element's index is attached as the entry's data object.
                yValues.add(new PieEntry(Float.parseFloat(info.getString("amount")), i));
                // Example: amounts 30 and 70 give slices of 30 and 70 and a sum of 100.
                sum += Float.parseFloat(info.getString("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        for (int i = 0; i < bySubAccount.length(); i++) {
            try {
                percentages.add((Float.parseFloat(bySubAccount.getJSONObject(i).getString("amount")) / sum * 100));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < bySubAccount.length(); i++) {
            try {
                names.add((bySubAccount.getJSONObject(i).getString("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // create pie data set
        PieDataSet pieDataSet = new PieDataSet(yValues, "Por Sub-cuentas");

        // Slices take the template's colors in order, starting again from the first when there are
        // more slices than colors.
        pieDataSet.setColors(ColorTemplate.LIBERTY_COLORS);

        // instantiate pie data object now
        PieData data = new PieData(pieDataSet);
        data.setValueTextSize(12f);
        // Slice labels come from chartValueFormatter, which adds the currency symbol and each
        // slice's share of sum.
        data.setValueFormatter(new chartValueFormatter());
        data.setValueTextColor(Color.BLACK);


        mChartBySubAccount.setData(data);
        Description description = new Description();
        // An empty description keeps the chart's default description text from being drawn.
        description.setText("");
        mChartBySubAccount.setDescription(description);

        // enable hole and configure
        mChartBySubAccount.setHoleRadius(40);
        // Both radii are percentages of the chart radius. The transparent circle at 50 reaches
        // past the hole at 40 and draws a translucent ring around it.
        mChartBySubAccount.setTransparentCircleRadius(50);
        mChartBySubAccount.isHighlightPerTapEnabled();
        mChartBySubAccount.setCenterTextColor(Color.BLACK);
        // String.valueOf(float) gives no grouping or fixed decimals. With $, a sum of 100 shows as
        // Total, a line break and $100.0, and 1234.5 shows as $1234.5.
        mChartBySubAccount.setCenterText("Total\n" + currencySymbol + String.valueOf(sum));
        // The legend is off, so each slice is identified only by its formatted value.
        mChartBySubAccount.getLegend().setEnabled(false);


        // undo all highlights
        mChartBySubAccount.highlightValues(null);

        // update pie chart
        mChartBySubAccount.invalidate();
        mChartBySubAccount.animate();
    }

    /**
     * Same pipeline as the sub-account chart, fed from byLocation and drawn into mChartByLocation;
     * it also resets the shared sum.
     */
    private void setChartDataByLocation() {
        sum = 0;
        // filling data for pie chart
        ArrayList<PieEntry> yValues = new ArrayList<>();

        ArrayList<Float> percentages = new ArrayList<>();

        for (int i = 0; i < byLocation.length(); i++) {
            try {
                JSONObject info = byLocation.getJSONObject(i);
                yValues.add(new PieEntry(Float.parseFloat(info.getString("amount")), i));
                sum += Float.parseFloat(info.getString("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < byLocation.length(); i++) {
            try {
                percentages.add((Float.parseFloat(byLocation.getJSONObject(i).getString("amount")) / sum * 100));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < byLocation.length(); i++) {
            try {
                names.add((byLocation.getJSONObject(i).getString("name") + "\n" + String.format("%.2f", percentages.get(i)) + "%"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // create pie data set
        PieDataSet pieDataSet = new PieDataSet(yValues, "Por Sub-cuentas");

        pieDataSet.setColors(ColorTemplate.LIBERTY_COLORS);

        // instantiate pie data object now
        PieData data = new PieData(pieDataSet);
        data.setValueTextSize(12f);
        data.setValueFormatter(new chartValueFormatter());
        data.setValueTextColor(Color.BLACK);


        mChartByLocation.setData(data);
        Description description = new Description();
        description.setText("");
        mChartByLocation.setDescription(description);

        // enable hole and configure
        mChartByLocation.setHoleRadius(40);
        mChartByLocation.setTransparentCircleRadius(50);
        mChartByLocation.isHighlightPerTapEnabled();
        mChartByLocation.setCenterTextColor(Color.BLACK);
        // Same total text as the sub-account chart, built from the sum just computed here.
        mChartByLocation.setCenterText("Total\n" + currencySymbol + String.valueOf(sum));
        mChartByLocation.getLegend().setEnabled(false);


        // undo all highlights
        mChartByLocation.highlightValues(null);

        // update pie chart
        mChartByLocation.invalidate();
        mChartByLocation.animate();
    }

    /**
     * Labels each slice with the currency symbol, the amount and its share of the shared sum.
     */
    public class chartValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        public chartValueFormatter() {
            // The pattern groups digits with commas and keeps exactly two decimals. DecimalFormat
            // takes its symbols from the default locale, so 1234.5 formats as 1,234.50 under a
            // locale that uses those separators.
            mFormat = new DecimalFormat("###,###,###,##0.00");
        }

        /**
         * For slices 30 and 70 with sum 100 and symbol $, 30 gives $30.00/30.00% and 70 gives
         * $70.00/70.00%. sum is read when the chart draws, not when this formatter is made. A zero
         * sum makes the share NaN or infinite in float arithmetic rather than throwing.
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            // amount with its share of the total
            return currencySymbol + (mFormat.format(value) + "/" + String.format("%.2f", (value / sum) * 100) + "%");
        }
    }

}
