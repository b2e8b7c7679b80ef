/*
 * Builds the detail screen for one card: a toolbar with the card number, a tab host with
 * transaction, sub-account and request tabs, and toolbar actions that reveal the PIN or request
 * balance. Card data arrives in the fragment arguments and is copied into static and instance
 * fields that the tabs, the biometric callback and both network calls read later. Revealing the
 * PIN goes through a BiometricPrompt or a password dialog, and both paths end in
 * FragmentCardHolder.AsyncUserPin. A balance request is a chain: asyncGetInformation fetches the
 * first sub-account off the main thread, showDialogRequest collects an amount, and
 * asyncGetRequestBalance posts it, with progress and result dialogs posted back to the main
 * looper.
 */
package torrotro.combustible.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.models.UserBiometric;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.Crypto;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;
import torrotro.combustible.utils.Utils;

/**
 * Hosts the card tabs as child fragments and owns the dialogs and background calls started from
 * its toolbar menu.
 */
public class FragmentCardDetailTabHost extends Fragment {
    /**
     * Request code shared by showDialog, the dialog's target fragment link and onActivityResult.
     */
    public static final int DIALOG_FRAGMENT = 1;
    /**
     * Static, so these hold the values from the most recently created instance; the biometric
     * success callback reads cardName through the class rather than through an instance.
     */
    public static Bundle bundle;
    public static String cardName;
    public static String cardPin;
    /**
     * Copied from the arguments in onCreateView, with an empty string as the default, and sent
     * as-is in the request bodies.
     */
    private String necKanji;
    private String necKabus;
    private String necSeed;
    private String necKaeru;
    private String necMeasure;
    private String fuelGlsF;
    private String fuelLtsF;
    private String necUser;
    private String amount;
    private String alias;
    private String userBalanceRequest;
    /**
     * Written on the worker thread in asyncGetRequestBalance and read later in the main-thread
     * post that shows the result.
     */
    private float amountFloat;
    private int responseCodeRequest;
    private String messageRequest;
    private int fuelType;
    public static final String TAB_1_TAG = "tab_transacciones";
    public static final String TAB_2_TAG = "tab_subcuentas";
    public static final String TAB_3_TAG = "tab_solicitudes";
    private FragmentTabHost mTabHost;
    /**
     * When non-null, onCreateView adds the transactions tab but not the sub-accounts tab, and the
     * tab-change listener leaves the add button alone.
     */
    static public String idCardVirtual;
    static public String logo;
    private boolean isNectarUser;
    public ImageLoader imageLoader;
    private SharedPreferences sharedPref;
    /**
     * Relative endpoint paths; each is appended to the "site" preference to form the full URL.
     */
    private static final String URL_GET_SUBACCOUNTS = "restAppMobile.aspx/getCardSubaccounts";
    private static final String URL_GET_SOLICITAR_SALDO = "restAppMobile.aspx/sendBalanceRequest";
    protected ImageButton ibNewSubAccount, ibSaveSubAccount;
    private Context context;
    private Activity activity;
    BiometricManager mBiometricManager;
    /**
     * Counts the dialogs opened through showDialog and is written to the saved state under
     * "level".
     */
    int mStackLevel = 0;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Toolbar toolbar;
    private SweetAlertDialog pDialog;
    private  String TAG = FragmentCardDetailTabHost.class.getName();
    /**
     * Mask of 19 characters; onCreateView keeps a prefix of it one shorter than the card number
     * and then appends the last four digits.
     */
    private String encodeFormatCard = "**** **** **** ****";
    // last formatted amount text, used to avoid reformatting loops
    private String current = "";

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object is assigned to context here, and every later toast, dialog and
        // colour lookup uses it.
        View view = inflater.inflate(R.layout.fragment_carddetail, container, false);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context = requireActivity().getApplication());
        // Builds the BiometricPrompt before the menu exists, so the prompt is ready if the PIN
        // action is used.
        initAuthentication(requireActivity(), context);

        isNectarUser = sharedPref.getBoolean("isNectarUser", false);
        logo = sharedPref.getString("logo", null);

        // The fragment expects arguments; with a null bundle the getString calls below throw.
        bundle = getArguments();
        toolbar = view.findViewById(R.id.toolbar);
        TextView tvTitle =   toolbar.findViewById(R.id.toolbar_title);;
        ibNewSubAccount = view.findViewById(R.id.ibNewSubAccount);
        ibSaveSubAccount = view.findViewById(R.id.ibSaveSubAccount);

        cardName = bundle.getString("number", "");
        cardPin = bundle.getString("pin", "");
        necMeasure = bundle.getString("necMeasure", "");
        necKanji = bundle.getString("necKanji", "");
        necKabus = bundle.getString("necKabus", "");
        necSeed = bundle.getString("necSeed", "");
        necKaeru = bundle.getString("necKaeru", "");
        fuelGlsF = bundle.getString("fuelGlsF", "");
        fuelLtsF = bundle.getString("fuelLtsF", "");

        if(!isNectarUser){
            // For a 16-digit number, substring(0, 15) gives "**** **** **** " and the last four
            // digits are appended, e.g. "**** **** **** 1234". cardName needs 4 to 20 characters
            // here, or a substring call throws.
            String encodeCard = encodeFormatCard.substring(0, cardName.length() - 1);
            tvTitle.setText(encodeCard +cardName.substring(cardName.length()-4));
        }else{
            tvTitle.setText(cardName);
        }

        // Reads the current virtual card id from the application object, which must be a
        // GlobalVars instance.
        idCardVirtual = ((GlobalVars) getActivity().getApplication()).getIdCardVirtual();


        Drawable img = ContextCompat.getDrawable(context, R.drawable.back_gris);
        toolbar.setNavigationIcon(img);
        toolbar.setNavigationOnClickListener(v -> {
            goToCards();
        });

        ImageView imgLogo = toolbar.findViewById(R.id.imgLogo);

        mTabHost = view.findViewById(android.R.id.tabhost);
        // setup has to run before any addTab call; it ties the tab host to the child fragment
        // manager and the realtabcontent container.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.getTabWidget().setStripEnabled(false);

        Log.d(TAG, "bundle:" + bundle.keySet());

        // Both branches add the transactions tab. A virtual card gets only that tab, while any
        // other card also gets the sub-accounts tab; the requests tab is added after these when
        // isNectarUser is set.
        if(idCardVirtual != null){
            mTabHost.addTab(mTabHost.newTabSpec(TAB_1_TAG).setIndicator("Transacciones", null), FragmentCardTransactions.class, bundle);
        }else{
            mTabHost.addTab(mTabHost.newTabSpec(TAB_1_TAG).setIndicator("Transacciones", null), FragmentCardTransactions.class, bundle);
            mTabHost.addTab(mTabHost.newTabSpec(TAB_2_TAG).setIndicator("Sub-cuentas", null), FragmentSubAccounts.class, bundle);
        }

        if (isNectarUser) {
            mTabHost.addTab(mTabHost.newTabSpec(TAB_3_TAG).setIndicator("Solicitudes", null), FragmentSolicitudes.class, bundle);
        }

            // FragmentTabHost keeps one listener: the colouring listener below calls this one.
            TabHost.OnTabChangeListener showAddButton =
                new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        // Only acts when the card is not virtual. Leaving the first tab hides the
                        // add button, and the second tab shows it only if no virtual card is set
                        // globally and the user is not an isNectarUser user.
                        if(idCardVirtual == null){
                            if (TAB_1_TAG.equals(tabId)) {
                                ibNewSubAccount.setVisibility(View.GONE);
                            }

                            if (TAB_2_TAG.equals(tabId)) {
                               // Reads the global value at the moment the tab is selected rather
                               // than the static field captured in onCreateView.
                               String globalidCardVirtual =  ((GlobalVars) getActivity().getApplication()).getIdCardVirtual();
                                Log.d(TAG, "globalidCardVirtual:" + globalidCardVirtual);
                                if(globalidCardVirtual == null){
                                    ibNewSubAccount.setVisibility(View.VISIBLE);
                                }else{
                                    ibNewSubAccount.setVisibility(View.GONE);
                                }
                                Log.d(TAG, "isNectarUser:" + isNectarUser);
                                if (isNectarUser) {
                                    ibNewSubAccount.setVisibility(View.GONE);
                                    ibSaveSubAccount.setVisibility(View.GONE);
                                }

                            }
                        }
                    }
                }
            ;

        // Styles every tab title with the Ubuntu font at size 11 and no forced capitals. The last
        // setTextColor call sets the resting colour to toolbar_font_color_renew.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setTextSize(11);
            Typeface typeface = ResourcesCompat.getFont(context, R.font.ubuntu);
            tv.setTypeface(typeface);
            tv.setAllCaps(false);
            tv.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
        }

        // The change listener is set after the tabs are added, so the first tab, which starts
        // selected, gets its highlighted colours here.
        mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.cardholder_amount_text));
        TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv.setTextColor(ContextCompat.getColor(context, R.color.white));


        // The selected tab gets the cardholder_amount_text background and white text, and the
        // others get toolbar_light with toolbar_font_color_renew text. Index 2 is checked for null
        // because a third tab is added only for isNectarUser users.
        mTabHost.setOnTabChangedListener((tabID) -> {
            showAddButton.onTabChanged(tabID);
            Log.d(TAG, "tabID:" + tabID);
            switch (tabID) {
                case TAB_1_TAG :
                    mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.cardholder_amount_text));
                    TextView tv0 = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    tv0.setTextColor(ContextCompat.getColor(context, R.color.white));
                    mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                    TextView tv1 = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                    tv1.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));

                    if (mTabHost.getTabWidget().getChildAt(2) != null) {
                        mTabHost.getTabWidget().getChildAt(2).setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                        TextView tv2 = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
                        tv2.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                    }
                    break;
                case TAB_2_TAG:
                    mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                    TextView tv0l = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    tv0l.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));

                    mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.cardholder_amount_text));
                    TextView tv1l = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                    tv1l.setTextColor(ContextCompat.getColor(context, R.color.white));

                    if (mTabHost.getTabWidget().getChildAt(2) != null) {
                        mTabHost.getTabWidget().getChildAt(2).setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                        TextView tv2l = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
                        tv2l.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));
                    }
                    break;
                case TAB_3_TAG:
                    mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                    TextView tv0s = (TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    tv0s.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));

                    mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(getResources().getColor(R.color.toolbar_light));
                    TextView tv1s = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                    tv1s.setTextColor(ContextCompat.getColor(context, R.color.toolbar_font_color_renew));

                    if (mTabHost.getTabWidget().getChildAt(2) != null) {
                        mTabHost.getTabWidget().getChildAt(2).setBackgroundColor(getResources().getColor(R.color.cardholder_amount_text));
                        TextView tv2s = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
                        tv2s.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                    break;
            }
        });

        ibNewSubAccount.setOnClickListener(v -> {
            Bundle args = new Bundle();
            // isAdd set to 1 is passed as the dialog's arguments when the add button opens it.
            args.putInt("isAdd",1);
            showDialog(DIALOG_FRAGMENT, args);
        });

        // The PIN and balance-request menu is built only for users without isNectarUser.
        if(!isNectarUser){
            toolbar.inflateMenu(R.menu.cardholder_detail);
            Menu menu = toolbar.getMenu();
            MenuItem actionPin = menu.findItem(R.id.action_show_pin);
            MenuItem actionBalance = menu.findItem(R.id.action_request_balance);
            // The bundle default is an empty string, so a card passed without a PIN has the reveal
            // action disabled.
            if(cardPin == null || cardPin.isEmpty()){
                actionPin.setEnabled(false);
            }
            actionPin.setOnMenuItemClickListener(item -> {
                // Only the first stored biometric row decides the path: useBiometric above 0 opens
                // the fingerprint prompt, and an empty table or a 0 value falls back to the
                // password dialog.
                List<UserBiometric> listBio = GlobalVars.appDatabase.userBiometricDao().getAll();
                boolean useBiometric;
                if (!listBio.isEmpty()){
                    useBiometric = listBio.get(0).useBiometric > 0;
                } else {
                    useBiometric = false;
                }

                // use biometric
                if(useBiometric)
                {
                    // Rebuilds the prompt against the current activity before each authentication,
                    // replacing the one made in onCreateView.
                    initAuthentication(requireActivity(), context);
                    promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(context.getString(R.string.biometric_title))
                            .setDescription(context.getString(R.string.biometric_description))
                            .setSubtitle(context.getString(R.string.biometric_subtitle))
                            .setNegativeButtonText(context.getString(R.string.biometric_negative_button_text))
                            .build();

                    biometricPrompt.authenticate(promptInfo);
                }
                else // use password
                {
                    showDialogAuth();
                }

                return true;
            });

            actionBalance.setOnMenuItemClickListener(item -> {
                // Starts the balance-request chain, which ends in the amount dialog or in an error
                // dialog.
                asyncGetInformation();
                return true;
            });
        }

        return view;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("level", mStackLevel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DIALOG_FRAGMENT) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "After Ok code.");
            }
        }
    }

    /**
     * mStackLevel is incremented for every call, whatever the id. The target fragment link lets
     * the sub-account dialog report back to onActivityResult with DIALOG_FRAGMENT as the request
     * code.
     */
    void showDialog(int newFragmentId, Bundle args) {
        mStackLevel++;
        if (newFragmentId == DIALOG_FRAGMENT) {
            DialogFragment newFragment = FragmentSubAccountsDetail.newInstance(123);
            newFragment.setTargetFragment(this, DIALOG_FRAGMENT);
            newFragment.setArguments(args);
            newFragment.show(getFragmentManager().beginTransaction(), "dialog");
        }
    }

    public void onResume(){
        super.onResume();
        // Tells the shared GlobalVars state that an activity is in the foreground again.
        GlobalVars.activityResumed();

        String currentTab = mTabHost.getCurrentTabTag();

    }

    /**
     * Swaps this screen for the card list through the parent container, so the parent must be a
     * BaseContainerFragment or the cast throws.
     */
    private void goToCards() {
        FragmentCardHolder fragment = new FragmentCardHolder();
        BaseContainerFragment parentFragment = (BaseContainerFragment) getParentFragment();
        parentFragment.replaceFragment(fragment, false);
    }

    public void initAuthentication(FragmentActivity activity, Context context) {
        // The main executor runs the callbacks below on the UI thread, so they can show toasts and
        // dialogs directly.
        executor = ContextCompat.getMainExecutor(context);
        biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Read from the static field, so the PIN is requested for the card of the most
                // recent instance.
                String card = FragmentCardDetailTabHost.cardName;

                String passwordbio;

                List<UserBiometric> listUsers = GlobalVars.appDatabase.userBiometricDao().getAll();
                // With no stored biometric user, a dialog asks the user to register a fingerprint
                // first and no PIN request is made.
                if(listUsers.isEmpty()){
                    try {
                        GlobalVars.showSuccessDialogStyle(context.getString(R.string.usuario_sin_registro_huella), context, null, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    String userbio = listUsers.get(0).username;
                    try {
                        // The stored password is kept encrypted. If decrypting fails, the request
                        // still goes out with an empty password, and the server's answer decides
                        // the outcome.
                        passwordbio = Crypto.decodeAndDecrypt(listUsers.get(0).password);
                    } catch (Exception e) {
                        e.printStackTrace();
                        passwordbio = "";
                    }
                    new FragmentCardHolder.AsyncUserPin(requireActivity().getApplication(), passwordbio, card).execute();
                }

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(context, context.getString(R.string.biometric_failed), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Password fallback for revealing the PIN. Both the keyboard action and the OK button check
     * for an empty field and a network connection before starting AsyncUserPin with the typed
     * password.
     */
    void showDialogAuth() {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_passworduser_pin);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView close = dialog.findViewById(R.id.btn_close);
        EditText etPass = dialog.findViewById(R.id.etPass_for_pin);
        final TextView recovery = (TextView) dialog.findViewById(R.id.tv_recovery_passpin);
        Button btnOk = dialog.findViewById(R.id.btnOk_pin);
        // isNectarUser users do not get the password-recovery link.
        if(isNectarUser){
            recovery.setVisibility(View.GONE);
        }
        close.setOnClickListener(v -> dialog.dismiss());

        // Returning true consumes the editor action. Offline, false is returned so the keyboard
        // handles the action itself; this path leaves the dialog open, while the OK button
        // dismisses it.
        etPass.setOnEditorActionListener((v, actionId, event) -> {
            try {
                if (etPass.getText().toString().length()==0){
                    Toast.makeText(context, R.string.msg_combination_passwordpin, Toast.LENGTH_LONG).show();
                }else{
                    String password = etPass.getText().toString();

                    if(Utils.isOnline(context)){
                        new FragmentCardHolder.AsyncUserPin(requireActivity().getApplication(), password, cardName).execute();
                    }else {
                        Toast.makeText(context, R.string.validate_connection, Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            return true;
        });

        btnOk.setOnClickListener(v -> {
            try {
                if (etPass.getText().toString().length()==0){
                    Toast.makeText(context, R.string.msg_combination_passwordpin, Toast.LENGTH_LONG).show();
                }else{
                    String password = etPass.getText().toString();

                    if(Utils.isOnline(context)){
                        new FragmentCardHolder.AsyncUserPin(requireActivity().getApplication(), password, cardName).execute();
                        dialog.dismiss();
                    }else {
                        Toast.makeText(context, R.string.validate_connection, Toast.LENGTH_LONG).show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        recovery.setOnClickListener(v -> {
            // Starts the shared recovery task from FragmentCardHolder; the dialog stays open.
            FragmentCardHolder.AsyncRecoverPassPin task=new FragmentCardHolder.AsyncRecoverPassPin(requireActivity().getApplication());
            task.execute();
        });

        dialog.show();
    }

    /**
     * Each call uses a new single-thread executor. shutdown right after execute lets the thread
     * end once the task finishes. Posts from one thread to the main looper run in order, so the
     * progress dialog is created before either the error post or the result post checks pDialog.
     */
    void asyncGetInformation() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Handler handler = new Handler(android.os.Looper.getMainLooper());
            handler.post(() -> { //pre
                int designColor = ContextCompat.getColor(context, R.color.colorButton);
                pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
                // toHexString of an opaque colour gives eight ARGB digits, e.g. 0xFF2196F3 becomes
                // "#ff2196f3", which parseColor accepts.
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(designColor)));
                pDialog.setTitleText(getString(R.string.get_unit_information));
                pDialog.setCancelable(false);
                pDialog.show();
            });
            JSONObject postData = new JSONObject();
            try {
                postData.put("pNecKanji", necKanji);
                postData.put("pNecKabus", necKabus);
                postData.put("pNecSeed", necSeed);
                postData.put("pNecKaeru", necKaeru);
                postData.put("pCardNumber", cardName);
                postData.put("pPin", cardPin);
                // Falls back to a built-in base URL when no "site" preference is stored.
                String siteURL = sharedPref.getString("site", "https://portal.example/");
                String callUrl = siteURL + URL_GET_SUBACCOUNTS;
                String route = Utils.postCall(callUrl, postData.toString());
                JSONObject dataResponse = new JSONObject(route);
                // Expects a body shaped like {"d": {"subAccounts": [...]}} and uses only the first
                // sub-account; an empty array or a missing key throws JSONException and shows the
                // generic error dialog.
                JSONObject dataResponseD = dataResponse.getJSONObject("d");
                JSONArray subAccounts = dataResponseD.getJSONArray("subAccounts");
                JSONObject subAccount = subAccounts.getJSONObject(0);
                amount = "";

                userBalanceRequest = subAccount.getString("userBalanceRequest");
                alias =  subAccount.getString("alias");

                fuelType = sharedPref.getInt("measureUnit", 0);

                // A necMeasure of "30" shows money, e.g. amountF "1,250.00" becomes "$1,250.00".
                // Otherwise measureUnit 1 gives gallons and 0 gives litres, and any other value
                // leaves amount empty.
                if (necMeasure.equals("30")) {
                    amount = String.format("$%s", subAccount.getString("amountF"));
                } else  if(fuelType == 1){
                    amount = String.format("%s Gls", subAccount.getString("fuelGlsF"));
                }else if (fuelType == 0){
                    amount = String.format("%s Lts", subAccount.getString("fuelLtsF"));
                }



            } catch (JSONException e) {
                e.printStackTrace();
                handler.post(() -> {
                    if (pDialog.isShowing()) {
                        pDialog.dismissWithAnimation();
                    }
                    GlobalVars.showErrorDialog("Error en la operación, intente nuevamente", requireContext(), null, "");
                });
                return;
            }

            // Post Execute
            handler.post(() -> {
                if (pDialog.isShowing()) {
                    pDialog.dismissWithAnimation();
                }

               showDialogRequest(alias, amount, fuelType);
            });
        });
        executor.shutdown();
    }

    /**
     * Shows the alias and balance and collects the requested amount. A positive amount also
     * updates necMeasure before asyncGetRequestBalance runs.
     */
    void showDialogRequest(String alias, String balance, int type) {

        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_solicitud_saldo);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView close = dialog.findViewById(R.id.btn_close);
        TextView tvAlias = dialog.findViewById(R.id.tvAlias);
        TextView tvBalance = dialog.findViewById(R.id.tvBalance);
        EditText etAmount = dialog.findViewById(R.id.etAmount);
        Button btnOperacion = dialog.findViewById(R.id.btnOperation);

        // isNectarUser users see the fuel figure from the arguments that matches the unit; all
        // other users have it replaced with the balance string from the fetched sub-account.
        tvBalance.setText(type == 1 ? fuelGlsF : fuelLtsF);

        if(!isNectarUser){
            tvBalance.setText(balance);
        }

        etAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Treats every digit typed as cents. For example, keys 1,2,3,4 give "1234", which
                // is 12.34; in a US locale that formats as "$12.34", and removing the symbol
                // leaves "12.34". The watcher is removed before setText so its own change does not
                // re-enter it.
                if(!s.toString().equals(current)){
                    etAmount.removeTextChangedListener(this);

                    String cleanString = s.toString().replaceAll("[$.,]", "");

                    // Clearing the field leaves it empty rather than formatting zero, and the
                    // watcher is attached again before returning.
                    if(cleanString.isEmpty()) {
                        etAmount.addTextChangedListener(this);
                        return;
                    }
                    double parsed = Double.parseDouble(cleanString.replaceAll("\\s+",""));
                    String formatted = NumberFormat.getCurrencyInstance(Locale.getDefault()).format((parsed/100));
                    String currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
                    formatted = formatted.replace(currencySymbol,"").replaceAll("\\s+","");

                    current = formatted;
                    etAmount.setText(formatted);
                    etAmount.setSelection(formatted.length());
                }

                etAmount.addTextChangedListener(this);
            }
        });

        btnOperacion.setOnClickListener(v -> {
                String lang = context.getResources().getConfiguration().locale.getLanguage();
                String soft = context.getResources().getConfiguration().locale.getCountry();
                String amount = "";

                // The amount is parsed by locale country. AR, BR and ES use dots for grouping and
                // a comma for decimals, so "1.234,56" becomes "1234.56". MX strips dollar signs
                // and commas, so "1,234.56" becomes "1234.56". Other countries use the default
                // locale's separators.
                if ( soft.equals("AR") || soft.equals("BR") || soft.equals("ES")) {
                    amount = etAmount.getText().toString().replaceAll("[$.]","");
                    amount = amount.replace(",",".");
                } else if (soft.equals("MX")){
                    amount = etAmount.getText().toString().replaceAll("[$,\\\\s+]", "");
                } else {
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
                    amount = etAmount.getText().toString().replaceAll("[$]", "")
                            .replace(String.valueOf(symbols.getGroupingSeparator()), "")
                            .replace(symbols.getDecimalSeparator(), '.');
                }
                amountFloat = 0;
                try {
                    amountFloat = Float.parseFloat(amount);
                }  catch (NumberFormatException nfe)  {
                    // Text that does not parse becomes 0, which shows the "Debe ingresar un monto"
                    // error instead of sending a request.
                    amountFloat = 0;
                }


            if (amountFloat > 0) {
                // The updated value stays in the field, so later fetches and requests use it: "30"
                // is kept, and otherwise unit 1 gives "20" and unit 0 gives "10".
                if (!necMeasure.isEmpty() && necMeasure.equals("30")) {
                    necMeasure = "30";
                } else if (type == 1) {
                    necMeasure = "20";
                } else if (type == 0) {
                    necMeasure = "10";
                }
                // The field is cleared and the dialog closed once the request has started; the
                // result appears later in its own dialog.
                etAmount.setText("");
                asyncGetRequestBalance(amountFloat);
                dialog.dismiss();
            } else  {
                try {
                    GlobalVars.showErrorDialog("Debe ingresar un monto", v.getContext(), null, "");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        tvAlias.setText(alias);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Posts the balance request on its own worker thread, using the same progress and result
     * pattern as asyncGetInformation.
     */
    void asyncGetRequestBalance(float amount) {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Handler handler = new Handler(android.os.Looper.getMainLooper());
            handler.post(() -> { //pre
                int designColor = ContextCompat.getColor(context, R.color.colorButton);
                pDialog = new SweetAlertDialog(requireContext(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(designColor)));
                pDialog.setTitleText(getString(R.string.requestingBalance));
                pDialog.setCancelable(false);
                pDialog.show();
            });
            JSONObject postData = new JSONObject();
            necUser = sharedPref.getString("monipakUser", "");
            try {
                postData.put("cardNumber", cardName);
                postData.put("pin", cardPin);
                postData.put("necSeed", necSeed);
                postData.put("necKaeru", necKaeru);
                postData.put("balanceRequest", amount);
                postData.put("necMeasure", necMeasure);
                // Sends the id of the first stored user, so the user table must contain at least
                // one row.
                postData.put("idMonipak", GlobalVars.appDatabase.userDao().getAll().get(0).getIdUser());
                postData.put("userMonipak", necUser);
                postData.put("app", "0");
                String siteURL = sharedPref.getString("site", "https://portal.example/");
                String callUrl = siteURL + URL_GET_SOLICITAR_SALDO;

                String route = Utils.postCall(callUrl, postData.toString());

                JSONObject dataResponse = new JSONObject(route);
                JSONObject dataResponseD = dataResponse.getJSONObject("d");
                messageRequest = dataResponseD.getString("message");
                responseCodeRequest  = dataResponseD.getInt("responseCode");
            } catch (JSONException e) {
                e.printStackTrace();
                responseCodeRequest = 500;
            }

            // Post Execute
            handler.post(() -> {
                if (pDialog.isShowing()) {
                    pDialog.dismissWithAnimation();
                }
                switch (responseCodeRequest) {
                    case 200:
                        GlobalVars.showSuccessDialog("Solicitud enviada", requireContext(), null, "");
                        break;
                    case 500:
                        GlobalVars.showErrorDialog("Error en la operación, intente nuevamente", requireContext(), null, "");
                        break;
                    default:
                        GlobalVars.showErrorDialog(messageRequest, requireContext(), null, "");
                        break;
                }

            });
        });
        executor.shutdown();
    }

}
