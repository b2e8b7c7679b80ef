/*
 * Shows the signed-in user's cards in a list and keeps them in the local Room tables. It also lets
 * the user add a card by number and PIN. getDataServer either asks for the card list directly, or
 * first reloads the driver card table in asynGetCardsDriver and then runs asyncGetCards.
 * asyncGetCards wipes the card, product and payment tables, rebuilds them from the reply, and
 * updateAdapter redraws the list. Adding a card runs addNectarCard's dialog, then
 * asynValidCardDriver checks the pair, asynAddCardDriver registers it and asyncGetCards reloads
 * everything. The tasks share static state such as context, pDialog, cardNumber and cardPin, so
 * onCreate must run before any of them, including the static PIN reminder and password recovery
 * tasks.
 */
package torrotro.combustible.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.santalu.maskedittext.MaskEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.Card;
import torrotro.combustible.models.CardDriver;
import torrotro.combustible.models.CardPayment;
import torrotro.combustible.models.CardProduct;
import torrotro.combustible.models.User;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.DialogFormInterface;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

/**
 * Implements both close listeners so that closing the terms or the privacy dialog calls
 * ShowTermsAndPolicies again.
 */
public class FragmentCardHolder extends Fragment implements FragmentTermAndCondition.CloseListener, FragmentPrivacyPolicy.CloseListenerPolcies {
    public static final String TAG = FragmentCardHolder.class.getName();

    /**
     * Delay in milliseconds between onCreate and the first ShowTermsAndPolicies call.
     */
    private static final int INTERVAL = 2000; // 2 sec
    private Handler mHandler;
    /**
     * Cast from the host activity in onCreate, so that activity must implement DialogFormInterface
     * or the cast throws ClassCastException. asyncGetCards passes server notifications through it.
     */
    DialogFormInterface dialogInterface;
    private ListView list;
    private LazyAdapter adapter;
    private JSONObject response;
    private String message;
    private static int getCard = 0;
    /**
     * Filled from the default preferences each time ShowTermsAndPolicies runs, together with
     * idTerm and idPolicy.
     */
    private boolean hasTerm, hasPolicy;
    private int idTerm, idPolicy;
    private TextView message_empty_list;
    // Tags para obtener los datos del servidor
    public static final String
            TAG_KAERUNAME = "kaeruName";
    /**
     * Keys used to read each card object from the server replies, and tag values sent with
     * requests.
     */
    public static final String TAG_CARDS_FUEL_GLS_F = "fuelGlsF";
    public static final String TAG_CARDS_FUEL_LTS_F = "fuelLtsF";
    public static final String TAG_CARDS = "cards";
    public static final String TAG_CARDS_IDGIFTCARD = "idGiftCard";
    public static final String TAG_CARDS_IDCARD = "idCard";
    public static final String TAG_CARDS_NAME = "name";
    public static final String TAG_CARDS_COLORCODE = "colorCode";
    public static final String TAG_CARDS_IDMERCHANT = "idMerchant";
    public static final String TAG_CARDS_MERCHANT = "merchant";
    public static final String TAG_CARDS_MERCHANTCATEGORY = "merchantCategory";
    public static final String TAG_CARDS_IDMERCHANTCATEGORY = "idMerchantCategory";
    public static final String TAG_CARDS_FOTO = "foto";
    public static final String TAG_CARDS_BALANCE = "balanceF";
    public static final String TAG_CARDS_AMOUNT_F = "amountF";
    public static final String TAG_CARDS_TRANSFERMONEY = "transferMoney";
    public static final String TAG_CARDS_PAYBILLS = "payBills";
    public static final String TAG_CARDS_IDCARDTYPE = "idCardType";
    public static final String TAG_CARDS_CARDTYPE = "cardType";
    public static final String TAG_CARDS_IDCURRENCY = "idCurrency";
    public static final String TAG_CARDS_CURRENCYSYMBOL = "currencySymbol";
    public static final String TAG_CARDS_BGIMAGE = "bgImage";
    public static final String TAG_CARDS_BGIMAGE_CUT = "bgImageCut";
    public static final String TAG_CARDS_NUMBER = "number";
    public static final String TAG_CARDS_SHOWINAPP = "showInApp";
    public static final String TAG_CARDS_PIN_UNTENSHYU = "pinUntenshyu";
    public static final String TAG_CARDS_CODE_UNTENSHYU = "codeUntenshyu";
    public static final String TAG_CARDS_ENABLE_MOVEMENTS = "enableMovements";
    public static final String TAG_CARDS_ENABLE_CARDOPERATIONS = "enableCardOperation";
    public static final String TAG_CARDS_PINCH = "PINChanged";
    public static final String TAG_CARDS_STATUS = "status";
    public static final String TAG_CARDS_IDCARDVIRTUAL = "idCardVirtual";
    public static final String TAG_CARDS_TYPE_KAERU = "typeKaeru";
    public static final String TAG_CARDS_SABISU_DATA = "sabisuData";
    public static final String TAG_CARDS_READER_HODOS = "readerHodos";
    public static final String TAG_CARDS_HODOS = "hodos";
    public static final String TAG_CARDS_KUSAIPAYMENT = "kusaiPayment";
    public static final String TAG_CARDS_SEED = "nec_seed";
    public static final String TAG_CARDS_KANJI = "nec_kanji";
    public static final String TAG_CARDS_KABUS = "nec_kabus";
    public static final String TAG_CARDS_KAERU = "nec_kaeru";
    public static final String TAG_CARDS_NECMEASURE = "necMeasure";
    public static final String TAG_CARDS_NECTARID = "nectarID";
    public static final String TAG_CARDS_ISNECTARCARD = "isNectarCard";
    public static final String TAG_CARDS_LIST_PRODUCT = "listProduct";
    public static final String TAG_PASSRECOVERY = "passwordRecovery";
    public static final String TAG_CARDS_RESTRICTIONS = "restrictions";
    public static final String TAG_CARDS_PAYMENT_QR = "paymentQr";

    /**
     * Request tag and per-row keys for the driver card list that asynGetCardsDriver stores.
     */
    public static final String TAG_CARDDRIVER = "getDriverCards";
    public static final String TAG_DRIVER_USER = "idUser";
    public static final String TAG_DRIVER_CARDNUMBER = "cardNumber";
    public static final String TAG_DRIVER_PIN = "pin";

    /**
     * Public static copies of the most recently parsed card. asyncGetCards overwrites them for
     * each card in the reply, so after a fetch they hold the last card's values, shared by every
     * instance.
     */
    public static String idGiftCard, idCard, name, cardName, colorCode, idMerchant, merchant,
            merchantCategory, idMerchantCategory, foto, balance, transferMoney, payBills,
            idCardType, cardType, idCurrency, currencySymbol, bgImage, bgImageCut, number,
            kaeruName, showInApp, nectarID, pinChanged, idCardVirtual,
            sabisuData;
    private static String fuelGlsF, fuelLtsF, amountF, enableMovements, enableCardOperations;
    private String isNectarCard;
    /**
     * Integer card fields that asyncGetCards sets to 0 whenever the reply has null for them.
     */
    public static int restrictions, readerHodos, codeUntenshyu, pinUntenshyu;
    public static boolean isNectarUser;
    public static Double hodos;
    public static String idUser;
    /**
     * One progress dialog shared by every task here, static ones included. A task may reuse it,
     * replace it or dismiss it, so a later task can close a dialog an earlier one opened.
     */
    private static SweetAlertDialog pDialog = null;
    private static String scardNumber;
    private String idCountry, userEmail;
    public static String status;
    /**
     * Set in onCreate from getActivity() and replaced by each new instance. The static task
     * classes read it in their field initializers, so they must be built after a
     * FragmentCardHolder has been created.
     */
    private static Context context;
    /**
     * CardsTempCheck is written by asynValidCardDriver and read in its onPostExecute; CardsArray
     * holds the cards array of the last successful asyncGetCards reply.
     */
    private JSONArray CardsArray = null, CardsTempCheck = null, CardsNectar = null;
    public static Integer paymentQr;
    public static Integer kusaiPayment;
    private User userSession;
    /**
     * Parallel lists rebuilt by asyncGetCards from the driver table: entry i of stringPin is the
     * PIN stored for entry i of stringCards.
     */
    public static ArrayList<String> stringCards = new ArrayList<>();
    public static ArrayList<String> stringPin = new ArrayList<>();
    private static String xSite;
    private String necToken;
    private static String logo;
    private String xUserNameCustom;
    private String necUsername;
    private static String necSeed;
    private static String necKaeru;
    private static String necKabus;
    private static String necKanji;
    private static String necMeasure;
    /**
     * Static holders for the card number and PIN. They carry a stored or entered pair into
     * validation and registration. asyncGetCards then puts comma-joined lists in them for its
     * request and sets both to null when it finishes.
     */
    private static String cardNumber;
    private static String cardPin;
    /**
     * The editor is shared by onResume, the list click handler and asyncGetCards. Pending puts
     * from any of them are written by whichever calls commit or apply next.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    public static String kusaiKaeru;
    private SwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout swipeEmpty;
    protected AudioManager audioManager = null;
    private ImageButton btnAddCard;
    private Toolbar toolbar;
    private int currentItem;
    public ImageLoader imageLoader;

    private String bankCardSecurityCode;
    private String bankCardNumber;
    /**
     * The add-card dialog, kept so repeated taps do not stack dialogs and so validation and
     * registration can close it.
     */
    private Dialog dialogNewCardNectar;
    /**
     * Result of the last registration call. asyncGetCards reads both to decide whether to store
     * the new driver row and which message to show.
     */
    private String messageAddCard = "";
    private int responseAddCard = 0;
    private String bankCardName;
    private String bankCardExpiration;
    /**
     * True during an add-card flow; getDataServer and the end of asyncGetCards clear it, so plain
     * refreshes show no add messages.
     */
    private boolean isNewCardAddedNectar;
    public static ArrayList<HashMap<String, String>> listProduct = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static context is overwritten here, so the static tasks below always use the most
        // recently created fragment's activity.
        context = getActivity();
        userSession = GlobalVars.appDatabase.userDao().getAll().get(0);
        idUser = userSession.getIdUser();
        Log.d(TAG, "xToken: " + idUser);
        // Used by the list click handler to play a navigation sound before opening a card.
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        // Offline, onCreate stops here, so the session fields and dialogInterface are not set.
        // Only idUser, audioManager and the preferences (onResume reads them) are ready.
        if (!Utils.isOnline(context)) {
            GlobalVars.showErrorDialog(getString(R.string.validate_connection), context, null, "");
            return;
        }
        ((GlobalVars) requireActivity().getApplication()).setFm(getFragmentManager());

        // Stores idUser in the default preferences; apply writes it without blocking the main
        // thread.
        editor.putString("idUser", idUser);
        editor.apply();
        // A card number and PIN left in preferences under these keys are validated and registered
        // below; asyncGetCards removes both keys when it finishes.
        cardNumber = sharedPref.getString("necCardNumber", null);
        cardPin = sharedPref.getString("necCardPin", null);
        // Token, username, site and email become request parameters and the base address of the
        // card service calls.
        necToken = userSession.getToken();
        necUsername = userSession.getNecUser();
        xSite = userSession.getSite();
        logo = sharedPref.getString("logo", null);
        // isNectarUser is static and true when the session has a non-empty necUser. It changes the
        // empty-list text, the title, the refresh path in getDataServer and the parameters of the
        // card requests.
        isNectarUser = !(userSession.getNecUser().isEmpty());
        xUserNameCustom = userSession.getEmail();
        idCountry = userSession.getCountry();
        userEmail = userSession.getEmail();
        isNewCardAddedNectar = false;
        Log.d(TAG, "moment: onCreate()");

        dialogInterface = (DialogFormInterface) requireActivity();
        // Both stored values must be non-empty. Validation then runs without a spinner
        // (showLoading 0), and because isNewCardAddedNectar is true, asyncGetCards later reports
        // the add result.
        if (cardNumber != null && !cardNumber.isEmpty() && cardPin != null && !cardPin.isEmpty()) {
            isNewCardAddedNectar = true;
            new asynValidCardDriver(0).execute();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // Terms and policy dialogs appear two seconds after creation, on the main thread, unless
        // this fragment is destroyed by then (a turned screen's new one shows them). If the user
        // has left the app by then, they are added anyway and show when the app is back.
        handler.postDelayed(() -> {
            if (getFragmentManager() != null) ShowTermsAndPolicies();
        }, INTERVAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        Log.d(TAG, "moment: onResume()");
        // The cleared flag is only put into the shared editor here. It reaches storage when
        // asyncGetCards commits that editor at the end of the refresh this starts.
        boolean needRefreshCard = sharedPref.getBoolean("refreshCard", false);
        if (needRefreshCard) {
            editor.putBoolean("refreshCard", false);
            getDataServer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list screen from the fields set in onCreate. On the offline path necToken and
        // necUsername stay null, so the add button is shown.
        View view = inflater.inflate(R.layout.fragment_cardholder, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        btnAddCard = view.findViewById(R.id.btnAddCard);
        RelativeLayout rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
        message_empty_list = (TextView) view.findViewById(R.id.message_empty_list);
        // isNectarUser is static and is set only on onCreate's online path; otherwise it keeps its
        // last value, false on a first load.
        if(isNectarUser)
            message_empty_list.setText("Tarjetero no disponible. \n Servicio combustible no activado");
        else
            message_empty_list.setText("No tienes tarjetas cargadas,\n haz tap (+) para registrarlas");
        btnAddCard.setOnClickListener(view1 -> {
            addNectarCard();
        });
        title.setText(context.getString(isNectarUser ? R.string.purses : R.string.cards));

        // Obtenemos el widget ListView
        list = (ListView) view.findViewById(R.id.list);
        // The click position indexes cardDao().getAll(). That matches the rows only because
        // updateAdapter builds the adapter from the same DAO list.
        list.setOnItemClickListener((av, v, position, arg3) -> {
            // commit writes synchronously and also flushes any other edits pending in the shared
            // editor.
            editor.putInt("POSITION", position);
            editor.commit();
            Log.d(TAG, "Position: " + position);
            //--- start animation
            final Animation animationSlideInLeft = AnimationUtils.loadAnimation(v.getContext(), R.anim.expand_in);
            // The expand animation plays on the tapped row, and the work below is delayed by its
            // duration so it finishes first.
            v.startAnimation(animationSlideInLeft);


            try {
                // Reads the tapped card again from the database; if the table shrank since the
                // list was drawn, get throws and the catch below ignores the tap.
                final Card card = GlobalVars.appDatabase.cardDao().getAll().get(position);
                // parseBoolean is true only for "true", ignoring case, so any other stored text
                // counts as an unchanged PIN.
                final boolean pinChanged = Boolean.parseBoolean(card.getPinChanged());
                // status must be numeric text; 1 opens the card and 60 gets its own message below.
                final int status = Integer.parseInt(card.getStatus());
                new Handler().postDelayed(() -> {
                    // The sound, the cleared virtual card id and the card's currency, balance and
                    // name are set before the branch, so they change even when the card cannot be
                    // opened.
                    audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN, (float) 0.5);
                    ((GlobalVars) requireActivity().getApplication()).setIdCardVirtual(null);
                    ((GlobalVars) requireActivity().getApplication()).setCurrencySymbol(card.getCurrencySymbol());
                    ((GlobalVars) requireActivity().getApplication()).setCardBalance(card.getBalance());
                    String cardName = card.getName();
                    ((GlobalVars) requireActivity().getApplication()).setCardName(cardName);
                    // Only an active card (status 1) whose PIN is unchanged opens; for example
                    // status 1 with PINChanged "true", or status 60, shows a dialog instead.
                    if (!pinChanged && status == 1) {
                        // Creamos el fragment con la información
                        FragmentCardDetailTabHost frgCardDetail = new FragmentCardDetailTabHost();
                        // Creamos el bundle
                        Bundle data = new Bundle();
                        data.putString("bgImage", card.getBgImage());
                        data.putString("bgImageCut", card.getBgImageCut());
                        // Turns "#RRGGBB" into an opaque ARGB int. "#FF0000" gives 0xFF0000 =
                        // 16711680, minus 0x1000000 (16777216) is -65536, the bit pattern
                        // 0xFFFF0000. With exactly six hex digits the subtraction sets the alpha
                        // byte to FF.
                        int bgColor = Integer.parseInt((card.getColorCode().substring(1)), 16) - 0x1000000;
                        data.putInt("bgColor", bgColor);
                        data.putString("logo", card.getPhoto());
                        // From this list nectarID and isNectarCard are passed empty.
                        data.putString("nectarID", "");
                        data.putString("number", card.getNumber());
                        // The PIN comes from the local driver table by card number and is added
                        // only when a row exists, so the detail fragment may get no pin key.
                        CardDriver cardDriver = GlobalVars.appDatabase.cardDriverDao().getPinFromCard(card.getNumber());
                        if (cardDriver != null)
                            data.putString("pin", cardDriver.getPin());
                        data.putString("enableMovements", card.getEnableMovements());
                        data.putString("enableCardOperations", card.getEnableCardOperations());
                        data.putString("necMeasure", card.getNecMeasure());
                        data.putString("isNectarCard", "");
                        data.putString("necKanji", card.getNecKanji());
                        data.putString("necKabus", card.getNecKabus());
                        data.putString("necSeed", card.getNecSeed());
                        data.putString("necKaeru", card.getNecKaeru());
                        data.putString("fuelLtsF", card.getFuelLtsF());
                        data.putString("fuelGlsF", card.getFuelGlsF());
                        frgCardDetail.setArguments(data);
                        // Agregamos  el fragment al contenedor
                        ((BaseContainerFragment) getParentFragment()).replaceFragment(frgCardDetail, true);
                    } else {
                        Log.d(TAG, "PinChanged: " + pinChanged);
                        AlertDialog.Builder build = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.app_name));
                        // Status 60 has its own text. Every other case gets the general status
                        // message, including an active card with a changed PIN.
                        int info_msg = status == 60 ? R.string.check_status_card_60 : R.string.check_status_card;
                        build.setMessage(getResources().getString(info_msg)).setCancelable(true).show();
                    }
                }, animationSlideInLeft.getDuration());
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        });

        // A pending app-wide update request triggers a server refresh here only when cards are
        // already cached; the empty-table case is handled in onViewCreated.
        List<Card> cards = GlobalVars.appDatabase.cardDao().getAll();
        if (((GlobalVars) requireActivity().getApplication()).isUpdateMyCards() && cards.size() > 0)
            getDataServer();
        //--- Configura el SwipeRefreshLayout
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pulling the list runs the full refresh path, including the driver table reload for
        // non-nectar users. The swipe spinner stops at once because the progress dialog takes
        // over.
        swipeContainer.setOnRefreshListener(() -> {
            // Este método se ejecutará cada vez que se realice el gesto
            swipeContainer.setRefreshing(false);
            getDataServer();
            Log.d(TAG, "moment: swipeContainer onRefresh()");
        });

        swipeEmpty = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerEmpty);
        swipeEmpty.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pulling the empty view calls asyncGetCards directly, which skips the driver table reload
        // and leaves isNewCardAddedNectar as it is.
        swipeEmpty.setOnRefreshListener(() -> {
            // Este método se ejecutará cada vez que se realice el gesto
            swipeEmpty.setRefreshing(false);
            new asyncGetCards().execute();
        });

        btnAddCard = (ImageButton) view.findViewById(R.id.btnAddCard);

        // A user with both a token and a username gets the white background and no add button; any
        // other user can add cards.
        if (necToken != null && !necToken.equals("") && necUsername != null && !necUsername.equals("")) {
            rl_container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            btnAddCard.setVisibility(View.GONE);
        } else {
            btnAddCard.setVisibility(View.VISIBLE);
            rl_container.setBackgroundColor(ContextCompat.getColor(context, R.color.cardholder_purse_list_bg));
        }
        Log.d(TAG, "moment: onCreateView()");
        return view;
    }

    /**
     * Opens the number and PIN entry dialog; a call while that dialog is already showing does
     * nothing.
     */
    private void addNectarCard() {
        if (dialogNewCardNectar != null && dialogNewCardNectar.isShowing())
            return;
        dialogNewCardNectar = new Dialog(context);
        dialogNewCardNectar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNewCardNectar.setContentView(R.layout.dialog_new_card_nectar);
        // Back presses and outside taps do not close it; it closes through the close icon, or when
        // validation or registration finishes.
        dialogNewCardNectar.setCancelable(false);
        dialogNewCardNectar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final MaskEditText etCardNumber = (MaskEditText) dialogNewCardNectar.findViewById(R.id.etCardNumber);
        final EditText etCardPin = (EditText) dialogNewCardNectar.findViewById(R.id.etCardPin);
        final TextView tvNewCard = (TextView) dialogNewCardNectar.findViewById(R.id.tvNewCardTitle);
        ImageView ivBtnClose = (ImageView) dialogNewCardNectar.findViewById(R.id.btnClose);
        final Button btnAddCard = (Button) dialogNewCardNectar.findViewById(R.id.btnAddCard);
        // When cardNumber and cardPin both hold a value, the title switches to the add-card text.
        if (cardPin != null && cardNumber != null)
            tvNewCard.setText(getResources().getString(R.string.add_card_title));
        btnAddCard.setOnClickListener(view1 -> {
            // Disabled at once so a second tap cannot start another validation from this dialog.
            btnAddCard.setEnabled(false);
            cardNumber = "";
            cardPin = "";
            scardNumber = "";
            scardNumber = etCardNumber.getText().toString();
            // Spaces from the input mask are removed, so "1234 5678" becomes "12345678";
            // scardNumber keeps the masked text.
            cardNumber = scardNumber.replace(" ", "");
            cardPin = etCardPin.getText().toString();
            isNewCardAddedNectar = true;
            // Offline, only a message is shown; online, validation runs with a spinner
            // (showLoading 1).
            if (!Utils.isOnline(context))
                GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
            else
                new asynValidCardDriver(1).execute();
        });

        ivBtnClose.setOnClickListener(view12 -> dialogNewCardNectar.dismiss());
        dialogNewCardNectar.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty card table starts a server fetch. Otherwise the cached rows are drawn at once,
        // even while a refresh started in onCreateView is still running.
        List<Card> cards = GlobalVars.appDatabase.cardDao().getAll();
        if (cards.isEmpty()) {
            getDataServer();
        } else
            updateAdapter();
    }

    /**
     * Redraws the list from the whole card table after each fetch and from onViewCreated. Before
     * onCreateView, list and swipeContainer are null and the outer catch logs the failure.
     */
    public void updateAdapter() {
        try {
            List<Card> cards = GlobalVars.appDatabase.cardDao().getAll();
            if (cards.size() > 0) {
                swipeContainer.setVisibility(View.VISIBLE);
                try {
                    list.setVisibility(View.VISIBLE);
                    // The adapter is rebuilt each time in "card_holder" mode; the cast expects the
                    // DAO to return an ArrayList, and any failure here is only printed.
                    adapter = new LazyAdapter(getActivity(), (ArrayList<Card>) cards, "card_holder", "", "");
                    list.setAdapter(adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                //---- no cards
                swipeContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.e("error<>", "ERROR: " + ex.getMessage(), ex);
        }
    }

    // Obtener las tarjetas nec
    private class asynGetCardsDriver extends AsyncTask<String, Void, String> {

        /**
         * Reloads the driver table, then always chains into asyncGetCards, which reads that table
         * for the numbers and PINs it sends. The non-cancelable spinner opened here stays up, and
         * asyncGetCards reuses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // The button colour goes back into "#AARRGGBB" text for setBarColor; for example
            // 0xFF2196F3 becomes "#ff2196f3".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", TAG_CARDDRIVER);

                params.put("idUser", idUser);
                JSONObject json = Utils.getJSON(params, ActivityMain.wsDriverCard);
                int response = json.getInt("response");
                JSONArray CardsArray;
                // The table is emptied once the reply has a readable response field, before that
                // value is checked. Rows are written back only when response is 1.
                GlobalVars.appDatabase.cardDriverDao().deleteAll();
                if (response == 1) {
                    // A null or missing cards value is treated as an empty list, so the table
                    // stays empty.
                    if (json.isNull(TAG_CARDS))
                        CardsArray = new JSONArray();
                    else
                        CardsArray = json.getJSONArray(TAG_CARDS);
                    for (int i = 0; i < CardsArray.length(); i++) {
                        JSONObject c = CardsArray.getJSONObject(i);
                        CardDriver cDriver = new CardDriver();
                        cDriver.setIdUser(c.getString(TAG_DRIVER_USER));
                        cDriver.setCardNumber(c.getString(TAG_DRIVER_CARDNUMBER));
                        cDriver.setPin(c.getString(TAG_DRIVER_PIN));
                        GlobalVars.appDatabase.cardDriverDao().insert(cDriver);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The returned string is unused; onPostExecute starts asyncGetCards in every case,
            // including after a JSONException.
            return "";
        }

        @Override
        protected void onPostExecute(String json) {
            new asyncGetCards().execute();
        }

    }

    /**
     * Clase asíncrona para agregar una nueva tarjeta Driver
     **/
    private class asynAddCardDriver extends AsyncTask<String, Void, String> {
        /**
         * Registers the pair held in cardNumber and cardPin and leaves the outcome in
         * messageAddCard and responseAddCard. Each branch here ends with a new cancelable spinner;
         * one still showing is dismissed first.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pDialog == null) {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading));
                pDialog.setCancelable(true);
                pDialog.show();
            } else if (!pDialog.isShowing()) {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading));
                pDialog.setCancelable(true);
                pDialog.show();
            } else {
                pDialog.dismissWithAnimation();
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading));
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "registerDriverCard2");
                params.put("idUser", idUser);
                params.put("cardNumber", cardNumber);
                params.put("pin", cardPin);
                params.put("necCardBin", "1");
                JSONObject json = Utils.getJSON(params, ActivityMain.wsDriverCard);
                // A missing key throws, and the remaining field keeps its value from the previous
                // run.
                messageAddCard = json.getString("message");
                responseAddCard = json.getInt("response");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String json) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismissWithAnimation();
            // On success asyncGetCards takes over, storing the new driver row and reporting the
            // add. On failure the server's message is shown and the entry dialog is closed.
            if (responseAddCard == 1)
                new asyncGetCards().execute();
            else {
                GlobalVars.showSuccessDialogStyle(messageAddCard, context, null, "");
                if (dialogNewCardNectar != null && dialogNewCardNectar.isShowing())
                    dialogNewCardNectar.dismiss();
            }
        }
    }

    /**
     * Clase asíncrona para obtener tarjetas Nectar
     **/
    private class asyncGetCards extends AsyncTask<String, Void, String> {
        /**
         * Error text shown when result is false: the server's message, or the load error text
         * after a JSONException.
         */
        String messageGetCard;
        /**
         * Notifications from a successful reply, passed to the activity after the list is redrawn.
         */
        JSONArray notifications;
        /**
         * Starts false and becomes true only when the reply's response is true, so any earlier
         * failure shows the error dialog.
         */
        boolean result;

        @Override
        protected void onPreExecute() {
            // Opens a non-cancelable spinner unless one is already showing; a running dialog, such
            // as the one from asynGetCardsDriver, is reused.
            super.onPreExecute();
            if (pDialog == null) {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading));
                pDialog.setCancelable(false);
                pDialog.show();
            } else if (!pDialog.isShowing()) {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            //--- deep clean cards data
            GlobalVars.appDatabase.cardDao().deleteAll();
            // The card, product and payment tables are cleared before the request and are refilled
            // only from a successful reply.
            GlobalVars.appDatabase.cardProductDao().deleteAll();
            GlobalVars.appDatabase.cardPaymentDao().deleteAll();
            // The parallel lists are replaced rather than cleared, so any code still holding the
            // old lists keeps their contents.
            stringCards = new ArrayList<>();
            stringPin = new ArrayList<>();
            // After a successful registration the new card is stored in the driver table first, so
            // the loop below includes it in the request.
            if (isNewCardAddedNectar && responseAddCard == 1){
                CardDriver cDriver = new CardDriver();
                cDriver.setIdUser(idUser);
                cDriver.setCardNumber(cardNumber);
                cDriver.setPin(cardPin);
                GlobalVars.appDatabase.cardDriverDao().insert(cDriver);
            }


            List<CardDriver> cardDriverList = GlobalVars.appDatabase.cardDriverDao().getAll();
            if (cardDriverList.size() > 0) {
                for (CardDriver driver : cardDriverList) {
                    stringCards.add(driver.getCardNumber());
                    stringPin.add(driver.getPin());
                }
                // For example, driver rows (111, 1234) and (222, 5678) give cardnumber "111,222"
                // and pin "1234,5678"; the static fields now hold these lists instead of the
                // entered pair.
                cardNumber = TextUtils.join(",", stringCards);
                cardPin = TextUtils.join(",", stringPin);
            } else {
                cardNumber = "";
                cardPin = "";
            }

            try {
                JSONArray parameter = new JSONArray();
                // Each parameter is a {key, value} object. Empty username, token or email is left
                // out. An empty card number or PIN is sent as "" for a non-nectar user and left
                // out for a nectar user. add is "0" here.
                if (necUsername != null && !necUsername.isEmpty())
                    parameter.put(new JSONObject().put("key", "username").put("value", necUsername));
                if (necToken != null && !necToken.isEmpty())
                    parameter.put(new JSONObject().put("key", "token").put("value", necToken));
                if (cardNumber != null && !cardNumber.isEmpty())
                    parameter.put(new JSONObject().put("key", "cardnumber").put("value", cardNumber));
                else if (!isNectarUser)
                    parameter.put(new JSONObject().put("key", "cardnumber").put("value", ""));
                if (cardPin != null && !cardPin.isEmpty())
                    parameter.put(new JSONObject().put("key", "pin").put("value", cardPin));
                else if (!isNectarUser)
                    parameter.put(new JSONObject().put("key", "pin").put("value", ""));
                if (userEmail != null && !userEmail.isEmpty())
                    parameter.put(new JSONObject().put("key", "email").put("value", userEmail));
                parameter.put(new JSONObject().put("key", "add").put("value", "0"));
                parameter.put(new JSONObject().put("key", "neccardbin").put("value", "1"));
                JSONObject data = new JSONObject();
                data.put("parameters", parameter);
                // The payload is under "d" in the reply; a missing d, response or message key
                // throws and the catch below records the load error.
                JSONObject NectarUser = Utils.getJSONNectar(data, String.format("%s/restAppMobile.aspx/getCardsWithFeedback", xSite)).getJSONObject("d");
                Log.d("JSON", "JSON : " + NectarUser);
                result = NectarUser.getBoolean("response");
                if (!result) {
                    messageGetCard = NectarUser.getString("message");
                }
                if (result) {
                    // cards is required when response is true; notifications may be null or
                    // missing and becomes an empty array.
                    CardsArray = NectarUser.getJSONArray(TAG_CARDS);
                    notifications = NectarUser.isNull("notifications") ? new JSONArray() : NectarUser.getJSONArray("notifications");
                    if (CardsArray != null) {
                        for (int i = 0; i < CardsArray.length(); i++) {
                            //---- recover data general
                            JSONObject c = CardsArray.getJSONObject(i);
                            // Each key read with getString is required, and a missing one aborts
                            // the rest of the list. bgImageCut is the only optional string and
                            // falls back to "".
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
                            try {
                                bgImageCut = c.getString(TAG_CARDS_BGIMAGE_CUT);
                            } catch (JSONException e) {
                                bgImageCut = "";
                            }
                            number = c.getString(TAG_CARDS_NUMBER);
                            showInApp = c.getString(TAG_CARDS_SHOWINAPP);
                            necMeasure = c.getString(TAG_CARDS_NECMEASURE);
                            fuelGlsF = c.getString(TAG_CARDS_FUEL_GLS_F);
                            fuelLtsF = c.getString(TAG_CARDS_FUEL_LTS_F);
                            amountF = c.getString(TAG_CARDS_AMOUNT_F);
                            enableMovements = c.getString(TAG_CARDS_ENABLE_MOVEMENTS);
                            enableCardOperations = c.getString(TAG_CARDS_ENABLE_CARDOPERATIONS);
                            status = c.getString(TAG_CARDS_STATUS);
                            pinChanged = c.getString(TAG_CARDS_PINCH);
                            kusaiKaeru = c.getString(TAG_CARDS_TYPE_KAERU);
                            sabisuData = c.getString(TAG_CARDS_SABISU_DATA);
                            // Nullable numbers become 0; for example "hodos": null gives 0.0 and
                            // "paymentQr": null gives 0.
                            readerHodos = c.isNull(TAG_CARDS_READER_HODOS) ? 0 : c.getInt(TAG_CARDS_READER_HODOS);
                            codeUntenshyu = c.isNull(TAG_CARDS_CODE_UNTENSHYU) ? 0 : c.getInt(TAG_CARDS_CODE_UNTENSHYU);
                            pinUntenshyu = c.isNull(TAG_CARDS_PIN_UNTENSHYU) ? 0 : c.getInt(TAG_CARDS_PIN_UNTENSHYU);
                            hodos = c.isNull(TAG_CARDS_HODOS) ? 0 : c.getDouble(TAG_CARDS_HODOS);
                            kusaiPayment = c.isNull(TAG_CARDS_KUSAIPAYMENT) ? 0 : c.getInt(TAG_CARDS_KUSAIPAYMENT);
                            paymentQr = c.isNull(TAG_CARDS_PAYMENT_QR) ? 0 : c.getInt(TAG_CARDS_PAYMENT_QR);
                            restrictions = c.isNull(TAG_CARDS_RESTRICTIONS) ? 0 : c.getInt(TAG_CARDS_RESTRICTIONS);
                            kaeruName = c.getString(TAG_KAERUNAME);

                            //---- para las tarjetas regulares
                            Card newCard = new Card();
                            // The same values are copied into a Card for the list and into a
                            // CardPayment for the payment table.
                            newCard.setNecKanji(necKanji);
                            newCard.setNecKabus(necKabus);
                            newCard.setNecSeed(necSeed);
                            newCard.setNecKaeru(necKaeru);
                            newCard.setIdGiftCard(idGiftCard);
                            newCard.setIdCard(idCard);
                            newCard.setName(name);
                            newCard.setCardName(cardName);
                            newCard.setColorCode(colorCode);
                            newCard.setIdMerchant(idMerchant);
                            newCard.setMerchant(merchant);
                            newCard.setMerchantCategory(merchantCategory);
                            newCard.setIdMerchantCategory(idMerchantCategory);
                            newCard.setPhoto(foto);
                            newCard.setBalance(balance);
                            newCard.setTransferMoney(transferMoney);
                            newCard.setPayBills(payBills);
                            newCard.setIdCardType(idCardType);
                            newCard.setCardType(cardType);
                            newCard.setIdCurrency(idCurrency);
                            newCard.setCurrencySymbol(currencySymbol);
                            newCard.setBgImage(bgImage);
                            newCard.setBgImageCut(bgImageCut);
                            newCard.setNumber(number);
                            newCard.setShowInApp(showInApp);
                            newCard.setNecMeasure(necMeasure);
                            newCard.setFuelGlsF(fuelGlsF);
                            newCard.setFuelLtsF(fuelLtsF);
                            newCard.setAmountF(amountF);
                            newCard.setEnableMovements(enableMovements);
                            newCard.setEnableCardOperations(enableCardOperations);
                            newCard.setStatus(status);
                            newCard.setPinChanged(pinChanged);
                            newCard.setKusaiKaeru(kusaiKaeru);
                            newCard.setSabisuData(sabisuData);
                            newCard.setReaderHodos(readerHodos);
                            newCard.setCodeUntenshyu(codeUntenshyu);
                            newCard.setPinUntenshyu(pinUntenshyu);
                            newCard.setHodos(hodos);
                            newCard.setKusaiPayment(kusaiPayment);
                            newCard.setPaymentQr(paymentQr);
                            newCard.setRestrictions(restrictions);
                            newCard.setKaeruName(kaeruName);

                            CardPayment newCarPayment = new CardPayment();
                            newCarPayment.setNecKanji(necKanji);
                            newCarPayment.setNecKabus(necKabus);
                            newCarPayment.setNecSeed(necSeed);
                            newCarPayment.setNecKaeru(necKaeru);
                            newCarPayment.setIdGiftCard(idGiftCard);
                            newCarPayment.setIdCard(idCard);
                            newCarPayment.setName(name);
                            newCarPayment.setCardName(cardName);
                            newCarPayment.setColorCode(colorCode);
                            newCarPayment.setIdMerchant(idMerchant);
                            newCarPayment.setMerchant(merchant);
                            newCarPayment.setMerchantCategory(merchantCategory);
                            newCarPayment.setIdMerchantCategory(idMerchantCategory);
                            newCarPayment.setPhoto(foto);
                            newCarPayment.setBalance(balance);
                            newCarPayment.setTransferMoney(transferMoney);
                            newCarPayment.setPayBills(payBills);
                            newCarPayment.setIdCardType(idCardType);
                            newCarPayment.setCardType(cardType);
                            newCarPayment.setIdCurrency(idCurrency);
                            newCarPayment.setCurrencySymbol(currencySymbol);
                            newCarPayment.setBgImage(bgImage);
                            newCarPayment.setBgImageCut(bgImageCut);
                            newCarPayment.setNumber(number);
                            newCarPayment.setShowInApp(showInApp);
                            newCarPayment.setNecMeasure(necMeasure);
                            newCarPayment.setFuelGlsF(fuelGlsF);
                            newCarPayment.setFuelLtsF(fuelLtsF);
                            newCarPayment.setAmountF(amountF);
                            newCarPayment.setEnableMovements(enableMovements);
                            newCarPayment.setEnableCardOperations(enableCardOperations);
                            newCarPayment.setStatus(status);
                            newCarPayment.setPinChanged(pinChanged);
                            newCarPayment.setKusaiKaeru(kusaiKaeru);
                            newCarPayment.setSabisuData(sabisuData);
                            newCarPayment.setReaderHodos(readerHodos);
                            newCarPayment.setCodeUntenshyu(codeUntenshyu);
                            newCarPayment.setPinUntenshyu(pinUntenshyu);
                            newCarPayment.setHodos(hodos);
                            newCarPayment.setKusaiPayment(kusaiPayment);
                            newCarPayment.setPaymentQr(paymentQr);
                            newCarPayment.setRestrictions(restrictions);
                            newCarPayment.setKaeruName(kaeruName);

                            // Every card is stored; it also becomes a payment row only when status
                            // is "1", paymentQr is 1 and PINChanged is exactly "false".
                            GlobalVars.appDatabase.cardDao().insert(newCard);
                            if (Objects.equals(newCarPayment.getStatus(), "1") && newCarPayment.getPaymentQr() == 1 && newCard.getPinChanged().equals("false")) {
                                GlobalVars.appDatabase.cardPaymentDao().insert(newCarPayment);
                            }
                            //--- insert any poduct with nec List..
                            Card cardFromDb = GlobalVars.appDatabase.cardDao().getCardByNumber(newCard.getNumber(), newCard.getNecSeed());
                            //--- if user has card activated as nectar... dont save anyproduct
                            if (userSession.getNecUser().isEmpty()) {
                                // Products are saved only when the session's necUser is empty.
                                // Each product is linked by uidCard to the card row just inserted,
                                // read back by number and seed so the database-assigned id is
                                // used.
                                JSONArray productList = c.getJSONArray(TAG_CARDS_LIST_PRODUCT);
                                for (int j = 0; j < productList.length(); j++) {
                                    JSONObject cProd = productList.getJSONObject(j);
                                    Object necList = cProd.get("necList");
                                    // A necList of 0 is skipped, whether it arrives as the number
                                    // 0 or the text "0", since both print as "0"; any other value
                                    // must also parse with getInt.
                                    if (!necList.toString().equals("0")) {
                                        CardProduct newCardProdList = new CardProduct();
                                        newCardProdList.setNecList(cProd.getInt("necList"));
                                        newCardProdList.setNameList(cProd.getString("nameList"));
                                        newCardProdList.setUidCard(cardFromDb.getUidCard());
                                        GlobalVars.appDatabase.cardProductDao().insert(newCardProdList);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If the failure happens while reading the card list, result is already true, this
                // text is not shown, and the cards stored before the failure stay.
                messageGetCard = getResources().getString(R.string.error_message_load);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String json) {
            // Add messages appear only during an add flow: success text when registration returned
            // 1, otherwise the registration message.
            if (isNewCardAddedNectar && responseAddCard == 1) {
                GlobalVars.showSuccessDialog(getResources().getString(R.string.added_card), context, null, "");
            } else if (isNewCardAddedNectar) {
                GlobalVars.showErrorDialog(messageAddCard, context);
            }
            // A fetch failure shows its own error dialog in addition to any add message.
            if (!result)
                GlobalVars.showErrorDialog(messageGetCard, context);

            updateAdapter();
            //--- reset card num/pin
            editor.putString("necCardNumber", null);
            editor.putString("necCardPin", null);
            editor.commit();
            // Clears the comma-joined lists built for the request, so the next add flow starts
            // from the user's input.
            cardNumber = null;
            cardPin = null;

            updateAdapter();
            isNewCardAddedNectar = false;
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Notifications go to the activity through dialogInterface only after the list is
            // redrawn and the spinner closed.
            if (notifications != null && notifications.length() > 0)
                dialogInterface.ShowDialog(notifications);
        }

    }

    /**
     * Checks a stored or entered number and PIN with the card service before registration.
     * showLoading 1 opens and later dismisses a spinner; 0 runs without one.
     */
    private class asynValidCardDriver extends AsyncTask<Void, Void, Void> {
        boolean response = false;
        int showLoading = 0;


        public asynValidCardDriver(int showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading == 1) {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.processing));
                pDialog.setCancelable(true);
                pDialog.show();
            }
            // Cleared before each run so an earlier run's cards cannot be taken as this run's
            // answer.
            CardsTempCheck = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray parameter = new JSONArray();
                if (necUsername != null && !necUsername.isEmpty())
                    parameter.put(new JSONObject().put("key", "username").put("value", necUsername));
                if (necToken != null && !necToken.isEmpty())
                    parameter.put(new JSONObject().put("key", "token").put("value", necToken));
                if (cardNumber != null && !cardNumber.isEmpty())
                    parameter.put(new JSONObject().put("key", "cardnumber").put("value", cardNumber));
                if (cardPin != null && !cardPin.isEmpty())
                    parameter.put(new JSONObject().put("key", "pin").put("value", cardPin));
                // Only a non-nectar user sends email and add "1"; a nectar user sends credentials,
                // card and neccardbin only.
                if (!isNectarUser) {
                    if (userEmail != null && !userEmail.isEmpty())
                        parameter.put(new JSONObject().put("key", "email").put("value", userEmail));
                    parameter.put(new JSONObject().put("key", "add").put("value", "1"));
                }
                parameter.put(new JSONObject().put("key", "neccardbin").put("value", "1"));
                JSONObject data = new JSONObject();
                data.put("parameters", parameter);
                // Uses the getCards endpoint, unlike asyncGetCards' getCardsWithFeedback; a false
                // response or any JSONException leaves CardsTempCheck null.
                JSONObject NectarUser = Utils.getJSONNectar(data, String.format("%s/restAppMobile.aspx/getCards", xSite)).getJSONObject("d");
                response = NectarUser.getBoolean("response");
                if (response) {
                    CardsTempCheck = NectarUser.getJSONArray("cards");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only the first returned card decides. No reply or no cards gives the invalid-data
            // message, and a status other than "1" gives the status message. Status "1" with
            // PINChanged other than "false" gives the number/PIN message; only "1" with "false"
            // goes on to registration.
            boolean addCard = false;
            if (CardsTempCheck != null) {
                if (CardsTempCheck.length() == 0) {
                    GlobalVars.showSuccessDialogStyle(getResources().getString(R.string.data_card_invalid), context, null, "");
                } else {
                    // Defaults for a first card missing a key; in either case status stays "0" and
                    // the status message is shown.
                    String pinChanged = "true";
                    String statusCard = "0";
                    try {
                        JSONObject c = CardsTempCheck.getJSONObject(0);
                        pinChanged = c.getString(TAG_CARDS_PINCH);
                        statusCard = c.getString(TAG_CARDS_STATUS);
                        Log.d(TAG, String.valueOf(c));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!statusCard.equals("1")) {
                        GlobalVars.showSuccessDialogStyle(getResources().getString(R.string.check_status_card), context, null, "");
                    } else {
                        if (!pinChanged.equals("false"))
                            GlobalVars.showSuccessDialogStyle(getResources().getString(R.string.check_number_pin_card), context, null, "");
                        else
                            addCard = true;
                    }
                }
            } else {
                GlobalVars.showSuccessDialogStyle(getResources().getString(R.string.data_card_invalid), context, null, "");
            }
            // The spinner is dismissed only when this run opened it; with showLoading 0 the shared
            // pDialog is not touched.
            if (CardsTempCheck == null && showLoading == 1) {
                if (pDialog.isShowing())
                    pDialog.dismissWithAnimation();
            } else if (CardsTempCheck != null && showLoading == 1 && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // The entry dialog closes whatever the outcome, so retrying a rejected card needs a
            // new addNectarCard call.
            if (dialogNewCardNectar != null && dialogNewCardNectar.isShowing()) {
                dialogNewCardNectar.dismiss();
            }
            if (addCard)
                new asynAddCardDriver().execute();
        }
    }


    /**
     * Checks the user's password or PIN by logging in with the stored email, then shows the
     * locally stored PIN of cardNum in a FragmentReminderPin dialog.
     */
    public static class AsyncUserPin extends AsyncTask<Void, Void, Void> {
        String jsonLog;
        /**
         * These initializers run at construction and read the static context, so a
         * FragmentCardHolder must have passed onCreate first. The email comes from the xUserCustom
         * preference, or "" if it is absent.
         */
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String userEmail = sharedPref.getString("xUserCustom", "");
        Application app;
        String pinData, cardNum, messageLogin;
        public int response = 0;

        //--- constructor to get data
        public AsyncUserPin(Application app, String pinData, String cardNum) {
            this.app = app;
            this.pinData = pinData;
            this.cardNum = cardNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pDialog with a cancelable spinner, dropping the reference to any
            // earlier one.
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Comprobando credenciales...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            messageLogin = "";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tag", "getLogin");
            params.put("email", userEmail);
            params.put("pass", pinData);

            JSONObject json = Utils.getJSON(params, ActivityMain.userURL);
            jsonLog = params.toString();
            JSONArray userID = null;
            // response comes from the first element of the getLogin array; any failure to read it
            // sets 0 and clears userID.
            try {
                userID = json.getJSONArray("getLogin");
                response = userID.getJSONObject(0).getInt("response");
            } catch (Exception ex) {
                response = 0;
                userID = null;
            }

            try {
                Log.d("JSON", "emailLogin: " + userID);
                // Verificar si la respuesta fue exitosa
                if (response > 0) {
                    // On success the static idUser is overwritten with the id from the reply, and
                    // later requests in this class send that id.
                    JSONObject c = userID.getJSONObject(0);
                    idUser = c.getString(TAG_DRIVER_USER);
                    response = c.getInt("response");
                    Log.d(TAG, "xToken:" + idUser);
                    Log.d(TAG, "response" + response);
                } else {
                    try {
                        JSONArray jsonarr = json.getJSONArray("getLogin");
                        JSONObject c = (JSONObject) jsonarr.get(0);
                        messageLogin = c.getString("message");
                    } catch (Exception ex) {
                        messageLogin = String.valueOf(R.string.msg_combination_passwordpin);
                    }
                    String data = json.toString();
                    Log.d(TAG, data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, String.valueOf(result));
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();
            // Success needs response exactly 1 and a non-empty idUser. A stored PIN for cardNum
            // opens the reminder dialog, a missing one shows a toast, and any failed login shows
            // the combination error.
            if (response == 1 && !idUser.isEmpty()) {
                String userPin = "";
                Bundle bundleCardHolder = new Bundle();
                // The PIN comes from the local driver table, not from the login reply.
                CardDriver cardDriver = GlobalVars.appDatabase.cardDriverDao().getPinFromCard(cardNum);
                if (cardDriver != null)
                    userPin = cardDriver.getPin();
                if (!userPin.isEmpty()) {
                    //-- GOTO FragmentReminderPin Dialog
                    FragmentManager fm = ((GlobalVars) app).getFm();
                    FragmentReminderPin f = FragmentReminderPin.newInstance();
                    bundleCardHolder.putString("pin", userPin);
                    f.setArguments(bundleCardHolder);
                    f.show(fm, "");
                } else
                    Toast.makeText(context, R.string.async_message_spin, Toast.LENGTH_LONG).show();
            } else
                GlobalVars.showErrorDialog(context.getResources().getString(R.string.msg_combination_passwordpin), context, null, "");
        }
    }

    void asyncGetCards2() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            handler.post(() -> {
            });

            handler.post(() -> {
            });
        });
        executor.shutdown();
    }

    /**
     * Starts a full refresh: nectar users fetch cards directly, others reload the driver table
     * first. It clears isNewCardAddedNectar so no add messages show, and resets the app-wide flag
     * that onCreateView checks.
     */
    private void getDataServer() {
        this.isNewCardAddedNectar = false;
        if (isNectarUser) {
            new asyncGetCards().execute();
        } else {
            new asynGetCardsDriver().execute();
        }
        Log.d(TAG, "moment: onResume()");
        ((GlobalVars) requireActivity().getApplication()).setUpdateMyCards(false);
    }

    /**
     * Shows at most one dialog per call, terms before policy, each only when its flag is true and
     * its id is above 0. For example, hasTerms true with idTerm 0 goes on to the policy check.
     */
    public void ShowTermsAndPolicies() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.hasTerm = sharedPref.getBoolean("hasTerms", false);
        this.hasPolicy = sharedPref.getBoolean("hasPolicy", false);
        this.idTerm = sharedPref.getInt("idTerm", 0);
        this.idPolicy = sharedPref.getInt("idPolicy", 0);

        Bundle bundle;
        if (this.hasTerm && this.idTerm > 0) {
            DialogFragment fragment = FragmentTermAndCondition.newInstance(false);
            // This fragment is set as target with request code 1. The close callbacks call this
            // method again, which moves on only if the preference values have changed by then and
            // otherwise shows the same dialog again.
            fragment.setTargetFragment(this, 1);
            bundle = new Bundle();
            fragment.setArguments(bundle);
            fragment.setCancelable(false);
            // commitAllowingStateLoss lets the add go through after the activity's state is saved,
            // for example when the delayed call from onCreate fires while the app is in the
            // background.
            getFragmentManager().beginTransaction().add(fragment, "TermAndConditions").commitAllowingStateLoss();
        } else if (this.hasPolicy && this.idPolicy > 0) {
            DialogFragment fragment = FragmentPrivacyPolicy.newInstance(false);
            fragment.setTargetFragment(this, 1);
            bundle = new Bundle();
            fragment.setArguments(bundle);
            fragment.setCancelable(false);
            getFragmentManager().beginTransaction().add(fragment, "PrivacyPolicies").commitAllowingStateLoss();
        }
    }
    @Override
    public void onFinishUserDialog() {
        ShowTermsAndPolicies();
    }

    @Override
    public void onFinishUserPolicies() {
        ShowTermsAndPolicies();
    }



    /**
     * Asks the server to send password recovery to the email stored under xUserCustom, and reports
     * the result in a dialog.
     */
    public static class AsyncRecoverPassPin extends AsyncTask<Void, Void, Void> {
        String jsonLog;
        public boolean response = false;
        /**
         * Like AsyncUserPin, these initializers read the static context when the task is built.
         */
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String userEmail = sharedPref.getString("xUserCustom", "");
        Application app;

        public AsyncRecoverPassPin(Application app) {
            this.app = app;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tag", TAG_PASSRECOVERY);
            params.put("email", userEmail);

            JSONObject json = Utils.getJSON(params, ActivityMain.userURL);
            jsonLog = params.toString();
            try {
                // A reply without a boolean passwordRecovery value counts as a failure.
                response = json.getBoolean(TAG_PASSRECOVERY);
            } catch (JSONException e) {
                e.printStackTrace();
                response = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, String.valueOf(result));
            // This task opens no spinner of its own; it dismisses the one held in the shared
            // pDialog field when that is showing.
            if (pDialog.isShowing())
                pDialog.dismissWithAnimation();
            if (response) {
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.msg_fcardHol_sendemail), context, null, "");
            } else {
                GlobalVars.showSuccessDialogStyle(context.getString(R.string.msg_fcarhol_error_retrieventkey), context, null, "");
            }
        }
    }
}
