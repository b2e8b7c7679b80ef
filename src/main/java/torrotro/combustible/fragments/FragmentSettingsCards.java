/*
 * Shows the user's cards as a full-screen dialog list and opens an edit dialog for the card that
 * is tapped. Each resume, and each close of the edit dialog, starts a background task. That task
 * empties the local card and card-product tables, builds a key/value parameter list from
 * preferences and stored card-driver rows, posts it to the site's getCards endpoint, and inserts
 * every returned card, plus its products when the session's nec user is empty. When the task ends,
 * the list adapter is rebuilt from the card table on the main thread. Parsed values pass through
 * static fields before being copied into each Card, so those statics are shared by every instance
 * and every run.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.models.Card;
import torrotro.combustible.models.CardDriver;
import torrotro.combustible.models.CardProduct;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

/**
 * Implements the edit dialog's CloseListener so that dialog can call onFinishUserDialog through
 * its target fragment and trigger a reload of the cards.
 */
public class FragmentSettingsCards extends DialogFragment implements FragmentSettingsEditCard.CloseListener {
    public static final String TAG = FragmentSettingsCards.class.getName();
    private static final String URL_UNITS = "TrackingTokens.aspx/GetKimiTrack";
    /**
     * JSON keys read from each object of the response's "cards" array; a constant's name does not
     * always match its key text, for example TAG_CARDS_BALANCE reads "balanceF" and
     * TAG_CARDS_PINCH reads "PINChanged".
     */
    public static final String TAG_CARDS = "cards";
    public static final String TAG_VIRTUALS = "virtuals";
    public static final String TAG_CARDS_BALANCE = "balanceF";
    public static final String TAG_CARDS_FUEL_GLS_F = "fuelGlsF";
    public static final String TAG_CARDS_FUEL_LTS_F = "fuelLtsF";
    public static final String TAG_CARDS_BGIMAGE = "bgImage";
    public static final String TAG_CARDS_BGIMAGE_CUT = "bgImageCut";
    public static final String TAG_CARDS_FOTO = "foto";
    public static final String TAG_CARDS_COLORCODE = "colorCode";
    public static final String TAG_CARDS_NECMEASURE = "necMeasure";
    public static final String TAG_CARDS_ENABLE_MOVEMENTS = "enableMovements";
    public static final String TAG_CARDS_ENABLE_CARDOPERATIONS = "enableCardOperation";
    public static final String TAG_CARDS_IDCURRENCY = "idCurrency";
    public static final String TAG_CARDS_CURRENCYSYMBOL = "currencySymbol";
    public static final String TAG_CARDS_AMOUNT_F = "amountF";
    public static final String TAG_CARDS_CARDTYPE = "cardType";
    public static final String TAG_CARDS_NUMBER = "number";
    public static final String TAG_CARDS_IDGIFTCARD = "idGiftCard";
    public static final String TAG_CARDS_IDCARD = "idCard";
    public static final String TAG_CARDS_IDCARDTYPE = "idCardType";
    public static final String TAG_CARDS_IDCARDVIRTUAL = "idCardVirtual";
    public static final String TAG_CARDS_STATUS = "status";
    public static final String TAG_CARDS_PAYBILLS = "payBills";
    public static final String TAG_CARDS_TRANSFERMONEY = "transferMoney";
    public static final String TAG_CARDS_MERCHANT = "merchant";
    public static final String TAG_CARDS_MERCHANTCATEGORY = "merchantCategory";
    public static final String TAG_CARDS_NAME = "name";
    public static final String TAG_CARDS_IDMERCHANTCATEGORY = "idMerchantCategory";
    public static final String TAG_CARDS_IDMERCHANT = "idMerchant";
    public static final String TAG_CARDS_SHOWINAPP = "showInApp";
    public static final String TAG_CARDS_KANJI = "nec_kanji";
    public static final String TAG_CARDS_KABUS = "nec_kabus";
    public static final String TAG_CARDS_SEED = "nec_seed";
    public static final String TAG_CARDS_KAERU = "nec_kaeru";
    public static final String TAG_CARDS_TYPE_KAERU = "typeKaeru";
    public static final String TAG_CARDS_SABISU_DATA = "sabisuData";
    public static final String TAG_CARDS_READER_HODOS = "readerHodos";
    public static final String TAG_CARDS_CODE_UNTENSHYU = "codeUntenshyu";
    public static final String TAG_CARDS_PIN_UNTENSHYU = "pinUntenshyu";
    public static final String TAG_CARDS_PAYMENT_QR = "paymentQr";
    public static final String TAG_CARDS_HODOS = "hodos";
    public static final String TAG_CARDS_PINCH = "PINChanged";
    public static final String TAG_CARDS_RESTRICTIONS = "restrictions";
    public static final String TAG_CARDS_LIST_PRODUCT = "listProduct";
    /**
     * Holds the "cards" array of the most recent successful response; it is assigned on the
     * background thread and replaced on every run.
     */
    protected JSONArray CardsArray = null;

    private static ArrayList<HashMap<String, String>> listUnits;
    /**
     * Rebuilt as new lists on each task run from the card-driver rows, in the same order, so index
     * i of stringCards and index i of stringPin belong to the same driver row.
     */
    public static ArrayList<String> stringCards = new ArrayList<>();
    public static ArrayList<String> stringPin = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> listProduct = new ArrayList<>();
    /**
     * Request code given to the edit dialog as its target request code; showDialog acts only when
     * called with this value.
     */
    private static final int DIALOG_FRAGMENT = 1;
    private String maxAccel;
    private String accelTime;
    private static Set<String> unitVisibility;
    private boolean unitVisible;
    private Toolbar toolbar;
    private EditText etMaxAccel;
    private EditText etAccelTime;
    private Context context;
    private Activity activity;
    private ImageButton btnSave;
    private ListView list;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    public TextView message_empty_list;

    private String unitTag;
    private String unitId;
    private String unitName;

    private String idUser;
    private String xToken;
    private String xSite;
    private String xNecUser;

    public static final String PREF_SETTING_MAX_ACCEL = "setting_max_accel";
    public static final String PREF_SETTING_ACCEL_TIME = "setting_accel_time";
    public static final String PREF_SETTING_UNITS_VISIBILITY = "setting_units_visibility1";
    public static final String PREF_SETTING_MEASURE_UNIT = "measureUnit";

    /**
     * Per-card scratch fields: the background task overwrites them for each card it parses, so
     * after a run they hold the last card's values, or the values from an earlier run if the
     * response had no cards.
     */
    public static String idCurrency;
    public static String currencySymbol;
    public static String showInApp;
    public static String status;
    public static String sabisuData;
    public static String colorCode;
    public static String cardType;
    public static String merchant;
    public static String merchantCategory;
    public static String merchantName;
    public static String transferMoney;
    public static String payBills;
    public static String number;

    private static String necKanji;
    private static String necKabus;
    private static String necSeed;
    private static String necKaeru;
    public static String bgImage;
    public static String bgImageCut;
    public static String kusaiKaeru;
    public static int readerHodos;
    public static int codeUntenshyu;
    public static int pinUntenshyu;
    public static Double hodos;
    public static Integer paymentQr;
    private static String necMeasure;
    private static String fuelGlsF;
    private static String fuelLtsF;
    private static String amountF;
    public static String name;
    public static String cardName;
    public static String cardId;
    public static String idMerchant;
    public static String idMerchantCategory;
    public static String foto;
    public static String balance;
    public static String idCardType;
    public static String idCard;
    public static String idGiftCard;
    public static String idCardVirtual;
    private static String enableMovements;
    private static String enableCardOperations;
    public static String pinChanged;
    public static int restrictions;

    /**
     * necToken and necUsername read the same preference keys as xToken and xNecUser; cardNumber
     * and cardPin are loaded here but replaced by the task before the request is built.
     */
    private static String necToken;
    private static String necUsername;
    private static String cardNumber;
    private static String cardPin;
    private User userSession;


    public static String firstName;
    public static String lastName;
    public static String email;
    public static String telephone;
    public static String fbId;
    public static String fbFirstName;
    public static String fbLastName;
    public static String fbEmail;
    public static String fbBirthday;
    public static String fbGender;
    public static String username;
    private boolean isNectarUser;
    private int measureUnit;
    public static String userEmail;

    private LazyAdapter adapter;

    /**
     * Stores the title in the arguments bundle so it survives the fragment being re-created by the
     * framework.
     */
    public static FragmentSettingsCards newInstance(String title) {

        FragmentSettingsCards frag = new FragmentSettingsCards();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A frameless style on the device default theme lets the dialog take the whole window
        // instead of a floating framed box.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);

        // Needs the fragment to be attached, because the context is the host activity and the
        // preferences below are read through it.
        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();

        // Takes the first row of the user table as the session; with an empty table get(0) throws,
        // so a stored user is a precondition for opening this screen.
        userSession = GlobalVars.appDatabase.userDao().getAll().get(0);

        idUser = sharedPref.getString("idUser", null);
        xToken = sharedPref.getString("token", null);
        xSite = sharedPref.getString("site", null);
        xNecUser = sharedPref.getString("xNecUser", null);

        // The defaults "30" and "120" apply only when the preference keys are absent; the values
        // are kept as strings.
        maxAccel = sharedPref.getString(PREF_SETTING_MAX_ACCEL, "30");
        accelTime = sharedPref.getString(PREF_SETTING_ACCEL_TIME, "120");

        cardNumber = sharedPref.getString("necCardNumber", null);
        cardPin = sharedPref.getString("necCardPin", null);
        necToken = sharedPref.getString("token", null);
        necUsername = sharedPref.getString("xNecUser", null);
        isNectarUser = sharedPref.getBoolean("isNectarUser", false);

        // Selects how a non-"30" card balance is shown in showDialog: 1 shows gallons, 0 shows
        // litres, and any other value adds no balance argument.
        measureUnit = sharedPref.getInt("measureUnit", 0);

        // Defaults to an empty string, so the task's emptiness check leaves the email parameter
        // out when no value is stored.
        userEmail = sharedPref.getString("xUserCustom", "");
    }

    @Override
    public void onResume() {
        GlobalVars.activityResumed();
        // Reloads the cards on every resume, so coming back from another screen shows fresh data;
        // the task's result reaches the list later, on the main thread.
        new asyncGetCards().execute();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
        // window flags are applied only in the dialog case.
        if (getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v =
                inflater.inflate(R.layout.fragment_settings_card, container, false);

        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_fsc_cards);

        // The back arrow just dismisses this dialog; nothing is saved on that path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();
            }
        });

        list = v.findViewById(R.id.list);
        // The clicked position indexes the list the adapter was built from, while showDialog
        // re-reads getAll, so both reads must return cards in the same order for the right card to
        // open.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    final int position, long id) {

                showDialog(DIALOG_FRAGMENT, position);

            }
        });
        message_empty_list = v.findViewById(R.id.message_empty);

        return v;
    }

    /**
     * Does nothing once the fragment is detached, because the task can finish after the screen has
     * closed. Otherwise it reads the card table on the main thread, shows the empty message when
     * there are no rows, and sets the application's update flag when there are.
     */
    public void updateAdapter() {
        if(getActivity() != null) {
            // Clearing the old adapter first keeps the list from showing stale rows if the table
            // has turned out empty.
            list.setAdapter(null);

            List<Card> list_card = GlobalVars.appDatabase.cardDao().getAll();
            if (list_card.size() > 0) {
                message_empty_list.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                adapter = new LazyAdapter(this.getActivity(), (ArrayList) list_card, "balance_settings", "", "");
                ((GlobalVars) requireActivity().getApplication()).setUpdateMyCards(true);
                // A new adapter is created on each refresh rather than notified, so the list
                // always mirrors the rows just read.
                list.setAdapter(adapter);
            } else {
                message_empty_list.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }

    // Opens the edit dialog for the card at the given list position
    void showDialog(int fragment, int position) {
        // Only DIALOG_FRAGMENT is handled; any other code falls through the switch and nothing is
        // shown.
        switch (fragment) {
            case DIALOG_FRAGMENT:
                // An out-of-range position, for instance when the table shrank after a reload,
                // throws IndexOutOfBoundsException, which is caught and printed, and no dialog
                // opens.
                try {
                    List<Card> list_card = GlobalVars.appDatabase.cardDao().getAll();
                    if (list_card.size() > 0) {


                        // Create the fragment and show it as a dialog.
                        DialogFragment newFragment = FragmentSettingsEditCard.newInstance(123);
                        // Setup newFragment to report back when the dialog is closed
                        newFragment.setTargetFragment(FragmentSettingsCards.this, DIALOG_FRAGMENT);
                        Bundle args = new Bundle();
                        args.putString("idUser", idUser);
                        args.putString("idGiftCard", list_card.get(position).getIdGiftCard());
                        // The virtual card id is always sent as an empty string from this list.
                        args.putString("idCardVirtual", "");
                        args.putString("status", list_card.get(position).getStatus());
                        args.putString("vehicleName", list_card.get(position).getName());
                        args.putBoolean("isNectarUser", isNectarUser);
                        // A card with necMeasure "30" shows currency first. With symbol "$",
                        // balance "150" and amountF "", the value is "$ 150"; with amountF
                        // "150.00" it is "$ 150.00". Other cards use measureUnit instead: with
                        // measureUnit 1 and fuelGlsF "12.5" the value is "12.5 Gls", and with an
                        // empty fuelGlsF it is "150 $", balance before symbol.
                        if (list_card.get(position).getNecMeasure() != null && list_card.get(position).getNecMeasure().equals("30")) {
                            if (list_card.get(position).getAmountF().isEmpty()) {
                                args.putString("balance", String.format("%s %s", list_card.get(position).getCurrencySymbol(), list_card.get(position).getBalance()));
                            } else {
                                args.putString("balance", String.format("%s %s", list_card.get(position).getCurrencySymbol(), list_card.get(position).getAmountF()));

                            }
                        } else {
                            if (measureUnit == 1) {
                                if (list_card.get(position).getFuelGlsF().isEmpty()) {
                                    args.putString("balance", String.format("%s %s", list_card.get(position).getBalance(), list_card.get(position).getCurrencySymbol()));
                                } else {
                                    args.putString("balance", String.format("%s Gls", list_card.get(position).getFuelGlsF()));

                                }
                            } else if (measureUnit == 0) {
                                if (list_card.get(position).getFuelLtsF().isEmpty()) {
                                    args.putString("balance", String.format("%s %s", list_card.get(position).getBalance(), list_card.get(position).getCurrencySymbol()));
                                } else {
                                    args.putString("balance", String.format("%s Lts", list_card.get(position).getFuelLtsF()));

                                }
                            }
                        }

                        // The dialog's vehicleTag argument is filled with the card's number field.
                        args.putString("vehicleTag", list_card.get(position).getNumber());
                        args.putString("showInApp", list_card.get(position).getShowInApp());

                        newFragment.setArguments(args);

                        // Uses this fragment's own fragment manager, so the edit dialog is shown
                        // by the same manager that shows this dialog.
                        FragmentManager transaction = getFragmentManager();

                        newFragment.show(transaction, "dialog");
                    } else {
                        Log.d(TAG, "ListCardHolder empty");
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onFinishUserDialog(){
        refreshFragment();
    }

    private void goToCards(){
        this.dismiss();
    }

    /**
     * Each call starts an independent task; runs that overlap share the static fields and the same
     * database tables.
     */
    public void refreshFragment() {
        new asyncGetCards().execute();
    }

    /**
     * A non-static inner class, so it can call updateAdapter on this fragment when it ends; its
     * String result is always "" and onPostExecute ignores it.
     */
    private class asyncGetCards extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Both tables are emptied before the request. If the request fails or the response is
            // false, they stay empty and the list shows the empty message.
            GlobalVars.appDatabase.cardDao().deleteAll();
            GlobalVars.appDatabase.cardProductDao().deleteAll();

            stringCards = new ArrayList<>();
            stringPin = new ArrayList<>();

            List<CardDriver> listCardDriver = GlobalVars.appDatabase.cardDriverDao().getAll();
            // Joins all driver rows with commas. For example, cards "111" and "222" with pins "1"
            // and "2" give cardNumber "111,222" and cardPin "1,2", so the server receives every
            // driver card in one parameter.
            if (listCardDriver.size()>0){
                for (CardDriver c : listCardDriver){
                    stringCards.add(c.getCardNumber());
                    stringPin.add(c.getPin());
                }
                cardNumber = TextUtils.join(",", stringCards);
                cardPin = TextUtils.join(",", stringPin);
            } else {
                // With no driver rows both values become empty, so the card and pin parameters are
                // left out of the request.
                cardNumber = "";
                cardPin = "";
            }

            try {
                JSONObject jsonParent;
                JSONArray jParameters;
                JSONObject jToken;
                JSONObject jUsername;
                JSONObject jCard;
                JSONObject jPin;
                JSONObject jEmail;
                JSONObject jAdd;
                JSONObject jOrigin;

                // Each parameter is an object {"key": k, "value": v}; a null or empty value is
                // skipped entirely, so the server never receives an empty value.
                jParameters = new JSONArray();

                if (necUsername!=null && !necUsername.isEmpty()) {
                    jUsername = new JSONObject();
                    jUsername.put("key", "username").put("value", necUsername);
                    jParameters.put(jUsername);
                }

                if (necToken!=null && !necToken.isEmpty()) {
                    jToken = new JSONObject();
                    jToken.put("key", "token").put("value", necToken);
                    jParameters.put(jToken);
                }

                if (cardNumber!=null && !cardNumber.isEmpty()) {
                    jCard = new JSONObject();
                    jCard.put("key", "cardnumber").put("value", cardNumber);
                    jParameters.put(jCard);
                }

                if (cardPin!=null && !cardPin.isEmpty()) {
                    jPin = new JSONObject();
                    jPin.put("key", "pin").put("value", cardPin);
                    jParameters.put(jPin);
                }

                // Only when the isNectarUser preference is false are the email, if it is set, and
                // the add flag sent; the add value is always "0".
                if (!isNectarUser) {
                    if (userEmail!=null && !userEmail.isEmpty()) {
                    jEmail = new JSONObject();
                    jEmail.put("key", "email").put("value", userEmail);
                    jParameters.put(jEmail);
                }

                    jAdd = new JSONObject();
                    jAdd.put("key", "add").put("value", "0");
                    jParameters.put(jAdd);

                }

                // The neccardbin parameter is always sent, as the last entry, so the body is never
                // empty: {"parameters": [..., {"key": "neccardbin", "value": "1"}]}.
                jOrigin = new JSONObject();
                jOrigin.put("key", "neccardbin").put("value", "1");
                jParameters.put(jOrigin);

                jsonParent = new JSONObject();
                jsonParent.put("parameters", jParameters);

                // The URL is built from the stored site; the result is the response's "d" object.
                JSONObject responseObject = Utils.getJSONNectar(jsonParent, String.format("%s/restAppMobile.aspx/getCards", xSite)).getJSONObject("d");

                // A false response leaves the tables empty, and the method still returns "" so the
                // list is redrawn.
                if (responseObject.getBoolean("response")) {
                    CardsArray = responseObject.getJSONArray(TAG_CARDS);

                    // A missing required key makes getString throw JSONException, which ends the
                    // whole loop in the outer catch; cards already inserted stay, and later cards
                    // are skipped.
                    for (int i = 0; i < CardsArray.length(); i++) {
                        JSONObject c = CardsArray.getJSONObject(i);
                        necKanji = c.getString(TAG_CARDS_KANJI);
                        necKabus = c.getString(TAG_CARDS_KABUS);
                        necSeed = c.getString(TAG_CARDS_SEED);
                        necKaeru = c.getString(TAG_CARDS_KAERU);
                        idGiftCard = c.getString(TAG_CARDS_IDGIFTCARD);
                        idCard = c.getString(TAG_CARDS_IDCARD);
                        name = c.getString(TAG_CARDS_NAME);
                        cardName = c.getString("cardName");
                        colorCode = c.getString(TAG_CARDS_COLORCODE);
                        idMerchant = c.getString(TAG_CARDS_IDMERCHANT);
                        merchant = c.getString(TAG_CARDS_MERCHANT);
                        merchantCategory = c.getString(TAG_CARDS_MERCHANTCATEGORY);
                        idMerchantCategory = c.getString(TAG_CARDS_IDMERCHANTCATEGORY);
                        foto = c.getString(TAG_CARDS_FOTO);
                        balance = c.getString(TAG_CARDS_BALANCE);
                        transferMoney = c.getString(TAG_CARDS_TRANSFERMONEY);
                        payBills = c.getString(TAG_CARDS_PAYBILLS);
                        idCardType = c.getString(TAG_CARDS_IDCARDTYPE);
                        cardType = c.getString(TAG_CARDS_CARDTYPE);
                        idCurrency = c.getString(TAG_CARDS_IDCURRENCY);
                        currencySymbol = c.getString(TAG_CARDS_CURRENCYSYMBOL);
                        bgImage = c.getString(TAG_CARDS_BGIMAGE);
                        // bgImageCut is optional: when the key is missing it becomes an empty
                        // string rather than ending the parse.
                        try{
                            bgImageCut = c.getString(TAG_CARDS_BGIMAGE_CUT);
                        }catch(JSONException ex){
                            bgImageCut = "";
                        }
                        number = c.getString(TAG_CARDS_NUMBER);
                        status = c.getString(TAG_CARDS_STATUS);
                        showInApp = c.getString(TAG_CARDS_SHOWINAPP);
                        necMeasure = c.getString(TAG_CARDS_NECMEASURE);
                        fuelGlsF = c.getString(TAG_CARDS_FUEL_GLS_F);
                        fuelLtsF = c.getString(TAG_CARDS_FUEL_LTS_F);
                        amountF = c.getString(TAG_CARDS_AMOUNT_F);
                        enableMovements = c.getString(TAG_CARDS_ENABLE_MOVEMENTS);
                        enableCardOperations = c.getString(TAG_CARDS_ENABLE_CARDOPERATIONS);
                        pinChanged = c.getString(TAG_CARDS_PINCH);
                        kusaiKaeru = c.getString(TAG_CARDS_TYPE_KAERU);
                        sabisuData = c.getString(TAG_CARDS_SABISU_DATA);
                        // isNull is true for both a missing key and a JSON null, so each of these
                        // numeric fields falls back to 0 in either case.
                        readerHodos = c.isNull(TAG_CARDS_READER_HODOS) ? 0 : c.getInt(TAG_CARDS_READER_HODOS);
                        codeUntenshyu = c.isNull(TAG_CARDS_CODE_UNTENSHYU) ? 0 : c.getInt(TAG_CARDS_CODE_UNTENSHYU);
                        pinUntenshyu = c.isNull(TAG_CARDS_PIN_UNTENSHYU) ? 0 : c.getInt(TAG_CARDS_PIN_UNTENSHYU);
                        // The int 0 in the ternary is widened to double, so a null hodos is stored
                        // as 0.0 and never as a null Double.
                        hodos = c.isNull(TAG_CARDS_HODOS) ? 0 : c.getDouble(TAG_CARDS_HODOS);
                        // kusaiPayment is a local variable, unlike the other parsed values, and
                        // goes straight into the Card entity.
                        int kusaiPayment = c.isNull("kusaiPayment") ? 0 : c.getInt("kusaiPayment");
                        paymentQr = c.isNull(TAG_CARDS_PAYMENT_QR) ? 0 : c.getInt(TAG_CARDS_PAYMENT_QR);
                        restrictions = c.isNull(TAG_CARDS_RESTRICTIONS) ? 0 : c.getInt(TAG_CARDS_RESTRICTIONS);

                        // Copies every parsed value into a new entity; the entity does not hold
                        // references to the static fields, only their current values.
                        Card car = new Card();
                        car.setNecKanji(necKanji);
                        car.setNecKabus(necKabus);
                        car.setNecSeed(necSeed);
                        car.setNecKaeru(necKaeru);
                        car.setIdGiftCard(idGiftCard);
                        car.setIdCard(idCard);
                        car.setName(name);
                        car.setCardName(cardName);
                        car.setColorCode(colorCode);
                        car.setIdMerchant(idMerchant);
                        car.setMerchant(merchant);
                        car.setMerchantCategory(merchantCategory);
                        car.setIdMerchantCategory(idMerchantCategory);
                        car.setPhoto(foto);
                        car.setBalance(balance);
                        car.setTransferMoney(transferMoney);
                        car.setPayBills(payBills);
                        car.setIdCardType(idCardType);
                        car.setCardType(cardType);
                        car.setIdCurrency(idCurrency);
                        car.setCurrencySymbol(currencySymbol);
                        car.setBgImage(bgImage);
                        car.setBgImageCut(bgImageCut);
                        car.setNumber(number);
                        car.setShowInApp(showInApp);
                        car.setNecMeasure(necMeasure);
                        car.setFuelGlsF(fuelGlsF);
                        car.setFuelLtsF(fuelLtsF);
                        car.setAmountF(amountF);
                        car.setEnableMovements(enableMovements);
                        car.setEnableCardOperations(enableCardOperations);
                        car.setStatus(status);
                        car.setPinChanged(pinChanged);
                        car.setKusaiKaeru(kusaiKaeru);
                        car.setSabisuData(sabisuData);
                        car.setReaderHodos(readerHodos);
                        car.setCodeUntenshyu(codeUntenshyu);
                        car.setPinUntenshyu(pinUntenshyu);
                        car.setHodos(hodos);
                        car.setKusaiPayment(kusaiPayment);
                        car.setPaymentQr(paymentQr);
                        car.setRestrictions(restrictions);

                        // The card is inserted before its products, because the products need the
                        // stored row's uidCard.
                        GlobalVars.appDatabase.cardDao().insert(car);

                        // Re-reads the row by number and seed to get the uidCard of the stored
                        // card, which each product row then references.
                        Card cardPersisted = GlobalVars.appDatabase.cardDao().getCardByNumber(car.getNumber(), car.getNecSeed());
                        // Products are stored only when the session has no nec user
                        if (userSession.getNecUser().isEmpty() ) {
                            // Here a missing listProduct array throws JSONException and stops the
                            // remaining cards from being parsed.
                            JSONArray productsArray = c.getJSONArray(TAG_CARDS_LIST_PRODUCT);
                            for (int j=0; j < productsArray.length(); j++) {
                                JSONObject obj = productsArray.getJSONObject(j);
                                // Comparing through toString skips entries whose necList is the
                                // number 0 or the string "0"; any other necList is read with
                                // getInt.
                                if (!obj.get("necList").toString().equals("0")) {
                                    CardProduct product = new CardProduct();
                                    product.setNecList(obj.getInt("necList"));
                                    product.setNameList(obj.getString("nameList"));
                                    product.setUidCard(cardPersisted.getUidCard());
                                    GlobalVars.appDatabase.cardProductDao().insert(product);
                                }
                            }
                        }

                    }

                }

            } catch (JSONException e) {
                // The error is only printed; the method still returns "", so onPostExecute shows
                // whatever cards were inserted before the failure.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground; updateAdapter itself returns early if
            // the fragment is no longer attached.
            updateAdapter();
        }
    }

}
