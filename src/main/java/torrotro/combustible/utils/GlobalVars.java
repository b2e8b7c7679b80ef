/*
 * Runs first in the process. onCreate publishes the instance, opens the Room database and the
 * cupboard SQLite database, and starts the background service. Every screen then reads and writes
 * shared session, card, payment and unit state through this one object, which it gets by casting
 * getAppContext(). The state lives only in memory, so it resets when the process restarts. The
 * dialog helpers let a screen name a public method to run after the user confirms.
 */
package torrotro.combustible.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import cn.pedant.SweetAlert.SweetAlertDialog;
import nl.qbusict.cupboard.DatabaseCompartment;
import torrotro.combustible.models.CardItem;
import torrotro.combustible.models.DBHelper;
import torrotro.combustible.utils.services.AlarmService;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The Application class (android:name in the manifest). It opens both databases before any
 * activity runs, keeps the app-wide state the screens share through getters and setters, and
 * offers the SweetAlert dialogs used everywhere.
 */
public class GlobalVars extends Application {

    private static final String TAG = GlobalVars.class.getSimpleName();

    /**
     * Set in onCreate. getAppContext returns null if it is called before that.
     */
    private static GlobalVars instance;
    /**
     * One flag for the whole app, written by the activities' resume and pause calls. When one
     * activity pauses and the next resumes, the flag ends up true.
     */
    private static boolean activityVisible;

    // Room database (User, Mobile, cards, ...).
    public static AppDatabase appDatabase;
    // cupboard database ticketcar.db (LogEvents, BinCatalog, LinkUser, LocationPolicy*).
    public static SQLiteDatabase db;

    // Estado del selector de servicios (FragmentUnitCreateSabisu / FragmentUnitCreate).
    public static ArrayList<HashMap<String, String>> parentItems = new ArrayList<>();
    /**
     * Static like parentItems, so the service selector's lists outlive any one screen and are
     * shared by every screen that uses them.
     */
    public static ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<>();
    public static ArrayList<ArrayList<HashMap<String, String>>> searchChildItems = new ArrayList<>();

    // Sesión (login).
    private String xSite = "";
    /**
     * Session strings start empty rather than null, so callers reading them before login get "".
     */
    private String xToken = "";
    private String xNecUser = "";
    private String idCountry = "";
    private boolean myLocation;

    // Tarjeta seleccionada. idCardVirtual stays null for a card that is not virtual; the card
    // screens test it against null.
    private String currencySymbol = "";
    private String cardBalance = "";
    private String cardName = "";
    private String idCardVirtual;
    private boolean updateMyCards;
    private FragmentManager fm;

    // Pago.
    private String amount = "";
    private String promotionName = "";
    /**
     * Plain int fields default to 0 until a setter runs.
     */
    private int didPayment;
    private int isPickUp;
    private int major;
    private double hodos;
    private String idMerchantOrder = "";
    private String idMerchantBranch = "";
    private String idBeacon = "";
    private String idMerchant = "";
    private String transactionType = "";
    private int itemProductService;
    private int itemProductSelected;
    private int itemServiceSelected;
    private String kaeruSelectionType = "";
    private String kaeruIntegrationType = "";
    private String kaeruIntegration = "";
    private String kusaiKaeru = "";
    private String sabisuData = "";
    private String nameKaeruService = "";
    /**
     * These lists start empty, never null. Their getters hand out the live list, so a caller's
     * edits are seen by every other screen.
     */
    private ArrayList<CardItem> tmpProduct = new ArrayList<>();
    private ArrayList<HashMap<String, String>> listProduct = new ArrayList<>();
    private ArrayList<HashMap<String, String>> listKaeruService = new ArrayList<>();
    private ArrayList<HashMap<String, String>> listPromotionsPremium = new ArrayList<>();

    // Unidades. latitude/longitude stay null until a position is known; callers test for null.
    private Double latitude;
    private Double longitude;
    // A LocationPolicy or a LocationPolicyHistory; callers cast.
    private Object locationPolicySelected;
    /**
     * The setters for these lists and maps swap the reference. A screen that fetched the old one
     * earlier keeps seeing the old contents.
     */
    private ArrayList<HashMap<String, Object>> listKaeru = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> listSabisu = new ArrayList<>();
    private HashMap<String, Object> recordSelected = new HashMap<>();
    private HashMap<String, Object> sectorSelected = new HashMap<>();
    private ArrayList<Integer> selected = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code that runs during the rest of onCreate can already
        // use getAppContext.
        instance = this;
        appDatabase = AppDatabase.getAppDatabase(this);
        // getWritableDatabase runs DBHelper's create or upgrade on first use. Keeping it here
        // means db is open before persistence() can be called.
        db = new DBHelper(this).getWritableDatabase();
        // uploads the usage log while the app is in the background
        ContextCompat.startForegroundService(this, new Intent(this, AlarmService.class));
    }

    /**
     * This Application instance; callers cast it to GlobalVars.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static DatabaseCompartment persistence() {
        // Builds a new cupboard compartment over the shared db on each call. It only works after
        // onCreate has set db.
        return cupboard().withDatabase(db);
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    // ---------------------------------------------------------------- diálogos

    public static void showErrorDialog(String message, Context context) {
        // Passes a null target, so confirming just closes the dialog.
        showErrorDialog(message, context, null, "");
    }

    /**
     * On confirm the dialog closes and, when target is set and action is not empty, the public
     * no-arg method named action is called on target. The same holds for the two success dialogs.
     */
    public static void showErrorDialog(String message, Context context, Object target, String action) {
        showDialog(SweetAlertDialog.ERROR_TYPE, "Error", message, context, target, action);
    }

    public static void showSuccessDialog(String message, Context context, Object target, String action) {
        showDialog(SweetAlertDialog.SUCCESS_TYPE, "\u00c9xito", message, context, target, action);
    }

    /**
     * Plain notice without an icon (no connection, invalid data, server messages).
     */
    public static void showSuccessDialogStyle(String message, Context context, Object target, String action) {
        showDialog(SweetAlertDialog.NORMAL_TYPE, "Aviso", message, context, target, action);
    }

    /**
     * All three public dialog styles go through here. They differ only in the icon type and the
     * title.
     */
    private static void showDialog(int type, String title, String message, Context context,
                                   final Object target, final String action) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setConfirmText("Aceptar");
        dialog.setConfirmClickListener(sDialog -> {
            // The dialog is dismissed before the action runs, so an action that opens a new dialog
            // or leaves the screen does not leave this one showing.
            sDialog.dismissWithAnimation();
            // A null or empty action, or a null target, skips the call; the dialog then only
            // closes.
            if (target != null && action != null && !action.isEmpty()) {
                try {
                    // getMethod finds only public methods, including inherited ones, and only one
                    // taking no arguments. A private or parameterised method of that name ends up
                    // in the catch below.
                    target.getClass().getMethod(action).invoke(target);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    // The failure is logged and swallowed, including an exception thrown inside
                    // the called method, which arrives wrapped in InvocationTargetException. The
                    // user sees only that the dialog closed.
                    Log.e(TAG, "No se pudo ejecutar " + action, e);
                }
            }
        });
        dialog.show();
    }

    // ---------------------------------------------------------------- sesión

    public String getxSite() {
        return xSite;
    }

    public void setxSite(String xSite) {
        this.xSite = xSite;
    }

    public String getxToken() {
        return xToken;
    }

    public void setxToken(String xToken) {
        this.xToken = xToken;
    }

    public String getxNecUser() {
        return xNecUser;
    }

    public void setxNecUser(String xNecUser) {
        this.xNecUser = xNecUser;
    }

    public void setIdCountry(String idCountry) {
        this.idCountry = idCountry;
    }

    public boolean getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(boolean myLocation) {
        this.myLocation = myLocation;
    }

    // ---------------------------------------------------------------- tarjeta

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getIdCardVirtual() {
        return idCardVirtual;
    }

    public void setIdCardVirtual(String idCardVirtual) {
        // A null value marks the selected card as not virtual, which the card screens test for.
        this.idCardVirtual = idCardVirtual;
    }

    public boolean isUpdateMyCards() {
        return updateMyCards;
    }

    public void setUpdateMyCards(boolean updateMyCards) {
        this.updateMyCards = updateMyCards;
    }

    public FragmentManager getFm() {
        return fm;
    }

    public void setFm(FragmentManager fm) {
        // Holds a FragmentManager for other screens to read, and keeps it until it is replaced.
        this.fm = fm;
    }

    // ---------------------------------------------------------------- pago

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public int getDidPayment() {
        return didPayment;
    }

    public void setDidPayment(int didPayment) {
        this.didPayment = didPayment;
    }

    public int getIsPickUp() {
        return isPickUp;
    }

    public int getMajor() {
        return major;
    }

    public void setHodos(double hodos) {
        this.hodos = hodos;
    }

    public String getIdMerchantOrder() {
        return idMerchantOrder;
    }

    public String getIdMerchantBranch() {
        return idMerchantBranch;
    }

    public String getIdBeacon() {
        return idBeacon;
    }

    public String getIdMerchant() {
        return idMerchant;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public int getItemProductService() {
        return itemProductService;
    }

    public void setItemProductService(int itemProductService) {
        this.itemProductService = itemProductService;
    }

    public int getItemProductSelected() {
        return itemProductSelected;
    }

    public void setItemProductSelected(int itemProductSelected) {
        this.itemProductSelected = itemProductSelected;
    }

    public int getItemServiceSelected() {
        return itemServiceSelected;
    }

    public void setItemServiceSelected(int itemServiceSelected) {
        this.itemServiceSelected = itemServiceSelected;
    }

    public String getKaeruSelectionType() {
        return kaeruSelectionType;
    }

    public void setKaeruSelectionType(String kaeruSelectionType) {
        this.kaeruSelectionType = kaeruSelectionType;
    }

    public String getKaeruIntegrationType() {
        return kaeruIntegrationType;
    }

    public void setKaeruIntegrationType(String kaeruIntegrationType) {
        this.kaeruIntegrationType = kaeruIntegrationType;
    }

    public void setKaeruIntegration(String kaeruIntegration) {
        this.kaeruIntegration = kaeruIntegration;
    }

    public String getKusaiKaeru() {
        return kusaiKaeru;
    }

    public String getSabisuData() {
        return sabisuData;
    }

    public String getNameKaeruService() {
        return nameKaeruService;
    }

    public void setNameKaeruService(String nameKaeruService) {
        this.nameKaeruService = nameKaeruService;
    }

    public ArrayList<CardItem> getTmpProduct() {
        return tmpProduct;
    }

    public void setTmpProduct(ArrayList<CardItem> tmpProduct) {
        // Replaces the list. A reference obtained earlier from getTmpProduct keeps the old items.
        this.tmpProduct = tmpProduct;
    }

    public ArrayList<HashMap<String, String>> getListProduct() {
        return listProduct;
    }

    public ArrayList<HashMap<String, String>> getListKaeruService() {
        return listKaeruService;
    }

    public void setListKaeruService(ArrayList<HashMap<String, String>> listKaeruService) {
        this.listKaeruService = listKaeruService;
    }

    public ArrayList<HashMap<String, String>> getListPromotionsPremium() {
        return listPromotionsPremium;
    }

    public void setListPromotionsPremium(ArrayList<HashMap<String, String>> listPromotionsPremium) {
        this.listPromotionsPremium = listPromotionsPremium;
    }

    // ---------------------------------------------------------------- unidades

    public Double getLatitude() {
        // Returns null until setLatitude has run once. Unboxing it without a check throws
        // NullPointerException.
        return latitude;
    }

    public void setLatitude(double latitude) {
        // The double parameter is boxed, so after one call this field is never null again.
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Object getLocationPolicySelected() {
        return locationPolicySelected;
    }

    public void setLocationPolicySelected(Object locationPolicySelected) {
        // Takes either policy type. Readers must check the type before casting, or the cast throws
        // ClassCastException.
        this.locationPolicySelected = locationPolicySelected;
    }

    public ArrayList<HashMap<String, Object>> getListKaeru() {
        return listKaeru;
    }

    public void setListKaeru(ArrayList<HashMap<String, Object>> listKaeru) {
        this.listKaeru = listKaeru;
    }

    public void setListSabisu(ArrayList<HashMap<String, Object>> listSabisu) {
        this.listSabisu = listSabisu;
    }

    public HashMap<String, Object> getRecordSelected() {
        return recordSelected;
    }

    public void setRecordSelected(HashMap<String, Object> recordSelected) {
        this.recordSelected = recordSelected;
    }

    public HashMap<String, Object> getSectorSelected() {
        return sectorSelected;
    }

    public void setSectorSelected(HashMap<String, Object> sectorSelected) {
        this.sectorSelected = sectorSelected;
    }

    public ArrayList<Integer> getSelected() {
        // The live list is returned, so callers that add or remove indexes change the shared
        // selection directly.
        return selected;
    }

    public void setSelected(ArrayList<Integer> selected) {
        this.selected = selected;
    }
}
