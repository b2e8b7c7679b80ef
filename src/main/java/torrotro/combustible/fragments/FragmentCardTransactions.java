/*
 * Shows a card's or user's transactions for the last 30, 60 or 90 days in a sticky-header list,
 * filters them by typed text, and opens a receipt dialog for a tapped row. Loading starts in
 * onResume and on each period button: getTransactions or getNectarCardTransactions builds a JSON
 * body, stores the endpoint in URL and runs asyncGetGiftCardsTransactions, which posts it, parses
 * the "d.transactions" array into Transaction objects and swaps them into transactionList before
 * updateAdapterTransactions rebinds the list. The search watcher rebuilds transactionSearch from
 * transactionList, and the textLength field decides which of the two lists a tapped position
 * indexes. Two pie charts, by sub-account and by location, come from a separate request whose
 * arrays sit in static fields and are drawn by the setChartData methods, which share the sum field
 * with chartValueFormatter. Most settings and credentials are static fields, so every instance of
 * this fragment sees the same period, measure and keys.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.CardDriver;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.StickyAdapterTransactions;
import torrotro.combustible.utils.Utils;
import torrotro.combustible.utils.model.Transaction;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own segment listener, so onCheckedChanged switches which pie chart is
 * visible. onCreate reads the arguments Bundle directly, so the fragment must be created with one.
 */
public class FragmentCardTransactions extends Fragment implements RadioGroup.OnCheckedChangeListener {

    //UI references
    private Bundle bundle;

    //id reference
    public static final String TAG = FragmentCardTransactions.class.getName();

    //Transactions Filters
    private static String daysFilter = "30"; //By default
    /**
     * Measure unit taken from the "measureUnit" preference: 0 makes the receipt show liters and
     * the per-liter price, any other value gallons and the per-gallon price.
     * updateAdapterTransactions reads it again on every rebind, so a changed preference takes
     * effect at the next list refresh.
     */
    public static int fuelType;

    StickyListHeadersListView stickyList;
    StickyAdapterTransactions stickyAdapter;
    /**
     * Instance field; the filtered-card task declares its own local json and does not touch this
     * one.
     */
    private JSONObject json;
    ListView list;
    PieChart mChartBySubAccount, mChartByLocation;
    SegmentedGroup segmented;
    RadioButton buttonSubCuentas, buttonLocation;
    Button btnCancelSearch;
    private TextView btnGalons, btnLiters;
    private Activity activity;
    private Context context;

    private EditText etSearch;
    private TextView btn30days, btn60days, btn90days;
    private ImageButton btnTransactionsDetail;
    private ImageButton btnPieChart;
    private String idCountry;

    //JSON Node names
    public static final String TAG_GETCHARTDATA = "transByAccounts";
    public static final String TAG_GETTRANSACTIONS = "getTransactions";
    public static final String TAG_GETCHARTDATA_BYLOCATION = "byLocation";
    public static final String TAG_GETCHARTDATA_BYSUBACCOUNT = "bySubAccount";

    public static final String TAG_CARDHOLDER_NECMEASURE = "necMeasure";
    public static final String TAG_CARDHOLDER_ISNECTARCARD = "isNectarCard";
    public static final String TAG_COMBUSTIBLE_LABEL = "combustibleLabel";

    public static final String TAG_TRANSACTIONS = "transactions";
    public static final String TAG_TRANSACTIONS_ADDRESS = "address";
    public static final String TAG_TRANSACTIONS_AMOUNT = "amountF";
    public static final String TAG_TRANSACTIONS_CARDVIRTUAL = "cardVirtual";
    public static final String TAG_TRANSACTIONS_CATEGORY = "category";
    public static final String TAG_TRANSACTIONS_CURRENCY_SYMBOL = "currencySymbol";
    public static final String TAG_TRANSACTIONS_DATE = "date";
    public static final String TAG_TRANSACTIONS_DISCOUNT = "discount";
    public static final String TAG_TRANSACTIONS_EFFICIENCY = "performance";
    public static final String TAG_TRANSACTIONS_FACTOR = "factor";
    public static final String TAG_TRANSACTIONS_FUELGLS = "fuelGls";
    public static final String TAG_TRANSACTIONS_FUELGLSF = "fuelGlsF";
    public static final String TAG_TRANSACTIONS_FUELLTS = "fuelLts";
    public static final String TAG_TRANSACTIONS_FUELLTSF = "fuelLtsF";
    public static final String TAG_TRANSACTIONS_FUELTYPE = "fuelType";
    public static final String TAG_TRANSACTIONS_FUELVOLUME = "fuelVolume";
    public static final String TAG_TRANSACTIONS_GASPRICEGL = "priceGL";
    public static final String TAG_TRANSACTIONS_GASPRICEL = "priceL";
    public static final String TAG_TRANSACTIONS_GASTYPE = "combustible";
    public static final String TAG_TRANSACTIONS_HODOS = "hodos";
    public static final String TAG_TRANSACTIONS_HODOS_OLD = "lastHodo";
    public static final String TAG_TRANSACTIONS_ICON = "icon";
    public static final String TAG_TRANSACTIONS_IDCARDVIRTUAL = "idCardVirtual";
    public static final String TAG_TRANSACTIONS_IDTERMINAL = "idterminal";
    public static final String TAG_TRANSACTIONS_IDTRANSACTION = "idTransaction";
    public static final String TAG_TRANSACTIONS_IDUSERRFID = "iduserRFID";
    public static final String TAG_TRANSACTIONS_MERCHANTNAME = "merchantName";
    public static final String TAG_TRANSACTIONS_NAME = "name";
    public static final String TAG_TRANSACTIONS_NECTARID = "nectarID";
    public static final String TAG_TRANSACTIONS_PERFORMANCEVAL = "performanceVal";
    public static final String TAG_TRANSACTIONS_POSREFERENCE = "refTransaction";
    public static final String TAG_TRANSACTIONS_PRICE = "price";
    public static final String TAG_TRANSACTIONS_SHOW_RECEIPT = "showReceipt";
    public static final String TAG_TRANSACTIONS_STATUS = "status";
    public static final String TAG_TRANSACTIONS_SUBTOTAL = "subTotal";
    public static final String TAG_TRANSACTIONS_TOKEN = "token";
    public static final String TAG_TRANSACTIONS_TYPE = "idtransactionType";
    public static final String TAG_TRANSACTIONS_TYPENAME = "transactionTypeName";
    public static final String TAG_TRANSACTIONS_UNITTYPE = "unitType";
    public static final String TAG_TRANSACTIONS_USERNAME = "username";
    public static final String TAG_TRANSACTIONS_USERRFID = "userRFID";
    public static final String TAG_TRANSACTIONS_XTRADATA = "xtraData1";

    /**
     * Endpoint read by asyncGetGiftCardsTransactions inside doInBackground; the task receives only
     * the body, so getTransactions and getNectarCardTransactions must assign this before calling
     * execute.
     */
    private String URL = "";
    /**
     * Relative paths appended to the stored site address: the first serves the user-name-and-token
     * lookup, the second the card-number-and-pin lookup.
     */
    private final String URL_TRANSACTIONS = "restAppMobile.aspx/getTransactions";
    private final String URL_CARD_TRANSACTIONS = "restAppMobile.aspx/getCardTransactions";
    /**
     * Static credentials and settings read in onCreate outlive this instance and are read by the
     * nested tasks; another instance's onCreate overwrites them for all.
     */
    private static String necUser;
    private static String xToken;
    private static String xSite;
    /**
     * These four values come from the arguments and are placed unchanged into both request bodies;
     * they are never read or altered otherwise in this class.
     */
    private String necSeed;
    private String necKabus;
    private String necKaeru;
    /**
     * Copied into every parsed Transaction and passed to the receipt dialog; the nested tasks
     * reach it through the class name because their own locals with the same name shadow it.
     */
    private static String necMeasure;
    private String necKanji;
    private static String logo;
    private static String idUser;
    private static String idGiftCard;
    private static String userEmail;
    private static String nectarID;

    private static String xtraData1;
    private static String token;
    private static String status;
    private static double performanceVal;
    private static String performance;
    private static String factor;
    private static String necCardNumber;
    private static String necCardPin;

    //Nectar card...
    private static String isNectarCard;

    private static String cardVirtual;
    private static String userRFID;
    private static String fuelGLS;
    private static String fuelGls;
    private static String fuelLTS;
    private static String fuelLts;
    private static String unitType;
    private static String hodos;
    private static String combustible;
    private static String discount;
    private static String price;
    private static String priceGl;
    private static String date;
    private static String category;
    private static String name;
    private static String address;
    private static String icon;
    private static String idCardVirtual;
    private static String idTransaction;
    private static String amount;
    private static String idtransactionType;
    private static String transactionTypeName;
    private static String idTerminal;
    private static String iduserRFID;
    private static String lastHodos;
    private static String holder;
    private static String POSReference;
    private static String idCardVirtualGlobal;
    private static String combustibleLabel;
    /**
     * Stays null when the mobile table is empty, unless an earlier instance already set it, since
     * the field is static.
     */
    private static String idDevice;
    private static int showReceipt;
    private static String username;


    //Transactions List...
    private List<Transaction> transactionList = new ArrayList<Transaction>();
    /**
     * transactionSearch is the subset of transactionList matching the search text and is rebuilt
     * on every keystroke; transactionList is the full result of the latest load, replaced
     * wholesale by the tasks and emptied in onDestroyView.
     */
    private List<Transaction> transactionSearch = new ArrayList<Transaction>();
    private ArrayAdapter<String> adapter;
    private SharedPreferences sharedPref;

    //chart data...
    public static JSONArray bySubAccount;
    /**
     * Together with bySubAccount these hold the arrays of the last chart response; they are static
     * and only ever overwritten, so a failed parse leaves the previous arrays to be drawn again.
     */
    public static JSONArray byLocation;
    /**
     * Shared by all four tasks: each onPreExecute replaces the reference and each onPostExecute
     * dismisses whichever dialog the field holds at that moment.
     */
    SweetAlertDialog pDialog = null;

    /**
     * When true, the period buttons send non-Nectar users through
     * asyncGetNectarCardTransactionsFilter instead of the unfiltered card load; Nectar users use
     * getTransactions either way.
     */
    private boolean isFiltered = false;
    private boolean isNectarUser = false;

    /**
     * A filtered transaction is kept only when its cardVirtual or username equals this value
     * exactly.
     */
    private String filter = "";
    /**
     * Used for the chart center text and slice labels; stays "$" unless onCreate ran online and
     * took the symbol from the application object. Each Transaction carries its own symbol, which
     * is what the receipt receives.
     */
    String currencySymbol = "$";
    /**
     * Running total of the chart being built; both setChartData methods reset and refill it, and
     * chartValueFormatter reads whatever it holds when it formats a slice.
     */
    float sum = (float) 0.00;

    public FragmentCardTransactions() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole lifetime and reused by every progress dialog and color lookup in the
        // tasks.
        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        //Card Virtual or Nectar Card
        bundle = this.getArguments();
        // nectarID falls back to an empty string, while the card number, pin and pass-through keys
        // fall back to null.
        nectarID = bundle.getString("nectarID", "");
        necMeasure = bundle.getString(TAG_CARDHOLDER_NECMEASURE);
        isNectarCard = bundle.getString(TAG_CARDHOLDER_ISNECTARCARD, null);
        necSeed = bundle.getString("necSeed", null);
        necKabus = bundle.getString("necKabus", null);
        necKanji = bundle.getString("necKanji", null);
        necKaeru = bundle.getString("necKaeru", null);
        necCardNumber = bundle.getString("number", null);
        necCardPin = bundle.getString("pin", null);

        // Initial unit for the receipt and adapter; 0 when the preference was never saved.
        fuelType = sharedPref.getInt("measureUnit", 0);

        necUser = sharedPref.getString("xNecUser", "");
        xToken = sharedPref.getString("token", "");
        // Base address that prefixes both request endpoints and every transaction's icon path.
        xSite = sharedPref.getString("site", null);
        logo = sharedPref.getString("logo", null);
        userEmail = sharedPref.getString("xUserCustom", "");
        isNectarUser = sharedPref.getBoolean("isNectarUser", false);
        // Defaults to "0" so the Integer.parseInt call in onResume has a number to parse when the
        // preference is missing.
        idCountry = sharedPref.getString("idCountry", "0");

        // Requires at least one row in the user table: get(0) on an empty list throws
        // IndexOutOfBoundsException. Only the first row is used; its id goes into the chart and
        // filtered-card requests.
        List<User> userList = GlobalVars.appDatabase.userDao().getAll();
        // Tomar el primer elemento
        User userLoged = userList.get(0);

        idUser = userLoged.getIdUser();
        username = String.format("%s %s", userLoged.getFirstName(), userLoged.getLastName());
        Log.d(TAG, "xToken: " + idUser);

        // The mobile table may be empty; then idDevice is left as it was.
        List<Mobile> mobileList = GlobalVars.appDatabase.mobileDao().getAll();
        // Tomar el primer elemento
        if(!mobileList.isEmpty()) {
            Mobile mobileLoged = mobileList.get(0);
            idDevice = mobileLoged.idMobileDevice;
        }

        // Offline, only a notice is shown: currencySymbol keeps its default and idGiftCard keeps
        // its static value, which is null if no earlier instance was created online.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else {
            // The cast requires the application object to be a GlobalVars; anything else throws
            // ClassCastException.
            currencySymbol = ((GlobalVars) getActivity().getApplication()).getCurrencySymbol();
            // idGiftCard is always "0" when assigned here and is sent with the chart and
            // filtered-card requests.
            idGiftCard = "0";
            Log.d(TAG, "xKimi: " + idGiftCard);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        // Every resume reloads with the period chosen before leaving; a new view starts at 30 days.
        // isNectarUser selects the source. Without it, transactions come from the card number and
        // pin passed in the arguments; with it, they come from the stored user name and token.
        if (!isNectarUser) {
            Log.e(TAG, "load on resume");
            getNectarCardTransactions();
        } else {
            getTransactions();
        }

        //Send User metrics...
        if (getUserVisibleHint())
            Utils.sendOneLog(7, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
    }

    @Override
    public void onDestroyView() {
        //ListView Transaction
        transactionList = new ArrayList<>();
        // Empties the list and rebinds before the view goes away, so a recreated view shows no
        // rows until onResume loads again.
        updateAdapterTransactions(0);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_transactions, container, false);

        // Both charts share one area in the layout; onCheckedChanged shows exactly one of them for
        // the two known segment ids.
        mChartBySubAccount = (PieChart) view.findViewById(R.id.pieChartBySubAccount);
        mChartByLocation = (PieChart) view.findViewById(R.id.pieChartByLocation);

        segmented = (SegmentedGroup) view.findViewById(R.id.segmented);
        segmented.setTintColor(Color.GRAY);
        // Segment changes reach this fragment's onCheckedChanged.
        segmented.setOnCheckedChangeListener(this);

        buttonSubCuentas = (RadioButton) view.findViewById(R.id.buttonSubCuentas);
        buttonLocation = (RadioButton) view.findViewById(R.id.buttonLocation);
        btnCancelSearch = (Button) view.findViewById(R.id.btnCancelSearch);

        stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);

        // Taps map to a receipt dialog built from the chosen Transaction; rows are looked up by
        // position in whichever list is currently in use.
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Transaction transactionSelected;

                // Positions index transactionSearch only while there is search text and the search
                // found something; otherwise they index transactionList, matching the list
                // updateAdapterTransactions last bound in those cases.
                if ((transactionSearch != null)&&(textLength != 0) && (!transactionSearch.isEmpty())) {
                    transactionSelected = transactionSearch.get(position);
                } else {
                    transactionSelected = transactionList.get(position);
                }
                // Rows whose showReceipt flag is 0 open nothing; a row without the flag was parsed
                // as 1 and does open a receipt.
                if (transactionSelected.getShowReceipt() == 0) return;
                Log.d(TAG, "onclick:" + transactionSelected.toString());

                FragmentManager fm = getFragmentManager();
                FragmentPaymentReceipt fragment = FragmentPaymentReceipt.newInstance("Recibo del pago");
                Bundle args = new Bundle();
                args.putString("idTransaction", transactionSelected.getIdTransaction());
                args.putString("amountF", transactionSelected.getAmount());
                Log.d(TAG, "amount: " + transactionSelected.getAmount());
                args.putString("date", transactionSelected.getDate());
                args.putString("name", transactionSelected.getName());
                // Both name and merchantName carry the transaction's name.
                args.putString("merchantName", transactionSelected.getName());
                args.putString("currencySymbol", transactionSelected.getCurrencySymbol());
                args.putString("idtransactionType", transactionSelected.getIdTransactionType());
                args.putString("transactionTypeName", transactionSelected.getTransactionType());
                args.putString("idterminal", transactionSelected.getIdTerminal());
                args.putString("fuelType", transactionSelected.getCombustible());
                // Volume and price follow fuelType: 0 sends liters and the per-liter price, any
                // other value gallons and the per-gallon price; the raw values for both units are
                // also sent as fuelGlsF and fuelLtsF.
                args.putString("fuelVolume", String.format(Locale.US,"%s",(fuelType==0?transactionSelected.getFuelLts():transactionSelected.getFuelGls())));
                args.putString("price", (fuelType==0?transactionSelected.getPrice():transactionSelected.getPriceGl()));
                args.putString("nectarID", nectarID);
                args.putString("cardVirtual", transactionSelected.getCardVirtual());
                args.putString("userRFID", transactionSelected.getIdUserRfid());
                args.putString("refTransaction", transactionSelected.getPosReference());
                args.putString("fuelGlsF", transactionSelected.getFuelGls());
                args.putString("fuelLtsF", transactionSelected.getFuelLts());
                args.putString("hodos", transactionSelected.getHodos());
                args.putString("lastHodo", transactionSelected.getLastHodos());
                args.putString(TAG_CARDHOLDER_NECMEASURE,necMeasure);
                args.putString(TAG_COMBUSTIBLE_LABEL, transactionSelected.getCombustibleLabel());
                args.putString(TAG_TRANSACTIONS_XTRADATA, transactionSelected.getExtraData1());
                args.putString(TAG_TRANSACTIONS_EFFICIENCY, transactionSelected.getPerformance());
                args.putDouble(TAG_TRANSACTIONS_PERFORMANCEVAL, transactionSelected.getPerformanceVal());
                String tokenAuthString = "";
                // Only 12- or 16-character tokens are shown, split into groups of four:
                // "1234567890123456" becomes "1234 5678 9012 3456", while a 12-character token
                // gives three groups and a trailing space because the fourth slot is empty. Any
                // other length, including the empty default, sends an empty string.
                if((transactionSelected.getToken().length() == 12) || (transactionSelected.getToken().length() == 16))
                    tokenAuthString = String.format("%s %s %s %s", transactionSelected.getToken().substring(0, 4) ,transactionSelected.getToken().substring(4, 8), transactionSelected.getToken().substring(8, 12), (transactionSelected.getToken().length() == 16 ? transactionSelected.getToken().substring(12,16) : ""));
                args.putString("token", tokenAuthString);
                args.putString("discount", transactionSelected.getDiscount());
                args.putString("subTotal", transactionSelected.getSubTotal());

                fragment.setArguments(args);
                Log.d(TAG, "Bundle: " + args.toString());
                fragment.show(fm, "fragment_payment_receipt");
            }
        });

        btn30days = (TextView) view.findViewById(R.id.btn30days);
        btn60days = (TextView) view.findViewById(R.id.btn60days);
        btn90days = (TextView) view.findViewById(R.id.btn90days);
        // daysFilter is static, so without this reset a new view would inherit the period chosen
        // on an earlier one; every request body reads it as pPeriod, period or days.
        daysFilter = "30"; //default is 30 days.
        btnPieChart = (ImageButton) view.findViewById(R.id.btnPieChart);

        // The chart button starts hidden; its click handler below runs only if it is shown again.
        btnPieChart.setVisibility(View.GONE);


        // All three period buttons follow the same steps: clear the search, return from chart to
        // list, highlight themselves and dim the other two, store their period, then reload from
        // the source picked by isFiltered and isNectarUser.
        btn30days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which sets textLength to 0, so taps index
                // transactionList once the new results arrive.
                etSearch.setText("");
                mChartBySubAccount.setVisibility(View.GONE);
                segmented.setVisibility(View.GONE);
                stickyList.setVisibility(View.VISIBLE);
                btn30days.setBackgroundColor(ContextCompat.getColor(context, R.color.cardholder_amount_text));
                btn30days.setTextColor(ContextCompat.getColor(context, R.color.white));
                btn60days.setBackgroundResource(0);
                btn60days.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                btn90days.setBackgroundResource(0);
                btn90days.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                // Must be set before the reload, because the body builders read daysFilter when
                // the request is created.
                daysFilter = "30";
                //then get de data...
                if (isFiltered) {
                    if (!isNectarUser) {
                        new asyncGetNectarCardTransactionsFilter(context).execute();
                    } else {
                        getTransactions();
                    }
                } else {
                    if (!isNectarUser) {
                        getNectarCardTransactions();
                    } else {
                        getTransactions();
                    }
                }
            }
        });

        btn60days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");

                mChartBySubAccount.setVisibility(View.GONE);
                segmented.setVisibility(View.GONE);
                stickyList.setVisibility(View.VISIBLE);

                btn30days.setBackgroundResource(0);
                btn30days.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                btn60days.setBackgroundColor(ContextCompat.getColor(context, R.color.cardholder_amount_text));
                btn60days.setTextColor(ContextCompat.getColor(context, R.color.white));
                btn90days.setBackgroundResource(0);
                btn90days.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                // Same ordering as the 30-day button: the period is stored before the request body
                // is built.
                daysFilter = "60";
                //then get de data...
                if (isFiltered) {
                    if (!isNectarUser) {
                        new asyncGetNectarCardTransactionsFilter(context).execute();
                    } else {
                        getTransactions();
                    }
                } else {
                    if (!isNectarUser) {
                        getNectarCardTransactions();
                    } else {
                        getTransactions();
                    }
                }
            }
        });

        btn90days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                mChartBySubAccount.setVisibility(View.GONE);
                segmented.setVisibility(View.GONE);
                stickyList.setVisibility(View.VISIBLE);

                btn30days.setBackgroundResource(0);
                btn30days.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                btn60days.setBackgroundResource(0);
                btn60days.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                btn90days.setBackgroundColor(ContextCompat.getColor(context, R.color.cardholder_amount_text));
                btn90days.setTextColor(ContextCompat.getColor(context, R.color.white));
                // Same ordering as the other period buttons: the period is stored before the
                // request body is built.
                daysFilter = "90";
                //then get de data...
                if (isFiltered) {
                    if (!isNectarUser) {
                        new asyncGetNectarCardTransactionsFilter(context).execute();
                    } else {
                        getTransactions();
                    }
                } else {
                    if (!isNectarUser) {
                        getNectarCardTransactions();
                    } else {
                        getTransactions();
                    }
                }
            }
        });

        // Switches from list to the sub-account chart, checks its segment so the segmented control
        // matches, and starts the chart request; it requires that transactions are already loaded.
        btnPieChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(transactionList.size() > 0) {
                    mChartBySubAccount.setVisibility(View.VISIBLE);
                    segmented.setVisibility(View.VISIBLE);
                    buttonSubCuentas.setChecked(true);
                    stickyList.setVisibility(View.GONE);
                    new asyncGetChartData(context).execute();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.empty_trans), Toast.LENGTH_LONG);
                }
            }
        });

        btnTransactionsDetail = (ImageButton) view.findViewById(R.id.btnTransactionsDetail);
        //Viene de tarjeta virtual?
        idCardVirtualGlobal = ((GlobalVars) getActivity().getApplication()).getIdCardVirtual();
        if (nectarID != null) btnTransactionsDetail.setVisibility(View.GONE);

        // Opens the send-summary dialog with this fragment's own arguments, so it receives the
        // same card number, pin and keys this screen was opened with.
        btnTransactionsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentCardTransactionsSendDetail fragment = FragmentCardTransactionsSendDetail.newInstance("Enviar resumen de transacciones");
                fragment.setArguments(getArguments());
                fragment.show(fm, "fragment_send_transactions");
            }
        });

        etSearch = (EditText) view.findViewById(R.id.etSearch);
        // Only onTextChanged does work; each change searches transactionList again from scratch,
        // so deleting characters widens the results.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // get the text in the EditText
                String searchString = etSearch.getText().toString();
                // Stored in the field so item clicks know whether positions refer to search
                // results.
                textLength = searchString.length();
                // 1. search on 'name' if you have it
                // 2. If the length of the search is > 1 or search on other fields
                // 3. this will go through the original list each time and fill up the temp array list above.

                if (textLength > 0) {
                    Log.d(TAG, "textLength:" + textLength + " Text: " + searchString);
                    // Binds transactionSearch before it is rebuilt below; the second bind after
                    // the loop shows the new matches.
                    updateAdapterTransactions(1);
                } else if (transactionList.size() > 0) {
                    // Empty text restores the full list, but only when one has been loaded.
                    updateAdapterTransactions(0);
                }

                // Starting from an empty list each time keeps results from earlier keystrokes out
                // of the new search.
                transactionSearch.clear();

                for (int i = 0; i < transactionList.size(); i++) {
                    // 1. search on name
                    String cardNumber = "";
                    // Name matching needs both cardVirtual and name present and ignores case:
                    // typing "sta" matches a name "Gas Station".
                    if ((transactionList.get(i).getCardVirtual() != null) && (transactionList.get(i).getName() != null)) {
                        String transactionName = transactionList.get(i).getName();
                        Log.d(TAG, "compare: " + cardNumber.toLowerCase() + " contains: " + searchString.toLowerCase());
                        if (transactionName.toLowerCase().contains(searchString.toLowerCase())) {
                            if (transactionSearch != null) {
                                transactionSearch.add(transactionList.get(i));
                                Log.d(TAG, "the array list is " + transactionList.get(i).toString());
                            }
                        }
                    }

                    // 2. search on id
                    if (transactionList.get(i).getCardVirtual() != null) {
                        // Card numbers are compared only from the second typed character on, so a
                        // single character matches by name alone; "4" never matches by card, while
                        // "45" matches any cardVirtual containing "45".
                        if (textLength > 1) {
                            cardNumber = transactionList.get(i).getCardVirtual();
                            Log.d(TAG, "compare: " + cardNumber.toLowerCase() + " contains: " + searchString.toLowerCase());
                            if (cardNumber.toLowerCase().contains(searchString.toLowerCase())) {
                                if (transactionSearch != null) {
                                    transactionSearch.add(transactionList.get(i));
                                    Log.d(TAG, "the array list is " + transactionList.get(i).toString());
                                }
                            }
                        }
                    }
                    Log.d(TAG, "cardNumber: "+cardNumber);
                }

                // With text present and nothing found, a centered toast says so and the adapter
                // bound above stays; with matches, transactionSearch is bound again to show them.
                if (!(etSearch.getText().toString()).isEmpty()) {
                    if (transactionSearch.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.empty_find), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // if searching is on.. but there is something on the text box.. this will show the search result.
                        if (textLength > 0) updateAdapterTransactions(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        updateAdapterTransactions(0);

        // Hides the keyboard from the focused view, then clears the text, which the watcher turns
        // back into the full list when one is loaded.
        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View webView = getActivity().getCurrentFocus();
                if (webView != null) {
                    ((InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
                etSearch.setText("");
            }
        });

        return view;
    }

    /**
     * Length of the current search text, written by the watcher and read by the item click handler
     * to pick the list a position belongs to.
     */
    private int textLength = 0;

    /**
     * Rebinds the sticky list: opcAdapter above 0 shows transactionSearch, 0 or below shows
     * transactionList. Returns without work when the fragment is detached or its view was never
     * built, so a task finishing after the user leaves does not touch a missing view. A new
     * adapter is created on every call.
     */
    public void updateAdapterTransactions(int opcAdapter) {
        Log.d(TAG, "updateAdapter()");
        if ((getActivity() == null) || (stickyList == null)) return;
        // Read fresh on every rebind, so the list follows the current measure preference.
        fuelType = sharedPref.getInt("measureUnit", 0);
        // Guarantees the adapter never receives a null list.
        transactionSearch = (transactionSearch == null ? new ArrayList<Transaction>() : transactionSearch);
        transactionList = (transactionList == null ? new ArrayList<Transaction>() : transactionList);

        // The adapter receives the list together with the measure unit, so one list can be shown
        // in liters or gallons.
        if (opcAdapter > 0)
            stickyAdapter = new StickyAdapterTransactions(getActivity().getApplicationContext(), transactionSearch, fuelType);
        else
            stickyAdapter = new StickyAdapterTransactions(getActivity().getApplicationContext(), transactionList, fuelType);

        stickyList.setAdapter(stickyAdapter);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Any other checked id leaves both charts as they are.
        if (checkedId == R.id.buttonSubCuentas) {
            mChartBySubAccount.setVisibility(View.VISIBLE);
            mChartByLocation.setVisibility(View.GONE);
        } else if (checkedId == R.id.buttonLocation) {
            mChartBySubAccount.setVisibility(View.GONE);
            mChartByLocation.setVisibility(View.VISIBLE);
        }
    }

    //Get Transactions Async
    private void getTransactions() {

        // Identifies the user by stored user name and token; the reply is parsed by
        // asyncGetGiftCardsTransactions exactly like the card lookup.
        URL = xSite + URL_TRANSACTIONS;

        // Building Parameters
        JSONObject object = new JSONObject();
        // If building the body throws, no request starts and the current list stays on screen.
        try {
            object.put("pUserName", necUser);
            object.put("pToken", xToken);
            object.put("pNecKanji", necKanji);
            object.put("pNecKabus", necKabus);
            object.put("pNecSeed", necSeed);
            object.put("pNecKaeru", necKaeru);
            object.put("pPeriod", daysFilter);
            asyncGetGiftCardsTransactions asyncObtTransact = new asyncGetGiftCardsTransactions();
            asyncObtTransact.execute(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Get Card Transactions Async
    private void getNectarCardTransactions() {

        // Same reply handling as getTransactions, but the body identifies the card by the number
        // and pin from the arguments and adds the stored user email as username.
        URL = xSite + URL_CARD_TRANSACTIONS;
        try {
            JSONObject object = new JSONObject();
            // org.json drops a key whose value is null, so arguments absent from the Bundle are
            // left out of the body rather than sent as null.
            object.put("pCardNumber", necCardNumber);
            object.put("pPin", necCardPin);
            object.put("pNecKanji", necKanji);
            object.put("pNecKabus", necKabus);
            object.put("pNecSeed", necSeed);
            object.put("pNecKaeru", necKaeru);
            object.put("pPeriod", daysFilter);
            object.put("username", userEmail);
            asyncGetGiftCardsTransactions asyncObtTransact = new asyncGetGiftCardsTransactions();
            asyncObtTransact.execute(object.toString());
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one slice per sub-account from its "amount" string, in response order, and totals the
     * amounts into sum for the center text. A slice's index is its position in the array.
     */
    private void setChartDataBySubAccount() {
        sum = 0;
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Float> percentage = new ArrayList<>();

        // A JSONException skips only that element; it adds no slice and nothing to sum.
        for (int i = 0; i < bySubAccount.length(); i++) {
            try {
                JSONObject jObject = bySubAccount.getJSONObject(i);
                entries.add(new PieEntry(Float.parseFloat(jObject.getString("amount")), i));
                sum = sum + Float.parseFloat(jObject.getString("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int j = 0; j < bySubAccount.length(); j++) {
            try {
                JSONObject jObject = bySubAccount.getJSONObject(j);
                // Each share is amount divided by sum times 100, so 50 of 200 gives 25.0; with a
                // zero total the float division gives NaN or Infinity instead of throwing.
                percentage.add((Float.parseFloat(jObject.getString("amount")) / sum) * 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> labels = new ArrayList<>();
        for (int x = 0; x < bySubAccount.length(); x++) {
            try {
                JSONObject jObject = bySubAccount.getJSONObject(x);
                labels.add(jObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The data set uses the fixed LIBERTY_COLORS palette, and the chart repeats it from the
        // start when there are more slices than colors.
        PieDataSet dataSet = new PieDataSet(entries, "Por Sub-cuentas");
        dataSet.setColors(ColorTemplate.LIBERTY_COLORS);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(12f);
        data.setValueFormatter(new chartValueFormatter());
        data.setValueTextColor(Color.BLACK);

        mChartBySubAccount.setData(data);

        Description description = new Description();
        description.setText("");
        mChartBySubAccount.setDescription(description);

        mChartBySubAccount.setHoleRadius(40f);
        mChartBySubAccount.setTransparentCircleRadius(50f);
        mChartBySubAccount.isHighlightPerTapEnabled();
        mChartBySubAccount.setCenterTextColor(Color.BLACK);
        // The center text shows the raw float total from String.valueOf, such as 400.0 or 1234.5,
        // without the grouping and two decimals the slice labels use.
        mChartBySubAccount.setCenterText("Total\n" + currencySymbol + String.valueOf(sum));
        mChartBySubAccount.getLegend().setEnabled(false);
        // Clears any slice highlighted on the previous data, since the same chart view is reused
        // for every period.
        mChartBySubAccount.highlightValues(null);

        mChartBySubAccount.invalidate();
        mChartBySubAccount.animate();
    }

    /**
     * Same construction as the sub-account chart but from byLocation. onPostExecute calls it
     * second, so afterwards sum holds this chart's total, and the formatter uses that total for
     * both charts when it formats slices later.
     */
    private void setChartDataByLocation() {
        sum = 0;
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Float> percentage = new ArrayList<>();

        for (int i = 0; i < byLocation.length(); i++) {
            try {
                JSONObject jObject = byLocation.getJSONObject(i);
                entries.add(new PieEntry(Float.parseFloat(jObject.getString("amount")), i));
                sum = sum + Float.parseFloat(jObject.getString("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int j = 0; j < byLocation.length(); j++) {
            try {
                JSONObject jObject = byLocation.getJSONObject(j);
                // Shares are computed the same way as for sub-accounts: 100 of 400 gives 25.0.
                percentage.add((Float.parseFloat(jObject.getString("amount")) / sum) * 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ArrayList<String> labels = new ArrayList<>();
        for (int x = 0; x < byLocation.length(); x++) {
            try {
                JSONObject jObject = byLocation.getJSONObject(x);
                // Each label joins the name and its share with two decimals: name "North" with 75
                // of 400 gives "North\n18.75%". String.format uses the default locale, so the
                // decimal separator may be a comma.
                labels.add(jObject.getString("name") + "\n" + String.format("%.2f", percentage.get(x)) + "%");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "Por Sub-cuentas");
        dataSet.setColors(ColorTemplate.LIBERTY_COLORS);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(12f);
        data.setValueFormatter(new chartValueFormatter());
        data.setValueTextColor(Color.BLACK);

        mChartByLocation.setData(data);

        Description description = new Description();
        description.setText("");
        mChartByLocation.setDescription(description);

        mChartByLocation.setHoleRadius(40f);
        mChartByLocation.setTransparentCircleRadius(50f);
        mChartByLocation.isHighlightPerTapEnabled();
        mChartByLocation.setCenterTextColor(Color.BLACK);
        mChartByLocation.setCenterText("Total\n" + currencySymbol + String.valueOf(sum));
        mChartByLocation.getLegend().setEnabled(false);
        mChartByLocation.highlightValues(null);

        mChartByLocation.invalidate();
        mChartByLocation.animate();
    }

    /**
     * Formats each slice as the currency amount, a slash, then its share of sum: with
     * currencySymbol "$", value 1234.5 and sum 4938 it yields "$1,234.50/25.00%", with separators
     * following the default locale. It reads the outer fields at the moment it formats, not when
     * it was created.
     */
    public class chartValueFormatter implements IValueFormatter {
        private DecimalFormat mFormat;

        public chartValueFormatter() {
            // The pattern groups thousands and always prints two decimals, so 5 becomes "5.00" and
            // 1234567 becomes "1,234,567.00".
            mFormat = new DecimalFormat("###,###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return currencySymbol + mFormat.format(value) + "/" + String.format("%.2f", (((value / sum) * 100)))+"%";
        }
    }

    ///Async task to get transactions By Subaccount or By location to be graph on Pie Chart...
    class asyncGetChartData extends AsyncTask<Void, Void, Void> {

        /**
         * The context argument is not stored; the dialog uses the fragment's context field.
         */
        public asyncGetChartData(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Creando Gráfico...");
            // Cancelable, so the user can close the spinner while the request keeps running;
            // onPostExecute then draws the charts anyway.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... args) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            // The request carries the chart tag, the gift-card id, the user id, the selected
            // period and nectarID, sent to the chart endpoint held by ActivityMain.
            params.put("tag", TAG_GETCHARTDATA);
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("period", daysFilter);
            params.put("nectarID", nectarID);


            try {
                //making a request to url and getting a reponse
                JSONObject transactions = Utils.getJSON(params, ActivityMain.chartURL).getJSONObject(TAG_GETCHARTDATA);
                // The response must contain a "transByAccounts" object holding both arrays; on a
                // JSONException the static arrays keep their previous values, which are null if no
                // request ever succeeded.
                bySubAccount = transactions.getJSONArray(TAG_GETCHARTDATA_BYSUBACCOUNT);
                byLocation = transactions.getJSONArray(TAG_GETCHARTDATA_BYLOCATION);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            //Ocultar Barra de Progreso
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Draws nothing while either array has never been loaded; the spinner is already
            // closed at this point in both cases.
            if ((bySubAccount == null) || (byLocation == null)) return;
            setChartDataBySubAccount();
            setChartDataByLocation();
            super.onPostExecute(args);
        }
    }

    /**
     * Sends the same chart request as asyncGetChartData and redraws both charts from the answer;
     * only the progress title differs.
     */
    class asyncReverseTrans extends AsyncTask<Void, Void, Void> {

        public asyncReverseTrans(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Revirtiendo Transacción...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", TAG_GETCHARTDATA);
            params.put("idGiftCard", idGiftCard);
            params.put("idUser", idUser);
            params.put("period", daysFilter);
            params.put("nectarID", nectarID);


            try {
                //making a request to url and getting a reponse
                JSONObject transactions = Utils.getJSON(params, ActivityMain.chartURL).getJSONObject(TAG_GETCHARTDATA);
                bySubAccount = transactions.getJSONArray(TAG_GETCHARTDATA_BYSUBACCOUNT);
                byLocation = transactions.getJSONArray(TAG_GETCHARTDATA_BYLOCATION);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            //Ocultar Barra de Progreso
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            if ((bySubAccount == null) || (byLocation == null)) return;
            setChartDataBySubAccount();
            setChartDataByLocation();
            super.onPostExecute(args);
        }
    }

    /**
     * Loads card transactions from the card-balance endpoint and keeps only those whose
     * cardVirtual or username equals filter. The pin is taken from the local card table, not from
     * the arguments.
     */
    class asyncGetNectarCardTransactionsFilter extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null until doInBackground starts parsing; onPostExecute installs it only when
         * non-null.
         */
        private List<Transaction> loadedList = null;

        public asyncGetNectarCardTransactionsFilter(Context context) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.finder_trans));
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... args) {

            // The local card table must hold a row for necCardNumber, because getPin is called on
            // the result directly.
            CardDriver cardDriver = GlobalVars.appDatabase.cardDriverDao().getPinFromCard(necCardNumber);

            String cardPin = cardDriver.getPin();
            String cardNumber = cardDriver.getCardNumber();

            // Building Parameters
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", "getCardTransactions");
            params.put("idUser", idUser);
            params.put("idGiftCard", idGiftCard);
            params.put("nectarID", nectarID);
            params.put("days", daysFilter);


            params.put("cardNumber", cardNumber);
            params.put("cardPin", cardPin);

            // In this endpoint's reply the transactions array sits at the top level, not under "d"
            // as in asyncGetGiftCardsTransactions.
            JSONObject json = Utils.getJSON(params, ActivityMain.cardBalance);


            try {

                //List of transactions...
                loadedList = new ArrayList<>();

                // A null or missing "transactions" key leaves loadedList empty, and onPostExecute
                // still installs that empty list.
                if (!json.isNull("transactions")) {
                    JSONArray listTrans = json.getJSONArray("transactions");

                    for (int i = 0; i < listTrans.length(); i++) {

                        JSONObject giftCard_trans = listTrans.getJSONObject(i);

                        // Every plain getString key is required: a missing one throws
                        // JSONException, which ends the loop, and the transactions added before it
                        // are kept.
                        String idTransaction = giftCard_trans.getString("idTransaction");
                        String amount = giftCard_trans.getString("amountF");
                        String date = giftCard_trans.getString("date");
                        // _date is the display form in "dd MMM, yyyy" pattern, while date keeps
                        // the server string for the receipt.
                        String _date = Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", giftCard_trans.getString("date"));
                        String category = giftCard_trans.getString("category");
                        String name = giftCard_trans.getString("name");
                        String address = giftCard_trans.getString("address");
                        // Icon paths in the reply are relative and get the site address prefixed.
                        String icon = xSite + giftCard_trans.getString("icon");
                        String status = giftCard_trans.getString("status");
                        String idCardVirtual = giftCard_trans.getString("idCardVirtual");
                        String cardVirtual = giftCard_trans.getString("cardVirtual");
                        String userRFID = giftCard_trans.getString("userRFID");
                        String factor = giftCard_trans.getString("factor");
                        String idtransactionType = giftCard_trans.getString("idtransactionType");
                        String transactionTypeName = giftCard_trans.getString("transactionTypeName");
                        String idTerminal = giftCard_trans.getString("idterminal");
                        // This endpoint's volumes come from fuelLts and fuelGls, whereas
                        // asyncGetGiftCardsTransactions reads fuelLtsF and fuelGlsF.
                        String fuelLTS = giftCard_trans.getString("fuelLts");
                        String fuelGLS = giftCard_trans.getString("fuelGls");
                        String unitType = giftCard_trans.getString("unitType");
                        String combustible = giftCard_trans.getString("combustible");
                        String price = giftCard_trans.getString("priceL");
                        String priceGl = giftCard_trans.getString("priceGL");
                        String currencySymbol = giftCard_trans.getString("currencySymbol");
                        // iduserRFID is read from the same userRFID key as userRFID, so both
                        // fields hold the same value.
                        String iduserRFID = giftCard_trans.getString("userRFID");
                        String POSReference = giftCard_trans.getString("refTransaction");
                        String hodos = giftCard_trans.getString("hodos");
                        String lastHodos = giftCard_trans.getString("lastHodo");
                        String combustibleLabel = giftCard_trans.getString("combustibleLabel");
                        String xtraData1 = giftCard_trans.getString(TAG_TRANSACTIONS_XTRADATA);
                        String performance = giftCard_trans.getString(TAG_TRANSACTIONS_EFFICIENCY);
                        // A missing or non-numeric performanceVal throws JSONException and ends
                        // parsing like any other required key.
                        double performanceVal = giftCard_trans.getDouble(TAG_TRANSACTIONS_PERFORMANCEVAL);
                        // Optional keys have fallbacks: showReceipt becomes 1 so the row opens a
                        // receipt, token and username become "", and discount and subTotal become
                        // "0.00".
                        int showReceipt = (giftCard_trans.isNull(TAG_TRANSACTIONS_SHOW_RECEIPT)?1:giftCard_trans.getInt(TAG_TRANSACTIONS_SHOW_RECEIPT));
                        String token = (giftCard_trans.isNull(TAG_TRANSACTIONS_TOKEN)?"":giftCard_trans.getString(TAG_TRANSACTIONS_TOKEN));
                        // Every row gets the measure value this screen received in its arguments.
                        String necMeasure = FragmentCardTransactions.necMeasure;
                        String username = (giftCard_trans.isNull(TAG_TRANSACTIONS_USERNAME)?"":giftCard_trans.getString(TAG_TRANSACTIONS_USERNAME));
                        String discount = (giftCard_trans.isNull(TAG_TRANSACTIONS_DISCOUNT)?"0.00":giftCard_trans.getString(TAG_TRANSACTIONS_DISCOUNT));
                        String subTotal = (giftCard_trans.isNull(TAG_TRANSACTIONS_SUBTOTAL)?"0.00":giftCard_trans.getString(TAG_TRANSACTIONS_SUBTOTAL));

                        Transaction transaction = new Transaction(idTransaction, amount, date, _date, category,
                                name, address, icon, status, idCardVirtual, cardVirtual, userRFID, factor, idtransactionType,
                                transactionTypeName, idTerminal, fuelLTS, fuelGLS, unitType, combustible, price,
                                priceGl, currencySymbol, iduserRFID, POSReference, hodos, lastHodos,
                                combustibleLabel, xtraData1, performance, performanceVal, showReceipt, token, necMeasure, username, discount, subTotal);

                        Log.d(TAG, "filtered:" + filter + " cardVirtual:" + FragmentCardTransactions.cardVirtual);
                        // Exact, case-sensitive equality against either field decides whether the
                        // row is kept.
                        if ((filter.equals(transaction.getCardVirtual())) || (filter.equals(transaction.getUsername()))) {
                            //Add each transaction to the list
                            Log.d("FEED INFO", transaction.toString());
                            loadedList.add(transaction);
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
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            //Ocultar Barra de Progreso
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // A non-null loadedList replaces the list even when nothing passed the filter.
            if (loadedList != null) transactionList = loadedList;
            Log.d(TAG, "listTransactions.size() Filtered:" + transactionList.size());

            //Load transactions...
            if (transactionList.size() > 0) {
                updateAdapterTransactions(0);
            }
        }

    }


    /**
     * Posts the JSON body given to execute to URL, expects the transactions inside a "d" object,
     * and replaces transactionList with the parsed rows when parsing gets that far.
     */
    private class asyncGetGiftCardsTransactions extends AsyncTask<String, Void, String> {
        /**
         * Null until parsing reaches the "d" object; onPostExecute uses it only when non-null.
         */
        private List<Transaction> loadedList = null;

        @Override
        protected void onPreExecute() {
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando...");
            pDialog.setCancelable(true);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; params[0] is the body built by getTransactions or
            // getNectarCardTransactions.
            String result = Utils.postCall(URL, params[0]);

            JSONObject jObj;
            JSONObject d;
            try {
                // If the reply is not JSON or lacks "d", the JSONException leaves loadedList null
                // and the displayed list unchanged.
                jObj = new JSONObject(result);
                d = jObj.getJSONObject("d");
                JSONArray trans;

                //List of transactions...
                loadedList = new ArrayList<>();

                // When "d.transactions" is null or absent, an empty list is installed and shown,
                // which clears the screen.
                if (!d.isNull("transactions")) {
                    trans = d.getJSONArray("transactions");

                    for (int i = 0; i < trans.length(); i++) {

                        JSONObject c = trans.getJSONObject(i);

                        // The same keys are required as in the filtered task; a missing one ends
                        // the loop, and earlier rows are kept.
                        final String idTransaction = c.getString("idTransaction");
                        final String amount = c.getString("amountF");
                        final String date = c.getString("date");
                        final String _date = Utils.formattedDateFromString("yyyy-MM-dd hh:mm:ss", "dd MMM, yyyy", c.getString("date"));
                        final String category = c.getString("category");
                        final String name = c.getString("name");
                        final String address = c.getString("address");
                        final String icon = xSite + c.getString("icon");
                        final String status = c.getString("status");
                        final String idCardVirtual = c.getString("idCardVirtual");
                        final String cardVirtual = c.getString("cardVirtual");
                        final String userRFID = c.getString("userRFID");
                        final String factor = c.getString("factor");
                        final String idtransactionType = c.getString("idtransactionType");
                        final String transactionTypeName = c.getString("transactionTypeName");
                        final String idTerminal = c.getString("idterminal");
                        // Volumes here come from the fuelLtsF and fuelGlsF keys.
                        final String fuelLTS = c.getString("fuelLtsF");
                        final String fuelGLS = c.getString("fuelGlsF");
                        final String unitType = c.getString("unitType");
                        final String combustible = c.getString("combustible");
                        final String price = c.getString("priceL");
                        final String priceGl = c.getString("priceGL");
                        final String currencySymbol = c.getString("currencySymbol");
                        final String iduserRFID = c.getString("userRFID");
                        final String POSReference = c.getString("refTransaction");
                        final String hodos = c.getString("hodos");
                        final String lastHodos = c.getString("lastHodo");
                        final String combustibleLabel = c.getString("combustibleLabel");
                        final String xtraData1 = c.getString(TAG_TRANSACTIONS_XTRADATA);
                        final String performance = c.getString(TAG_TRANSACTIONS_EFFICIENCY);
                        final Double performanceVal = c.getDouble(TAG_TRANSACTIONS_PERFORMANCEVAL);
                        final int showReceipt = (c.isNull(TAG_TRANSACTIONS_SHOW_RECEIPT)?1:c.getInt(TAG_TRANSACTIONS_SHOW_RECEIPT));
                        final String token = (c.isNull(TAG_TRANSACTIONS_TOKEN)?"":c.getString(TAG_TRANSACTIONS_TOKEN));
                        final String necMeasure = FragmentCardTransactions.necMeasure;
                        final String username = (c.isNull(TAG_TRANSACTIONS_USERNAME)?"":c.getString(TAG_TRANSACTIONS_USERNAME));
                        final String discount = (c.isNull(TAG_TRANSACTIONS_DISCOUNT)?"0.00":c.getString(TAG_TRANSACTIONS_DISCOUNT));
                        final String subTotal = (c.isNull(TAG_TRANSACTIONS_SUBTOTAL)?"0.00":c.getString(TAG_TRANSACTIONS_SUBTOTAL));

                        Transaction transaction = new Transaction(idTransaction, amount, date, _date, category,
                                name, address, icon, status, idCardVirtual, cardVirtual, userRFID, factor, idtransactionType,
                                transactionTypeName, idTerminal, fuelLTS, fuelGLS, unitType, combustible, price,
                                priceGl, currencySymbol, iduserRFID, POSReference, hodos, lastHodos,
                                combustibleLabel, xtraData1, performance, performanceVal, showReceipt, token, necMeasure, username, discount, subTotal);

                        //Add each transaction to the list
                        Log.d("FEED INFO", transaction.toString());
                        loadedList.add(transaction);
                    }
                } else {
                    Log.d("Feed empty: ", d.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw reply is passed on, but onPostExecute uses only the parsed list.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            //Ocultar Barra de Progreso
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // Replaces the list only when parsing reached the "d" object; otherwise the previous
            // rows stay.
            if (loadedList != null) transactionList = loadedList;
            Log.d(TAG, "listTransactions.size():" + transactionList.size());

            // Rebinds every time, so an empty result shows an empty list; during a search the full
            // list is bound again.
            updateAdapterTransactions(0);

        }
    }
}
