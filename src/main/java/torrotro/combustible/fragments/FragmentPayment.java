/*
 * Runs a QR-based card payment screen. A scanned code goes to asyncGetIdPos, which posts it to the
 * getCardsFromQR service. The reply fills static fields, replaces the CardItem table, adds
 * custom-request, parameter and product rows for each returned card, and enables the slide switch.
 * Sliding the switch runs onCheckedChanged, which checks connectivity, the amount and the card
 * stored under uidCardToPay, then starts asyncMakePayment at once or first collects values through
 * showDialogPayment. asyncMakePayment posts the payment form, sends a revert request when that
 * call throws, and opens the receipt dialog on success. State lives in static fields, the default
 * SharedPreferences, the GlobalVars application object and its DAOs, so a lookup must finish
 * before a payment reads POSCode, the tokens and validHodos.
 */
package torrotro.combustible.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import me.taldevex.lib.qrmodule.activity.QrScannerActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.infinite_carousel_payment.MyPagerAdapter;
import torrotro.combustible.models.CardDriver;
import torrotro.combustible.models.CardItem;
import torrotro.combustible.models.CardParameter;
import torrotro.combustible.models.CardPayment;
import torrotro.combustible.models.CardProduct;
import torrotro.combustible.models.CustomRequest;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.DialogFormInterface;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MySwitch;
import torrotro.combustible.utils.Utils;

/**
 * Both switch callbacks are implemented here, but only onCheckedChanged does work;
 * onChangeAttempted only logs the attempted state.
 */
public class FragmentPayment extends Fragment implements MySwitch.OnChangeAttemptListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Carousel page selected when no card uid has been stored under uidCardToPay.
     */
    public final int FIRST_PAGE = 0;
    private int request;
    private CustomRequest requestTag;
    private CustomRequest requesPin;
    private CustomRequest requesOther;

    private static final String TAG = FragmentPayment.class.getCanonicalName();
    private MySwitch slideToUnLock;
    DialogFormInterface dialogInterface;
    private Context context;
    private Activity activity;
    private User userSession;
    public ViewPager pager;
    /**
     * Decimal counter read and written by the amount TextWatcher. -1 means no decimal point has
     * been typed yet. It is set to 0 when a point is typed and incremented on each later character
     * until the field is capped at two decimals. Because it is static, it keeps its value across
     * instances of this fragment.
     */
    public static int count = -1;
    private static final int REQUEST_CAMERA = 1;
    /**
     * Transaction values from the QR lookup that asyncMakePayment reads and sends. They are
     * static, so one scan's values survive the fragment being recreated and stay until the next
     * lookup or payment overwrites them. measure starts as "" so its isEmpty test is safe before
     * any lookup.
     */
    private static String amount, sAmount, item, purpose, transCode, token, tokenQr, pc, idUser, idMerchant, idGiftCard, idBeacon, price, quantity, idMerchantOrder = null, idMerchantBranch, necKaeru, necKabus, measure = "", kusaiKaeru, promotionName, idTransaction;
    /**
     * Display versions of amount, price and quantity from the lookup, each falling back to the raw
     * value when the response has null there. amountFormat is also what onCheckedChanged compares
     * against the amount field to tell a QR amount from a typed one.
     */
    private static String amountFormat, priceFormat, quantityFormat;
    private static Double currentLat, currentLon, merchantLat, merchantLon;
    public static ArrayList<HashMap<String, String>> listProduct = new ArrayList<>(), tmpProduct = new ArrayList<>();
    /**
     * hodos is overwritten by each card in the lookup loop. readerHodos holds the number parsed
     * from the dialog's odometer field. It is sent as "odometer" and reset to 0.0 after a
     * successful payment.
     */
    public static Double hodos, readerHodos;
    private static Integer hasCodeUntenshyu, hasPinUntenshyu, hasReaderHodos, intCodeUnt, intPinUnt;
    /**
     * Per-card flags parsed in the lookup loop; after the loop they hold the last card's values.
     */
    public static Integer kusaiPayment, paymentQr;
    public static int intReaderHodos;
    private EditText etAmountPayment;
    LinearLayout layoutDeveloper;
    EditText txtTag, txtPin, txtOther, txtDriverCode, txtOdometer, txtDriverPin;
    EditText txtData1, txtData2, txtData3, txtData4;
    private static int major, minor;
    private SharedPreferences.Editor editor;
    private Dialog dialogPos;
    private Dialog dialogCode;
    private boolean isNectarUser;
    private String idCountry, userEmail;
    private String bgColor, imgSetting, circleImg;
    /**
     * Set from the lookup response and sent as posCode in both the payment and the revert form. It
     * is cleared to null before each new scan, when a lookup returns a code other than 200, and
     * after a successful payment.
     */
    private String POSCode;
    /**
     * Either "1" or "0", taken from the first CardItem after a 200 lookup. It stays null until
     * then. Together with the card's readerHodos flag it decides whether the odometer is asked
     * for.
     */
    private String validHodos;
    private int type;
    private FrameLayout topBackground;
    private TextView tvPromotionName, tvProductName, tvEmpty, txtMeasure;
    private Button btnReaderQr, btnCancelPayment;
    /**
     * idDevice starts at "0" and onCreate replaces it with the first stored mobile row's id. It is
     * sent as idMobileDevice.
     */
    private static String eta = "N/A", idDevice = "0";
    private static int updateAdapter = 0;
    private static int isPickUp = 0;
    public static final int LOOPS = 1;
    public static final float BIG_SCALE = 0.8f;
    public static final float SMALL_SCALE = 1.0f;
    /**
     * DIFF_SCALE is 0.8f - 1.0f, about -0.2 in float arithmetic.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    /**
     * Set by updateAdapter to the number of stored CardPayment rows.
     */
    public static int PAGES;
    private Toolbar toolbar;
    private String merchantName;
    /**
     * Keys read from each object of the lookup's "cards" array in asyncGetIdPos.
     */
    private static final String TAG_CARDS_IDCARD = "idCard";
    private static final String TAG_CARDS_NUMBER = "number";
    private static final String TAG_CARDS_BALANCE = "balanceF";
    private static final String TAG_CARDS_TRANSFERMONEY = "transferMoney";
    private static final String TAG_CARDS_PAYBILLS = "payBills";
    private static final String TAG_CARDS_NAME = "name";
    private static final String TAG_CARDS_FOTO = "foto";
    private static final String TAG_CARDS_COLORCODE = "colorCode";
    private static final String TAG_CARDS_MERCHANT = "merchant";
    private static final String TAG_CARDS_MERCHANTCATEGORY = "merchantCategory";
    private static final String TAG_CARDS_IDMERCHANTCATEGORY = "idMerchantCategory";
    private static final String TAG_CARDS_CURRENCYSYMBOL = "currencySymbol";
    private static final String TAG_CARDS_CARDTYPE = "cardType";
    private static final String TAG_CARDS_IDCURRENCY = "idCurrency";
    private static final String TAG_CARDS_IDCARDTYPE = "idCardType";
    private static final String TAG_CARDS_IDGIFTCARD = "idGiftCard";
    private static final String TAG_CARDS_IDMERCHANT = "idMerchant";
    public static final String TAG_CARDS_BGIMAGE = "bgImage";
    public static final String TAG_CARDS_BGIMAGE_CUT = "bgImageCut";
    public static final String TAG_CARDS_AMOUNT_F = "amountF";
    public static final String TAG_CARDS_FUEL_GLS_F = "fuelGlsF";
    public static final String TAG_CARDS_FUEL_LTS_F = "fuelLtsF";
    public static final String TAG_CARDS_NECMEASURE = "necMeasure";
    private static final String TAG_CARDS_IDCARDVIRTUAL = "idCardVirtual";
    public static final String TAG_CARDS_ENABLE_MOVEMENTS = "enableMovements";
    public static final String TAG_CARDS_ENABLE_CARDOPERATIONS = "enableCardOperation";
    public static final String TAG_CARDS_PAYMENT_QR = "paymentQr";
    public static final String TAG_CARDS_STATUS = "status";
    public static final String TAG_CARDS_PINCH = "PINChanged";
    public static final String TAG_CARDS_ISNECTARCARD = "isNectarCard";
    public static final String TAG_CARDS_NECTARID = "nectarID";

    public static final String TAG_CARDS_TYPE_KAERU = "typeKaeru";
    public static final String TAG_CARDS_LIST_PRODUCT = "listProduct";
    public static final String TAG_CARDS_SABISU_DATA = "sabisuData";
    public static final String TAG_CARDS_SEED = "nec_seed";
    public static final String TAG_CARDS_KABUS = "nec_kabus";
    public static final String TAG_CARDS_KANJI = "nec_kanji";
    private static final String TAG_CARDS = "cards";
    private static final String TAG_VIRTUALS = "virtuals";
    public static final String TAG_CARDS_SHOWINAPP = "showInApp";
    public static final String TAG_CARDS_HODOS = "hodos";
    private static final String TAG_CARDS_KAERU = "nec_kaeru";
    public static final String TAG_CARDS_KUSAIPAYMENT = "kusaiPayment";
    /**
     * Path appended to the base URL. The base is the paymentUrl preference, or WS_PAYMENT_DEMO
     * when that preference is missing or empty.
     */
    private static final String WS_PAYMENT_URL = "wsDriverPayment.php";
    private static final String WS_PAYMENT_DEMO = "https://payments.example/ws/";

    public static final String TAG_CARDS_PIN_UNTENSHYU = "pinUntenshyu";
    public static final String TAG_CARDS_CODE_UNTENSHYU = "codeUntenshyu";
    public static final String TAG_CARDS_READER_HODOS = "readerHodos";
    private static final String TAG_IDTRANSACTION = "idTransaction";
    private static final String TAG_PRINT_PICKUP = "printPickUp";

    /**
     * Per-card values overwritten on every iteration of the lookup loop, so after it they describe
     * the last card in the "cards" array. codeUntenshyu and pinUntenshyu are later set from the
     * payment dialog.
     */
    private static String idMerchantCategory, idCardVirtual, codeUntenshyu, pinUntenshyu, idCurrency, showInApp, necMeasure, currencySymbol, number, sabisuData, nectarID, necKanji, necSeed, fuelGlsF, fuelLtsF, bgImageCut, foto, enableCardOperations, enableMovements, balance, transferMoney, payBills, amountF, colorCode, bgImage, cardType, idCard, idCardType, merchant, merchantCategory, name, cardName;
    /**
     * The *01 to *04 strings come from the lookup and become the four CardParameter rows. The
     * value* fields hold what the payment dialog accepted and are sent as form fields.
     */
    private static String name01, name02, name03, name04, len01, len02, len03, len04, lenMin01, lenMin02, lenMin03, lenMin04, type01, type02, type03, type04, valueData1, valueData2, valueData3, valueData4, valuePin, valueTag, valueOther;
    private static int data1, data2, data3, data4;
    FrameLayout flMeasure;
    /**
     * stationName is set by a 200 lookup and shown as the toolbar title after any later lookup.
     */
    private static String pinChanged, status, stationName;
    private static JSONObject dataTransaction;
    JSONObject customRequestTag, customRequestPin, customRequestOther;
    /**
     * stringCards and stringPin are replaced with empty lists at the start of each lookup.
     * cardDriverArrayList is reloaded from the CardDriver table there.
     */
    public static ArrayList<String> stringCards = new ArrayList<>(), stringPin = new ArrayList<>();
    public static ArrayList<CardDriver> cardDriverArrayList = new ArrayList<>();

    private static final int INTERVAL = 1000;
    /**
     * Request code for the QrScannerActivity result, kept apart from REQUEST_CAMERA, which is the
     * permission request code.
     */
    private static final int REQUEST_CAMERA_CODE = 200;
    ArrayList<String> customRequestArrayList;

    private SharedPreferences sharedPref;
    private TextView mTitle;
    private MyPagerAdapter adapter;
    /**
     * xSite is the base that the lookup path is appended to. xToken goes into the screen-view log
     * sent from onResume.
     */
    private String xSite, xToken, value;

    private static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};

    public DotsIndicator defaultIndicator;
    /**
     * message and response are written by asyncMakePayment's background step and read in its
     * onPostExecute. They are fragment fields, so they keep the last attempt's values until the
     * next one overwrites them.
     */
    private String message = "";
    private int response = 0;
    /**
     * Progress dialog shared by both AsyncTasks; each onPreExecute replaces it and each
     * onPostExecute dismisses it.
     */
    private SweetAlertDialog pDialog = null;
    private JSONObject json = null;
    private JSONArray giftCardArray = null;
    private JSONArray virtualCardsArray = null;
    private JSONArray CardsArray = null;
    /**
     * Filled by a 200 lookup from the response's "notifications" array. It is passed to
     * DialogFormInterface.ShowDialog after a payment attempt when non-empty.
     */
    private JSONArray notifications = new JSONArray();

    /**
     * Loads the session from the first user row, so at least one user row must exist before this
     * fragment is created. The host activity must implement DialogFormInterface, or the cast below
     * throws ClassCastException.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = requireActivity();
        userSession = GlobalVars.appDatabase.userDao().getAll().get(0);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        circleImg = sharedPref.getString("circleImg", null);
        bgColor = sharedPref.getString("bgColor", null);
        imgSetting = sharedPref.getString("imgSetting", null);
        xSite = userSession.getSite();
        xToken = userSession.getToken();
        userEmail = userSession.getEmail();
        // A non-empty necUser value sets isNectarUser. Both scan triggers in onCreateView refuse
        // such users with a toast.
        isNectarUser = !userSession.getNecUser().isEmpty();
        idCountry = userSession.getCountry();
        Log.d(TAG, "Images:" + circleImg + "\n" + bgColor + "\n" + imgSetting);
        Log.d(TAG, "Density: " + getResources().getDisplayMetrics().density);
        dialogInterface = (DialogFormInterface) requireActivity();

        // The didPayment flag is logged and then set back to 0 each time this fragment is created.
        Log.d(TAG, "onCreate Did payment:" + ((GlobalVars) requireActivity().getApplication()).getDidPayment());
        idUser = userSession.getIdUser();
        Log.d(TAG, "xToken: " + idUser);
        List<Mobile> dataMobile = GlobalVars.appDatabase.mobileDao().getAll();
        // With no mobile row, idDevice keeps its current static value, which is "0" unless an
        // earlier instance replaced it.
        if (!dataMobile.isEmpty()) {
            idDevice = dataMobile.get(0).idMobileDevice;
        }
        Log.d(TAG, "xToken: " + idUser);
        Log.d(TAG, "idDevice:" + idDevice);
        ((GlobalVars) requireActivity().getApplication()).setDidPayment(0);
    }

    /**
     * Builds the screen: amount field with a two-decimal limit, the slide switch (disabled until a
     * lookup succeeds), the card carousel, and the two scan triggers. Preset amounts from
     * GlobalVars make the field read-only. The carousel is filled by updateAdapter before the view
     * is returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // SOFT_INPUT_ADJUST_RESIZE shrinks the layout when the keyboard opens instead of letting
        // it cover the lower controls.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        toolbar = view.findViewById(R.id.toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView ivLogo = toolbar.findViewById(R.id.iv_logo);
        TextView subTitle = toolbar.findViewById(R.id.toolbar_subtitle);
        subTitle.setText(getResources().getString(R.string.payment_title));
        topBackground = view.findViewById(R.id.topBackground);
        flMeasure = view.findViewById(R.id.flMeasure);
        txtMeasure = view.findViewById(R.id.txtMeasure);

        tvEmpty = view.findViewById(R.id.tv_empty);
        tvProductName = view.findViewById(R.id.tvProductName);

        etAmountPayment = view.findViewById(R.id.etAmountPayment);
        // Caps the amount at two digits after the point using the static count. Trace with count
        // at -1: "12" is accepted unrestricted. Typing "." sets count to 0 and it is incremented
        // to 1. "12.3" raises it to 2. At "12.34" count is 2, so a LengthFilter of 5 is installed
        // and count becomes 3; further characters are then rejected by the filter.
        etAmountPayment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, such as after setText(""), changes nothing here and leaves count as
                // it was.
                if (s.length() > 0) {
                    final String c = etAmountPayment.getText().toString();
                    // A fresh key listener replaces the previous one on each non-empty change. On
                    // the delete key it lowers count and widens the limit to 100 characters, so
                    // removed decimals can be typed again. Returning false lets the key still
                    // reach the field.
                    etAmountPayment.setOnKeyListener((v, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // On delete, lift the length limit again
                            count--;
                            InputFilter[] FilterArray;
                            FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(100);
                            etAmountPayment.setFilters(FilterArray);
                        }
                        return false;
                    });
                    // A point as the last character restarts the decimal count, whatever count
                    // held before.
                    if (c.charAt(s.length() - 1) == '.') {
                        //every time when we put dot, turn the count to 0
                        count = 0;
                    }
                    if (count >= 0) {

                        // Only when two characters have followed the point is the length frozen at
                        // the current text length.
                        if (count == 2) {
                            InputFilter[] FilterArray;
                            FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            etAmountPayment.setFilters(FilterArray);
                        }
                        count++;
                    }
                }

            }
        });

        slideToUnLock = view.findViewById(R.id.slideToUnlock);
        // toggle moves the switch into the checked state that the rest of the code treats as rest.
        // onCheckedChanged only pays when the switch turns unchecked, and its failure branches set
        // it back to checked. enableSwitch(false) keeps it disabled until asyncGetIdPos gets a 200
        // reply.
        slideToUnLock.toggle();
        slideToUnLock.disableClick();
        slideToUnLock.fixate(false);
        slideToUnLock.setOnCheckedChangeListener(this);
        enableSwitch(false);

        pager = view.findViewById(R.id.myviewpager);
        pager.setPageMargin(20);
        defaultIndicator = view.findViewById(R.id.indicator_beacons);
        tvPromotionName = view.findViewById(R.id.tvPromotionName);
        btnReaderQr = view.findViewById(R.id.btnReaderQr);
        btnCancelPayment = view.findViewById(R.id.btnCancelPayment);

        tvPromotionName.setText(getResources().getString(R.string.payment_read_qr));
        etAmountPayment.setText("");
        txtMeasure.setText("");

        // Order data placed in GlobalVars by other screens is read here and again in onResume.
        promotionName = ((GlobalVars) requireActivity().getApplication()).getPromotionName();
        amount = ((GlobalVars) requireActivity().getApplication()).getAmount();
        isPickUp = ((GlobalVars) requireActivity().getApplication()).getIsPickUp();

        if (promotionName != null && !promotionName.isEmpty()) {
            tvPromotionName.setText(promotionName);
        }

        // A preset amount is shown and TYPE_NULL blocks keyboard input, so the QR or order amount
        // cannot be edited.
        if (amount != null && !amount.isEmpty()) {
            etAmountPayment.setInputType(InputType.TYPE_NULL);
            etAmountPayment.setText(amount);
        }

        // Pick-up orders (isPickUp 1) get the same read-only field even when amount is null or
        // empty.
        if (isPickUp == 1) {
            etAmountPayment.setInputType(InputType.TYPE_NULL);
            etAmountPayment.setText(amount);
        }

        // Tapping the promotion text starts the same scan flow as btnReaderQr, but without the
        // user's paymentQr check.
        tvPromotionName.setOnClickListener(v -> {
            if (context != null) {
                if (!isNectarUser) {
                    // Without camera permission it is requested under REQUEST_CAMERA;
                    // onRequestPermissionsResult opens the scanner if it is granted.
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(PERMISSIONS_CAMERA, REQUEST_CAMERA);
                    } else {
                        showQrScanner();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.payment_valid_user_driver), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Scanning needs paymentQr above 0 on the session user. Otherwise a toast is shown unless
        // the paymentQr preference is true, in which case the tap does nothing.
        btnReaderQr.setOnClickListener(v -> {
            if (userSession.getPaymentQr() > 0) {
                if (context != null) {
                    if (!isNectarUser) {
                        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(PERMISSIONS_CAMERA, REQUEST_CAMERA);
                        } else {
                            showQrScanner();
                        }
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.payment_valid_user_driver), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (!sharedPref.getBoolean("paymentQr", false)) {
                    Toast.makeText(context, "Pago QR próximamente", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Undoes what a 200 lookup set up: hides the cancel button, lets the carousel be swiped
        // again, disables the switch and clears the amount, measure, product and title. POSCode
        // and the other static lookup values stay until the next scan or payment.
        btnCancelPayment.setOnClickListener(v -> {
            btnCancelPayment.setVisibility(View.GONE);
            pager.setOnTouchListener(null);
            enableSwitch(false);
            etAmountPayment.setText("");
            txtMeasure.setText("");
            tvProductName.setText("");
            mTitle.setText(R.string.payment_title_window);
            etAmountPayment.clearFocus();
        });
        updateAdapter();

        return view;
    }

    /**
     * The scanner returns its text in onActivityResult under REQUEST_CAMERA_CODE.
     */
    public void showQrScanner() {
        Intent intent = new Intent(getContext(), QrScannerActivity.class);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    /**
     * Only REQUEST_CAMERA is handled. An empty grantResults array, as when the request is
     * interrupted, is treated like a denial and shows the camera-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showQrScanner();
            } else {
                Toast.makeText(requireActivity(), getResources().getString(R.string.payment_permission_camera), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Turns a scan result into a lookup. POSCode is cleared first so a failed lookup cannot leave
     * an earlier code in place. Null data, as when the scanner closes without a result, does
     * nothing. Missing extras throw inside the try and are swallowed, so no lookup starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA_CODE) {
            POSCode = null;
            String idCodePos;
            if (data != null) {
                try {
                    String rst = data.getExtras().getString("result");
                    idCodePos = rst;
                    new asyncGetIdPos(idCodePos).execute();
                } catch (Exception e) {
                    POSCode = null;
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Refreshes order values from GlobalVars each time the fragment resumes. A null amount leaves
     * the field untouched, an empty one clears the screen, and a non-empty one is shown read-only.
     */
    @Override
    public void onResume() {
        amount = ((GlobalVars) requireActivity().getApplication()).getAmount();
        isPickUp = ((GlobalVars) requireActivity().getApplication()).getIsPickUp();
        idMerchantOrder = ((GlobalVars) requireActivity().getApplication()).getIdMerchantOrder();
        idMerchantBranch = ((GlobalVars) requireActivity().getApplication()).getIdMerchantBranch();
        Log.d(TAG, "idMerchantOrder:" + idMerchantOrder);

        // A null order id becomes "0" so the payment form always has a value for idMerchantOrder.
        if (idMerchantOrder == null) {
            idMerchantOrder = "0";
        }

        Log.d(TAG, "amount:" + amount);
        if (amount != null) {
            if (!amount.isEmpty()) {
                etAmountPayment.setInputType(InputType.TYPE_NULL);
                etAmountPayment.setText(amount);
            } else {
                txtMeasure.setText("");
                etAmountPayment.setText("");
                mTitle.setText(R.string.payment_title_window);
                tvProductName.setText("");
            }
        }

        GlobalVars.activityResumed();

        // The screen-view log is sent only while the fragment is the visible page. idCountry must
        // parse as an integer or Integer.parseInt throws.
        if (this.getUserVisibleHint()) {
            Utils.sendOneLog(20, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        }
        super.onResume();
    }

    /**
     * Clears the visible amount, measure, product name and title when the fragment stops. Static
     * transaction values, the carousel lock and the switch's enabled state are left as they are.
     */
    @Override
    public void onStop() {
        GlobalVars.activityPaused();
        etAmountPayment.setText("");
        txtMeasure.setText("");
        tvProductName.setText("");
        mTitle.setText(R.string.payment_title_window);
        etAmountPayment.clearFocus();
        super.onStop();
    }

    @Override
    public void onChangeAttempted(boolean isChecked) {
        Log.d(TAG, "onChangeAttempted(checked = " + isChecked + ")");
    }

    /**
     * Runs on every state change, including the setChecked(true) resets made below and in the
     * payment task. So the amount reassignment and the paymentQr test also run on those resets.
     * The payment path only runs when the switch reads unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        List<CustomRequest> customRequestList = new ArrayList<>();
        List<CardParameter> cardParameterList = new ArrayList<>();

        Log.d(TAG, "onChechedChanged(checked = " + b + ")");

        major = ((GlobalVars) requireActivity().getApplication()).getMajor();

        // If the field still shows amountFormat, the raw lookup amount is kept; otherwise the
        // typed text is used. Example: a lookup returning amount "1500.00" and amountFormat
        // "1,500.00" leaves amount as "1500.00", which parses. Typing "20" replaces it with "20".
        String typedAmount = etAmountPayment.getText().toString();
        if (amount == null || !typedAmount.equals(amountFormat)) {
            amount = typedAmount;
        }
        Log.d(TAG, "AmountPayment:" + amount);

        // A session user with paymentQr 0 cannot pay at all; the switch is put back and the method
        // returns before any card is read.
        if (userSession.getPaymentQr() == 0) {
            Toast.makeText(context, "Pago QR no permitido, por favor contacte con su administrador de flota", Toast.LENGTH_LONG).show();
            slideToUnLock.setChecked(true);
            return;
        }

        if (slideToUnLock.isChecked() == false) {
            // Offline devices are stopped before any database work, with the switch reset to
            // checked.
            if (!Utils.isOnline(context)) {

                slideToUnLock.setChecked(true);
                Toast.makeText(requireActivity().getApplication(), getResources().getString(R.string.validate_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            // At least one stored card is needed. The card used is the one whose uid the carousel
            // stored under uidCardToPay.
            if (!GlobalVars.appDatabase.cardPaymentDao().getAll().isEmpty()) {
                if (checkPaymentValid(amount) && !amount.equals("")) {

                    long uidCard = sharedPref.getLong("uidCardToPay", 0);
                    CardPayment cardToPay = GlobalVars.appDatabase.cardPaymentDao().getCardByUid(uidCard);
                    customRequestList = GlobalVars.appDatabase.customRequestDao().getCustomRequestFromCard(uidCard);
                    cardParameterList = GlobalVars.appDatabase.cardParameterDao().getCardParameterFromCard(uidCard);

                    kusaiKaeru = cardToPay.getKusaiKaeru();
                    // A null request list is replaced by an empty one so the isEmpty checks below
                    // are safe.
                    if (customRequestList == null) {
                        customRequestList = new ArrayList<>();
                    }

                    boolean request = false;
                    boolean driverRequest = false;

                    // A card without a kusaiKaeru value gets the card-unavailable error instead of
                    // a payment.
                    if (kusaiKaeru == null) {
                        GlobalVars.showErrorDialog(getResources().getString(R.string.payment_card_unability), context);
                        return;
                    } else {

                        layoutDeveloper = new LinearLayout(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        if (layoutDeveloper.getParent() != null) {
                            ((ViewGroup) layoutDeveloper.getParent()).removeView(layoutDeveloper);
                        }

                        layoutDeveloper.setLayoutParams(layoutParams);
                        layoutDeveloper.setOrientation(LinearLayout.VERTICAL);
                        txtTag = new EditText(context);
                        txtPin = new EditText(context);
                        txtOther = new EditText(context);
                        txtDriverCode = new EditText(context);
                        txtOdometer = new EditText(context);
                        txtDriverPin = new EditText(context);
                        // Every field built here shares one 10-character LengthFilter.
                        int maxLength = 10;
                        InputFilter[] FilterArray = new InputFilter[1];
                        FilterArray[0] = new InputFilter.LengthFilter(maxLength);

                        // Custom requests are read by index: 0 is the tag, 1 the pin and 2 the
                        // other value, the order asyncGetIdPos inserts them. A non-empty list
                        // needs at least three rows. A type of 1 gives TYPE_NULL, which disables
                        // keyboard input.
                        if (!customRequestList.isEmpty()) {
                            if (customRequestList.get(1).getType() == 1) {
                                txtPin.setInputType(InputType.TYPE_NULL);
                            } else {
                                txtPin.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                        }

                        txtPin.setTransformationMethod(null);
                        txtPin.setHint("Pin");
                        txtPin.setFilters(FilterArray);

                        if (!customRequestList.isEmpty()) {
                            if (customRequestList.get(0).getType() == 1) {
                                txtTag.setInputType(InputType.TYPE_NULL);
                            } else {
                                txtTag.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                        }

                        txtTag.setTransformationMethod(null);
                        txtTag.setHint("Placa");
                        txtTag.setFilters(FilterArray);

                        if (!customRequestList.isEmpty()) {
                            if (customRequestList.get(2).getType() == 1) {
                                txtOther.setInputType(InputType.TYPE_NULL);
                            } else {
                                txtOther.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                        }

                        txtOther.setTransformationMethod(null);
                        txtOther.setHint("Otro");
                        txtOther.setFilters(FilterArray);

                        txtDriverCode.setInputType(InputType.TYPE_CLASS_TEXT);
                        txtDriverCode.setTransformationMethod(null);
                        txtDriverCode.setHint("Código de conductor");
                        txtDriverCode.setFilters(FilterArray);

                        txtOdometer.setInputType(InputType.TYPE_CLASS_TEXT);
                        txtOdometer.setHint("Odómetro");
                        txtOdometer.setFilters(FilterArray);
                        txtOdometer.setTransformationMethod(null);

                        txtDriverPin.setInputType(InputType.TYPE_CLASS_TEXT);
                        txtDriverPin.setHint("Pin de conductor");
                        txtDriverPin.setFilters(FilterArray);
                        txtDriverPin.setTransformationMethod(null);

                        // Each requested custom field sets request; driver fields below set
                        // driverRequest. Those two flags choose between paying at once and opening
                        // showDialogPayment.
                        if (!customRequestList.isEmpty()) {

                            if (customRequestList.get(1).getRequest() == 1) {
                                layoutDeveloper.addView(txtPin);
                                request = true;
                            }
                            if (customRequestList.get(0).getRequest() == 1) {
                                layoutDeveloper.addView(txtTag);
                                request = true;
                            }
                            if (customRequestList.get(2).getRequest() == 1) {
                                layoutDeveloper.addView(txtOther);
                                request = true;
                            }
                        }

                        if (cardToPay.getCodeUntenshyu() == 1) {
                            layoutDeveloper.addView(txtDriverCode);
                            driverRequest = true;
                        }
                        if (cardToPay.getPinUntenshyu() == 1) {
                            layoutDeveloper.addView(txtDriverPin);
                            driverRequest = true;
                        }

                        // The odometer is counted only when the card wants it and the first
                        // product's validHodos is "1". validHodos is set by a 200 lookup, and that
                        // is also the only place enableSwitch(true) is called.
                        if (cardToPay.getReaderHodos() == 1 && validHodos.equals("1")) {
                            layoutDeveloper.addView(txtOdometer);
                            driverRequest = true;
                        }

                        // Any of the four card parameters with data 1 forces the dialog. A
                        // non-empty list needs four rows here.
                        if (!cardParameterList.isEmpty()) {
                            if (cardParameterList.get(0).getData() == 1 || cardParameterList.get(1).getData() == 1 || cardParameterList.get(2).getData() == 1 || cardParameterList.get(3).getData() == 1) {
                                driverRequest = true;
                            }
                        }

                        // Example: a card with every request and driver flag at 0 and no data-1
                        // parameters pays immediately. One with pinUntenshyu 1 opens the dialog
                        // first.
                        if (!request && !driverRequest) {
                            new asyncMakePayment().execute();
                        } else {
                            showDialogPayment();
                        }
                    }
                } else {
                    // Reached when checkPaymentValid rejects the amount, for example "0", "abc" or
                    // "".
                    slideToUnLock.setChecked(true);
                    GlobalVars.showErrorDialog(getResources().getString(R.string.payment_valid_amount), context);
                }
            } else {
                slideToUnLock.setChecked(true);
                GlobalVars.showErrorDialog(getResources().getString(R.string.payment_card_unability), context);
            }
        }

    }

    /**
     * Shows the dialog that collects the values the card requires, then starts the payment. It
     * re-reads the card and its rows by uidCardToPay instead of receiving them from
     * onCheckedChanged. The same flags decide which fields are visible and which are validated on
     * Save. Accepted values go into static fields that asyncMakePayment sends.
     */
    public void showDialogPayment() {
        List<CustomRequest> customRequestList = new ArrayList<>();
        List<CardParameter> cardParameterList = new ArrayList<>();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_payment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText txtODriverCode = dialog.findViewById(R.id.txtDriverCode);
        EditText txtODriverPin = dialog.findViewById(R.id.txtDriverPin);
        EditText txtOOdometer = dialog.findViewById(R.id.txtOdometer);
        EditText txtOPin = dialog.findViewById(R.id.txtPin);
        EditText txtOTag = dialog.findViewById(R.id.txtTag);
        EditText txtOOther = dialog.findViewById(R.id.txtOther);
        // The odometer field takes at most 9 characters.
        txtOOdometer.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        txtODriverCode.requestFocus();

        Button btnSaveOdometer = dialog.findViewById(R.id.btnSavePin);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        // The same preference key as in onCheckedChanged, so both see the same card while the
        // preference is unchanged.
        long uidCard = sharedPref.getLong("uidCardToPay", 0);
        CardPayment cardToPay = GlobalVars.appDatabase.cardPaymentDao().getCardByUid(uidCard);
        customRequestList = GlobalVars.appDatabase.customRequestDao().getCustomRequestFromCard(uidCard);
        cardParameterList = GlobalVars.appDatabase.cardParameterDao().getCardParameterFromCard(uidCard);

        int codeUntenshyu = cardToPay.getCodeUntenshyu();
        int pinUntenshyu = cardToPay.getPinUntenshyu();
        int readerHodos = cardToPay.getReaderHodos();
        // With no custom request or parameter rows, every flag reads 0 and the matching fields
        // stay hidden.
        int crTag = customRequestList.isEmpty() ? 0 : customRequestList.get(0).getRequest();
        int crPin = customRequestList.isEmpty() ? 0 : customRequestList.get(1).getRequest();
        int crOther = customRequestList.isEmpty() ? 0 : customRequestList.get(2).getRequest();
        int nDa01 = cardParameterList.isEmpty() ? 0 : cardParameterList.get(0).getData();
        int nDa02 = cardParameterList.isEmpty() ? 0 : cardParameterList.get(1).getData();
        int nDa03 = cardParameterList.isEmpty() ? 0 : cardParameterList.get(2).getData();
        int nDa04 = cardParameterList.isEmpty() ? 0 : cardParameterList.get(3).getData();

        Log.e("Variables", "CodeUntenshyu:" + codeUntenshyu + ", " +
                "PinUntenshyu:" + pinUntenshyu + ", data1:" + nDa01 + ", data2:" + nDa02 + ", data3:" + nDa03 + ", data4:" + nDa04);

        if (crTag > 0) {
            txtOTag.setVisibility(View.VISIBLE);
        } else {
            txtOTag.setVisibility(View.GONE);
        }
        //Si pidio pin
        if (crPin > 0) {
            txtOPin.setVisibility(View.VISIBLE);
        } else {
            txtOPin.setVisibility(View.GONE);
        }
        if (crOther > 0) {
            txtOOther.setVisibility(View.VISIBLE);
        } else {
            txtOOther.setVisibility(View.GONE);
        }

        //Si pidio codigo untenshyu
        if (codeUntenshyu > 0) {
            txtODriverCode.setVisibility(View.VISIBLE);
        } else {
            txtODriverCode.setVisibility(View.GONE);
        }

        // The odometer field is visible under the same test that onCheckedChanged and the Save
        // handler use: the card's readerHodos above 0 and validHodos "1".
        if (readerHodos > 0) {
            if (validHodos.equals("1")) {
                txtOOdometer.setVisibility(View.VISIBLE);
            } else {
                txtOOdometer.setVisibility(View.GONE);
            }
        } else {
            txtOOdometer.setVisibility(View.GONE);
        }

        //Si pidio pinUntenshyu
        if (pinUntenshyu > 0) {
            txtODriverPin.setVisibility(View.VISIBLE);
        } else {
            txtODriverPin.setVisibility(View.GONE);
        }

        // ExtraFields receives only the parameter fields whose data flag is 1.
        LinearLayout LExtra = dialog.findViewById(R.id.ExtraFields);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // New data fields are built on each call. The "NameNN" hints are placeholders that the
        // parameter's own name replaces when the field is shown.
        txtData1 = new EditText(context);
        txtData2 = new EditText(context);
        txtData3 = new EditText(context);
        txtData4 = new EditText(context);
        txtData1.setHint("Name01");
        txtData2.setHint("Name02");
        txtData3.setHint("Name03");
        txtData4.setHint("Name04");
        layoutParams.setMargins(0, 10, 0, 10);
        EditText[] etArray = {txtData1, txtData2, txtData3, txtData4};

        // Defaults for all four fields: text input, the letters-and-digits filter plus a
        // 10-character limit, a grey rounded background, 14sp text and 8dp padding.
        for (int i = 0; i < etArray.length; i++) {
            etArray[i].setInputType(InputType.TYPE_CLASS_TEXT);
            etArray[i].setLayoutParams(layoutParams);
            etArray[i].setFilters(new InputFilter[]{filter, new InputFilter
                    .LengthFilter(10)});
            etArray[i].setTransformationMethod(null);
            etArray[i].setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_edit_text_gray_light));
            // 8dp, rounded to pixels
            int padding = (int) (getResources().getDisplayMetrics().density * 8 + 0.5f);
            // Example of the padding: density 2.0 gives 16 + 0.5 = 16.5, truncated to 16 px;
            // density 3.0 gives 24.5, truncated to 24 px.
            etArray[i].setPadding(padding, padding, padding, padding);
            etArray[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            etArray[i].setAllCaps(false);
        }

        // Type "N" selects a numeric keyboard; any other value, including the "" stored for a
        // missing type, keeps text input. The maximum length comes from Utils.ExtraFieldsLength of
        // the parameter's len. The character filter stays first so both filters apply.
        if ((cardParameterList.isEmpty() ? 0 : cardParameterList.get(0).getData()) == 1) {
            if (cardParameterList.get(0).getType().equals("N")) {
                txtData1.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                txtData1.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            txtData1.setHint(cardParameterList.get(0).getName());
            txtData1.setFilters(new InputFilter[]{filter, new InputFilter
                    .LengthFilter(Utils.ExtraFieldsLength(cardParameterList.get(0).getLen()))});
            Log.d(TAG, "" + Utils.ExtraFieldsLength(cardParameterList.get(0).getLen()));
            txtData1.setTransformationMethod(null);
            LExtra.addView(txtData1);
        }
        if ((cardParameterList.isEmpty() ? 0 : cardParameterList.get(1).getData()) == 1) {
            if (cardParameterList.get(1).getType().equals("N")) {
                txtData2.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                txtData2.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            txtData2.setHint(cardParameterList.get(1).getName());
            txtData2.setFilters(new InputFilter[]{filter, new InputFilter
                    .LengthFilter(Utils.ExtraFieldsLength(cardParameterList.get(1).getLen()))});
            txtData2.setTransformationMethod(null);
            LExtra.addView(txtData2);
        }
        if ((cardParameterList.isEmpty() ? 0 : cardParameterList.get(2).getData()) == 1) {
            if (cardParameterList.get(2).getType().equals("N")) {
                txtData3.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                txtData3.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            txtData3.setHint(cardParameterList.get(2).getName());
            txtData3.setFilters(new InputFilter[]{filter, new InputFilter
                    .LengthFilter(Utils.ExtraFieldsLength(cardParameterList.get(2).getLen()))});
            txtData3.setTransformationMethod(null);
            LExtra.addView(txtData3);
        }
        if ((cardParameterList.isEmpty() ? 0 : cardParameterList.get(3).getData()) == 1) {
            if (cardParameterList.get(3).getType().equals("N")) {
                txtData4.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                txtData4.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            txtData4.setHint(cardParameterList.get(3).getName());
            txtData4.setFilters(new InputFilter[]{filter, new InputFilter
                    .LengthFilter(Utils.ExtraFieldsLength(cardParameterList.get(3).getLen()))});
            txtData4.setTransformationMethod(null);
            LExtra.addView(txtData4);
        }
        // Effectively final copies so the click lambda can capture the lists.
        List<CustomRequest> finalCustomRequestList = customRequestList;
        List<CardParameter> finalCardParameterList = cardParameterList;
        // Validates in a fixed order: tag, pin, other, driver code, odometer, driver pin, then
        // data fields 1 to 4. The first failure shows a message and returns with the dialog still
        // open. Values are stored in static fields as each check passes, so a later failure leaves
        // the earlier ones set until the next Save.
        btnSaveOdometer.setOnClickListener(view -> {
            boolean request = false;
            // Tag, pin and other must equal the stored value exactly; String.equals is
            // case-sensitive. Example: stored "ABC123" with typed "abc123" is rejected with the
            // tag message.
            if ((finalCustomRequestList.isEmpty() ? 0 : finalCustomRequestList.get(0).getRequest()) == 1) {
                if (!txtOTag.getText().toString().isEmpty()) {
                    if (txtOTag.getText().toString().equals(finalCustomRequestList.get(0).getValue())) {
                        valueTag = txtOTag.getText().toString();
                        request = true;
                    } else {
                        Toast.makeText(context, getText(R.string.tagValidation), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, getText(R.string.tagEmpty), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if ((finalCustomRequestList.isEmpty() ? 0 : finalCustomRequestList.get(1).getRequest()) == 1) {
                if (!txtOPin.getText().toString().isEmpty()) {
                    if (txtOPin.getText().toString().equals(finalCustomRequestList.get(1).getValue())) {
                        valuePin = txtOPin.getText().toString();
                        request = true;
                    } else {
                        Toast.makeText(context, getText(R.string.pin_validation), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, getText(R.string.pin_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if ((finalCustomRequestList.isEmpty() ? 0 : finalCustomRequestList.get(2).getRequest()) == 1) {
                if (!txtOOther.getText().toString().isEmpty()) {
                    if (txtOOther.getText().toString().equals(finalCustomRequestList.get(2).getValue())) {
                        valueOther = txtOOther.getText().toString();
                        request = true;
                    } else {
                        Toast.makeText(context, getText(R.string.other_validation), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, getText(R.string.other_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The driver code and driver pin only need to be non-empty; they are not compared with
            // any stored value.
            if (cardToPay.getCodeUntenshyu() == 1) {
                if (!txtODriverCode.getText().toString().isEmpty()) {
                    request = true;
                    FragmentPayment.codeUntenshyu = txtODriverCode.getText().toString();
                } else {
                    Toast.makeText(context, getText(R.string.code_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Checked only under the same card flag and validHodos test that made the field
            // visible.
            if (cardToPay.getReaderHodos() == 1 && validHodos.equals("1")) {
                if (!txtOOdometer.getText().toString().isEmpty()) {
                    request = true;
                    // Commas and points are removed rather than read as separators. Example:
                    // "12,345.6" becomes "123456", which is 123456.0. The value must be strictly
                    // greater than the card's stored hodos; with 5000.0 stored, "5000" is
                    // rejected.
                    FragmentPayment.readerHodos = Double.parseDouble(txtOOdometer.getText().toString().replace(",", "").replace(".", ""));
                    if (FragmentPayment.readerHodos <= cardToPay.getHodos()) {
                        GlobalVars.showErrorDialog("El kilometraje no puede ser menor al kilometraje anterior: " + cardToPay.getHodos() + " km", context);
                        return;
                    }
                } else {
                    Toast.makeText(context, getText(R.string.odometer_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (cardToPay.getPinUntenshyu() == 1) {
                if (!txtODriverPin.getText().toString().isEmpty()) {
                    request = true;
                    FragmentPayment.pinUntenshyu = txtODriverPin.getText().toString();
                } else {
                    Toast.makeText(context, getText(R.string.pin_driver_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            //-----------------------------------------Campos Adicionales------------------------------------------------
            if ((finalCardParameterList.isEmpty() ? 0 : finalCardParameterList.get(0).getData()) == 1) {
                // Each shown data field must be non-empty and at least as long as
                // Utils.ExtraFieldsLength of its lenMin. Example: a minimum of 4 with "AB1" typed
                // shows the minimum-length toast naming the field.
                if (!txtData1.getText().toString().isEmpty()) {
                    if (Utils.ExtraFieldsLength(finalCardParameterList.get(0).getLenMin()) > txtData1.getText().toString().length()) {
                        Toast.makeText(context, "Longitud mínima permitida para el campo " + finalCardParameterList.get(0).getName() + " es de " + Utils.ExtraFieldsLength(finalCardParameterList.get(0).getLenMin()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    request = true;
                    valueData1 = txtData1.getText().toString();
                } else {
                    Toast.makeText(context, getText(R.string.data_extra_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if ((finalCardParameterList.isEmpty() ? 0 : finalCardParameterList.get(1).getData()) == 1) {
                if (!txtData2.getText().toString().isEmpty()) {
                    if (Utils.ExtraFieldsLength(finalCardParameterList.get(1).getLenMin()) > txtData2.getText().toString().length()) {
                        Toast.makeText(context, "Longitud mínima permitida para el campo " + finalCardParameterList.get(1).getName() + " es de " + Utils.ExtraFieldsLength(finalCardParameterList.get(1).getLenMin()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    request = true;
                    valueData2 = txtData2.getText().toString();
                } else {
                    Toast.makeText(context, getText(R.string.data_extra_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if ((finalCardParameterList.isEmpty() ? 0 : finalCardParameterList.get(2).getData()) == 1) {
                if (!txtData3.getText().toString().isEmpty()) {
                    if (Utils.ExtraFieldsLength(finalCardParameterList.get(2).getLenMin()) > txtData3.getText().toString().length()) {
                        Toast.makeText(context, "Longitud mínima permitida para el campo " + finalCardParameterList.get(2).getName() + " es de " + Utils.ExtraFieldsLength(finalCardParameterList.get(2).getLenMin()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    request = true;
                    valueData3 = txtData3.getText().toString();
                } else {
                    Toast.makeText(context, getText(R.string.data_extra_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if ((finalCardParameterList.isEmpty() ? 0 : finalCardParameterList.get(3).getData()) == 1) {
                if (!txtData4.getText().toString().isEmpty()) {
                    if (Utils.ExtraFieldsLength(finalCardParameterList.get(3).getLenMin()) > txtData4.getText().toString().length()) {
                        Toast.makeText(context, "Longitud mínima permitida para el campo " + finalCardParameterList.get(3).getName() + " es de " + Utils.ExtraFieldsLength(finalCardParameterList.get(3).getLenMin()), Toast.LENGTH_LONG).show();
                        return;
                    }
                    request = true;
                    valueData4 = txtData4.getText().toString();
                } else {
                    Toast.makeText(context, getText(R.string.data_extra_empty), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // request becomes true once any requested field passes. If the card requested nothing,
            // Save does nothing and the dialog stays open.
            if (request) {
                dialog.dismiss();
                new asyncMakePayment().execute();
            }
        });

        // Cancelling puts the switch back and shows the cancellation message through the success
        // dialog style.
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
            slideToUnLock.setChecked(true);
            GlobalVars.showSuccessDialogStyle("Usuario canceló el ingreso de datos", context, null, "");
        });

        // Both cancel and dismiss reset the switch, including the dismiss that follows a valid
        // Save; asyncMakePayment.onPreExecute sets it again.
        dialog.setOnCancelListener(dialogInterface -> slideToUnLock.setChecked(true));
        dialog.setOnDismissListener(dialogInterface -> slideToUnLock.setChecked(true));
        dialog.show();
    }

    // Accepts only ASCII letters and digits
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Returning "" drops the whole inserted chunk if any character fails; null keeps the
        // source unchanged. Example: pasting "AB-12" inserts nothing, "AB12" is kept, and accented
        // letters such as "Ñ" are refused.
        for (int i = start; i < end; i++) {
            if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                return "";
            }
        }
        return null;
    };

    /**
     * Parses the amount as a float and accepts values from 0.01 upward. Text that is not a plain
     * number, such as "", "abc" or "12,5", throws NumberFormatException and counts as 0. Example:
     * "0.02" passes and "0.005" fails.
     */
    public boolean checkPaymentValid(String payment) {
        float price = 0;
        try {
            price = Float.parseFloat(payment);
        } catch (NumberFormatException e) {
            price = 0;
        }
        return price >= 0.01;
    }

    /**
     * Swaps both the enabled state and the thumb drawable, so the thumb shows whether a payment
     * can be started.
     */
    public void enableSwitch(boolean on) {
        if (on) {
            slideToUnLock.setEnabled(true);
            slideToUnLock.setAsdThumb(ContextCompat.getDrawable(context, R.drawable.payment_button));
        } else {
            slideToUnLock.setEnabled(false);
            slideToUnLock.setAsdThumb(ContextCompat.getDrawable(context, R.drawable.payment_button_disable));
        }
    }

    /**
     * Rebuilds the card carousel from the stored CardPayment rows. It selects the page whose uid
     * matches uidCardToPay, or FIRST_PAGE when none is stored. With no rows the pager is hidden
     * and has no adapter.
     */
    public void updateAdapter() {
        Log.d(TAG, "updateAdapter()");
        // The old adapter is removed as page listener first so repeated calls do not stack
        // listeners on the pager.
        if (adapter != null) {
            pager.removeOnPageChangeListener(adapter);
        }
        List<CardPayment> cards = GlobalVars.appDatabase.cardPaymentDao().getAll();
        if (!cards.isEmpty()) {
            PAGES = cards.size();
            Log.d(TAG, "PAGES: " + PAGES);
            Log.d(TAG, "FIRST_PAGE: " + FIRST_PAGE);
            // read before setAdapter, which stores the page shown (page 0) as the card to pay with
            long uidCard = sharedPref.getLong("uidCardToPay", 0);
            // A new adapter is built on each call with this fragment and its child
            // FragmentManager.
            adapter = new MyPagerAdapter(FragmentPayment.this, getChildFragmentManager());
            adapter.notifyDataSetChanged();
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(adapter);
            // A stored uid with no matching card leaves the pager at the page setAdapter chose;
            // the loop does not stop early, so if several cards match, the last one wins.
            if (uidCard == 0) {
                pager.setCurrentItem(FIRST_PAGE);
            } else {
                for (int i = 0; i < cards.size(); i++) {
                    CardPayment card = cards.get(i);
                    if (card.getUidCard() == uidCard) {
                        pager.setCurrentItem(i);
                    }
                }
            }
            defaultIndicator.setViewPager(pager);
            pager.setVisibility(View.VISIBLE);
        } else {
            adapter = new MyPagerAdapter(FragmentPayment.this, getChildFragmentManager());
            pager.setAdapter(null);
            pager.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the payment on a background thread and shows the result on the UI thread. The fields
     * hold the voucher values parsed in doInBackground that onPostExecute copies into the receipt
     * bundle.
     */
    class asyncMakePayment extends AsyncTask<Void, Void, Void> {
        String date;
        String idTerminal;
        String cardNumber;
        String posTemplate;
        String posHead1, posHead2, cardHead1, cardHead2, authorized, posVersion, kaeru, product, volumeSymbol, volume, amountSymbol, subTotal, discount, total, balanceSymbol, balance;
        boolean printProduct, printVolume, printPrice, printSubTotal, printDiscount, printBalance;
        CardPayment cardToPay;
        JSONObject dataTransaction;

        /**
         * Connect, write and read timeouts in seconds, for the payment client and the revert
         * client.
         */
        final int timeOutRequest = 30;
        final int timeOutRequest2 = 30;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The switch is returned to rest at once, so it cannot start a second payment while
            // this one runs.
            slideToUnLock.setChecked(true);
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // The colour resource is turned into a hex string for parseColor. Example: opaque
            // 0xFF1E88E5 becomes "#ff1e88e5".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.payment_make));
            pDialog.setCancelable(false);
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Activity currentActivity = requireActivity();
            if (currentActivity != null) {
                if (idDevice == null) {
                    idDevice = "0";
                }
            }

            // The card is read again by uid on the background thread, so the request uses the
            // stored row, not an object from the UI.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            long uidCard = sharedPref.getLong("uidCardToPay", 0);
            cardToPay = GlobalVars.appDatabase.cardPaymentDao().getCardByUid(uidCard);
            List<CustomRequest> customRequestList = GlobalVars.appDatabase.customRequestDao().getCustomRequestFromCard(uidCard);
            GlobalVars.appDatabase.cardParameterDao().getCardParameterFromCard(uidCard);

            // idMerchant and idBeacon are sent as "0", and idGiftCard carries the card's number.
            idMerchant = "0";
            idBeacon = "0";
            idGiftCard = cardToPay.getNumber();
            necKaeru = cardToPay.getNecKaeru();
            kusaiKaeru = cardToPay.getKusaiKaeru();
            switch (kusaiKaeru) {
                case "0":
                    item = ((GlobalVars) requireActivity().getApplication()).getItemProductService() + "";
                    break;
                case "1":
                    item = ((GlobalVars) requireActivity().getApplication()).getItemServiceSelected() + "";
                    break;
                case "2":
                    item = ((GlobalVars) requireActivity().getApplication()).getItemProductSelected() + "";
                    break;
                default:
                    break;
            }
            // The item sent is the one asyncGetIdPos stored in GlobalVars from the lookup's item.
            // It must parse as an integer for the form value below.
            item = ((GlobalVars) requireActivity().getApplication()).getItemProductService() + "";
            Log.d(TAG, "idUser:" + idUser + " idMerchant:" + idMerchant + " cardnum:" + idGiftCard + " amount:" + amount + " necKaeru:" + necKaeru + " idBeacon:" + idBeacon + " idPromotion:0 idDevice:" + idDevice + " idMerchantOrder:" + idMerchantOrder);
            // Values come from the static fields filled by the lookup and the payment dialog.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("tag", "driverPayment");
            requestParams.put("idUser", idUser);
            requestParams.put("idMerchant", idMerchant);
            requestParams.put("idGiftCard", idGiftCard);
            requestParams.put("price", price);
            requestParams.put("quantity", quantity);
            requestParams.put("idBeacon", idBeacon);
            requestParams.put("idPromotion", "0");
            requestParams.put("idMobileDevice", idDevice);
            requestParams.put("idMerchantOrder", idMerchantOrder);
            requestParams.put("posCode", POSCode);
            requestParams.put("monedero", necKaeru);
            requestParams.put("item", Integer.parseInt(item) + "");
            requestParams.put("purpose", purpose);
            requestParams.put("transCode", transCode == null ? "" : transCode);
            // For country ids "15", "3" and "5", tokenPos carries transCode, which the lookup took
            // from "reference". Other countries send the lookup's token.
            if (userSession.getCountry().equals("15") || userSession.getCountry().equals("3") || userSession.getCountry().equals("5")) {
                requestParams.put("tokenPos", transCode);
            } else {
                requestParams.put("tokenPos", token);
            }
            requestParams.put("tokenQr", tokenQr);
            requestParams.put("pc", pc);
            requestParams.put("amount", amount);
            // A null readerHodos becomes 0 and is sent as "0". A dialog value such as 123456.0 is
            // sent as "123456.0".
            readerHodos = readerHodos == null ? 0 : readerHodos;
            requestParams.put("odometer", readerHodos != 0 ? String.valueOf(readerHodos) : "0");

            // The custom request keys are added only when the card has request rows; without rows,
            // valueTag, pin and other are not in the form.
            if (!customRequestList.isEmpty()) {
                if (customRequestList.get(0).getRequest() == 1) {
                    requestParams.put("valueTag", String.valueOf(valueTag));
                } else {
                    requestParams.put("valueTag", "");
                }

                if (customRequestList.get(1).getRequest() == 1) {
                    requestParams.put("pin", String.valueOf(valuePin));
                } else {
                    requestParams.put("pin", "");
                }

                if (customRequestList.get(2).getRequest() == 1) {
                    requestParams.put("other", String.valueOf(valueOther));
                } else {
                    requestParams.put("other", "");
                }
            }

            if (cardToPay.getCodeUntenshyu() == 1) {
                requestParams.put("codeDriver", String.valueOf(codeUntenshyu));
            } else {
                requestParams.put("codeDriver", "");
            }

            // lastOdometer is sent whenever the card's readerHodos flag is 1, even when validHodos
            // "0" kept the field hidden.
            if (cardToPay.getReaderHodos() == 1) {
                requestParams.put("lastOdometer", String.valueOf(cardToPay.getHodos()));
            }

            if (cardToPay.getPinUntenshyu() == 1) {
                requestParams.put("pinDriver", String.valueOf(pinUntenshyu));
            } else {
                requestParams.put("pinDriver", "");
            }

            // Null data values are sent as "" so each of the four keys is present.
            requestParams.put("field1", valueData1 == null ? "" : valueData1);
            requestParams.put("field2", valueData2 == null ? "" : valueData2);
            requestParams.put("field3", valueData3 == null ? "" : valueData3);
            requestParams.put("field4", valueData4 == null ? "" : valueData4);

            // Obtener URL desde SharedPreferences
            final String REQUEST_URL = sharedPref.getString("paymentUrl", WS_PAYMENT_DEMO);
            // An empty stored URL also falls back to the demo base. WS_PAYMENT_URL is appended
            // directly, so a stored base must end with "/".
            final String finalUrl = REQUEST_URL.equals("") ? WS_PAYMENT_DEMO : REQUEST_URL;

            // Configurar OkHttpClient con timeouts
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeOutRequest, TimeUnit.SECONDS)
                    .writeTimeout(timeOutRequest, TimeUnit.SECONDS)
                    .readTimeout(timeOutRequest, TimeUnit.SECONDS)
                    .build();

            // The platform's http.agent property is forwarded as the User-Agent header of both
            // requests.
            String userAgent = System.getProperty("http.agent");

            // Construir el cuerpo de la petición
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Every collected parameter becomes a form field. HashMap iteration order is
            // unspecified, so the field order in the body can vary.
            for (HashMap.Entry<String, String> entry : requestParams.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            FormBody formBody = formBuilder.build();

            // Construir la petición
            Request okRequest = new Request.Builder()
                    .url(finalUrl + WS_PAYMENT_URL)
                    .post(formBody)
                    .addHeader("Accept-Language", "en-US;q=1")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("User-Agent", userAgent)
                    .addHeader("wsToken", "123")
                    .build();


            Log.d("JSON", "Request: " + okRequest.toString());

            // Any exception from the call through the JSON parse, including a non-JSON body, lands
            // in the outer catch, which marks the payment failed and may send the revert.
            try {
                // execute blocks this background thread for up to the configured timeouts.
                Response okResponse = client.newCall(okRequest).execute();
                if (okResponse == null) throw new Exception("No response");

                String responseData = okResponse.body().string();
                JSONObject jObj = new JSONObject(responseData);

                Log.d("JSON", "Response: " + responseData);

                // A JSONException inside this block is only logged; onPostExecute then uses
                // whatever response and message hold at that point.
                if (!jObj.toString().equals("")) {
                    try {
                        response = jObj.getInt("response");
                        message = jObj.getString("message");

                        // Only response 1 reads transaction data. The dataTransaction string is
                        // parsed into an object whose first Voucher entry supplies the receipt
                        // lines.
                        if (response == 1) {
                            String data = jObj.getString("dataTransaction");
                            idTransaction = jObj.getString("idTransaction");
                            date = jObj.getString("date");
                            idTerminal = jObj.getString("terminal");
                            cardNumber = jObj.getString("cardNum");

                            posTemplate = jObj.getString("posTemplate");
                            dataTransaction = Utils.parseJSONStringToJSONObject(data);
                            JSONArray voucher = dataTransaction.getJSONArray("Voucher");
                            JSONObject jVoucher = (JSONObject) voucher.get(0);

                            posHead1 = jVoucher.getString("POSHead01");
                            posHead2 = jVoucher.getString("POSHead02");
                            cardHead1 = jVoucher.getString("CardHead01");
                            cardHead2 = jVoucher.getString("CardHead02");
                            authorized = jVoucher.getString("Authorized");
                            posVersion = jVoucher.getString("POSVersion");
                            kaeru = jVoucher.getString("Kaeru");
                            product = jVoucher.getString("Product");
                            volumeSymbol = jVoucher.getString("VolumeSymbol");
                            volume = jVoucher.getString("Volume");
                            amountSymbol = jVoucher.getString("AmountSymbol");
                            price = jVoucher.getString("Price");
                            subTotal = jVoucher.getString("SubTotal");
                            discount = jVoucher.getString("Discount");
                            total = jVoucher.getString("Total");
                            // A null BalanceSymbol falls back to "   $", three spaces and a dollar
                            // sign.
                            balanceSymbol = jVoucher.isNull("BalanceSymbol") ? "   $" : jVoucher.getString("BalanceSymbol");
                            balance = jVoucher.getString("Balance");
                            printProduct = jVoucher.getBoolean("printProduct");
                            printVolume = jVoucher.getBoolean("printVolume");
                            printPrice = jVoucher.getBoolean("printPrice");
                            printSubTotal = jVoucher.getBoolean("printSubTotal");
                            printDiscount = jVoucher.getBoolean("printDiscount");
                            printBalance = jVoucher.getBoolean("printBalance");
                            // The token is regrouped in blocks of four. Example:
                            // "1234567890123456" becomes "1234 5678 9012 3456". A 12-character
                            // token ends with an empty last group after a trailing space. The
                            // result goes into the static token that the receipt bundle reads.
                            String tkn = jObj.getString("token");
                            token = (tkn.substring(0, 4) + " " + tkn.substring(4, 8) + " "
                                    + tkn.substring(8, 12) + " " + (tkn.length() == 16 ? tkn.substring(12, 16) : ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response = 0;
                    message = getResources().getString(R.string.payment_error_response);
                }
            } catch (Exception e) {
                // A failed call leaves response 0 and an empty message, so onPostExecute shows its
                // generic retry text.
                response = 0;
                message = "";
                String errJson = String.format("{\"result\":\"false\",\"error\":\"%s\"}", e.getMessage());
                json = Utils.parseJSONStringToJSONObject(errJson);
                // The revert goes out only while the device is online. It posts tag revertFromApp
                // to the same endpoint with this attempt's identifiers. Its reply is only logged,
                // and an error during the revert is swallowed without a retry.
                if (Utils.isOnline(context)) {

                    // Preparar parámetros para revertir
                    HashMap<String, String> revertParams = new HashMap<>();
                    revertParams.put("tag", "revertFromApp");
                    revertParams.put("idUser", idUser);
                    revertParams.put("posCode", POSCode);
                    revertParams.put("tokenPos", token);
                    revertParams.put("tokenQr", tokenQr);
                    revertParams.put("transCode", transCode != null ? transCode : "");
                    revertParams.put("idGiftCard", idGiftCard);

                    // Configurar nuevo cliente OkHttp para revertir
                    OkHttpClient revertClient = new OkHttpClient.Builder()
                            .connectTimeout(timeOutRequest2, TimeUnit.SECONDS)
                            .writeTimeout(timeOutRequest2, TimeUnit.SECONDS)
                            .readTimeout(timeOutRequest2, TimeUnit.SECONDS)
                            .build();

                    // Construir cuerpo de petición
                    FormBody.Builder revertFormBuilder = new FormBody.Builder();
                    for (HashMap.Entry<String, String> entry : revertParams.entrySet()) {
                        revertFormBuilder.add(entry.getKey(), entry.getValue());
                    }
                    FormBody revertFormBody = revertFormBuilder.build();

                    // Construir petición
                    Request revertRequest = new Request.Builder()
                            .url(finalUrl + WS_PAYMENT_URL)
                            .post(revertFormBody)
                            .addHeader("Accept-Language", "en-US;q=1")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("User-Agent", userAgent)
                            .addHeader("wsToken", "123")
                            .build();

                    Log.d("JSON", "Request: " + revertRequest.toString());

                    // Ejecutar petición
                    try {
                        // The revert reuses the payment's User-Agent and headers on a separate
                        // client with the timeOutRequest2 timeouts.
                        Response revertResponse = revertClient.newCall(revertRequest).execute();
                        if (revertResponse == null) throw new Exception("No response");

                        String responseData2 = revertResponse.body().string();
                        JSONObject jObj2 = new JSONObject(responseData2);

                        Log.d("JSON", "Response: " + responseData2);

                        Log.e(TAG, revertResponse.toString());
                        Log.v(TAG, "Status Reversion: " + jObj2.toString());
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * Shows the outcome and resets state. response 0 shows the server message or a default.
         * response 1 clears the screen, opens the receipt dialog and resets selections. Any other
         * value shows nothing. In every case the carousel is rebuilt and pending notifications are
         * shown.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog was shown in onPreExecute; it is dismissed with an animation only while
            // still showing.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // Limpieza de campos adicionales para el siguiente pago
            valueData1 = "";
            // Only the four data values are cleared here; tag, pin, other and the driver values
            // keep theirs until the next dialog overwrites them.
            valueData2 = "";
            valueData3 = "";
            valueData4 = "";

            // An empty message, as after a thrown exception, is replaced by the default retry
            // text.
            if (response == 0) {
                message = message.isEmpty() ? "Ocurrió un error, por favor intente nuevamente" : message;

                GlobalVars.showSuccessDialogStyle(message, context, null, "");
            } else if (response == 1) {
                // Releases the carousel lock and clears the fields that the lookup filled.
                pager.setOnTouchListener(null);
                btnCancelPayment.setVisibility(View.GONE);
                etAmountPayment.setText("");
                txtMeasure.setText("");
                tvProductName.setText("");
                mTitle.setText(R.string.payment_title_window);

                // The receipt is shown as a dialog fragment through the fragment's manager, tagged
                // fragment_payment_receipt_nectar.
                FragmentManager manager = getFragmentManager();
                FragmentPaymentReceiptNectar frag = FragmentPaymentReceiptNectar.newInstance("Recibo del pago");
                Bundle bundle = new Bundle();
                bundle.putInt("fromPayment", 1);
                bundle.putString("typeVoucher", posTemplate);
                bundle.putString("idTransaction", idTransaction);
                bundle.putString("terminalVoucher", idTerminal);

                bundle.putString("dateVoucher", date);
                bundle.putString("cardNumber", cardNumber);
                bundle.putString("titleVoucher", posHead1);
                bundle.putString("subtitleVoucher", posHead2);
                bundle.putString("companyVoucher", cardHead1);
                bundle.putString("unitVoucher", cardHead2);
                bundle.putString("dateVoucher", date);
                bundle.putString("cardNumber", cardNumber);
                bundle.putString("authorizationVoucher", authorized);
                bundle.putString("versionPosVoucher", posVersion);
                bundle.putString("kaeruVoucher", kaeru);
                bundle.putString("productVoucher", product);
                bundle.putString("currencyCountVoucher", volumeSymbol);
                bundle.putString("countVoucher", volume);
                bundle.putString("currencyPriceVoucher", amountSymbol);
                bundle.putString("priceVoucher", price);
                bundle.putString("currencySubtotalVoucher", amountSymbol);
                bundle.putString("subtotalVoucher", subTotal);
                bundle.putString("currencyDiscountVoucher", amountSymbol);
                bundle.putString("discountVoucher", discount);
                bundle.putString("currencyTotalVoucher", amountSymbol);
                bundle.putString("totalVoucher", total);
                bundle.putString("currencyBalanceVoucher", balanceSymbol);
                bundle.putString("balanceVoucher", balance);
                bundle.putBoolean("printProduct", printProduct);
                bundle.putBoolean("printVolume", printVolume);
                bundle.putBoolean("printPrice", printPrice);
                bundle.putBoolean("printSubTotal", printSubTotal);
                bundle.putBoolean("printDiscount", printDiscount);
                bundle.putBoolean("printBalance", printBalance);
                bundle.putString("token", FragmentPayment.token);
                // hodosLast is the card's stored value and hodosNew the one entered in the dialog,
                // 0.0 when none was entered.
                bundle.putDouble("hodosLast", cardToPay.getHodos());
                bundle.putDouble("hodosNew", readerHodos != null ? readerHodos : 0.0);
                frag.setArguments(bundle);
                frag.show(manager, "fragment_payment_receipt_nectar");

                // POSCode, the item selections, the GlobalVars hodos and readerHodos are reset,
                // and the switch is disabled, so a new scan is needed before another payment.
                POSCode = null;
                ((GlobalVars) requireActivity().getApplication()).setItemProductService(0);
                ((GlobalVars) requireActivity().getApplication()).setItemProductSelected(0);
                ((GlobalVars) requireActivity().getApplication()).setItemServiceSelected(0);
                item = "";
                ((GlobalVars) requireActivity().getApplication()).setHodos(0.0);
                readerHodos = 0.0;
                enableSwitch(false);

            }

            // Rebuilt for every outcome, so the carousel shows the card rows as stored after the
            // lookup.
            updateAdapter();
            tvEmpty.setVisibility(View.VISIBLE);

            // notifications holds the array from the most recent 200 lookup.
            if (notifications.length() > 0) {
                dialogInterface.ShowDialog(notifications);
            }
        }
    }

    /**
     * Resolves a scanned code into POS and card data. doInBackground posts the code with the
     * chosen card's number, driver PIN and purse, then stores the reply in static fields and
     * database rows. onPostExecute either enables the payment (code 200) or shows an error. The
     * kaeru* strings stay null until the response or a failure path sets them.
     */
    class asyncGetIdPos extends AsyncTask<Void, Void, Void> {
        /**
         * responseCode 200 enables payment; 400 shows messageValidation; anything else, including
         * the 500 set on a parse failure, shows the generic QR error.
         */
        int responseCode = 0, itemSP = 0;
        JSONArray p = null;
        String idPos, messageValidation, idCodePos, kaeruSelection, kaeruSelectionType, kaeruIntegration, kaeruIntegrationType;
        JSONObject responseJson;

        /**
         * idCodePos is the raw text returned by the scanner, sent unchanged as the "qr" parameter.
         */
        public asyncGetIdPos(String idCodePos) {
            this.idCodePos = idCodePos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.payment_pos));
            // This progress dialog can be cancelled by the user, unlike the payment one.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject jObj;
            try {

                cardDriverArrayList = (ArrayList<CardDriver>) GlobalVars.appDatabase.cardDriverDao().getAll();

                // The lists are replaced, and just below the CardItem table is emptied, so after
                // this call CardItem holds only items from this lookup, or none when it fails.
                stringCards = new ArrayList<>();
                stringPin = new ArrayList<>();

                // Vaciado de tabla CardItem
                GlobalVars.appDatabase.cardItemDao().deleteAll();

                // purseToPay and cardToPay are the preferences that name the selected purse and
                // card number.
                necKaeru = sharedPref.getString("purseToPay", "");
                String cardToPayNumber = sharedPref.getString("cardToPay", "");
                String password = "";

                // The PIN sent is that of the stored driver card whose number equals cardToPay;
                // with several matches the last wins. No driver cards means an empty number and
                // PIN are sent.
                if (cardDriverArrayList.size() > 0) {
                    for (CardDriver cardNectar : cardDriverArrayList) {
                        String cardNumber = cardNectar.getCardNumber();

                        if (cardNumber.equals(cardToPayNumber)) {
                            password = cardNectar.getPin();
                        }
                    }
                } else {
                    cardToPayNumber = "";
                    password = "";
                }


                // Parameters go as an array of key/value objects, for example {"key":"qr","value":
                // scanned text}. neccardbin is always "1", and user comes from the xUserCustom
                // preference with "0" as default.
                JSONArray dataArrayParameters = new JSONArray();
                dataArrayParameters.put(new JSONObject().put("key", "qr").put("value", idCodePos));
                dataArrayParameters.put(new JSONObject().put("key", "cardnumber").put("value", cardToPayNumber));
                dataArrayParameters.put(new JSONObject().put("key", "pin").put("value", password));
                dataArrayParameters.put(new JSONObject().put("key", "neccardbin").put("value", "1"));
                dataArrayParameters.put(new JSONObject().put("key", "user").put("value", sharedPref.getString("xUserCustom", "0")));
                dataArrayParameters.put(new JSONObject().put("key", "necKaeru").put("value", necKaeru));

                JSONObject dataSend = new JSONObject();
                dataSend.put("parameters", dataArrayParameters);

                // Posted to xSite plus the service path. The reply's payload sits inside a "d"
                // object, which supplies responseCode and message.
                JSONObject response = Utils.getJSONNectar(dataSend, xSite + "restAppMobile.aspx/getCardsFromQR");
                responseJson = response.getJSONObject("d");
                Log.e("result", responseJson.toString());
                responseCode = responseJson.getInt("responseCode");
                messageValidation = responseJson.getString("message");
                // Only a 200 reply is parsed; any other code clears POSCode and the transaction
                // strings and keeps the server's message.
                if (responseCode == 200) {
                    try {
                        POSCode = responseJson.getString("posCode");
                        amount = responseJson.getString("amount");
                        quantity = responseJson.getString("quantity");
                        price = responseJson.getString("price");
                        // A null format field falls back to the raw value, so display and sent
                        // values match when the server sends no formatting.
                        quantityFormat = responseJson.isNull("quantityFormat") ? quantity : responseJson.getString("quantityFormat");
                        amountFormat = responseJson.isNull("amountFormat") ? amount : responseJson.getString("amountFormat");
                        priceFormat = responseJson.isNull("priceFormat") ? price : responseJson.getString("priceFormat");
                        // token and tokenQr (from "tk") are later sent as tokenPos and tokenQr in
                        // both the payment and the revert.
                        token = responseJson.getString("token");
                        tokenQr = responseJson.getString("tk");
                        pc = responseJson.getString("pc");
                        purpose = responseJson.getString("purpose");
                        stationName = responseJson.getString("stationName");
                        // A purpose of "***" is sent onward as "000".
                        if (purpose.equals("***")) {
                            purpose = "000";
                        }
                        item = responseJson.getString("item");
                        transCode = responseJson.getString("reference");
                        kaeruSelection = responseJson.getString("kaeru_selection");
                        kaeruSelectionType = responseJson.getString("type_kaeru_selection");
                        kaeruIntegration = responseJson.getString("kaeru_integrated");
                        kaeruIntegrationType = responseJson.getString("type_kaeru_integrated");
                        // A null "products" value becomes an empty array, so no CardItem rows are
                        // written.
                        p = responseJson.isNull("products") ? new JSONArray() : responseJson.getJSONArray("products");

                        CardsArray = responseJson.getJSONArray("cards");
                        // notifications is replaced only here, so it keeps its previous contents
                        // when a lookup fails.
                        notifications = responseJson.isNull("notifications") ? new JSONArray() : responseJson.getJSONArray("notifications");

                        // Becomes true only if a returned card matches the selected card number
                        // and purse; otherwise the 200 is turned into a 400.
                        boolean hasOwnNumberNECE = false;
                        // Each card object overwrites the static per-card fields and writes its
                        // own database rows.
                        for (int i = 0; i < CardsArray.length(); i++) {
                            jObj = CardsArray.getJSONObject(i);

                            necKanji = jObj.getString(TAG_CARDS_KANJI);
                            necKabus = jObj.getString(TAG_CARDS_KABUS);
                            necSeed = jObj.getString(TAG_CARDS_SEED);
                            idGiftCard = jObj.getString(TAG_CARDS_IDGIFTCARD);
                            idCard = jObj.getString(TAG_CARDS_IDCARD);
                            name = jObj.getString(TAG_CARDS_NAME);
                            cardName = jObj.getString("cardName");
                            colorCode = jObj.getString(TAG_CARDS_COLORCODE);
                            idMerchant = jObj.getString(TAG_CARDS_IDMERCHANT);
                            merchant = jObj.getString(TAG_CARDS_MERCHANT);
                            merchantCategory = jObj.getString(TAG_CARDS_MERCHANTCATEGORY);
                            idMerchantCategory = jObj.getString(TAG_CARDS_IDMERCHANTCATEGORY);
                            foto = jObj.getString(TAG_CARDS_FOTO);
                            balance = jObj.getString(TAG_CARDS_BALANCE);
                            transferMoney = jObj.getString(TAG_CARDS_TRANSFERMONEY);
                            payBills = jObj.getString(TAG_CARDS_PAYBILLS);
                            idCardType = jObj.getString(TAG_CARDS_IDCARDTYPE);
                            cardType = jObj.getString(TAG_CARDS_CARDTYPE);
                            idCurrency = jObj.getString(TAG_CARDS_IDCURRENCY);
                            currencySymbol = jObj.getString(TAG_CARDS_CURRENCYSYMBOL);
                            bgImage = jObj.getString(TAG_CARDS_BGIMAGE);
                            // A null bgImageCut is stored as "" instead of failing the parse.
                            bgImageCut = jObj.isNull(TAG_CARDS_BGIMAGE_CUT) ? "" : jObj.getString(TAG_CARDS_BGIMAGE_CUT);
                            number = jObj.getString(TAG_CARDS_NUMBER);
                            showInApp = jObj.getString(TAG_CARDS_SHOWINAPP);
                            necMeasure = jObj.getString(TAG_CARDS_NECMEASURE);
                            fuelGlsF = jObj.getString(TAG_CARDS_FUEL_GLS_F);
                            fuelLtsF = jObj.getString(TAG_CARDS_FUEL_LTS_F);
                            amountF = jObj.getString(TAG_CARDS_AMOUNT_F);
                            enableMovements = jObj.getString(TAG_CARDS_ENABLE_MOVEMENTS);
                            enableCardOperations = jObj.getString(TAG_CARDS_ENABLE_CARDOPERATIONS);
                            status = jObj.getString(TAG_CARDS_STATUS);
                            pinChanged = jObj.getString(TAG_CARDS_PINCH);
                            kusaiKaeru = jObj.getString(TAG_CARDS_TYPE_KAERU);
                            sabisuData = jObj.getString(TAG_CARDS_SABISU_DATA);
                            // Missing or null numeric flags become 0, which later hides the
                            // matching dialog fields.
                            intReaderHodos = jObj.isNull(TAG_CARDS_READER_HODOS) ? 0 : jObj.getInt(TAG_CARDS_READER_HODOS);
                            intCodeUnt = jObj.isNull(TAG_CARDS_CODE_UNTENSHYU) ? 0 : jObj.getInt(TAG_CARDS_CODE_UNTENSHYU);
                            intPinUnt = jObj.isNull(TAG_CARDS_PIN_UNTENSHYU) ? 0 : jObj.getInt(TAG_CARDS_PIN_UNTENSHYU);
                            hodos = jObj.isNull(TAG_CARDS_HODOS) ? 0.0 : jObj.getDouble(TAG_CARDS_HODOS);

                            // paymentQr is stored on the card row; the scan button tests the
                            // session user's own paymentQr.
                            kusaiPayment = jObj.isNull(TAG_CARDS_KUSAIPAYMENT) ? 0 : jObj.getInt(TAG_CARDS_KUSAIPAYMENT);
                            paymentQr = jObj.isNull(TAG_CARDS_PAYMENT_QR) ? 0 : jObj.getInt(TAG_CARDS_PAYMENT_QR);
                            int restrictions = jObj.isNull("restrictions") ? 0 : jObj.getInt("restrictions");

                            // The data flags default to 0 and the name, type, len and lenMin
                            // strings to "", giving four complete CardParameter rows even when the
                            // server omits them.
                            data1 = jObj.isNull("data1") ? 0 : jObj.getInt("data1");
                            data2 = jObj.isNull("data2") ? 0 : jObj.getInt("data2");
                            data3 = jObj.isNull("data3") ? 0 : jObj.getInt("data3");
                            data4 = jObj.isNull("data4") ? 0 : jObj.getInt("data4");
                            name01 = jObj.isNull("name01") ? "" : jObj.getString("name01");
                            name02 = jObj.isNull("name02") ? "" : jObj.getString("name02");
                            name03 = jObj.isNull("name03") ? "" : jObj.getString("name03");
                            name04 = jObj.isNull("name04") ? "" : jObj.getString("name04");
                            type01 = jObj.isNull("type01") ? "" : jObj.getString("type01");
                            type02 = jObj.isNull("type02") ? "" : jObj.getString("type02");
                            type03 = jObj.isNull("type03") ? "" : jObj.getString("type03");
                            type04 = jObj.isNull("type04") ? "" : jObj.getString("type04");
                            len01 = jObj.isNull("len01") ? "" : jObj.getString("len01");
                            len02 = jObj.isNull("len02") ? "" : jObj.getString("len02");
                            len03 = jObj.isNull("len03") ? "" : jObj.getString("len03");
                            len04 = jObj.isNull("len04") ? "" : jObj.getString("len04");
                            lenMin01 = jObj.isNull("lenMin01") ? "" : jObj.getString("lenMin01");
                            lenMin02 = jObj.isNull("lenMin02") ? "" : jObj.getString("lenMin02");
                            lenMin03 = jObj.isNull("lenMin03") ? "" : jObj.getString("lenMin03");
                            lenMin04 = jObj.isNull("lenMin04") ? "" : jObj.getString("lenMin04");

                            // requestTag, requestPin and requestOther must be objects; a missing
                            // one throws JSONException and turns the lookup into code 500.
                            Gson gson = new Gson();
                            customRequestTag = jObj.getJSONObject("requestTag");
                            customRequestPin = jObj.getJSONObject("requestPin");
                            customRequestOther = jObj.getJSONObject("requestOther");

                            // Copies the parsed values into a CardPayment. It is not inserted
                            // here; it only supplies the uid that links the child rows.
                            CardPayment cardPayment = new CardPayment();
                            cardPayment.setNecKanji(necKanji);
                            cardPayment.setNecKabus(necKabus);
                            cardPayment.setNecSeed(necSeed);
                            cardPayment.setNecKaeru(jObj.getString("nec_kaeru"));
                            cardPayment.setIdGiftCard(idGiftCard);
                            cardPayment.setIdCard(idCard);
                            cardPayment.setName(name);
                            cardPayment.setCardName(cardName);
                            cardPayment.setColorCode(colorCode);
                            cardPayment.setIdMerchant(idMerchant);
                            cardPayment.setMerchant(merchant);
                            cardPayment.setMerchantCategory(merchantCategory);
                            cardPayment.setIdMerchantCategory(idMerchantCategory);
                            cardPayment.setPhoto(foto);
                            cardPayment.setBalance(balance);
                            cardPayment.setTransferMoney(transferMoney);
                            cardPayment.setPayBills(payBills);
                            cardPayment.setIdCardType(idCardType);
                            cardPayment.setCardType(cardType);
                            cardPayment.setIdCurrency(idCurrency);
                            cardPayment.setCurrencySymbol(currencySymbol);
                            cardPayment.setBgImage(bgImage);
                            cardPayment.setBgImageCut(bgImageCut);
                            cardPayment.setNumber(number);
                            cardPayment.setShowInApp(showInApp);
                            cardPayment.setNecMeasure(necMeasure);
                            cardPayment.setFuelGlsF(fuelGlsF);
                            cardPayment.setFuelLtsF(fuelLtsF);
                            cardPayment.setAmountF(amountF);
                            cardPayment.setEnableMovements(enableMovements);
                            cardPayment.setEnableCardOperations(enableCardOperations);
                            cardPayment.setStatus(status);
                            cardPayment.setPinChanged(pinChanged);
                            cardPayment.setKusaiKaeru(kusaiKaeru);
                            cardPayment.setSabisuData(sabisuData);
                            cardPayment.setReaderHodos(intReaderHodos);
                            cardPayment.setCodeUntenshyu(intCodeUnt);
                            cardPayment.setPinUntenshyu(intPinUnt);
                            cardPayment.setHodos(hodos);
                            cardPayment.setKusaiPayment(kusaiPayment);
                            cardPayment.setPaymentQr(paymentQr);
                            cardPayment.setRestrictions(restrictions);
                            cardPayment.setKaeruName(jObj.isNull("kaeruName") ? "" : jObj.getString("kaeruName"));

                            // The stored uid is used only when the card's nec_kaeru equals
                            // purseToPay. The lookup by number and purse must then find a stored
                            // row, since getUidCard is called on its result.
                            if (Objects.equals(cardPayment.getNumber(), number) && Objects.equals(cardPayment.getNecKaeru(), necKaeru)) {
                                long idC = GlobalVars.appDatabase.cardPaymentDao().getCardByNumberPurse(number, necKaeru).getUidCard();
                                cardPayment.setUidCard(idC);
                            }

                            // Three request rows are inserted in tag, pin, other order, each
                            // linked to the card's uid. onCheckedChanged, showDialogPayment and
                            // asyncMakePayment read them as indexes 0, 1 and 2.
                            CustomRequest customRequestT = gson.fromJson(customRequestTag.toString(), CustomRequest.class);
                            customRequestT.setUidCard(cardPayment.getUidCard());
                            GlobalVars.appDatabase.customRequestDao().insert(customRequestT);

                            CustomRequest customRequestP = gson.fromJson(customRequestPin.toString(), CustomRequest.class);
                            customRequestP.setUidCard(cardPayment.getUidCard());
                            GlobalVars.appDatabase.customRequestDao().insert(customRequestP);

                            CustomRequest customRequestO = gson.fromJson(customRequestOther.toString(), CustomRequest.class);
                            customRequestO.setUidCard(cardPayment.getUidCard());
                            GlobalVars.appDatabase.customRequestDao().insert(customRequestO);

                            // Product rows are written only for users with an empty necUser,
                            // skipping entries whose necList is "0". toString lets necList arrive
                            // as a number or a string.
                            if (userSession.getNecUser().isEmpty()) {
                                JSONArray fakeProducts = jObj.getJSONArray(TAG_CARDS_LIST_PRODUCT);
                                for (int index = 0; index < fakeProducts.length(); index++) {
                                    JSONObject jProduct = fakeProducts.getJSONObject(index);

                                    // Example: necList 0 or "0" is skipped, while 7 is stored with
                                    // its name under this card's uid.
                                    if (!jProduct.get("necList").toString().equals("0")) {
                                        CardProduct cardProduct = new CardProduct();
                                        cardProduct.setNecList(jProduct.getInt("necList"));
                                        cardProduct.setNameList(jProduct.getString("name"));
                                        cardProduct.setUidCard(cardPayment.getUidCard());
                                        GlobalVars.appDatabase.cardProductDao().insert(cardProduct);
                                    }
                                }
                            }
                            // fin condicional

                            int parameters[] = new int[]{data1, data2, data3, data4};
                            // The four parameter rows are written from parallel arrays, so index j
                            // becomes row j. showDialogPayment maps row 0 to txtData1 through row
                            // 3 to txtData4, so this order must be kept.
                            String names[] = new String[]{name01, name02, name03, name04};
                            String types[] = new String[]{type01, type02, type03, type04};
                            String length[] = new String[]{len01, len02, len03, len04};
                            String lengthMin[] = new String[]{lenMin01, lenMin02, lenMin03, lenMin04};

                            for (int j = 0; j < parameters.length; j++) {
                                CardParameter cardParameter = new CardParameter();
                                cardParameter.setData(parameters[j]);
                                cardParameter.setName(names[j]);
                                cardParameter.setType(types[j]);
                                cardParameter.setLen(length[j]);
                                cardParameter.setLenMin(lengthMin[j]);
                                cardParameter.setUidCard(cardPayment.getUidCard());
                                GlobalVars.appDatabase.cardParameterDao().insert(cardParameter);
                            }

                            // Items from the top-level products array become CardItem rows. A
                            // malformed entry is skipped without stopping the others.
                            for (int k = 0; k < p.length(); k++) {
                                CardItem cardItem = new CardItem();
                                try {
                                    JSONObject necProduct = p.getJSONObject(k);

                                    cardItem.setNecProduct(necProduct.getString("necProduct"));
                                    cardItem.setName(necProduct.getString("name"));
                                    cardItem.setMeasure(necProduct.getString("measure"));
                                    // validHodos from the first stored item later decides whether
                                    // the odometer is asked for.
                                    cardItem.setValidHodos(necProduct.getInt("validHodos"));
                                    GlobalVars.appDatabase.cardItemDao().insert(cardItem);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The card chosen in preferences must be among those returned under
                            // the same purse for the payment to go ahead.
                            if (Objects.equals(cardPayment.getNumber(), sharedPref.getString("cardToPay", "")) && Objects.equals(cardPayment.getNecKaeru(), necKaeru)) {
                                hasOwnNumberNECE = true;
                            }
                        }

                        // No match turns the reply into a 400 with a fixed message, which
                        // onPostExecute shows as an error.
                        if (!hasOwnNumberNECE) {
                            messageValidation = "No es posible realizar el pago con esta tarjeta";
                            responseCode = 400;
                        }

                    } catch (JSONException e) {
                        // A parse error clears the transaction strings and sets 500, so
                        // onPostExecute shows the generic QR error and the switch stays disabled.
                        amount = "";
                        purpose = "";
                        item = "";
                        transCode = "";
                        kaeruSelection = "";
                        kaeruSelectionType = "";
                        kaeruIntegration = "";
                        kaeruIntegrationType = "";
                        p = new JSONArray();
                        responseCode = 500;
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply clears POSCode and the strings so that no partial
                    // transaction is paid.
                    POSCode = null;
                    amount = "";
                    purpose = "";
                    transCode = "";
                    item = "";
                    kaeruSelection = "";
                    kaeruSelectionType = "";
                    kaeruIntegration = "";
                    kaeruIntegrationType = "";
                    p = new JSONArray();
                }


            } catch (JSONException e) {
                // A JSON failure outside the 200 parse leaves item empty, and the kaeru strings
                // may still be null.
                e.printStackTrace();
                idPos = null;
                item = "";
            }
            try {

                // Non-empty values are pushed into GlobalVars for later screens and
                // asyncMakePayment. A null kaeru string throws NullPointerException, which the
                // catch below swallows, skipping the setters after it.
                if (!item.isEmpty()) {
                    ((GlobalVars) requireActivity().getApplication()).setItemProductService(Integer.parseInt(item));
                }

                // kaeruSelectionType is stored but not read in this class.
                if (!kaeruSelectionType.isEmpty()) {
                    ((GlobalVars) requireActivity().getApplication()).setKaeruSelectionType(kaeruSelectionType);
                }


                if (!kaeruIntegration.isEmpty()) {
                    ((GlobalVars) requireActivity().getApplication()).setKaeruIntegration(kaeruIntegration);
                }
                if (!kaeruIntegrationType.isEmpty()) {
                    ((GlobalVars) requireActivity().getApplication()).setKaeruIntegrationType(kaeruIntegrationType);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the lookup. It re-reads the CardItem rows written in the
         * background and sets the title from stationName. It then locks the carousel and enables
         * the switch for code 200, or shows an error.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // CardItem rows are read on the main thread here, after the background step rewrote
            // the table.
            List<CardItem> cardItems = GlobalVars.appDatabase.cardItemDao().getAll();

            // stationName is static, so after a failed lookup the title shows the name from the
            // last successful one.
            mTitle.setText(stationName);

            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismissWithAnimation();
                }
            }

            tvEmpty.setVisibility(View.VISIBLE);
            // Any earlier lock is released first; only a 200 reply locks the carousel again.
            pager.setEnabled(true);
            pager.setOnTouchListener(null);

            // Only this branch calls enableSwitch(true), so a payment can only start after a 200
            // lookup.
            if (responseCode == 200) {
                // Marks in preferences that stored cards should be refreshed.
                editor.putBoolean("refreshCard", true);
                editor.apply();
                // Consuming every touch keeps the carousel on the current card while a QR
                // transaction is loaded. btnCancelPayment and a successful payment remove this
                // listener.
                pager.setOnTouchListener((v, event) -> true);
                btnCancelPayment.setVisibility(View.VISIBLE);
                try {
                    // A non-numeric item gives 0.
                    itemSP = Integer.parseInt(item);
                } catch (NumberFormatException e) {
                    itemSP = 0;
                }

                // The formatted amount is displayed; onCheckedChanged keeps the raw amount while
                // the field text still equals amountFormat.
                etAmountPayment.setText(amountFormat);
                if (!cardItems.isEmpty()) {
                    // The first CardItem supplies measure and validHodos. No items gives an empty
                    // measure and validHodos "0", which hides the odometer field.
                    measure = cardItems.get(0).getMeasure();
                    validHodos = String.valueOf(cardItems.get(0).getValidHodos());
                } else {
                    measure = "";
                    validHodos = "0";
                }

                // Example: quantityFormat "12.5" and measure "gal" show "12.5 gal". An empty
                // measure hides both the label and its frame.
                if (!measure.isEmpty()) {
                    flMeasure.setVisibility(View.VISIBLE);
                    txtMeasure.setText(quantityFormat + " " + measure);
                } else {
                    txtMeasure.setVisibility(View.GONE);
                    flMeasure.setVisibility(View.GONE);
                }

                ((GlobalVars) GlobalVars.getAppContext()).getItemProductService();
                ((GlobalVars) GlobalVars.getAppContext()).getSabisuData();

                // The product name comes from the first CardItem, trimmed, or "" when there is
                // none.
                String productName = !GlobalVars.appDatabase.cardItemDao().getAll().isEmpty() ? GlobalVars.appDatabase.cardItemDao().getAll().get(0).getName() : "";

                tvProductName.setText(productName.trim());

                // A 200 reply with no stored cards still shows the card-unavailable error.
                if (GlobalVars.appDatabase.cardPaymentDao().getAll().isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    GlobalVars.showErrorDialog(getResources().getString(R.string.payment_card_unability), context, null, "");
                } else {
                    tvEmpty.setVisibility(View.GONE);
                }
                enableSwitch(true);
            } else if (responseCode == 400) {
                // Shows the server message, or the message set when the chosen card was not among
                // those returned.
                GlobalVars.showErrorDialog(messageValidation, requireActivity(), null, "");
            } else {
                // Covers 500 and any other code with the generic invalid-QR message.
                GlobalVars.showErrorDialog(getResources().getString(R.string.payment_qr_valid), requireActivity(), null, "");
            }
        }
    }

}
