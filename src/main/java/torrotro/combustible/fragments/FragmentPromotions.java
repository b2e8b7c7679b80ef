/*
 * Shows a two-tab screen: a list of campaign feed items plus a paged carousel of promotions, and a
 * list of reports. onCreate reads the session from default preferences and, when no campaign rows
 * are loaded yet, starts asyncGetPromotions. That task parses the "promotions" array into
 * listPromotionsPremium for the carousel and the "campaings" array into listPromotions for the
 * list, then rebuilds both adapters on the UI thread. Choosing the reports tab runs btnReports,
 * which may first offer a card picker and then starts asyncGetReports to fill arrayReports before
 * updateAdapterReports binds it. The result lists are static, so every instance of this fragment
 * shares them and a recreated instance can show them without a new request.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.infinite_carousel_promotions.MyPagerAdapterPromotions;
import torrotro.combustible.models.Card;
import torrotro.combustible.models.LinkUser;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.ImageLoader;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

/**
 * Views exist only after onCreateView, which runs after onCreate, so adapter work started in
 * onCreate is repeated in onActivityCreated and onResume once the views are bound.
 */
public class FragmentPromotions extends Fragment {
    /**
     * Log tag holding the fully qualified class name.
     */
    protected String TAG = FragmentPromotions.class.getName();
    /**
     * Progress dialog for the promotions request; each asyncGetPromotions run replaces it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    SweetAlertDialog pDialog = null;
    // flag promotion
    public static final String TAG_ALL_PROMOTIONS = "getAllPromotions";

    // JSON Node names for switch service
    public static final String TAG_POPULAR = "getPopular";
    /**
     * Keys read from each item of the "promotions" array, reused as the HashMap keys of
     * listPromotionsPremium rows.
     */
    public static final String TAG_PROMOTIONS = "promotions";
    public static final String TAG_PROMOTIONS_ID = "idPromotion";
    public static final String TAG_PROMOTIONS_NAME = "name";
    public static final String TAG_PROMOTIONS_TYPE = "promotionType";
    public static final String TAG_PROMOTIONS_IMAGE = "image";
    public static final String TAG_PROMOTIONS_IDMERCHANT = "idMerchant";
    public static final String TAG_PROMOTIONS_IDMERCHANTCAT = "idMerchantCategory";
    public static final String TAG_PROMOTIONS_FACTOR = "factor";
    public static final String TAG_PROMOTIONS_FACEBOOK = "facebookURL";

    // JSON Node names for switch service
    public static final String TAG_REPORTS = "getCampaingReports";
    /**
     * TAG_CAMPAIGNS names the feed array under getAllPromotions; the title, description, image,
     * logo, merchant name and notification keys are read from each item and reused as map keys,
     * and the list click handler reads them back by the same literal names.
     */
    public static final String TAG_CAMPAIGN_REPORTS = "reports";
    public static final String TAG_CAMPAIGNS_ID = "idCampaignReport";
    public static final String TAG_CAMPAIGNS = "campaings";
    public static final String TAG_CAMPAIGNS_TITLE = "campaign";
    public static final String TAG_CAMPAIGNS_DESCRIPTION = "description";
    public static final String TAG_CAMPAIGNS_IMAGE = "image";
    public static final String TAG_CAMPAIGNS_LOGO = "logo";
    public static final String TAG_CAMPAIGNS_MERCHANTNAME = "merchantName";
    public static final String TAG_CAMPAIGNS_NOTIFICATION = "notification";

    /**
     * Merchant keys read from each promotion item; the merchant name itself is read with the
     * literal "merchantName", not TAG_MERCHANT_NAME.
     */
    public static final String TAG_MERCHANT_NAME = "merchant";
    public static final String TAG_MERCHANT_ADDRESS = "address";
    public static final String TAG_MERCHANT_LAT = "lat";
    public static final String TAG_MERCHANT_LON = "lon";
    public static final String TAG_MERCHANT_PHONE = "phoneNumber";
    public static final String TAG_MERCHANT_EMAIL = "email";
    public static final String TAG_MERCHANT_WEB = "website";

    public static final String TAG_BEACON_PROMOS = "getBeaconPromos";
    public static final String TAG_BEACONPROMOS_IDPROMO = "idPromotion";
    public static final String TAG_BEACONPROMOS_NAME = "name";
    public static final String TAG_BEACONPROMOS_PRICE = "price";
    public static final String TAG_BEACONPROMOS_IMAGE = "image";
    public static final String TAG_BEACONPROMOS_ISQUICKPAY = "isQuickPay";
    public static final String TAG_BEACONPROMOS_ISREDEEM = "isRedeem";
    public static final String TAG_BEACONPROMOS_IDMERCHANT = "idMerchant";
    public static final String TAG_BEACONPROMOS_PROMOTIONTYPE = "promotionType";
    public static final String TAG_BEACONPROMOS_FACTOR = "factor";
    public static final String TAG_BEACONPROMOS_FACEBOOK = "facebookURL";


    // arrays promotions
    public static ArrayList<HashMap<String, String>> listPromotions = new ArrayList<>();
    /**
     * Rows for the reports tab, each with the keys campaings, nectarUrl, html, title and chart;
     * asyncGetReports swaps in a new list at the start of each run.
     */
    public static ArrayList<HashMap<String, String>> arrayReports = new ArrayList<>();
    /**
     * Carousel rows; asyncGetPromotions replaces this list on each run and also passes it to the
     * application object.
     */
    public static ArrayList<HashMap<String, String >> listPromotionsPremium = new ArrayList<HashMap<String, String >>();
    public static ArrayList<HashMap<String, String >> listPopular = new ArrayList<HashMap<String, String >>();
    public static Boolean hidden = true;
    // global vars campaing
    public static String name, image, idPromotion, idMerchant;

    /**
     * Scratch values written while parsing promotions; after the loop they hold the last parsed
     * item's values.
     */
    public static String promotionType;
    public static String factor;

    public static String idMerchantCategory, facebookUrl, merchant, address, lat, lon, phoneNumber,
            email, website;

    // global var from feeds
    public static String campaignImage,campaign,notification,merchantName,
            campaignLogo, description, merchantIDFROMBEACON, logo, idCampaignReport;

    public static String beaconPromoimage, beaconPromoIdPromotion, beaconPromoName,
            beaconPromoPrice,beaconPromoIsQuickPay, beaconPromoIsRedeem,beaconPromoidMerchant,beaconPromoPromotionType,
            beaconPromoFactor, beaconPromoFacebook;

    /**
     * Read in onCreate from the first stored user row; promotion requests start only when it is
     * non-null and non-empty.
     */
    public static String idUser;

    /**
     * Container of the promotions tab, made visible by both tab handlers.
     */
    private FrameLayout frame_promotions;
    ListView list;
    ListView listReports;
    private SharedPreferences sharedPref;
    private JSONObject chart;
    LazyAdapter adapter;
    LazyAdapter adapterReports;
    /**
     * Filled from default preferences in onCreate only when online; when offline they stay null,
     * so Integer.parseInt(idCountry) in the log calls throws and those calls catch it.
     */
    private String xSite, cardNumber, userEmail, necUsername, logoToolbar, bgColor, xToken, idCountry, type;
    /**
     * Picks the reports path in btnReports and the card parameter source in asyncGetReports.
     */
    private boolean isNectarUser;
    /**
     * nectarUrl, html, title and chart are overwritten for each parsed report item and keep the
     * last item's values.
     */
    private String nectarUrl;
    private String html;
    private String title;
    protected Activity activity;
    public ImageLoader imageLoader;

    protected Context context;
    ArrayList<HashMap<String, String >> searchResults;
    protected Toolbar toolbar;
    /**
     * Carousel pager, paired with defaultIndicator dots once it has pages.
     */
    public ViewPager pager;
    public MyPagerAdapterPromotions pagerAdapter;
    private LinearLayout promotionsBackground;
    public DotsIndicator defaultIndicator;
    /**
     * Set in onCreateView from the current view.
     */
    private TextView btnPromotions, btnReports;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Tab that onResume restores; each tab click sets it before calling its handler.
     */
    public Boolean isPromotions = true;
    /**
     * DIFF_SCALE works out to 0.8 - 1.0 = -0.2, negative because BIG_SCALE is the smaller value.
     */
    public static final float BIG_SCALE = 0.8f;
    public static final float SMALL_SCALE = 1.0f;
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    public static final int LOOPS = 5;
    /**
     * Page count, set to listPromotionsPremium.size() when the carousel is rebuilt with items;
     * starts at 0.
     */
    public static int PAGES = 0;
    /**
     * Page the pager is moved to after each non-empty carousel rebuild; 0 here.
     */
    public static int FIRST_PAGE = 0;
    private static final int INTERVAL = 5000;
    private Dialog dialogSelectCard;
    private TextView tvDefault;
    /**
     * 0 while the promotions tab is shown, 1 for reports; onResume uses it to pick the log code
     * and the visible views.
     */
    private int state=0;
    /**
     * Distinct card numbers offered in the reports picker; positions line up with the picker's
     * adapter rows, so a tap index selects the card directly.
     */
    ArrayList<String> stringCards = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so pager and tvDefault exist; a carousel list kept from an
        // earlier load is rebound without a new request.
        if (Utils.isOnline(context) && !listPromotionsPremium.isEmpty()) {
            updateAdapterPromosPremium();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity throws when the fragment is not attached; this context feeds the
        // dialogs, preferences and tasks below.
        context=requireActivity();
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        // Offline: only a notice is shown and none of the session fields are read.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");

        } else {
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Base URL for report requests; the default is used when no "site" preference is
            // stored.
            xSite = sharedPref.getString("site", "https://loyalty.example");
            cardNumber = sharedPref.getString("necCardNumber", null);
            necUsername = sharedPref.getString("xNecUser", null);
            logoToolbar = sharedPref.getString("logo", null);
            bgColor = sharedPref.getString("bgColor", null);
            isNectarUser = sharedPref.getBoolean("isNectarUser", false);
            xToken = sharedPref.getString("token", null);
            userEmail = sharedPref.getString("xUserCustom", "");
            idCountry = sharedPref.getString("idCountry", "0");
            // Takes the first user row; get(0) requires at least one stored user.
            idUser = GlobalVars.appDatabase.userDao().getAll().get(0).getIdUser();
            Log.d(TAG,"idUser: " + idUser);
            ((GlobalVars) getActivity().getApplication()).setAmount("");
            ((GlobalVars) getActivity().getApplication()).setPromotionName("");

            // Requests promotions only when the shared list is empty and a user id exists;
            // otherwise the rows already loaded are reused. At this point list is still null, so
            // updateAdapterPromos skips the adapter and onResume binds it later.
            if (listPromotions != null && idUser != null && listPromotions.isEmpty()&& !idUser.isEmpty()) {


                new asyncGetPromotions(context).execute();
            } else {

                if (listPromotions != null && listPromotions.size() > 0)
                    updateAdapterPromos();

            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the last tab; both handlers reset views and send a log, and resuming on reports
        // also starts a new reports request.
        if (isPromotions) {
            btnPromotions();
        } else {
            btnReports();
        }
        GlobalVars.activityResumed();
        Log.d(TAG, "onResume()");
        // On the promotions tab, keeps the promotions frame shown and the reports list hidden.
        if(state==0) {
            frame_promotions.setVisibility(View.VISIBLE);
            listReports.setVisibility(View.GONE);
        }
        // Binds the list now that the views exist, covering the call made from onCreate before
        // inflation.
        if (listPromotions != null && listPromotions.size() > 0) {
            updateAdapterPromos();
        }
        // Logs only when this fragment is the visible page. Code 14 is used for the promotions
        // tab and 17 for reports, matching btnPromotions and btnReports.
        if (getUserVisibleHint()) {
            // Integer.parseInt fails on a null or non-numeric idCountry; the catch lets onResume
            // finish.
            try {
                if(state==0){
                    Utils.sendOneLog(14, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
                }else{
                    Utils.sendOneLog(17, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "state " + state);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned below, so methods that touch views must run after this.
        View rootview = inflater.inflate(R.layout.fragment_promotions,
                container, false);
        toolbar = rootview.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView logoImage = toolbar.findViewById(R.id.imgLogo);
        promotionsBackground = rootview.findViewById(R.id.promotionsBackground);
        tvDefault = rootview.findViewById(R.id.tvDefault);
        toolbarTitle.setText(R.string.title_toolbar_news);
        pager = rootview.findViewById(R.id.viewpager_beacons);
        // ViewPager page margin is given in pixels, here 20.
        pager.setPageMargin(20);
        defaultIndicator = rootview.findViewById(R.id.indicator_beacons);
        frame_promotions = rootview.findViewById(R.id.frame_promotions);
        list = rootview.findViewById(R.id.list);
        listReports = rootview.findViewById(R.id.listReports);
        btnPromotions = rootview.findViewById(R.id.btnPromotions);
        btnReports = rootview.findViewById(R.id.btnReports);
        // Transparent selectors stop both lists from highlighting tapped rows.
        list.setSelector(android.R.color.transparent);
        listReports.setSelector(android.R.color.transparent);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                FragmentPromotionsCampaingDetail2 promotionsList = new FragmentPromotionsCampaingDetail2();
                Bundle bundle = new Bundle();
                // Rows in list come from listPromotions in order, so position indexes it directly;
                // these keys are the ones the campaigns loop writes.
                String image = listPromotions.get(position).get("image");
                String notification = listPromotions.get(position).get("notification");
                String campaign = listPromotions.get(position).get("campaign");
                String description = listPromotions.get(position).get("description");
                String merchantName = listPromotions.get(position).get("merchantName");
                bundle.putString("image", image);
                bundle.putString("notification", notification);
                bundle.putString("campaign", campaign);
                bundle.putString("description", description);
                bundle.putString("merchantName", merchantName);
                // Session values are passed on so the detail screen can make its own requests.
                bundle.putString("token", xToken);
                bundle.putString("site", xSite);
                bundle.putString("xUserCustom", userEmail);

                    // Casting getParentFragment requires the parent to be a BaseContainerFragment,
                    // else a ClassCastException is thrown.
                    promotionsList.setArguments(bundle);
                    ((BaseContainerFragment) getParentFragment()).replaceFragment(promotionsList, true);




            }
        });
        // Setting isPromotions before the handler lets onResume restore this tab later.
        btnReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPromotions = false;
                btnReports();
            }
        });
        btnPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPromotions = true;
                btnPromotions();
            }
        });

        // Get swip refresh layout
        swipeContainer = rootview.findViewById(R.id.swipeContainer);
        // Colours cycled by the refresh spinner.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; loading is shown by the task's progress dialog
                // instead.
                swipeContainer.setRefreshing(false);

                // Without a user id a pull does nothing.
                if (idUser != null && !idUser.isEmpty()) {
                    new asyncGetPromotions(context).execute();
                }
            }
        });



        return rootview;

    }

    /**
     * Switches to the promotions tab: logs code 14, styles the buttons, sets state 0 and shows the
     * empty message when there are no campaign rows.
     */
    public void btnPromotions(){
        try {
            // If this call throws, for example on a null idCountry, the next line inside the try
            // is skipped as well.
            Utils.sendOneLog(14, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
            frame_promotions.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // The selected tab gets the solid background and white text, the other the transparent
        // background and placeholder colour.
        btnPromotions.setBackground(getResources().getDrawable(R.drawable.btn_rounded_gray__bg));
        btnReports.setBackground(getResources().getDrawable(R.drawable.btn_rounded_gray__bg_transparent));
        btnPromotions.setTextColor(getResources().getColor(R.color.white));
        btnReports.setTextColor(getResources().getColor(R.color.color_titlecard_placeholder));
        swipeContainer.setVisibility(View.VISIBLE);
        listReports.setVisibility(View.GONE);
        state=0;
        // Message shown on the promotions tab when no campaign rows are loaded.
        if(listPromotions.isEmpty()) {
            tvDefault.setVisibility(View.VISIBLE);
            tvDefault.setText(R.string.title_fp_notnovelty);
        }else{
            tvDefault.setVisibility(View.GONE);
        }

    }
    /**
     * Switches to the reports tab, sets state 1 and starts or prepares a reports request depending
     * on isNectarUser and the stored cards.
     */
    public void btnReports(){

        try {
            Utils.sendOneLog(17,ActivityMain.version,ActivityMain.codeVersion,Integer.parseInt(idCountry),xToken,userEmail,"",ActivityMain.idMobile);
            frame_promotions.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnPromotions.setBackground(getResources().getDrawable(R.drawable.btn_rounded_gray__bg_transparent));
        btnReports.setBackground(getResources().getDrawable(R.drawable.btn_rounded_gray__bg));
        btnPromotions.setTextColor(getResources().getColor(R.color.color_titlecard_placeholder));
        btnReports.setTextColor(getResources().getColor(R.color.white));
        // Reports replace the swipe container on screen; the promotions frame is still made
        // visible in the try above.
        listReports.setVisibility(View.VISIBLE);
        swipeContainer.setVisibility(View.GONE);
        state=1;
        // This message stays until updateAdapterReports runs with the request result.
        if(arrayReports.isEmpty()) {
            tvDefault.setVisibility(View.VISIBLE);
            tvDefault.setText("No hay reportes");
        }else{
            tvDefault.setVisibility(View.GONE);
        }
        // When isNectarUser is true no card is picked here; asyncGetReports adds the card number
        // from preferences itself.
        if(isNectarUser) {
            new asyncGetReports("").execute();
        }else{
            // Collects card numbers whose getPinChanged is "false", skipping numbers already
            // collected. Example: A(false), B(true), A(false) gives [A].
            stringCards = new ArrayList<>();
            for (Card cards : GlobalVars.appDatabase.cardDao().getAll()) {
                if(cards.getPinChanged().equals("false")){
                    if(!Utils.existCardArray(stringCards,cards.getNumber()))
                        stringCards.add(cards.getNumber());
                }
            }
            if (stringCards.size() > 0) {
                // With several cards the reports list first shows the numbers; a tap fetches that
                // card's reports, and updateAdapterReports then replaces this picker and its click
                // listener.
                if (stringCards.size() > 1) {
                    ArrayAdapter<String> cards = new ArrayAdapter<>(context, R.layout.dialog_select_card_list, R.id.opcCartSelect);
                    for (String card : stringCards) {
                        cards.add(card);
                    }
                    listReports.setAdapter(cards);
                    listReports.setOnItemClickListener((parent, view, position, id) -> {
                        new asyncGetReports(stringCards.get(position)).execute();
                    });
                } else {
                    // With exactly one eligible card its reports are fetched straight away.
                    new asyncGetReports(stringCards.get(0)).execute();
                }

            } else {
                // With no eligible card, reports are fetched without a card only when a LinkUser
                // row has necUser equal to userEmail; otherwise nothing is requested and the empty
                // message stays.
                try {
                    LinkUser linkUser = GlobalVars.persistence().query(LinkUser.class).withSelection("necUser = ?", userEmail).get();
                    if (linkUser != null) {
                        new asyncGetReports("").execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Rebuilds the campaign list adapter over the current static list and updates the empty
     * message; any exception is logged, not thrown.
     */
    public void updateAdapterPromos() {
        try{
            Log.d(TAG,"updating adapter promos");

            // list is null before onCreateView, as when called from onCreate.
            if(list!= null) {
                list.setAdapter(null);
                adapter = new LazyAdapter(getActivity(), listPromotions, "promotions","");
                list.setAdapter(adapter);
            }
            if(listPromotions.isEmpty()) {
                tvDefault.setVisibility(View.VISIBLE);
                tvDefault.setText(R.string.title_fp_notnovelty);
            }else{
                tvDefault.setVisibility(View.GONE);
            }

        }catch(Exception e){
            Log.e("error<>", "Error :" +e.getMessage(),e);
        }

    }

    /**
     * Rebinds the reports list to arrayReports and wires taps to the report detail screen.
     */
    public void updateAdapterReports(){
        Log.d(TAG,"updating adapter promos");
        if(listReports!= null){
            // Cleared first so the card picker or older rows disappear even when the new result is
            // empty.
            listReports.setAdapter(null);
            if(arrayReports.size()>0){
                adapterReports = new LazyAdapter(getActivity(),
                        arrayReports,"reports","");
                listReports.setAdapter(adapterReports);
                listReports.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        FragmentPromotionsCampaignDetail promotionsList = new FragmentPromotionsCampaignDetail();
                        Bundle bundle = new Bundle();
                        try {
                            // chart was stored as a string, "" for a report without one, so
                            // toString just returns it.
                            String nectarUrl = arrayReports.get(position).get("nectarUrl");
                            String html = arrayReports.get(position).get("html");
                            String title = arrayReports.get(position).get("title");
                            String chart = arrayReports.get(position).get("chart").toString();
                            bundle.putString("nectarUrl", nectarUrl);
                            bundle.putString("html", html);
                            bundle.putString("title", title);
                            bundle.putString("chart", chart);
                            bundle.putString("token", xToken);
                            bundle.putString("site", xSite);
                            bundle.putString("xUserCustom", userEmail);
                            promotionsList.setArguments(bundle);
                            ((BaseContainerFragment) getParentFragment()).replaceFragment(promotionsList, true);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        if(arrayReports.isEmpty()) {
            tvDefault.setVisibility(View.VISIBLE);
            tvDefault.setText("No hay reportes");
        }else{
            tvDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the carousel from listPromotionsPremium and updates the empty message.
     */
    public void updateAdapterPromosPremium(){
        if(listPromotionsPremium.isEmpty()) {
            tvDefault.setVisibility(View.VISIBLE);
            tvDefault.setText("No hay novedades");
        }else{
            // tvDefault is null when this runs before onCreateView; the catch skips the update
            // then.
            try {
                tvDefault.setVisibility(View.GONE);
            }catch (NullPointerException e){

            }
        }
        // With items: PAGES is set to the item count, the new adapter also receives page changes,
        // the pager jumps to FIRST_PAGE and the dots are bound.
        if(pager != null && listPromotionsPremium.size() > 0){
            PAGES = listPromotionsPremium.size();
            pagerAdapter = new MyPagerAdapterPromotions(this, getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            pager.setOnPageChangeListener(pagerAdapter);
            pager.setCurrentItem(FIRST_PAGE);
            defaultIndicator.setViewPager(pager);
        }else{
            // With no items the pager still gets a new adapter so old pages are dropped; PAGES
            // keeps its previous value.
            if(pager != null){
                pagerAdapter = new MyPagerAdapterPromotions(this, getChildFragmentManager());
                pager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Fetches reports for one card; an empty cardSelected sends no card parameter when
     * isNectarUser is false.
     */
    private class asyncGetReports extends AsyncTask<String, Void, String> {
        String cardSelected;
        public asyncGetReports(String cardSelected){
            this.cardSelected = cardSelected;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Replaced before the request, so a failed request or a false response leaves the tab
            // empty.
            arrayReports = new ArrayList<>();

            try{
                // Parameters are {"key","value"} objects, e.g.
                // {"parameters":[{"key":"username","value":"u1"},{"key":"cardnumber","value":"123"}]}.
                JSONArray parameters = new JSONArray();
                if(necUsername != null && !necUsername.isEmpty()){
                    JSONObject parameter  = new JSONObject();
                    parameter.put("key","username");
                    parameter.put("value",necUsername);
                    parameters.put(parameter);
                }
                // A LinkUser row whose necUser matches userEmail adds its username as
                // "userdriver".
                LinkUser link = GlobalVars.persistence().query(LinkUser.class).withSelection("necUser = ?",userEmail).get();
                if(link != null){
                    JSONObject parameter  = new JSONObject();
                    parameter.put("key","userdriver");
                    parameter.put("value",link.getUsername());
                    parameters.put(parameter);
                }
                // The card comes from preferences when isNectarUser is true, otherwise from the
                // card chosen in btnReports.
                if(isNectarUser){
                    if(cardNumber != null && !cardNumber.isEmpty()) {
                        JSONObject parameter  = new JSONObject();
                        parameter.put("key","cardnumber");
                        parameter.put("value",cardNumber);
                        parameters.put(parameter);
                    }
                }else{
                    if(cardSelected != null && !cardSelected.isEmpty()){
                        JSONObject parameter  = new JSONObject();
                        parameter.put("key","cardnumber");
                        parameter.put("value",cardSelected);
                        parameters.put(parameter);
                    }
                }

                JSONObject request = new JSONObject();
                request.put("parameters",parameters);
                Log.d(TAG, request.toString());
                JSONObject json = Utils.getJSONNectar(request, String.format("%s/restAppMobile.aspx/reportsApp", xSite));

                // Expects {"d":{"response":...,"reports":[...]}}; a false response adds no rows.
                JSONObject obj = json.getJSONObject("d");
                Boolean response = obj.getBoolean("response");
                if (response) {
                    try {
                        JSONArray reports = obj.getJSONArray("reports");
                        if (reports != null) {
                            // looping through all reports
                            for (int i = 0; i < reports.length(); i++) {
                                // getString throws when a field is missing, ending the loop there;
                                // rows added before it are kept.
                                JSONObject c = reports.getJSONObject(i);
                                // gets data
                                nectarUrl = c.getString("nectarUrl");
                                html = c.getString("html");
                                title = c.getString("title");
                                if(!c.isNull("chart"))
                                    chart = c.getJSONObject("chart");
                                else
                                    chart= null;
                                // Store into HashMap
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("campaings","1");
                                map.put("nectarUrl", nectarUrl);
                                map.put("html", html);
                                map.put("title", title);
                                // A null chart is stored as "" so every row has a string under
                                // "chart".
                                map.put("chart", (chart == null?"":chart.toString()));
                                arrayReports.add(map);

                            }
                        } else{
                            Log.d("Feed empty: ", obj.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
            }

            // The result is not read by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the reports list can be rebuilt here.
            updateAdapterReports();
        }
    }

    /**
     * Loads campaign rows and carousel promotions for idUser; the constructor's ctx is not stored
     * and the fragment's context is used.
     */
    class asyncGetPromotions  extends AsyncTask<Void, Void, Void> {

        public asyncGetPromotions(Context ctx) {

        }
        /**
         * Show animiation loading
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A fresh dialog for each run, so the one from onCreate is replaced.
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Converts the ARGB colour int to hex for parseColor, e.g. 0xFF2196F3 becomes
            // "#ff2196f3".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#"+Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading_promotions));
            // Not cancelable, so it stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            /// ///New data feed promotions
            listPromotions = new ArrayList<>();
            // Both lists are replaced before the request, so earlier rows are gone even if it
            // fails.
            listPromotionsPremium = new ArrayList<>();
            // Request sends the tag "getAllPromotions" and the user id to
            // ActivityMain.promotionURL.
            HashMap<String, String> supportFeedParams = new HashMap<>();
            supportFeedParams.put("tag", TAG_ALL_PROMOTIONS);
            supportFeedParams.put("idUser", idUser);

            // getting JSON string from URL
            JSONObject json = Utils.getJSON(supportFeedParams,  ActivityMain.promotionURL);
            JSONObject c;
            // If "getAllPromotions" is missing, c is an empty object, both getJSONArray calls
            // below throw and both lists stay empty.
            try {
                c = json.getJSONObject(TAG_ALL_PROMOTIONS);
            } catch (JSONException e) {
                e.printStackTrace();
                c = new JSONObject();
            }
            // looking for if promotion exist
            try {
                // Getting Array of promotions
                JSONArray promotions = c.getJSONArray(TAG_PROMOTIONS);
                if (promotions != null) {
                    // looping through all promotions
                    for (int i = 0; i < promotions.length(); i++) {
                        // Each field goes into the static scratch fields, then into a fresh map; a
                        // missing field throws and ends the loop.
                        JSONObject p = promotions.getJSONObject(i);
                        // gets data
                        name = p.getString(TAG_PROMOTIONS_NAME);
                        image = p.getString(TAG_PROMOTIONS_IMAGE);
                        idPromotion = p.getString(TAG_PROMOTIONS_ID);
                        idMerchant = p.getString(TAG_PROMOTIONS_IDMERCHANT);
                        idMerchantCategory = p.getString(TAG_PROMOTIONS_IDMERCHANTCAT);
                        promotionType = p.getString(TAG_PROMOTIONS_TYPE);
                        factor = p.getString(TAG_PROMOTIONS_FACTOR);
                        facebookUrl = p.getString(TAG_PROMOTIONS_FACEBOOK);
                        // Read with the literal "merchantName" and stored under the same key.
                        merchant = p.getString("merchantName");
                        address = p.getString(TAG_MERCHANT_ADDRESS);
                        lat = p.getString(TAG_MERCHANT_LAT);
                        lon = p.getString(TAG_MERCHANT_LON);
                        phoneNumber = p.getString(TAG_MERCHANT_PHONE);
                        email = p.getString(TAG_MERCHANT_EMAIL);
                        website = p.getString(TAG_MERCHANT_WEB);

                        Log.d("FEED INFO","name:" +name + ", image:" + image+ ", idPromotion:" + idPromotion + ", idMerchant:" + idMerchant);

                        // Store into HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_PROMOTIONS_NAME, name);
                        map.put(TAG_PROMOTIONS_IMAGE, image);
                        map.put(TAG_PROMOTIONS_ID, idPromotion);
                        map.put(TAG_PROMOTIONS_IDMERCHANT, idMerchant);
                        map.put(TAG_PROMOTIONS_IDMERCHANTCAT, idMerchantCategory);
                        map.put(TAG_PROMOTIONS_TYPE, promotionType);
                        map.put(TAG_PROMOTIONS_FACTOR, factor);
                        map.put(TAG_PROMOTIONS_FACEBOOK, facebookUrl);
                        map.put("merchantName", merchant);
                        map.put(TAG_MERCHANT_ADDRESS, address);
                        map.put(TAG_MERCHANT_LAT, lat);
                        map.put(TAG_MERCHANT_LON, lon);
                        map.put(TAG_MERCHANT_PHONE, phoneNumber);
                        map.put(TAG_MERCHANT_EMAIL, email);
                        map.put(TAG_MERCHANT_WEB, website);


                        // Rows are added one by one; after the loop the list is handed to the
                        // application object, a step skipped when parsing throws mid-loop.
                        listPromotionsPremium.add(map);
                    }
                    ((GlobalVars)GlobalVars.getAppContext()).setListPromotionsPremium(listPromotionsPremium);
                }
                else{
                    Log.d("Feed empty: ", json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Feed items become listPromotions rows; the "campaings" = "1" marker is also set
                // on report rows.
                JSONArray campaings = c.getJSONArray(TAG_CAMPAIGNS);
                // looping through all campaigns
                if (campaings != null) {
                    for (int i = 0; i < campaings.length(); i++) {
                        JSONObject f = campaings.getJSONObject(i);
                        // gets data
                        campaignLogo = f.getString(TAG_CAMPAIGNS_LOGO);
                        merchantName = f.getString(TAG_CAMPAIGNS_MERCHANTNAME);
                        campaign = f.getString(TAG_CAMPAIGNS_TITLE);
                        campaignImage = f.getString(TAG_CAMPAIGNS_IMAGE);
                        notification = f.getString(TAG_CAMPAIGNS_NOTIFICATION);
                        description = f.getString(TAG_CAMPAIGNS_DESCRIPTION);

                        Log.d("FEED INFO", "campaign:" + campaign + ", notification:" + notification + ", campaignImage:" + campaignImage + ", merchantName:" + merchantName);

                        // Store into HashMap
                        HashMap<String, String> feedsMap = new HashMap<String, String>();
                        feedsMap.put("campaings", "1");
                        feedsMap.put(TAG_CAMPAIGNS_LOGO, campaignLogo);
                        feedsMap.put(TAG_CAMPAIGNS_MERCHANTNAME, merchantName);
                        feedsMap.put(TAG_CAMPAIGNS_TITLE, campaign);
                        feedsMap.put(TAG_CAMPAIGNS_IMAGE, campaignImage);
                        feedsMap.put(TAG_CAMPAIGNS_NOTIFICATION, notification);
                        feedsMap.put(TAG_CAMPAIGNS_DESCRIPTION, description);

                            listPromotions.add(feedsMap);

                    }
                } else {
                    Log.d("Feed empty: ", json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // putting array in array search
            searchResults = new ArrayList<>(listPromotions);
            // Nothing is returned; onPostExecute reads the static lists instead.
            return null;
        }




        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after parsing finishes.
            super.onPostExecute(result);

            // The promotions adapter is always rebuilt on the new list, even when it is empty.
            updateAdapterPromos();
            // Updating parsed JSON data into ListView notifyDataSetChanged
            if (listPromotionsPremium.size() > 0) {
                // Only a non-empty result rebuilds the carousel; an empty one leaves the previous
                // carousel adapter in place.
                updateAdapterPromosPremium();
            }

            // Dismissed only if still showing.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
        }

    }

}
