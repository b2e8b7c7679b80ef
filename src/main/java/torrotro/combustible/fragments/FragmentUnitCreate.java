/*
 * Collects the settings for a new unit in a full-screen dialog and posts them as JSON. The
 * settings are the unit kind, the fuel and GPS services, the payment method, and the record,
 * sector, kaeru and sabisu choices. Child dialogs write the record, kaeru, sector and sabisu picks
 * into the GlobalVars application object and the static lists of
 * MyCategoriesExpandableListAdapter. They then call the Update callbacks here, which copy that
 * shared state into local fields and relabel the buttons. createUnit checks the form in a fixed
 * order and starts asyncSaveUnit. On a 200 response the shared state is cleared, the target
 * fragment is told through UpdateInfoUnit and the dialog is dismissed.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.reginald.editspinner.EditSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.infinite_carousel_management.MyPagerAdapterManagement;
import torrotro.combustible.models.BinCatalog;
import torrotro.combustible.utils.DBAdapter;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MyCategoriesExpandableListAdapter;
import torrotro.combustible.utils.Utils;

/**
 * Implements the four callback interfaces of its child dialogs. Every child is shown with this
 * fragment as its target through setTargetFragment, and the matching onUpdateData method is how
 * that child's choice comes back here.
 */
public class FragmentUnitCreate extends DialogFragment implements FragmentUnitCreateRecord.UpdateDataRecord, FragmentUnitCreateKaeru.UpdateDataKaeru, FragmentUnitCreateSector.UpdateDataSector, FragmentUnitCreateSabisu.UpdateDataSabisu {

    private String TAG = FragmentUnitCreate.class.getName();
    /**
     * Request code given to every child dialog. When this fragment is dismissed it reports to its
     * own parent with getTargetRequestCode, not with this value.
     */
    private static final int DIALOG_FRAGMENT = 1;
    private Bundle bundle;
    /**
     * Read from the arguments in onCreate. A value above 0 shows the fuel service button; 0 or a
     * missing key hides it, so fuel can never be switched on.
     */
    private int cardCompany;
    /**
     * Same rule as cardCompany, for the GPS service button.
     */
    private int trackingCompany;

    /**
     * Passed to the save request together with the body. Falls back to "demo" when the preference
     * is absent.
     */
    private String countryISO;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private Context context;
    private Activity activity;
    private Toolbar toolbar;
    private LinearLayout btnOptionVehicle, btnOptionPerson, bgOptionVehicle, bgOptionPerson, btnOptionServiceFuel, btnOptionServiceGps,
            bgOptionServiceFuel, bgOptionServiceGps, btnOptionPaymentRfid, btnOptionPaymentCard, btnOptionPaymentVirtual, bgOptionPaymentRfid,
            bgOptionPaymentCard, bgOptionPaymentVirtual, linearMenuPayment, linearService, linearSector, linearKaeru, linearRecord;
    private ImageView imgOptionVehicle, imgOptionPerson, imgOptionServiceFuel, imgOptionServiceGps, imgOptionPaymentRfid, imgOptionPaymentCard, imgOptionPaymentVirtual;
    private TextView lblOptionVehicle, lblOptionPerson, lblOptionServiceFuel, lblOptionServiceGps, lblOptionPaymentRfid, lblOptionPaymentCard, lblOptionPaymentVirtual, lblTag;
    private EditText etName, etTag;
    private Button btnKaeru, btnRecord, btnSector, btnSabisu, btnSave;
    private EditSpinner spinnerEmisor;
    ArrayAdapter<BinCatalog> adapterBin;
    /**
     * Stored as a string preference that defaults to "0". Both log calls parse it with
     * Integer.parseInt, so it must hold a decimal integer or onResume and onPostExecute throw.
     */
    private String idCountry;
    /**
     * xToken goes into the body as "token" but is removed from the logged copy. xNecUser is sent
     * as "username". userEmail only reaches the log calls.
     */
    private String userEmail, xToken, xNecUser;
    /**
     * Rebuilt by updateAdapter every time the view is created.
     */
    public MyPagerAdapterManagement adapterManagement;
    private SwitchCompat switchScanQR;


    /**
     * Keys read from the maps that the child dialogs leave in GlobalVars and in the static
     * category lists. The TAG_POST_ constants below name fields of the JSON body. A few share a
     * value (necRecord, necSector, necSeed) but are used on different objects.
     */
    final private String TAG_DATA_NECRECORD = "necRecord";
    final private String TAG_DATA_NECSECTOR = "necSector";
    final private String TAG_DATA_NECPRODUCT = "necProduct";
    final private String TAG_DATA_CATEGORY_ID_CHILD = "category_id";
    final private String TAG_DATA_NECKAERU = "necKaeru";
    final private String TAG_DATA_NECSEED = "necSeed";
    final private String TAG_DATA_SEEDNAME = "seedName";
    final private String TAG_DATA_KAERUNAME = "kaeruName";
    final private String TAG_DATA_EXIST = "exist";
    final private String TAG_DATA_SABISU = "sabisu";
    final private String TAG_POST_CARD = "card";
    final private String TAG_POST_GPS = "gps";
    /**
     * kusaiPayment carries the numeric typePayment and kusaiUnit carries the numeric typeUnit,
     * using the codes noted on those fields.
     */
    final private String TAG_POST_PAYMENT = "kusaiPayment";
    final private String TAG_POST_UNIT = "kusaiUnit";
    final private String TAG_POST_NAME = "name";
    /**
     * tag and identification come from the same input field. A unit with typeUnit 1 sends the text
     * as tag, any other type sends it as identification, and the unused field is sent empty.
     */
    final private String TAG_POST_TAG = "tag";
    final private String TAG_POST_ID = "identification";
    final private String TAG_POST_TOKEN = "token";
    final private String TAG_POST_NECRECORD = "necRecord";
    final private String TAG_POST_NECSECTOR = "necSector";
    final private String TAG_POST_KAERU = "kaeru";
    final private String TAG_POST_NECSABISU = "necSabisu";
    final private String TAG_POST_SABISUDATA = "sabisuData";
    final private String TAG_POST_USERNAME = "username";
    final private String TAG_POST_KAERU_NECSEED = "necSeed";
    final private String TAG_POST_KAERU_NECKAERU = "necKaeru";
    final private String TAG_POST_KAERU_SELECTED = "selected";
    final private String TAG_POST_PAYMENT_QR = "paymentQR";

    //region NecTool Objects
    private DBAdapter dbHelper;
    /**
     * Bound in onCreateView and wired together by updateAdapter; tabLayout shows one dot per pager
     * page.
     */
    public ViewPager pager;
    public TabLayout tabLayout;

    /**
     * Created in asyncSaveUnit.onPreExecute and dismissed in onPostExecute.
     */
    SweetAlertDialog pDialog = null;
    private Cursor cursor = null;
    /**
     * The vehicle button sets 1 and the person button sets 2. changeOptionUnit also accepts 0,
     * which shows the neutral label and hint.
     */
    private int typeUnit = 0; // 0 = sin seleccionar | 1 = tag  | 2 = sin tag
    /**
     * The card button sets 1, RFID sets 2 and virtual sets 3. Turning fuel off resets the value to
     * 0. refreshPayment maps these codes to the view IDs 22, 21 and 23.
     */
    private int typePayment = 0; // 0 = sin seleccionar | 1 = tarjeta  | 2 = RFID | 3 = Virtual QR

    /**
     * Toggled by the service buttons. Saving needs at least one of them on. Only fuelOn turns on
     * the payment, record, kaeru, sabisu and sector checks in createUnit.
     */
    private boolean fuelOn = false;
    private boolean gpsOn = false;

    /**
     * Local copies of the child dialogs' picks. Each Update callback replaces its field with the
     * object held by GlobalVars. Every reset point assigns fresh empty collections both here and
     * in GlobalVars.
     */
    private HashMap<String, Object> recordSelected = new HashMap<>();
    private ArrayList<HashMap<String, Object>> listKaerus = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> listSabisus = new ArrayList<>();
    ArrayList<ArrayList<HashMap<String, String>>> childs = new ArrayList<ArrayList<HashMap<String, String>>>();
    private HashMap<String, Object> sectorSelected = new HashMap<>();
    /**
     * Mirrors the QR switch, which starts unchecked. Sent as paymentQR 1 or 0.
     */
    boolean hasPaymentQR = false;

    //endregion

    //region Creation Methods and Functions
    public FragmentUnitCreate() {
        // Required empty public constructor
    }

    /**
     * Returns an instance without arguments. The caller must call setArguments with a bundle
     * before the fragment is created, because onCreate reads cardCompany and trackingCompany
     * straight from getArguments().
     */
    public static FragmentUnitCreate newInstance(int page) {
        FragmentUnitCreate fragment = new FragmentUnitCreate();
        return fragment;
    }

    /**
     * Reads the arguments and session preferences, opens the local database and checks
     * connectivity, all before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog frame and uses the device default theme, so the inflated layout
        // supplies its own toolbar.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);

        // The hosting activity is kept as context and used later by toasts, drawable and colour
        // lookups, including after the async save finishes.
        context = getActivity();
        bundle = getArguments();
        cardCompany = bundle.getInt("cardCompany", 0);
        trackingCompany = bundle.getInt("trackingCompany", 0);

        // Session values are read from the default shared preferences. token and xNecUser stay
        // null when absent, and are then sent and logged as null.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPref.edit();
        xToken = sharedPref.getString("token", null);
        xNecUser = sharedPref.getString("xNecUser", null);
        countryISO = sharedPref.getString("countryISO", "demo");
        userEmail = sharedPref.getString("xUserCustom", "");
        idCountry = sharedPref.getString("idCountry", "0");

        // Opens the database helper and fetches the user data cursor once, at creation.
        dbHelper = new DBAdapter(context);
        dbHelper.open();
        cursor = dbHelper.fetchUserData();

        // When offline, a notice dialog is shown but the form is still built; only the
        // options-menu flag is skipped.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else {
            setHasOptionsMenu(true);
        }


    }

    /**
     * Inflates the form, binds every view, hides the services the company lacks, wires the option,
     * picker, save and QR listeners, and finally builds the pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unit_create, container, false);

        // getDialog() is null when the fragment is embedded instead of shown as a dialog.
        // Otherwise the window colours the status bar and keeps the keyboard hidden at first,
        // resizing the layout when it opens.
        if (getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarTitle.setText(R.string.action_fm_createunit);
        // The back arrow asks for confirmation because nothing has been saved yet. "No" only
        // closes the alert.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(context)).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Regresar")
                        .setMessage("No ha guardado los cambios realizados, desea salir?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            // Clears the local fields, the adapter's static lists and the
                            // GlobalVars selections, including the selected sabisu ids, so the
                            // next creation starts empty. onDismiss then clears most of the same
                            // state again.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                listKaerus = new ArrayList<>();
                                recordSelected = new HashMap<>();
                                listSabisus = new ArrayList<>();
                                sectorSelected = new HashMap<>();
                                MyCategoriesExpandableListAdapter.childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                                MyCategoriesExpandableListAdapter.parentItems = new ArrayList<HashMap<String, String>>();
                                MyCategoriesExpandableListAdapter.searchChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                                ((GlobalVars) getActivity().getApplication()).setListKaeru(new ArrayList<HashMap<String, Object>>());
                                ((GlobalVars) getActivity().getApplication()).setRecordSelected(new HashMap<String, Object>());
                                ((GlobalVars) getActivity().getApplication()).setListSabisu(new ArrayList<HashMap<String, Object>>());
                                ((GlobalVars) getActivity().getApplication()).setSectorSelected(new HashMap<String, Object>());
                                ((GlobalVars) getActivity().getApplication()).setSelected(new ArrayList<Integer>());

                                // goToCards only calls dismiss; the dismissal runs onDismiss,
                                // which notifies the target fragment.
                                goToCards();
                            }
                        }).setNegativeButton("No", null).show();
            }
        });

        btnOptionVehicle = (LinearLayout) view.findViewById(R.id.btnOptionVehicle);
        btnOptionPerson = (LinearLayout) view.findViewById(R.id.btnOptionPerson);
        bgOptionVehicle = (LinearLayout) view.findViewById(R.id.bgOptionVehicle);
        bgOptionPerson = (LinearLayout) view.findViewById(R.id.bgOptionPerson);
        imgOptionVehicle = (ImageView) view.findViewById(R.id.imgOptionVehicle);
        imgOptionPerson = (ImageView) view.findViewById(R.id.imgOptionPerson);
        lblOptionVehicle = (TextView) view.findViewById(R.id.lblOptionVehicle);
        lblOptionPerson = (TextView) view.findViewById(R.id.lblOptionPerson);

        btnOptionServiceFuel = (LinearLayout) view.findViewById(R.id.btnOptionServiceFuel);
        btnOptionServiceGps = (LinearLayout) view.findViewById(R.id.btnOptionServiceGps);
        bgOptionServiceFuel = (LinearLayout) view.findViewById(R.id.bgOptionServiceFuel);
        bgOptionServiceGps = (LinearLayout) view.findViewById(R.id.bgOptionServiceGps);
        imgOptionServiceFuel = (ImageView) view.findViewById(R.id.imgOptionServiceFuel);
        imgOptionServiceGps = (ImageView) view.findViewById(R.id.imgOptionServiceGps);
        lblOptionServiceFuel = (TextView) view.findViewById(R.id.lblOptionServiceFuel);
        lblOptionServiceGps = (TextView) view.findViewById(R.id.lblOptionServiceGps);

        linearMenuPayment = (LinearLayout) view.findViewById(R.id.linearMenuPayment);
        btnOptionPaymentRfid = (LinearLayout) view.findViewById(R.id.btnOptionPaymentRfid);
        btnOptionPaymentCard = (LinearLayout) view.findViewById(R.id.btnOptionPaymentCard);
        btnOptionPaymentVirtual = (LinearLayout) view.findViewById(R.id.btnOptionPaymentVirtual);
        bgOptionPaymentRfid = (LinearLayout) view.findViewById(R.id.bgOptionPaymentRfid);
        bgOptionPaymentCard = (LinearLayout) view.findViewById(R.id.bgOptionPaymentCard);
        bgOptionPaymentVirtual = (LinearLayout) view.findViewById(R.id.bgOptionPaymentVirtual);
        imgOptionPaymentRfid = (ImageView) view.findViewById(R.id.imgOptionPaymentRfid);
        imgOptionPaymentCard = (ImageView) view.findViewById(R.id.imgOptionPaymentCard);
        imgOptionPaymentVirtual = (ImageView) view.findViewById(R.id.imgOptionPaymentVirtual);
        lblOptionPaymentRfid = (TextView) view.findViewById(R.id.lblOptionPaymentRfid);
        lblOptionPaymentCard = (TextView) view.findViewById(R.id.lblOptionPaymentCard);
        lblOptionPaymentVirtual = (TextView) view.findViewById(R.id.lblOptionPaymentVirtual);

        linearKaeru = (LinearLayout) view.findViewById(R.id.linearKaeru);
        linearService = (LinearLayout) view.findViewById(R.id.linearService);
        linearSector = (LinearLayout) view.findViewById(R.id.linearSector);

        lblTag = (TextView) view.findViewById(R.id.lblTag);
        etName = (EditText) view.findViewById(R.id.etName);
        etTag = (EditText) view.findViewById(R.id.etTag);

        btnRecord = (Button) view.findViewById(R.id.btnRecord);
        btnKaeru = (Button) view.findViewById(R.id.btnKaeru);
        btnSector = (Button) view.findViewById(R.id.btnSector);
        btnSabisu = (Button) view.findViewById(R.id.btnService);
        linearRecord = (LinearLayout) view.findViewById(R.id.linearRecord);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        spinnerEmisor = (EditSpinner) view.findViewById(R.id.spinnerEmisor);

        // Loads every stored BinCatalog into the emitter spinner; ArrayAdapter shows each item
        // through its toString.
        List<BinCatalog> binCatalogs = GlobalVars.persistence().query(BinCatalog.class).list();
        adapterBin = new ArrayAdapter<BinCatalog>(getContext(), android.R.layout.simple_dropdown_item_1line, binCatalogs);
        spinnerEmisor.setAdapter(adapterBin);


        pager = (ViewPager) view.findViewById(R.id.mypagermanagement);
        tabLayout = (TabLayout) view.findViewById(R.id.tabDots);

        // A service the company lacks is hidden, so its toggle can never be switched on and its
        // checks in createUnit never run.
        if (cardCompany > 0)
            btnOptionServiceFuel.setVisibility(View.VISIBLE);
        else
            btnOptionServiceFuel.setVisibility(View.GONE);

        if (trackingCompany > 0)
            btnOptionServiceGps.setVisibility(View.VISIBLE);
        else
            btnOptionServiceGps.setVisibility(View.GONE);

        // Stores the unit type and restyles both unit buttons, the tag label and the record row
        // through changeOptionUnit.
        btnOptionVehicle.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   typeUnit = 1;
                                                   changeOptionUnit(typeUnit);
                                               }
                                           }
        );
        btnOptionPerson.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   typeUnit = 2;
                                                   changeOptionUnit(typeUnit);
                                               }
                                           }
        );

        // Flips the fuel state and restyles button 11. Turning it off first resets the payment to
        // 0 and redraws the payment buttons, then hides the payment and kaeru sections. Without
        // the reset, a payment chosen earlier would still be posted while its section is hidden.
        btnOptionServiceFuel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        fuelOn = !fuelOn;
                                                        if (fuelOn)
                                                            linearSetOn(11);
                                                        else
                                                            linearSetOff(11);

                                                        if (!fuelOn) {
                                                            typePayment = 0;
                                                            refreshPayment();
                                                            linearMenuPayment.setVisibility(View.GONE);
                                                            linearKaeru.setVisibility(View.GONE);
                                                        } else {
                                                            linearMenuPayment.setVisibility(View.VISIBLE);
                                                            linearKaeru.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
        );
        // Restyles button 12, then recomputes the payment and kaeru sections from fuelOn, not
        // gpsOn. With fuel off, toggling GPS also resets typePayment to 0.
        btnOptionServiceGps.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       gpsOn = !gpsOn;
                                                       if (gpsOn)
                                                           linearSetOn(12);
                                                       else
                                                           linearSetOff(12);

                                                       if (!fuelOn) {
                                                           typePayment = 0;
                                                           refreshPayment();
                                                           linearMenuPayment.setVisibility(View.GONE);
                                                           linearKaeru.setVisibility(View.GONE);
                                                       } else {
                                                           linearMenuPayment.setVisibility(View.VISIBLE);
                                                           linearKaeru.setVisibility(View.VISIBLE);
                                                       }
                                                   }
                                               }
        );

        // Each payment button stores its code. refreshPayment then restyles all three payment
        // buttons and shows or hides the sector row.
        btnOptionPaymentRfid.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        typePayment = 2;
                                                        refreshPayment();
                                                    }
                                                }
        );
        btnOptionPaymentCard.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        typePayment = 1;
                                                        refreshPayment();
                                                    }
                                                }
        );
        btnOptionPaymentVirtual.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           typePayment = 3;
                                                           refreshPayment();
                                                       }
                                                   }
        );

        // Opens the record picker with this fragment as its target. onUpdateDataRecord is the
        // callback implemented here for that picker.
        btnRecord.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // This local bundle hides the field of the same name,
                                             // so the record picker gets an empty bundle.
                                             Bundle bundle = new Bundle();
                                             DialogFragment dialogDialogRecord = FragmentUnitCreateRecord.newInstance(123);
                                             dialogDialogRecord.setTargetFragment(FragmentUnitCreate.this, DIALOG_FRAGMENT);
                                             dialogDialogRecord.setArguments(bundle);
                                             dialogDialogRecord.show(getFragmentManager().beginTransaction(), "dialog");
                                         }
                                     }
        );


        btnKaeru.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The kaeru picker likewise gets a new empty bundle.
                                            // onUpdateDataKaeru is its callback here.
                                            Bundle bundle = new Bundle();
                                            DialogFragment dialogDialogKaeru = FragmentUnitCreateKaeru.newInstance(123);
                                            dialogDialogKaeru.setTargetFragment(FragmentUnitCreate.this, DIALOG_FRAGMENT);
                                            dialogDialogKaeru.setArguments(bundle);
                                            dialogDialogKaeru.show(getFragmentManager().beginTransaction(), "dialog");
                                        }
                                    }
        );

        btnSector.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Unlike the record and kaeru pickers, the sector
                                             // picker receives this fragment's own arguments
                                             // bundle, so it also sees cardCompany and
                                             // trackingCompany.
                                             DialogFragment dialogDialogSector = FragmentUnitCreateSector.newInstance(123);
                                             dialogDialogSector.setTargetFragment(FragmentUnitCreate.this, DIALOG_FRAGMENT);
                                             dialogDialogSector.setArguments(bundle);
                                             dialogDialogSector.show(getFragmentManager().beginTransaction(), "dialog");
                                         }
                                     }
        );

        btnSabisu.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The sabisu picker also receives this fragment's
                                             // arguments bundle. Its checked state lives in the
                                             // adapter's static lists, which onUpdateDataSabisu
                                             // reads.
                                             DialogFragment dialogDialogSabisu = FragmentUnitCreateSabisu.newInstance(123);
                                             dialogDialogSabisu.setTargetFragment(FragmentUnitCreate.this, DIALOG_FRAGMENT);
                                             dialogDialogSabisu.setArguments(bundle);
                                             dialogDialogSabisu.show(getFragmentManager().beginTransaction(), "dialog");
                                         }
                                     }
        );

        // Saving runs the full check chain in createUnit; only when every check passes is a
        // request sent.
        btnSave.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           createUnit();
                                       }
                                   }
        );

        // hasPaymentQR follows the switch and is read only when the body is built.
        switchScanQR = (SwitchCompat) view.findViewById(R.id.switchQR);
        switchScanQR.setChecked(false);
        switchScanQR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasPaymentQR = isChecked;
            }
        });

        // Must run after pager and tabLayout are bound above, since updateAdapter uses both.
        updateAdapter();
        return view;
    }

    /**
     * Marks the activity as resumed in GlobalVars and logs event 35, but only when the fragment is
     * marked visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        if (this.getUserVisibleHint())
            Utils.sendOneLog(35, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
    }

    /**
     * Runs on every dismissal: back confirmation, successful save or a system dismiss. It clears
     * the same shared state as the back confirmation, apart from the selected sabisu ids.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        listKaerus = new ArrayList<>();
        recordSelected = new HashMap<>();
        listSabisus = new ArrayList<>();
        sectorSelected = new HashMap<>();
        MyCategoriesExpandableListAdapter.childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
        MyCategoriesExpandableListAdapter.parentItems = new ArrayList<HashMap<String, String>>();
        MyCategoriesExpandableListAdapter.searchChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
        ((GlobalVars) getActivity().getApplication()).setListKaeru(new ArrayList<HashMap<String, Object>>());
        ((GlobalVars) getActivity().getApplication()).setRecordSelected(new HashMap<String, Object>());
        ((GlobalVars) getActivity().getApplication()).setListSabisu(new ArrayList<HashMap<String, Object>>());
        ((GlobalVars) getActivity().getApplication()).setSectorSelected(new HashMap<String, Object>());

        // Reports RESULT_OK with the activity's intent as data to the target's onActivityResult,
        // but only if a target and an activity are both still present.
        if (getTargetFragment() != null && getActivity() != null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    getActivity().getIntent());
    }
    //endregion

    //region Adapater Methods and Functions
    public void updateAdapter() {
        Log.d(TAG, "updateAdapter()");

        // Builds a new adapter each call, using the child fragment manager so its pages belong to
        // this fragment. The three page IDs set the page count.
        adapterManagement = new MyPagerAdapterManagement(this, getChildFragmentManager());
        adapterManagement.insertViewId(R.id.page_one);
        adapterManagement.insertViewId(R.id.page_two);
        adapterManagement.insertViewId(R.id.page_three);

        pager.setAdapter(adapterManagement);
        pager.addOnPageChangeListener(adapterManagement);
        pager.setCurrentItem(0);
        // A limit of 2 keeps both neighbours of the current page alive, so with three pages none
        // is destroyed while swiping.
        pager.setOffscreenPageLimit(2);
        // Passing true makes the tabs follow adapter changes; each tab serves as a dot for one
        // page.
        tabLayout.setupWithViewPager(pager, true);
    }
    //endregion

    //region Category Methods and Functions
    public void changeOptionUnit(int option) /* 1 = Vehicle | 2 = Person */ {
        // Option 1 gives the vehicle circle the white background and option 2 gives it to the
        // person circle; every other combination gets the transparent one. setBackgroundDrawable
        // is used below API 16, where setBackground does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            bgOptionVehicle.setBackgroundDrawable(ContextCompat.getDrawable(context, option == 1 ? R.drawable.button_rounded_white_circle : R.drawable.button_rounded_trans_circle));
        else
            bgOptionVehicle.setBackground(ContextCompat.getDrawable(context, option == 1 ? R.drawable.button_rounded_white_circle : R.drawable.button_rounded_trans_circle));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            bgOptionPerson.setBackgroundDrawable(ContextCompat.getDrawable(context, option == 2 ? R.drawable.button_rounded_white_circle : R.drawable.button_rounded_trans_circle));
        else
            bgOptionPerson.setBackground(ContextCompat.getDrawable(context, option == 2 ? R.drawable.button_rounded_white_circle : R.drawable.button_rounded_trans_circle));

        // The vehicle icon is "on" only for option 1, and the person icon is "off" only for option
        // 1.
        imgOptionVehicle.setImageResource(option == 1 ? R.drawable.management_vehicle_on : R.drawable.management_vehicle_off);
        imgOptionPerson.setImageResource(option == 1 ? R.drawable.management_people_off : R.drawable.management_people_on);

        // getResources().getColor is used below API 23. From API 23 on, ContextCompat.getColor
        // resolves the colour against the context theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            lblOptionVehicle.setTextColor(getResources().getColor(option == 1 ? R.color.colorButton : R.color.darkGrey));
        else
            lblOptionVehicle.setTextColor(ContextCompat.getColor(context, option == 1 ? R.color.colorButton : R.color.darkGrey));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            lblOptionPerson.setTextColor(getResources().getColor(option == 2 ? R.color.colorButton : R.color.darkGrey));
        else
            lblOptionPerson.setTextColor(ContextCompat.getColor(context, option == 2 ? R.color.colorButton : R.color.darkGrey));

        // Option 0 shows the neutral label and hint, 1 the tag wording, and any other value the
        // identification wording.
        lblTag.setText(option == 0 ? R.string.management_no_text : option == 1 ? R.string.management_tag_text : R.string.management_id_text);
        etTag.setHint(option == 0 ? R.string.management_no_input : option == 1 ? R.string.management_tag_input : R.string.management_id_input);

        // The record row shows only for option 1, matching createUnit, which requires a record
        // only when typeUnit is 1.
        linearRecord.setVisibility(option == 1 ? View.VISIBLE : View.GONE);

        // Option 2 drops the record pick here and in GlobalVars and resets the button text. It
        // also drops the local sector pick, so after switching to person a card or RFID payment
        // with fuel on needs a sector chosen again.
        if (option == 2) {
            ((GlobalVars) getActivity().getApplication()).setRecordSelected(new HashMap<String, Object>());
            btnRecord.setText(R.string.management_record_input);
            recordSelected = new HashMap<>();
            sectorSelected = new HashMap<>();
        }
    }

    /**
     * Styles one toggle as on: white circle, "on" icon and accent label. IDs are 11 fuel, 12 GPS,
     * 21 RFID, 22 card and 23 virtual. Any other ID changes nothing.
     */
    public void linearSetOn(int ID) {
        if (ID == 11) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionServiceFuel.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));
            else
                bgOptionServiceFuel.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));

            imgOptionServiceFuel.setImageResource(R.drawable.management_fuel_on);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionServiceFuel.setTextColor(getResources().getColor(R.color.colorButton));
            else
                lblOptionServiceFuel.setTextColor(ContextCompat.getColor(context, R.color.colorButton));
        }
        if (ID == 12) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionServiceGps.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));
            else
                bgOptionServiceGps.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));

            imgOptionServiceGps.setImageResource(R.drawable.management_gps_on);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionServiceGps.setTextColor(getResources().getColor(R.color.colorButton));
            else
                lblOptionServiceGps.setTextColor(ContextCompat.getColor(context, R.color.colorButton));
        }
        if (ID == 21) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionPaymentRfid.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));
            else
                bgOptionPaymentRfid.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));

            imgOptionPaymentRfid.setImageResource(R.drawable.management_rfid_on);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionPaymentRfid.setTextColor(getResources().getColor(R.color.colorButton));
            else
                lblOptionPaymentRfid.setTextColor(ContextCompat.getColor(context, R.color.colorButton));
        }
        if (ID == 22) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionPaymentCard.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));
            else
                bgOptionPaymentCard.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));

            imgOptionPaymentCard.setImageResource(R.drawable.management_card_on);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionPaymentCard.setTextColor(getResources().getColor(R.color.colorButton));
            else
                lblOptionPaymentCard.setTextColor(ContextCompat.getColor(context, R.color.colorButton));
        }
        if (ID == 23) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionPaymentVirtual.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));
            else
                bgOptionPaymentVirtual.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_white_circle));

            imgOptionPaymentVirtual.setImageResource(R.drawable.management_qr_on);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionPaymentVirtual.setTextColor(getResources().getColor(R.color.colorButton));
            else
                lblOptionPaymentVirtual.setTextColor(ContextCompat.getColor(context, R.color.colorButton));
        }
    }

    /**
     * Mirror of linearSetOn for the same IDs: transparent circle, "off" icon and disabled label
     * colour. An unknown ID changes nothing.
     */
    public void linearSetOff(int ID) {
        if (ID == 11) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionServiceFuel.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));
            else
                bgOptionServiceFuel.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));

            imgOptionServiceFuel.setImageResource(R.drawable.management_fuel_off);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionServiceFuel.setTextColor(getResources().getColor(R.color.management_text_disabled));
            else
                lblOptionServiceFuel.setTextColor(ContextCompat.getColor(context, R.color.management_text_disabled));
        }
        if (ID == 12) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionServiceGps.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));
            else
                bgOptionServiceGps.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));

            imgOptionServiceGps.setImageResource(R.drawable.management_gps_off);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionServiceGps.setTextColor(getResources().getColor(R.color.management_text_disabled));
            else
                lblOptionServiceGps.setTextColor(ContextCompat.getColor(context, R.color.management_text_disabled));
        }
        if (ID == 21) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionPaymentRfid.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));
            else
                bgOptionPaymentRfid.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));

            imgOptionPaymentRfid.setImageResource(R.drawable.management_rfid_off);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionPaymentRfid.setTextColor(getResources().getColor(R.color.management_text_disabled));
            else
                lblOptionPaymentRfid.setTextColor(ContextCompat.getColor(context, R.color.management_text_disabled));
        }
        if (ID == 22) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionPaymentCard.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));
            else
                bgOptionPaymentCard.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));

            imgOptionPaymentCard.setImageResource(R.drawable.management_card_off);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionPaymentCard.setTextColor(getResources().getColor(R.color.management_text_disabled));
            else
                lblOptionPaymentCard.setTextColor(ContextCompat.getColor(context, R.color.management_text_disabled));
        }
        if (ID == 23) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                bgOptionPaymentVirtual.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));
            else
                bgOptionPaymentVirtual.setBackground(ContextCompat.getDrawable(context, R.drawable.button_rounded_trans_circle));

            imgOptionPaymentVirtual.setImageResource(R.drawable.management_qr_off);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                lblOptionPaymentVirtual.setTextColor(getResources().getColor(R.color.management_text_disabled));
            else
                lblOptionPaymentVirtual.setTextColor(ContextCompat.getColor(context, R.color.management_text_disabled));
        }
    }

    /**
     * Makes exactly one payment button look active and shows the sector row only for card or RFID.
     * Example: typePayment 2 turns 21 on, turns 22 and 23 off, and shows the sector row. Virtual
     * (3) and 0 hide the row, matching createUnit, which asks for a sector only for codes 1 and 2.
     */
    public void refreshPayment() {
        if (typePayment == 1) {
            linearSetOff(21);
            linearSetOn(22);
            linearSetOff(23);
            linearSector.setVisibility(View.VISIBLE);

        } else if (typePayment == 2) {
            linearSetOn(21);
            linearSetOff(22);
            linearSetOff(23);
            linearSector.setVisibility(View.VISIBLE);

        } else if (typePayment == 3) {
            linearSetOff(21);
            linearSetOff(22);
            linearSetOn(23);
            linearSector.setVisibility(View.GONE);

        } else {
            linearSetOff(21);
            linearSetOff(22);
            linearSetOff(23);
            linearSector.setVisibility(View.GONE);
        }
    }

    /**
     * Closing goes through dismiss so onDismiss does the clean-up and notifies the target.
     */
    private void goToCards() {
        dismiss();
    }

    /**
     * Keeps entries whose "exist" value is exactly 1, whereas createUnit and onUpdateDataKaeru
     * accept any value above 0. Every entry must hold an Integer under "exist" for the cast to
     * work.
     */
    private ArrayList<HashMap<String, Object>> getKaeruSelected() {
        ArrayList<HashMap<String, Object>> selected = new ArrayList<>();
        if (listKaerus == null) listKaerus = new ArrayList<>();
        int count = listKaerus.size();
        for (int i = 0; i < count; i++)
            if ((int) listKaerus.get(i).get(TAG_DATA_EXIST) == 1)
                selected.add(listKaerus.get(i));
        return selected;
    }

    /**
     * Walks parentItems by index and reads childItems at the same index, so childItems needs a
     * group for each parent and each child needs an "is_checked" value. The match on "YES" ignores
     * case, and the child maps themselves are returned, not copies.
     */
    private ArrayList<HashMap<String, String>> getSabisuSelected() {
        ArrayList<HashMap<String, String>> sabisus = new ArrayList<>();
        for (int i = 0; i < MyCategoriesExpandableListAdapter.parentItems.size(); i++)
            for (int j = 0; j < MyCategoriesExpandableListAdapter.childItems.get(i).size(); j++) {
                if (MyCategoriesExpandableListAdapter.childItems.get(i).get(j).get("is_checked").equalsIgnoreCase("YES")) {
                    sabisus.add(MyCategoriesExpandableListAdapter.childItems.get(i).get(j));
                }
            }
        return sabisus;
    }

    /**
     * Builds the kaeru and service arrays first, then runs the checks, and only on success builds
     * the body and starts the save.
     */
    private void createUnit() {
        String name = etName.getText().toString();
        String tag = etTag.getText().toString();

        ArrayList<HashMap<String, Object>> kaeruSelected = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, String>> sabisusSelected = new ArrayList<HashMap<String, String>>();
        int sabisuID = 0;
        JSONObject unitJson = new JSONObject();
        JSONArray kaeruArray = new JSONArray();
        boolean hasSabisu = false;
        if (listKaerus == null) listKaerus = new ArrayList<>();
        // Every kaeru entry goes into kaeruArray, with selected true only when exist is above 0.
        // The selected ones are also kept in kaeruSelected for the count check.
        for (int i = 0; i < listKaerus.size(); i++) {
            if ((int) listKaerus.get(i).get(TAG_DATA_EXIST) > 0) {
                kaeruSelected.add(listKaerus.get(i));
            }
            // sabisuID is overwritten by each selected entry with sabisu above 0, so the last one
            // wins. Example: entries [exist 1, sabisu 4], [exist 0, sabisu 7], [exist 1, sabisu 9]
            // give sabisuID 9; the second is skipped because it is not selected. With no match,
            // sabisuID stays 0 and hasSabisu stays false.
            if ((int) listKaerus.get(i).get(TAG_DATA_SABISU) > 0 && (int) listKaerus.get(i).get(TAG_DATA_EXIST) > 0) {
                sabisuID = (int) listKaerus.get(i).get(TAG_DATA_SABISU);
                hasSabisu = true;
            }
            // A failed put drops only that entry from kaeruArray; the error is logged and the loop
            // goes on.
            try {
                JSONObject kaeru = new JSONObject().put(TAG_POST_KAERU_NECSEED, (int) listKaerus.get(i).get(TAG_DATA_NECSEED))
                        .put(TAG_POST_KAERU_NECKAERU, (int) listKaerus.get(i).get(TAG_DATA_NECKAERU))
                        .put(TAG_POST_KAERU_SELECTED, (int) listKaerus.get(i).get(TAG_DATA_EXIST) > 0 ? true : false);

                kaeruArray.put(kaeru);
            } catch (JSONException e1) {
                Log.e(TAG, e1.getMessage());
            }
        }

        // Checked services are gathered only when a selected kaeru has a sabisu. Otherwise the
        // list stays empty, and the message9 check cannot fire since it also needs hasSabisu.
        if (hasSabisu)
            sabisusSelected = getSabisuSelected();

        // Filled from the same static lists whatever hasSabisu says. onUpdateDataKaeru empties
        // those lists when no selected kaeru has a sabisu. Each category_id must parse as an int.
        JSONArray sabisusPostSelected = new JSONArray();
        // If either static list is null, no check runs and only the generic message is shown.
        if (MyCategoriesExpandableListAdapter.parentItems != null && MyCategoriesExpandableListAdapter.childItems != null) {
            for (int i = 0; i < MyCategoriesExpandableListAdapter.parentItems.size(); i++)
                for (int j = 0; j < MyCategoriesExpandableListAdapter.childItems.get(i).size(); j++) {
                    if (MyCategoriesExpandableListAdapter.childItems.get(i).get(j).get("is_checked").equalsIgnoreCase("YES")) {
                        sabisusPostSelected.put(Integer.parseInt(MyCategoriesExpandableListAdapter.childItems.get(i).get(j).get(TAG_DATA_CATEGORY_ID_CHILD)));
                    }
                }

            // The checks run in order; the first failure shows its toast and nothing is sent.
            // Example: fuel on, vehicle, card payment, name and tag filled but no record picked
            // gives message7, even if no kaeru is picked either. A GPS-only unit skips every
            // payment, record, kaeru, sabisu and sector check and needs only a unit type, a name
            // and a tag.
            if (!fuelOn && !gpsOn)
                Toast.makeText(context, R.string.management_valid_message1, Toast.LENGTH_LONG).show();
            else if (typeUnit == 0)
                Toast.makeText(context, R.string.management_valid_message2, Toast.LENGTH_LONG).show();
            else if (typePayment == 0 && fuelOn)
                Toast.makeText(context, R.string.management_valid_message3, Toast.LENGTH_LONG).show();
            else if (name.isEmpty())
                Toast.makeText(context, R.string.management_valid_message4, Toast.LENGTH_LONG).show();
            else if (tag.isEmpty() && typeUnit == 1)
                Toast.makeText(context, R.string.management_valid_message5, Toast.LENGTH_LONG).show();
            else if (tag.isEmpty() && typeUnit == 2)
                Toast.makeText(context, R.string.management_valid_message6, Toast.LENGTH_LONG).show();
            else if (typeUnit == 1 && fuelOn && recordSelected.get(TAG_DATA_NECRECORD) == null)
                Toast.makeText(context, R.string.management_valid_message7, Toast.LENGTH_LONG).show();
            else if (fuelOn && kaeruSelected.size() == 0)
                Toast.makeText(context, R.string.management_valid_message8, Toast.LENGTH_LONG).show();
            else if ((fuelOn && hasSabisu && sabisusSelected.size() == 0))
                Toast.makeText(context, R.string.management_valid_message9, Toast.LENGTH_LONG).show();
            else if (fuelOn && hasSabisu && sabisusSelected.size() == 0)
                Toast.makeText(context, R.string.management_valid_message9, Toast.LENGTH_LONG).show();
            else if ((typePayment == 1 || typePayment == 2) && fuelOn && sectorSelected.get(TAG_DATA_NECSECTOR) == null)
                Toast.makeText(context, R.string.management_valid_message11, Toast.LENGTH_LONG).show();
            else {
                // necRecord and necSector fall back to 0 when nothing was picked, as for a person
                // unit or a virtual payment. Picked values must be Integers for the casts. A
                // JSONException is only logged, and the request still goes out with the fields put
                // before it.
                try {
                    unitJson.put(TAG_POST_CARD, fuelOn ? 1 : 0)
                            .put(TAG_POST_GPS, gpsOn ? 1 : 0)
                            .put(TAG_POST_PAYMENT, typePayment)
                            .put(TAG_POST_UNIT, typeUnit)
                            .put(TAG_POST_NAME, name)
                            .put(TAG_POST_TAG, typeUnit == 1 ? tag : "")
                            .put(TAG_POST_ID, typeUnit == 1 ? "" : tag)
                            .put(TAG_POST_TOKEN, xToken)
                            .put(TAG_POST_NECRECORD, recordSelected.get(TAG_DATA_NECRECORD) == null ? 0 : (int) recordSelected.get(TAG_DATA_NECRECORD))
                            .put(TAG_POST_NECSECTOR, sectorSelected.get(TAG_DATA_NECSECTOR) == null ? 0 : (int) sectorSelected.get(TAG_DATA_NECSECTOR))
                            .put(TAG_POST_KAERU, kaeruArray)
                            .put(TAG_POST_NECSABISU, sabisuID)
                            .put(TAG_POST_SABISUDATA, sabisusPostSelected)
                            .put(TAG_POST_USERNAME, xNecUser)
                            .put(TAG_POST_PAYMENT_QR, hasPaymentQR ? 1 : 0);
                } catch (JSONException e1) {
                    Log.e(TAG, e1.getMessage());
                }
                // A new task is created for each save, since an AsyncTask instance runs only once.
                new asyncSaveUnit(unitJson).execute();
            }
        } else
            Toast.makeText(context, R.string.management_valid_message, Toast.LENGTH_LONG).show();
    }
    //endregion

    //region Dialog Methods and Functions
    @Override
    public void onUpdateDataRecord() {
        // Takes the GlobalVars map by reference. The map must hold a non-null "name", whose
        // toString becomes the button text.
        recordSelected = ((GlobalVars) getActivity().getApplication()).getRecordSelected();
        btnRecord.setText(recordSelected.get("name").toString());
    }

    @Override
    public void onUpdateDataKaeru() {
        // Replaces the local list with the GlobalVars list; each entry needs Integer "exist" and
        // "sabisu" values. Example: exist 1, 0, 1 with sabisu 0, 5, 0 gives a count of 2 and
        // hasSabisu false, because the entry with a sabisu is not selected. The services section
        // is then hidden and cleared.
        listKaerus = ((GlobalVars) getActivity().getApplication()).getListKaeru();
        int count = listKaerus.size();
        boolean hasSabisu = false;
        int existCount = 0;
        for (int i = 0; i < count; i++) {
            if ((int) listKaerus.get(i).get(TAG_DATA_EXIST) > 0) {
                existCount++;
            }
            if ((int) listKaerus.get(i).get(TAG_DATA_SABISU) > 0 && (int) listKaerus.get(i).get(TAG_DATA_EXIST) > 0) {
                hasSabisu = true;
            }
        }
        linearService.setVisibility(hasSabisu ? View.VISIBLE : View.GONE);
        btnKaeru.setText(existCount + " " + "seleccionado(s)");

        // createUnit posts checked services from the static lists whatever hasSabisu says.
        // Clearing them here keeps the services of a deselected kaeru out of the request.
        if (!hasSabisu) {
            MyCategoriesExpandableListAdapter.childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
            MyCategoriesExpandableListAdapter.parentItems = new ArrayList<HashMap<String, String>>();
            MyCategoriesExpandableListAdapter.searchChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
            listSabisus = new ArrayList<>();
            ((GlobalVars) getActivity().getApplication()).setListSabisu(new ArrayList<HashMap<String, Object>>());
        }
    }

    @Override
    public void onUpdateDataSector() {
        // Same handling as the record callback: the map comes by reference from GlobalVars and
        // must hold a non-null "name".
        sectorSelected = ((GlobalVars) getActivity().getApplication()).getSectorSelected();
        btnSector.setText(sectorSelected.get("name").toString());
    }

    @Override
    public void onUpdateDataSabisu() {

        // Counts the checked services in the main lists, then adds checked search results whose
        // category_id is not yet in the list. Example: main checks 3 and 5 and search checks 5 and
        // 8 give ids [3, 5, 8] and a count of 3. Duplicates are removed only for the search
        // results.
        ArrayList<Integer> sabisusSelectedIds = new ArrayList<Integer>();
        int childCount = 0;
        for (int i = 0; i < MyCategoriesExpandableListAdapter.parentItems.size(); i++) {
            for (int j = 0; j < MyCategoriesExpandableListAdapter.childItems.get(i).size(); j++) {
                if (MyCategoriesExpandableListAdapter.childItems.get(i).get(j).get("is_checked").equalsIgnoreCase("YES")) {
                    childCount++;
                    sabisusSelectedIds.add(Integer.parseInt(MyCategoriesExpandableListAdapter.childItems.get(i).get(j).get(TAG_DATA_CATEGORY_ID_CHILD)));
                }
            }
        }

        for (int i = 0; i < MyCategoriesExpandableListAdapter.searchChildItems.size(); i++)
            for (int j = 0; j < MyCategoriesExpandableListAdapter.searchChildItems.get(i).size(); j++) {
                if (MyCategoriesExpandableListAdapter.searchChildItems.get(i).get(j).get("is_checked").equalsIgnoreCase("YES") &&
                        !sabisusSelectedIds.contains(Integer.parseInt(MyCategoriesExpandableListAdapter.searchChildItems.get(i).get(j).get(TAG_DATA_CATEGORY_ID_CHILD)))) {
                    childCount++;
                    sabisusSelectedIds.add(Integer.parseInt(MyCategoriesExpandableListAdapter.searchChildItems.get(i).get(j).get(TAG_DATA_CATEGORY_ID_CHILD)));
                }
            }


        ((GlobalVars) getActivity().getApplication()).setSelected(sabisusSelectedIds);
        // The count shown equals the size of the id list just stored in GlobalVars.
        btnSabisu.setText(childCount + " seleccionado(s)");
    }
    //endregion

    public interface UpdateInfoUnit {
        /**
         * The target fragment must implement this, because onPostExecute casts getTargetFragment()
         * to it. It receives the response code, which is 200 in the shown call.
         */
        public void onUpdateInfoUnit(int trasaction);
    }


    //region Async Methods and Functions
    private class asyncSaveUnit extends AsyncTask<String, Void, String> {
        /**
         * Replaced by the constructor argument. responseCode and message are set in doInBackground
         * and read in onPostExecute, which AsyncTask runs on the main thread after the background
         * work ends.
         */
        private JSONObject jsonObject = new JSONObject();
        private int responseCode;
        private String message;

        public asyncSaveUnit(JSONObject json) {
            jsonObject = json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be dismissed by back or an outside touch, so it stays up
            // until onPostExecute closes it.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            // Color.parseColor needs #RRGGBB or #AARRGGBB. Integer.toHexString yields all eight
            // digits only when the alpha byte is at least 0x10, as with an opaque colour.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitle(R.string.processing);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Log the request without the session token
            try {
                // The token is removed from a copy, so the body that is actually posted still
                // carries it.
                JSONObject logObject = new JSONObject(jsonObject.toString());
                logObject.remove(TAG_POST_TOKEN);
                Log.d(TAG, logObject.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            // A blocking post on the background thread, with countryISO passed along with the
            // body.
            JSONObject result = Utils.postApiNectar("https://appdemo.example/api/v1/Unit", countryISO, jsonObject);
            try {
                // If either key is missing, responseCode becomes 500 and the generic error toast
                // follows. message stays null in that case and is passed to the log call as it is.
                responseCode = result.getInt("responseCode");
                message = result.getString("message");
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                responseCode = 500;
            }
            // The return value is unused; the outcome travels in the fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed first, whatever the outcome.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
            // Event 39 is logged before the detach check, so it is sent even when the fragment is
            // gone.
            Utils.sendOneLog(39, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, message, ActivityMain.idMobile);
            // Detached while saving (the screen was rotated): its activity and target are gone.
            if (getActivity() == null)
                return;
            // Only 200 counts as success; every other code leaves the form open with its picks
            // intact so the user can retry.
            if (responseCode == 200) {
                listKaerus = new ArrayList<>();
                recordSelected = new HashMap<>();
                listSabisus = new ArrayList<>();
                sectorSelected = new HashMap<>();
                MyCategoriesExpandableListAdapter.childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                MyCategoriesExpandableListAdapter.parentItems = new ArrayList<HashMap<String, String>>();
                MyCategoriesExpandableListAdapter.searchChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                ((GlobalVars) getActivity().getApplication()).setListKaeru(new ArrayList<HashMap<String, Object>>());
                ((GlobalVars) getActivity().getApplication()).setRecordSelected(new HashMap<String, Object>());
                ((GlobalVars) getActivity().getApplication()).setListSabisu(new ArrayList<HashMap<String, Object>>());
                ((GlobalVars) getActivity().getApplication()).setSectorSelected(new HashMap<String, Object>());

                ((UpdateInfoUnit) getTargetFragment()).onUpdateInfoUnit(responseCode);
                // After notifying the target, the GlobalVars category lists are cleared too and
                // the adapter's static lists are reset a second time.
                GlobalVars.parentItems = new ArrayList<>();
                GlobalVars.childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                GlobalVars.searchChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                MyCategoriesExpandableListAdapter.childItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                MyCategoriesExpandableListAdapter.parentItems = new ArrayList<HashMap<String, String>>();
                MyCategoriesExpandableListAdapter.searchChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
                // dismiss runs onDismiss, which clears the state once more and calls the target's
                // onActivityResult. The target therefore gets onUpdateInfoUnit first and
                // onActivityResult after.
                dismiss();
            } else {
                // A 400 survives only when both keys were parsed, so message holds the server text
                // here. Any other code, including the 500 set on a parse failure, shows the
                // generic error string.
                if (responseCode == 400)
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, R.string.management_error_response, Toast.LENGTH_LONG).show();
            }

            // Calls the base AsyncTask.onPostExecute as the last step on every path that got past
            // the detach check.
            super.onPostExecute(result);
        }
    }
    //endregion
}
