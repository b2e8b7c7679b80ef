/*
 * Hosts the app's main screen: a bottom tab bar of container fragments plus background work that
 * fetches number and currency formatting and, when the launching intent asks, registers the device
 * with the server. onCreate reads the first stored user from the local database, uses its
 * payment-QR value to decide whether the payment tab is added, and then starts the format fetch.
 * Registration writes its results to shared preferences and the local mobile record, and it can
 * force an update prompt or send the user back to login. ShowDialog takes a JSON array of
 * notifications and steps through the first notification's questions in a bottom sheet, then posts
 * all the answers in one request. The public static fields hold session values that are filled in
 * only as these steps run.
 */
package torrotro.combustible.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.models.User;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.tabs.Tab1ContainerFragment;
import torrotro.combustible.tabs.Tab2ContainerFragment;
import torrotro.combustible.tabs.Tab3ContainerFragment;
import torrotro.combustible.tabs.Tab4ContainerFragment;
import torrotro.combustible.tabs.Tab5ContainerFragment;
import torrotro.combustible.utils.DialogFormInterface;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;
import torrotro.combustible.utils.Utils;

/**
 * Implements DialogFormInterface, so code holding this activity through that interface can open
 * the question bottom sheet with ShowDialog.
 */
public class ActivityMain extends FragmentActivity implements DialogFormInterface {

    public static final String TAG = ActivityMain.class.getName();
    public static final String apiNectar = "http://appdemo1.demo-api.example";
    public static final String URL_API_VERSION1 = "/api/v1";
    public static final String emailURL = "https://www.service.example/index.php?r=giftCard/SendBalanceAccount";
    public static final String googleETAURL = "https://maps.googleapis.com/maps/api/directions/json";
    private static final int ANIMATION_TIME = 2000;
    public static final String TAG_GETCARD="cardSubscribe_App";
    public static final String TAG_REGISTERDEVICE="putDeviceInfo";
    public static final String TAG_GETCOUNTRY="getCountry";
    public static final String TAG_CARD_BIN="neccardbin";
    public static final String VALUE_APP_REQUEST ="0";
    public static final String TAG_CARDDRIVER ="getDriverCards";
    public static final String VALUE_CARD_BIN ="1";
    public static final String wsPaymentQr="restAppMobile.aspx/getCardsFromQR";
    public static final String wsNectarGetOta="TrackingTokens.aspx/getOtaPrivilegesByKimi";
    public static final String mainURL="https://www.service.example/ws/";
    /**
     * Each service URL below is built once, at class initialisation, by appending a script name to
     * mainURL.
     */
    public static final String methodsURL=String.format("%s%s", mainURL, "wsMethods.php");
    public static final String registerBankCardURL =String.format("%s%s",mainURL,"wsBankCardsIntegration.php");
    public static final String userURL =String.format("%s%s",mainURL,"wsUser.php");
    public static final String appStyleURL=String.format("%s%s",mainURL,"wsAppStyle.php");
    public static final String  restaurantsURL =String.format("%s%s",mainURL,"wsRestaurants.php");
    public static final String promotionURL=String.format("%s%s",mainURL,"wsPromotion.php");
    public static final String chartURL =String.format("%s%s",mainURL,"wsReports.php");
    public static final String cardBalance =String.format("%s%s",mainURL,"wsNectarCardBalance.php");
    public static final String wsDriverCard =String.format("%s%s",mainURL,"wsDriverCardsIntegration.php");
    public static final String DB_NAME="ticketcar_db";
    public static final String TAB_1_TAG = "tab_1";
    public static final String TAB_2_TAG = "tab_2";
    public static final String TAB_3_TAG = "tab_3";
    public static final String TAB_4_TAG = "tab_4";
    public static final String TAB_5_TAG = "tab_5";
    private static final int REQUEST_LOCATION = 1;
    /**
     * Set to the application context in onCreate, so it stays null until the first instance has
     * been created.
     */
    public static Context context;
    public static String idUser;
    public static String registrationId;
    public static boolean paymentQr;
    public static boolean selfManagement;
    public static boolean syncNectar;
    public static String deviceIsRegistered;

    public static String model;
    public static String systemName;
    public static String systemVersion;
    /**
     * Sent as the "type" parameter when the device is registered.
     */
    public static String type ="2";
    /**
     * Replaced with an empty string in asyncRegisterDevice.onPreExecute before any registration
     * request is sent.
     */
    public static String uuid="0000-0000-0000-0000";
    public static String token;
    public static String idMobileDevice;
    public static String idMobile;
    public static String logo;
    public static String styleName;
    public static String circleImg;
    public static String imgSetting;
    public static String bgColor;
    public static String paymentImg,paymentBg;
    public static String cardId;
    public static String cardName;
    public static String idMerchant="";
    public static String version;
    public static String codeVersion;
    public static TextView newNotifications;
    public static String countryISO;
    public static String idCountry;
    public static String xNecUser;
    /**
     * deviceSession and androidCodeVersion start at 0 and change only when a registration response
     * parses fully, so the update and session checks in onPostExecute see the old values after a
     * failed request.
     */
    private static int deviceSession,androidCodeVersion,getCard=0;
    public ImageLoader imageLoader;
    private FragmentTabHost mTabHost;
    private View currentView, previousView;
    Button btnOk;
    TextView tvQuestion;
    ImageView ivRating1,ivRating3,ivRating4;
    Activity activity;
    LinearLayout llQuestion,llResponse;
    EditText txtCommentQuestion;
    TextView tvDisclaimer;
    RelativeLayout rlLoading;
    BottomSheetDialog bottomSheetDialog;
    /**
     * iterationResponse is the index of the question currently shown from arrayQuestion.
     * valueSelected is 0 while no rating is picked and 1, 2 or 3 after one of the three rating
     * images is tapped.
     */
    private int iterationResponse=0,valueSelected;
    /**
     * Collects one answer object per confirmed question. ShowDialog replaces it on each call so
     * that answers from an earlier sheet are not sent again.
     */
    private JSONArray arrayResponse =new JSONArray();
    private JSONObject firstNotification =new JSONObject();
    private JSONArray arrayQuestion =new JSONArray();
    /**
     * A single editor from the default shared preferences, used both by the format task (apply)
     * and by the registration task (commit).
     */
    private SharedPreferences.Editor editor;
    /**
     * One of the two request codes that onRequestPermissionsResult accepts before it calls
     * getLastLocation.
     */
    int PERMISSION_ID = 44;
    int FINGERPRINT_PERMISSION=71;
    private User user;
    /**
     * The tab index recorded at the last tab change; the listener compares the new index against
     * it.
     */
    int currentTab =0;
    private boolean isNectarUser,styleResponse;
    private String xSite,xUserEmail;
    /**
     * The permission set requested by verifyStoragePermissions under REQUEST_LOCATION.
     */
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched with Exit_me set to true, the activity finishes before it inflates
        // anything, so none of the setup below runs.
        if(getIntent().getBooleanExtra("Exit_me", false)){
            finish();
            return;
        }
        activity=this;
        setContentView(R.layout.activity_main);
        context=getApplicationContext();
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        editor=pref.edit();
        // The user table must hold at least one row here, because get(0) throws on an empty list.
        // Only the first row is used.
        List<User> userList= GlobalVars.appDatabase.userDao().getAll();
        user=userList.get(0);
        int valuePaymentQr=user.getPaymentQr();
        // Any positive value turns payment QR on. This must be set before initView, which reads
        // paymentQr to decide whether the payment tab exists.
        paymentQr=valuePaymentQr>0;
        xSite=user.getSite();
        xUserEmail=user.getEmail();
        idUser=user.getIdUser();
        idCountry=user.getCountry();
        Log.d(TAG,"idCountry: "+idCountry);

        initView();

        // On every tab change, the listener records the new tab's view and index so the next
        // change can be compared with this one.
        mTabHost.setOnTabChangedListener(tabId -> {
            currentView = mTabHost.getCurrentView();
            if (mTabHost.getCurrentTab() > currentTab)
                if (previousView == null)
                    previousView = currentView;
            previousView = currentView;
            currentTab = mTabHost.getCurrentTab();
        });

        // Clears the count badge on the launcher icon each time the main screen is created.
        ShortcutBadger.removeCount(context);
        // Registration happens only when the launching intent carries sendRegistration set to
        // true.
        if(getIntent().getBooleanExtra("sendRegistration", false))
            registerDeviceForUser();
        // Reads the installed versionName and versionCode. If the package lookup fails, both are
        // set to empty strings.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            codeVersion=""+pInfo.versionCode;
        }catch (PackageManager.NameNotFoundException  e){
            version="";
            codeVersion="";
        }
        idMobile="";
        // The format settings are fetched again every time the activity is created, and each
        // successful fetch overwrites the stored values.
        new asyncDataFormat().execute();

        // getLastLocation runs at once only if both location permissions are already granted.
        // Otherwise it is reached through onRequestPermissionsResult after the user responds.
        if (checkPermissions())
            getLastLocation();
        // Runtime permission requests exist only from API 23, so the request is made only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            verifyStoragePermissions(ActivityMain.this);
    }

    /**
     * Returns true only when both coarse and fine location are granted; one missing grant is
     * enough to return false.
     */
    private boolean checkPermissions(){
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for PERMISSION_ID or REQUEST_LOCATION reach getLastLocation; every other
        // request code is ignored.
        if (requestCode == PERMISSION_ID || requestCode == REQUEST_LOCATION) {
            // grantResults can be empty when the request is interrupted. Only the first entry is
            // checked, which matches the single permission in PERMISSIONS_LOCATION.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLastLocation();
            }
        }
    }
    private void getLastLocation(){

    }

    /**
     * Builds the tab host with icon-only tabs, in the order cards, promotions, optional payment,
     * tracking and settings. Because tab 3 is skipped when paymentQr is false, tab positions move:
     * without payment QR, the tab at index 2 is TAB_4_TAG, not TAB_3_TAG.
     */
    private void initView() {
        mTabHost =  findViewById(android.R.id.tabhost);
        // setup must be called before any addTab call. The fragments are placed in the
        // realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.getTabWidget().setStripEnabled(false);

        mTabHost.addTab(mTabHost.newTabSpec(TAB_1_TAG)
                .setIndicator("", ContextCompat.getDrawable(context,R.drawable.tab_cards)),
                Tab1ContainerFragment.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(TAB_2_TAG)
                .setIndicator("", ContextCompat.getDrawable(context,R.drawable.tab_promotions)),
                Tab2ContainerFragment.class, null);

        if (paymentQr){
            mTabHost.addTab(mTabHost.newTabSpec(TAB_3_TAG)
                    .setIndicator("",ContextCompat.getDrawable(context,R.drawable.tab_payment)),
                    Tab3ContainerFragment.class, null);
        }

        mTabHost.addTab(mTabHost.newTabSpec(TAB_4_TAG)
                        .setIndicator("",ContextCompat.getDrawable(context,R.drawable.tab_tracking)),
                Tab4ContainerFragment.class, null);


        mTabHost.addTab(mTabHost.newTabSpec(TAB_5_TAG)
                        .setIndicator("",ContextCompat.getDrawable(context,R.drawable.tab_config)),
                Tab5ContainerFragment.class, null);

        Resources resources = getResources();
        Drawable topDrawable = ContextCompat.getDrawable(context, R.drawable.tab_bg_white_shadow);

        int colorWhite=resources.getColor(R.color.white);
        // Paints each tab indicator white. This loop counts only the tabs that were actually
        // added, four or five.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(colorWhite);
        }
        // The shadowed drawable goes on the host itself, so it shows behind the white indicators.
        mTabHost.setBackground(topDrawable);

        // Stored in a static field so that code outside this activity can reach the
        // new-notifications counter view.
        newNotifications = findViewById(R.id.newNotifications);


    }

    /**
     * Marks the activity as visible in GlobalVars and tells the app events logger the app is
     * active. onPause reverses both.
     */
    @Override
    public void onResume() {

        GlobalVars.activityResumed();
        AppEventsLogger.activateApp(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVars.activityPaused();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Public wrapper around finish for callers that hold a reference to this activity.
     */
    public void finishActivity() {
        finish();
    }


    /**
     * A null array returns without showing anything. Otherwise the question index and the
     * collected answers are reset, so every call starts a new questionnaire.
     */
    @Override
    public void ShowDialog(JSONArray notifications) {
        if(notifications==null){
            return;
        }
        iterationResponse=0;
        arrayResponse=new JSONArray();
        // Show bottom sheet dialog
        bottomSheetDialog=new BottomSheetDialog(this,R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.modal_bottom_sheet,(ViewGroup) findViewById(R.id.modalBottomSheetContainer));
        ImageView ivLogo = bottomSheetView.findViewById(R.id.iv_logo);
        llQuestion=bottomSheetView.findViewById(R.id.ll_question);
        rlLoading=bottomSheetView.findViewById(R.id.rl_loading);
        llResponse=bottomSheetView.findViewById(R.id.ll_message);
        btnOk= bottomSheetView.findViewById(R.id.btnOK);
        tvQuestion=bottomSheetView.findViewById(R.id.tv_question);
        ivRating1=bottomSheetView.findViewById(R.id.iv_rating_1);
        ivRating3=bottomSheetView.findViewById(R.id.iv_rating_3);
        ivRating4=bottomSheetView.findViewById(R.id.iv_rating_4);
        txtCommentQuestion=bottomSheetView.findViewById(R.id.txt_comment);
        tvDisclaimer=bottomSheetView.findViewById(R.id.tv_disclaimer);
        //Initial dialog
        btnChangeState(false);
        // Only the first notification's QuestionDetail array is used, and any further
        // notifications are ignored. An empty array or a missing key throws JSONException here,
        // and the sheet still opens without SetDataView having filled in the question.
        try {
            firstNotification=notifications.getJSONObject(0);
            arrayQuestion =firstNotification.getJSONArray("QuestionDetail");
            SetDataView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Set rating view
        ivRating1.setOnClickListener(view -> {
            refreshImageViews(new ImageView[]{ivRating1, ivRating3, ivRating4},
                    new Drawable[]{ContextCompat.getDrawable(context,R.drawable.rating1_on),
                            ContextCompat.getDrawable(context,R.drawable.rating3_off),
                            ContextCompat.getDrawable(context,R.drawable.rating4_off)
                    });
            valueSelected=1;
        });
        ivRating3.setOnClickListener(view -> {
            refreshImageViews(new ImageView[]{ivRating1, ivRating3, ivRating4},
                    new Drawable[]{ContextCompat.getDrawable(context,R.drawable.rating1_off),
                            ContextCompat.getDrawable(context,R.drawable.rating3_on),
                            ContextCompat.getDrawable(context,R.drawable.rating4_off)
            });
            valueSelected=2;
        });
        ivRating4.setOnClickListener(view -> {
            refreshImageViews(new ImageView[]{ivRating1, ivRating3, ivRating4},
                    new Drawable[]{ContextCompat.getDrawable(context,R.drawable.rating1_off),
                            ContextCompat.getDrawable(context,R.drawable.rating3_off),
                            ContextCompat.getDrawable(context,R.drawable.rating4_on)
            });
            valueSelected=3;
        });
        //Set button questions
        btnOk.setOnClickListener(view -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("IdNotification", arrayQuestion.getJSONObject(iterationResponse).getInt("IdNotification"));
                jsonObject.put("IdQuestion", arrayQuestion.getJSONObject(iterationResponse).getInt("IdQuestion"));
                jsonObject.put("Value", valueSelected);
                jsonObject.put("Comment", txtCommentQuestion.getText().toString().trim());
                jsonObject.put("Email", xUserEmail);
                // If reading the question ids fails, no answer is added for this question, but the
                // index still advances below.
                arrayResponse.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (iterationResponse < arrayQuestion.length()-1) {
                iterationResponse++;
                SetDataView();
            } else {
                //Send response
                asyncSendResponse();
            }
        });

        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    /**
     * imageViews and drawables are paired by position, so drawables must be at least as long as
     * imageViews. The button is always enabled at the end.
     */
    void refreshImageViews(ImageView[] imageViews, Drawable[] drawables) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setImageDrawable(drawables[i]);
        }
        btnChangeState(true);
    }
    /**
     * Shows the question at iterationResponse and resets the rating row. An index at or past the
     * end of arrayQuestion leaves the view unchanged.
     */
    void SetDataView(){

        //Set data view based on iteration
        if (iterationResponse<arrayQuestion.length()) {
            String question;
            JSONObject object;
            boolean disclaimerVisibility=false;
            try {
                object=arrayQuestion.getJSONObject(iterationResponse);
                question=object.getString("Question");
                // The comment box and disclaimer appear only when ShowInputMessage is greater than
                // 0. If reading the question fails, a placeholder text is shown and both stay
                // hidden.
                disclaimerVisibility= object.getInt("ShowInputMessage") > 0;

            } catch (JSONException e) {
                question ="Pregunta no definida";
                e.printStackTrace();
            }
            tvQuestion.setText(question);
            llQuestion.setVisibility(View.VISIBLE);
            rlLoading.setVisibility(View.GONE);
            llResponse.setVisibility(View.GONE);
            txtCommentQuestion.setVisibility(disclaimerVisibility?View.VISIBLE:View.GONE);
            tvDisclaimer.setVisibility(disclaimerVisibility?View.VISIBLE:View.GONE);
            refreshImageViews(new ImageView[]{ivRating1,ivRating3,ivRating4},
                    new Drawable[]{ContextCompat.getDrawable(context,R.drawable.rating1_off),
                            ContextCompat.getDrawable(context,R.drawable.rating3_off),
                            ContextCompat.getDrawable(context,R.drawable.rating4_off)});
            valueSelected=0;
            // Needed after refreshImageViews, which has just enabled the button. Without this, a
            // new question could be sent without a rating.
            btnChangeState(false);
            // The label reads "next" until the last question, where it changes to "send".
            btnOk.setText( (iterationResponse<arrayQuestion.length()-1)?R.string.next:R.string.send);
        }
    }
    /**
     * Keeps the enabled state and the background drawable in step, so a disabled button also looks
     * disabled.
     */
    void btnChangeState(boolean enable){
        btnOk.setEnabled(enable);
        btnOk.setBackground(enable?ContextCompat.getDrawable(context,R.drawable.button_rounded_blue_pin):ContextCompat.getDrawable(context,R.drawable.button_rounded_blue_pin_disable));
    }
    /**
     * Loads registration data from the first stored mobile row. With no rows nothing happens, and
     * the request is sent only when the device is online and a registration id is stored.
     */
    private void registerDeviceForUser() {
        List<Mobile> mobileList = GlobalVars.appDatabase.mobileDao().getAll();
        if(!mobileList.isEmpty()) {
            registrationId=mobileList.get(0).registrationId;
            deviceIsRegistered=mobileList.get(0).deviceIsRegistered;
            idMobileDevice = mobileList.get(0).idMobileDevice;
            Log.d(TAG,"idMobileDevice:"+idMobileDevice);
            Log.d(TAG,"registrationId from db:"+registrationId);
            Log.d(TAG,"deviceIsRegistered:"+deviceIsRegistered);
            if (Utils.isOnline(context) && (registrationId != null)) {
                new asyncRegisterDevice().execute();
            }
        }
    }
    /**
     * Asks the current tab's container fragment to pop its own back stack. popFragment returning
     * false means there was nothing to pop, and only then is the exit dialog offered. An unknown
     * tab tag goes straight to the dialog.
     */
    @Override
    public void onBackPressed() {
        String tabName=mTabHost.getCurrentTabTag();
        Log.d(TAG,"Current Tab:"+tabName);
        boolean wentBack;
        if(tabName.equals(TAB_1_TAG)){
            wentBack=!((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_1_TAG)).popFragment();
        }else if(tabName.equals(TAB_2_TAG)){
            // Get the Container Fragment
            wentBack=!((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_2_TAG)).popFragment();
        }else if(tabName.equals(TAB_3_TAG)){
            // Get the Container Fragment
            wentBack=!((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_3_TAG)).popFragment();
        }else if(tabName.equals(TAB_4_TAG)){
            wentBack=!((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_4_TAG)).popFragment();
        }else if(tabName.equals(TAB_5_TAG)){
            wentBack=!((BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(TAB_5_TAG)).popFragment();
        }else{
            wentBack=true;
        }
        if (wentBack) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Salir")
                    .setMessage("Seguro que desea salir de la aplicación?")
                    .setPositiveButton("Si", (dialog, which) -> {
                        // Confirming ends the whole process with status 1 instead of finishing the
                        // activity.
                        System.exit(1);
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Static, so it can be called with any Activity. The result is delivered to that activity's
     * onRequestPermissionsResult under REQUEST_LOCATION.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have location permission
        int LocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (LocationPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION,REQUEST_LOCATION);
        }
    }

    //---------Asyntask or threads------------------

    @SuppressLint("StaticFieldLeak")
    private class asyncDataFormat extends AsyncTask<String,Void, String>{

        String response;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The fixed path is appended to the user's site value with a slash between them.
                String url= String.format("%s/restAppMobile.aspx/getFormatInformation",xSite);
                JSONArray jsonArray=new JSONArray();
                JSONObject json=new JSONObject();
                json.put("parameters",jsonArray);
                // Posts a payload whose "parameters" is an empty array and reads the formatting
                // fields from the "d" object of the reply.
                json=Utils.getJSONNectar(json,url);
                json=json.getJSONObject("d");
                String numberGroupSeparator=json.getString("NumberGroupSeparator");
                String NumberDecimalSeparator=json.getString("NumberDecimalSeparator");
                String CurrencySymbol=json.getString("CurrencySymbol");
                int NumberDecimalDigits=json.getInt("NumberDecimalDigits");
                int VolumeDecimalDigits=json.getInt("VolumeDecimalDigits");
                int PriceDecimalDigits=json.getInt("PriceDecimalDigits");
                int AmountDecimalDigits=json.getInt("AmountDecimalDigits");
                // All reads come before the first put, so a missing key or a network failure
                // throws before anything is stored and keeps the earlier preferences intact. apply
                // writes them asynchronously.
                editor.putString("NumberGroupSeparator",numberGroupSeparator);
                editor.putString("NumberDecimalSeparator",NumberDecimalSeparator);
                editor.putString("CurrencySymbol",CurrencySymbol);
                editor.putInt("NumberDecimalDigits",NumberDecimalDigits);
                editor.putInt("VolumeDecimalDigits",VolumeDecimalDigits);
                editor.putInt("PriceDecimalDigits",PriceDecimalDigits);
                editor.putInt("AmountDecimalDigits",AmountDecimalDigits);
                editor.apply();

            }catch (Exception e){
                e.fillInStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

        }
    }

    /**
     * Registers this device for the current user. The device description is built on the UI
     * thread, the request runs in the background, and the result can trigger an update prompt, a
     * return to login, or an update of the local mobile record.
     */
    @SuppressLint("StaticFieldLeak")
    public class asyncRegisterDevice extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Composes readable device strings. For example, SDK 30 with release "11" gives
            // systemName "Android 30 (11)".
            model = Build.MODEL + " " + "(" + Build.PRODUCT + ")";
            systemName = "Android" + " " + Build.VERSION.SDK_INT + " " + "(" + Build.VERSION.RELEASE + ")";
            systemVersion = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            uuid ="";
            Log.d(TAG, "UUID:" + uuid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first, so a failed request leaves it empty, and onPostExecute then skips the
            // local mobile update.
            idMobileDevice = "";
            JSONObject json = new JSONObject();
            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", TAG_REGISTERDEVICE);
                params.put("idUser", idUser);
                params.put("model", model);
                params.put("systemName", systemName);
                params.put("systemVersion", systemVersion);
                params.put("token", registrationId);
                params.put("type", type);
                params.put("uuid", uuid);

                // Sends the parameter map to userURL; the reply is read from the object keyed by
                // TAG_REGISTERDEVICE.
                json = Utils.getJSON(params,ActivityMain.userURL);

                json = json.getJSONObject(TAG_REGISTERDEVICE);
                idMobileDevice = json.getString("idMobileDevice");
                deviceSession=json.getInt("deviceSession");
                androidCodeVersion=json.getInt("androidCodeVersion");
                String paymentUrl=json.getString("paymentUrl");
                countryISO=json.getString("apiKeyConnect");
                // syncNectar is true only for the exact string "1".
                syncNectar=json.getString("syncNectar").equals("1");
                boolean hasTerms=json.getBoolean("hasTerms");
                boolean hasPolicy=json.getBoolean("hasPolicy");
                String terms=json.getString("terms");
                String policy=json.getString("policy");
                int idTerm=json.getInt("idTerm");
                int idPolicy=json.getInt("idPolicy");
                // selfManagement and paymentQr come from the static fields, not from this reply,
                // and are stored alongside the server values. As with the format task, every read
                // finishes before the first put, and commit writes synchronously on this
                // background thread.
                editor.putBoolean("selfManagement",selfManagement);
                editor.putBoolean("paymentQr",paymentQr);
                editor.putBoolean("syncNectar",syncNectar);
                editor.putBoolean("hasTerms",hasTerms);
                editor.putBoolean("hasPolicy",hasPolicy);
                editor.putString("terms",terms);
                editor.putString("policies",policy);
                editor.putInt("idTerm",idTerm);
                editor.putInt("idPolicy",idPolicy);
                editor.putString("paymentUrl",paymentUrl);
                editor.commit();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the request, whether or not it succeeded, and checks for a
         * required update before anything else.
         */
        @Override
        protected void onPostExecute(Void item) {
            super.onPostExecute(item);
            Log.d(TAG,String.valueOf(item));

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo (getPackageName() , 0 );
                int code= pInfo.versionCode;
                // A server code above the installed versionCode forces an update. For example,
                // server 42 against installed 40 shows the dialog, and the return skips the
                // session and local-record steps below.
                if (androidCodeVersion>code){
                    SweetAlertDialog pDialog = new SweetAlertDialog(ActivityMain.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setCanceledOnTouchOutside(false);
                    pDialog.showCancelButton(false);
                    pDialog.setConfirmText("Actualizar");
                    pDialog.setTitleText("Hay una nueva versión disponible, es necesario actualizar la aplicación para continuar")
                            .setConfirmClickListener(sDialog -> {
                                final String appPackageName = getPackageName();
                                try {
                                    // Opens the store app through a market link. If no activity
                                    // can handle that link, the web page for the same package is
                                    // opened instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            });
                    // Block the back key so the update cannot be skipped
                    pDialog.setOnKeyListener((dialog, keyCode, event) -> true);

                    // The confirm button is looked up by id inside the dialog and restyled only if
                    // it is found.
                    Button confirm=  pDialog.findViewById(R.id.confirm_button);
                    if(confirm!=null){
                        confirm.setBackgroundResource(R.drawable.button_rounded_green);
                    }

                    pDialog.show();
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // deviceSession 1 sends the user to login, clearing the activities above it, and
            // finishes this one. With no return here, the mobile-record update below still runs.
            if(deviceSession==1){
                Intent intent = new Intent(getApplicationContext(),ActivityLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Exit_me", true);
                startActivity(intent);
                finish();
            }
            // Runs only when the server returned a device id. It relies on the mobile table still
            // holding the row that registerDeviceForUser found earlier.
            if(!idMobileDevice.isEmpty()){
                List<Mobile> mobileList = GlobalVars.appDatabase.mobileDao().getAll();
                Mobile mobile=mobileList.get(0);
                mobile.idMobileDevice = idMobileDevice;
                mobile.registrationId = registrationId;
                GlobalVars.appDatabase.mobileDao().updateMobile(mobile);
            }
        }
    }

    /**
     * Posts the collected answers on a new single-thread executor. The loading panel is shown on
     * the main thread before the request, and the result panel after it.
     */
    void asyncSendResponse(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                llQuestion.setVisibility(View.GONE);
                llResponse.setVisibility(View.GONE);
                rlLoading.setVisibility(View.VISIBLE);
                btnChangeState(false);
            });
            try{
                JSONObject jsonObject =new JSONObject();
                // The body holds the whole arrayResponse, one object per answered question.
                jsonObject.put("responses",arrayResponse);
                // Unlike the format URL, this path is appended to xSite with no separator between
                // them.
                jsonObject=Utils.getJSONNectar(jsonObject,String.format("%s%s",xSite,"restAppMobile.aspx/SaveReponseNotification"));
                Log.d(TAG,jsonObject.toString());

            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs after both success and failure, so the user always reaches the result panel.
            // The button then only dismisses the sheet.
            handler.post(() -> {
                llQuestion.setVisibility(View.GONE);
                rlLoading.setVisibility(View.GONE);
                llResponse.setVisibility(View.VISIBLE);
                btnChangeState(true);
                btnOk.setText("Aceptar");
                btnOk.setOnClickListener(view -> bottomSheetDialog.dismiss());
            });
        });
        // shutdown lets the task already submitted finish and then releases the executor's thread.
        executor.shutdown();
    }
}
