/*
 * Shows tracked units and stations on one map, with a bottom-sheet station list and a filter
 * panel. On view creation, tasks run in order: asyncGetKanji resolves the nectar values,
 * asyncGetAutorizador and asyncGetProduct fill the filter spinners, and then getAllUnits fetches
 * units. createMainPoints draws those units, or, when the reply's Result is false,
 * asyncLoadStations loads stations for createGasStationPoint. These steps share mutable fields
 * such as arrayUnits, arrayGasStations, mHashMap and pDialog. Filter choices are mirrored into
 * SharedPreferences so fillFilterStatusSaved can restore them. Tapping a unit draws its track and
 * opens a detail screen picked by its KK value.
 */
package torrotro.combustible.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.ImageUtility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.reginald.editspinner.EditSpinner;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityGasStationDetail;
import torrotro.combustible.activities.ActivityLogin;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.Card;
import torrotro.combustible.models.LocationPolicy;
import torrotro.combustible.models.LocationPolicyHistory;
import torrotro.combustible.models.MyClusterRendered;
import torrotro.combustible.models.MyItem;
import torrotro.combustible.models.User;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MapStateManager;
import torrotro.combustible.utils.RecyclerNavAdapter;
import torrotro.combustible.utils.Utils;
import torrotro.combustible.utils.components.SearchableWithServer;

/**
 * Serves as the map's ready callback and as the marker click listener until setUpClusterer hands
 * clicks to the cluster manager. It also serves as a directions callback.
 */
public class FragmentUnits extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, DirectionCallback {

    /**
     * Keys read from each unit object of the units reply and from its TRACKING entries. Most hold
     * their own name as text, while TAG2 holds "TAG". Several of them also key the per-point maps
     * handed to detail screens as SECONDARY_POINTS.
     */
    public static final String KIMI = "KIMI";
    public static final String KK = "KK";
    public static final String TDR = "TDR";
    public static final String MR = "MR";
    public static final String TAG2 = "TAG";
    private final String KZR = "KZR";
    public static final String S = "S";
    public static final String TN = "TN";
    public static final String NK = "NK";
    public static final String LON = "LON";
    public static final String LAT = "LAT";
    public static final String TP = "TP";
    private final String TAG = FragmentUnits.class.getName();
    /**
     * Path appended to xSite in getAllUnits to form URL. xSite already ends with a slash, so none
     * is needed here.
     */
    private final String URL_UNITS = "TrackingTokens.aspx/GetKimiTrack";
    /**
     * Each of these names is both a SharedPreferences int key read in onCreate and a field of the
     * privileges reply that asyncGetUserPreferences copies into the key of the same name.
     */
    public final static String TAG_LOCATION = "LOCATION";
    public final static String TAG_RESET = "RESET";
    public final static String TAG_UNLOCK = "DOOR";
    public final static String TAG_OFF = "OFF";
    public final static String TAG_ACTIVATE = "IBUTTON";
    /**
     * Key of the per-point code that picks a track-dot image in onMarkerClick; it is also copied
     * into each SECONDARY_POINTS entry.
     */
    public final static String TV = "TV";
    /**
     * Key of the array of earlier positions inside a unit object. onMarkerClick appends its
     * entries after the unit's current position.
     */
    private final String TRACKING = "TRACKING";
    private final String VISIBLE = "VISIBLE";
    private final String URL_GAS_STATIONS = "TrackingTokens.aspx/GetJsonTrackingService";
    /**
     * Keys read from each station object in createGasStationPoint. A missing required key throws
     * JSONException and only that station is skipped, while a missing ICON_NAME falls back to the
     * servicenectar drawable.
     */
    private final String TAG_NS = "NS";
    private final String TAG_NAME = "NAME";
    private final String TAG_LAT = "LAT";
    private final String TAG_LON = "LON";
    private final String TAG_ADDRESS = "ADDRESS";
    private final String TAG_DISTANCE = "DISTANCE";
    /**
     * Copied into each list row under the same key, with "0" when the station value is null.
     */
    private final String TAG_PRODUCT_PRICE = "PRODUCTPRICE";
    private final String TAG_ISLANDS = "ISLANDS";
    private final String TAG_PUMPS = "PUMPS";
    private final String TAG_ICON_RESOURCE = "ICON_NAME";
    private final String TAG_PHOTO = "PHOTO";
    private final String TAG_IMAGE = "IMAGE";
    private final String TAG_PRICE = "PRICE";
    /**
     * Appended directly to the raw "site" preference in the getBanks task, not to xSite.
     */
    private final String URL_BANKS = "TrackingTokens.aspx/GetJsonServiceBank";
    /**
     * Optional station key. When it is absent, the snippet's last segment becomes "0".
     */
    private final String TAG_BANKS = "BANKS";
    private final String TAG_BANKSID = "ID";
    private final String TAG_BANKSNAME = "NAME";
    /**
     * Tag sent to ActivityMain.userURL. The reply holds an array under the same key, and its first
     * object gives nectarID and nectarURL.
     */
    private final String TAG_GET_KANJI = "getNectarInfo";
    private final String TAG_NECTAR_ID = "nectarID";
    private final String TAG_NECTAR_URL = "nectarUrl";
    private final String TAG_DEPART_MESSAGE = "message";
    private final String TAG_DEPART_STRAT_LEVEL = "strategicLevels";
    private final String TAG_DEPART_NECKANJI = "NecKanji";
    private final String TAG_DEPART_COUNTRYKIMI = "countryKimi";
    private final String TAG_DEPART_NECUPOLICY = "NecUpolicy";
    private final String TAG_DEPART_NECMPOLICY = "NecMpolicy";
    private final String TAG_DEPART_NECLPOLICY = "NecLpolicy";
    private final String TAG_DEPART_NAME = "Name";
    /**
     * Array key of the authorizer reply. Each entry's necAuthorizer value becomes deptAutorizador
     * when chosen, and its name fills the spinner.
     */
    private final String TAG_DEPART_NECAUTORIZADOR = "processor";
    private final String TAG_DEPART_NECAUTORIZER = "necAuthorizer";
    /**
     * Display-name key shared by authorizer entries and product entries.
     */
    private final String TAG_DEPART_AUTHNAME = "name";
    /**
     * Keys of product entries. The same strings also serve as SharedPreferences keys for the
     * chosen product, so fillFilterStatusSaved reads them back by these names.
     */
    private final String TAG_KAERU_ID = "kaeruID";
    private final String TAG_PRODUCT_ID = "productID";
    private final String TAG_KAERU_TYPE = "type";
    /**
     * Reply key of the symbol that asyncLoadStations stores in symbolMoney and passes to the
     * station detail screen as xSymbol.
     */
    private final String TAG_LCSYMBOL = "lcSymbol";
    /**
     * Sort modes passed to orderGasStations and on to RecyclerNavAdapter.orderByType.
     */
    private final int TYPE_PRICE = 1;
    private final int TYPE_DISTANCE = 2;
    /**
     * SharedPreferences keys that persist the positions and chosen values of the filter spinners.
     * Every selection writes them, and fillFilterStatusSaved reads them back.
     */
    private final String TAG_AUTORIZADOR_POSITION = "etAutorizador";
    private final String TAG_AUTORIZADOR_VALUE = "etAutorizadorValue";
    private final String TAG_PRODUCTO_POSITION = "etProducto";
    private final String TAG_CARD_POSITION = "etFilterCard";
    private final String TAG_CARD_VALUE = "etFilterCardValue";
    /**
     * Built in asyncGetUserPreferences from xSite and the privileges path.
     */
    private String URL_SITE = "";
    /**
     * Holds the driverName of the last unit read by createMainPoints, filterAutoComplete or
     * onMarkerClick. It starts as empty text, not null, so the copy in onMarkerClick runs.
     */
    String driverName = "";
    private final String PREF_LOGIN = "login";
    /**
     * Scratch fields overwritten for every unit a loop reads. After a marker click, unitID names
     * the clicked unit, which asyncGetUserPreferences sends as xKimi.
     */
    private String unitID;
    private String unitName;
    /**
     * Device position as text, sent with station requests. It is "0" when GlobalVars has none, and
     * it is set to "0" for one request while a location policy is selected.
     */
    String latitude;
    String longitude;
    /**
     * Bottom-sheet station list. adapterNav stays null until createGasStationPoint first builds
     * it, so orderGasStations and getAllUnits check it before use.
     */
    RecyclerView.Adapter adapterNav;
    RecyclerView recyclerViewNav;
    RecyclerView.LayoutManager layoutManagerNav;
    /**
     * Points of the clicked unit's track, one map per entry of arrayUnitsSecondary, handed to the
     * detail fragment as SECONDARY_POINTS.
     */
    private ArrayList<HashMap<String, String>> listPoints;
    ArrayAdapter<LocationPolicy> adapter;
    /**
     * Scratch values for the station currently being read in createGasStationPoint.
     */
    private String photo;
    private String image;
    private String nameResource;
    private String idPoint;
    private String name;
    private String lat;
    private String lon;
    private String address;
    private String islands;
    private String pumps;
    private String banks;
    private String idBank;
    private String nameBank;
    private LinearLayout llBottomView, llBottomText;
    private RoundedImageView rivCarImage, btnWaze;
    private TextView tvUnitInfo, tvUnitName, tvOrderLabel;
    private AppCompatToggleButton toggleGasStations, tbCar;
    private FloatingActionButton floatButtonSatellite, floatButtonSearch, fbSettings, btnReload, btnOpenStations;
    /**
     * Screen density and the [width, height] pair that getWidthHeight derives from it. For density
     * 2.0, values is [100, 130].
     */
    private float density;
    private int[] values;
    private String unitGpsType;
    private String unitSpeed;
    private String unitStateDate;
    private String unitLicensePlate;
    private String unitReference;
    private String unitEventType;
    private String eventName;
    private String message;
    private String unitLastTransmissionDate;
    /**
     * Units from the latest successful units reply, reset to an empty array before each request.
     * Unit markers store their index into this array in mHashMap.
     */
    private JSONArray arrayUnits = new JSONArray();
    /**
     * The clicked unit's current position at index 0, followed by its TRACKING entries. It is
     * rebuilt on each unit click.
     */
    private JSONArray arrayUnitsSecondary = new JSONArray();
    /**
     * Bank list loaded by the getBanks task and passed as BANK_ARRAY to the station detail screen.
     * It stays null until that task parses a reply.
     */
    private JSONArray arrayBanks;
    /**
     * Position and title of the tapped station, kept for requestDirection when the detail screen
     * returns RESULT_OK.
     */
    private LatLng destination;
    private Polyline poly;
    private String destinationName;
    private ArrayList<Marker> listMarkersGas = new ArrayList<>();
    /**
     * Stations from the latest station reply. The cluster click handler searches it by coordinates
     * to find the tapped station.
     */
    private JSONArray arrayGasStations;
    private JSONArray arrayProducts;
    /**
     * Icon size base taken from values, with height at index 1 and width at index 0. Unit icons
     * use width by 0.7 or 0.9 of height, and station icons use half the width by a third of the
     * height.
     */
    private int height;
    private int width;
    private String unitLat;
    private String unitLon;
    /**
     * Entries with "id" and "shortName", loaded from the arrayUnitCustom preference in onResume. A
     * matching shortName is drawn as text on the unit's icon.
     */
    private JSONArray arrayUnitCustom;
    /**
     * Per-unit command privileges read from preferences in onCreate. asyncGetUserPreferences
     * refreshes the stored values for the clicked unit.
     */
    private int xReset;
    private int xOn;
    private int xOff;
    private int xDoor;
    private int xLocation;
    private int xActivate;
    private int xDeactivate;
    private String xCardNumber;
    /**
     * One progress dialog shared by every loading step. Each onPreExecute replaces it, and a later
     * dismiss acts on whichever dialog the field holds at that moment. The asyncGetKanji dialog
     * stays up through asyncGetAutorizador until asyncGetProduct closes it.
     */
    private SweetAlertDialog pDialog = null;
    /**
     * Units endpoint built by getAllUnits and read by asyncGetAllUnits in the background.
     */
    private String URL;
    /**
     * Reply of the kanji lookup, narrowed to its first entry. nectarID feeds the product and
     * authorizer requests, and nectarURL is the base of the authorizer endpoint.
     */
    private JSONObject jsonGetKanji;
    private String nectarID;
    private String nectarURL;
    private String idUser;
    private String email;
    /**
     * Labels for the three region levels, chosen by refreshTextCountry from idCountry and reused
     * as hints when filters are cleared.
     */
    private String stringDepartamento = "Departamento";
    private String stringMunicipio = "Municipio";
    private String stringDistrito = "Distrito";
    private String xSite;
    private String xToken;
    /**
     * Filter dialog holding the region spinners and btnOperation. It is built once in
     * onCreateView, before refreshTextCountry reads its views.
     */
    private Dialog dialog;
    private EditSpinner etDepartamento, etMunicipio, etDistrito, etAutorizador, etProducto, etFilterCard;
    private SearchableWithServer etLocation;
    private String deptName;
    private String deptNecKanji;
    private JSONArray department;
    private JSONArray distrito;
    private JSONArray municipio;
    private Button btnClear, btnOperation, btnClose, btnApplyFilter;
    private List<String> namesCard;
    private List<String> namesDepartment;
    private List<String> namesDistrito;
    private List<String> namesMunicipio;
    private List<String> namesProduct;
    private List<String> namesAutorizador;
    private JSONArray autorizador;
    private JSONArray product;
    /**
     * Filter values sent with station requests. "0" means no filter, and it is the value btnClear
     * restores.
     */
    private String deptNecUpolicy = "0";
    private String deptNecMpolicy = "0";
    private String deptNecLpolicy = "0";
    private String deptAutorizador = "0";
    private String kaeruType;
    private String kaeruID = "0";
    private String productID = "0";
    /**
     * Read from preferences. It decides whether the card filter or the search button is shown.
     */
    private boolean isNectarUser;
    private AppCompatAutoCompleteTextView autoCompleteSearch;
    private ArrayAdapter<String> autoCompleteSearchAdapter;
    /**
     * One suggestion per unit in arrayUnits order, hidden units included.
     */
    private String[] autoCompleteStrings = null;
    /**
     * Set in onMapReady; it stays null until the map is ready.
     */
    public GoogleMap googleMap;
    private int pointsCreated = 0;
    /**
     * Maps each marker to an index. Unit markers from createMainPoints and filterAutoComplete map
     * to their arrayUnits index, and the cluster click handler checks this map before passing a
     * tap to onMarkerClick.
     */
    private HashMap<Marker, Integer> mHashMap = new HashMap<>();
    /**
     * Track dots added by onMarkerClick, so a tap on one of them returns at once.
     */
    private Set<Marker> trackDotMarkers = new HashSet<>();
    /**
     * Station cluster items from the latest station load. The gas toggle removes all of them or
     * adds them all back at once.
     */
    private ArrayList<MyItem> mHashMapGas = new ArrayList<>();
    private Location lastLocation;
    /**
     * Current map type as switched by floatButtonSatellite. onMapReady sets it to normal.
     */
    private int typeMap;
    /**
     * App-wide flag from GlobalVars.getMyLocation, re-read on resume and before camera moves. When
     * it is set and a fix exists, the camera centres on the device instead of fitting the markers.
     */
    private boolean myLocation;
    /**
     * Bounds of the drawn markers. onResume creates a new builder, and createMainPoints and
     * createGasStationPoint add to it, so it must exist before either of them draws.
     */
    private LatLngBounds.Builder builder;
    private LatLng camera = new LatLng(12.1049329, -86.2641649);
    private boolean isMapRefresh = false;
    private boolean isGasStationShowed = false;
    private static final int REQUEST_LOCATION = 1;
    /**
     * Request code for the station detail screen. Its OK result opens directions to the tapped
     * station.
     */
    private static final int REQUEST_ROUTE = 10;
    private static final int INTERVAL = 60000;
    private Handler mHandler;
    /**
     * Position of the last tapped marker of any kind, held statically. btnWaze uses it, and it is
     * copied into the detail bundles.
     */
    private static double wazeLat;
    private static double wazeLon;
    private String serverKey;
    private ImageView btnFilter;
    private BottomSheetBehavior mBottomSheetBehavior;
    private LinearLayout lytFilterCard, layout_filter, layout_station, layoutSearch;
    /**
     * Chosen card number. Empty text means no card filter, and only a non-empty value is sent as
     * cardnum or cardnumber.
     */
    private String cardSelectedList = "";
    /**
     * Zoom used for list taps and for the camera move to the last known location.
     */
    private Float zoomClient = 14.0f;
    /**
     * Snapshot of the clicked unit, taken before the track-dot loop overwrites unitStateDate,
     * eventName and other scratch fields. asyncGetUserPreferences builds its bundles from these
     * values.
     */
    private String selectedMarkerID;
    private String selectedMarkerTitle;
    private String selectedMarkerDate;
    private String selectedMakerGpsType;
    private String selectedMarkerLicensePlate;
    private String selectedEngineState;
    private String selectedLastTransmissionDate;
    /**
     * Created anew by setUpClusterer on each station load. It is null before the first load, so
     * the gas toggle's handler can end in its catch.
     */
    private ClusterManager<MyItem> clusterManager;
    private Context context;
    private String idCountry;
    private boolean showShortName;
    private SharedPreferences sharedPrefs;
    /**
     * Permission arrays and request codes. The fine-location code equals REQUEST_LOCATION, and
     * REQUEST_CAMERA_TYPE is the code onActivityResult receives from the camera screen.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private final int REQUEST_CAMERA_TYPE = 0;
    /**
     * Unit IDs whose markers are hidden, read from the setting_units_visibility1 preference. The
     * default is an empty set.
     */
    private Set<String> unitVisibility;
    private SharedPreferences.Editor editor;
    private ImageView btnDistance, btnPrice;
    /**
     * Card numbers from the card table whose pinChanged text is "false". Numbers that
     * Utils.existCardArray reports as already listed are skipped.
     */
    ArrayList<String> stringCards = new ArrayList<>();
    private String userEmail;
    private MapView mapView;
    /**
     * Rows of the station list, one map per station with txtNavName, txtNavAddress, lat, lon,
     * txtNavKm and PRODUCTPRICE.
     */
    List<HashMap<String, String>> listNav = new ArrayList<HashMap<String, String>>();
    private String symbolMoney;
    /**
     * Device position from SmartLocation updates. createMainPoints centres on it when myLocation
     * is set.
     */
    private LatLng origin;
    /**
     * Peek height for the next collapse. It is 180 at start and drops to 50 once the sheet slides
     * or expands.
     */
    int heightPanel = 0;

    /**
     * Reads session and privilege values from the default SharedPreferences, with GlobalVars
     * fallbacks for site, user and token. When offline, it only shows a dialog and leaves these
     * fields unset.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned inside the check, so it is set whether or not the device is online.
        if (!Utils.isOnline(context = requireActivity())) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
        } else {
            final int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            density = getResources().getDisplayMetrics().density;
            // Icon size from density; see getWidthHeight for the full table.
            values = getWidthHeight(density);
            height = values[1];
            width = values[0];
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            xToken = sharedPrefs.getString("token", null);
            // A slash is appended even when the preference is missing. That case is replaced below
            // with the GlobalVars site.
            xSite = sharedPrefs.getString("site", null) + "/";
            // Writes the static user field on ActivityLogin, which getAllUnits and
            // asyncGetUserPreferences read.
            ActivityLogin.xNecUser = sharedPrefs.getString("xNecUser", null);
            xLocation = sharedPrefs.getInt(TAG_LOCATION, 0);
            xReset = sharedPrefs.getInt(TAG_RESET, 0);
            xActivate = sharedPrefs.getInt(TAG_ACTIVATE, 0);
            isNectarUser = sharedPrefs.getBoolean("isNectarUser", false);
            userEmail = sharedPrefs.getString("xUserCustom", "");
            myLocation = ((GlobalVars) getActivity().getApplication()).getMyLocation();
            idCountry = sharedPrefs.getString("idCountry", "0");

            Log.d(TAG, "LocationOnMap:" + myLocation);

            xOn = sharedPrefs.getInt("ON", 0);
            xOff = sharedPrefs.getInt(TAG_OFF, 0);
            xDoor = sharedPrefs.getInt(TAG_UNLOCK, 0);
            Log.d(TAG, "xSite:" + xSite + " xReset:" + xReset + " xOff:"
                    + xOff + " xDoor:" + xDoor + " xLocation:" + xLocation + " xActivate:" + xActivate);
            Log.d(TAG, "xToken set:" + (xToken != null));
            unitVisibility = sharedPrefs.getStringSet("setting_units_visibility1", new HashSet<String>());
            Log.d(TAG, "unitVisibilityUnits:" + unitVisibility.toString());
            // Takes the first stored user. With no user rows, get(0) throws
            // IndexOutOfBoundsException.
            User mUser = GlobalVars.appDatabase.userDao().getAll().get(0);
            idUser = mUser.getIdUser();
            email = mUser.getEmail();
            // Checks the raw preference again, because xSite already had a slash appended above
            // and so is never null.
            if (sharedPrefs.getString("site", null) == null) {
                xSite = ((GlobalVars) GlobalVars.getAppContext()).getxSite() + "/";
            }
            if (ActivityLogin.xNecUser == null) {
                ActivityLogin.xNecUser = ((GlobalVars) GlobalVars.getAppContext()).getxNecUser();
            }
            if (xToken == null) {
                xToken = ((GlobalVars) GlobalVars.getAppContext()).getxToken();
            }
        }
    }

    /**
     * Inflates the layout, starts the map, wires all controls and finally starts the loading chain
     * with asyncGetKanji. Order matters here: the filter dialog must exist before
     * refreshTextCountry reads its views, and the spinners must be found before
     * fillFilterStatusSaved selects the saved positions.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_units, container, false);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        Log.e("QATIEMPO VISTA: ", currentDateandTime);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand. onCreate and onResume are called here so
        // the map renders, and getMapAsync later calls onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);

        llBottomView = (LinearLayout) view.findViewById(R.id.llBottomView);
        llBottomText = (LinearLayout) view.findViewById(R.id.llBottomText);
        rivCarImage = (RoundedImageView) view.findViewById(R.id.rivCarImage);
        tvUnitName = (TextView) view.findViewById(R.id.tvUnitName);
        tvUnitInfo = (TextView) view.findViewById(R.id.tvUnitInfo);
        toggleGasStations = (AppCompatToggleButton) view.findViewById(R.id.toggle);
        tbCar = (AppCompatToggleButton) view.findViewById(R.id.tb_car);
        btnReload = (FloatingActionButton) view.findViewById(R.id.floatButtonRefresh);
        autoCompleteSearch = (AppCompatAutoCompleteTextView) view.findViewById(R.id.autoCompleteSearchMap);
        tvOrderLabel = (TextView) view.findViewById(R.id.tvOrderLabel);
        layoutSearch = (LinearLayout) view.findViewById(R.id.layoutSearch);
        etLocation = (SearchableWithServer) view.findViewById(R.id.etLocation);
        etLocation.setTitle("Seleccione una localidad");
        etLocation.setPositiveButton("Aceptar");
        // Read again here because onCreate skips these assignments when offline.
        myLocation = ((GlobalVars) getActivity().getApplication()).getMyLocation();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        showShortName = sharedPrefs.getBoolean("showShortName", false);
        btnDistance = (ImageView) view.findViewById(R.id.btnDistance);
        btnPrice = (ImageView) view.findViewById(R.id.btnPrice);
        btnDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderGasStations(TYPE_DISTANCE);
            }
        });
        btnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderGasStations(TYPE_PRICE);
            }
        });
        btnFilter = (ImageView) view.findViewById(R.id.btnFilter);
        View bottomSheet = view.findViewById(R.id.bottom_sheet);

        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Temporary callback that zeroes the peek height on collapse. setBottomSheetCallback at
        // the end of this method replaces it with mBottomSheetBehaviorCallback.
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setPeekHeight(0);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        recyclerViewNav = view.findViewById(R.id.recyclerNav);
        layoutManagerNav = new LinearLayoutManager(view.getContext());
        recyclerViewNav.setLayoutManager(layoutManagerNav);

        FloatingActionButton floatingScroll = view.findViewById(R.id.floatButtonTop);
        floatingScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewNav.smoothScrollToPosition(0);
            }
        });

        // Tapping the unit photo opens the camera screen. Without external storage it shows a
        // toast and pops the back stack. Without camera permission it asks first, and
        // onRequestPermissionsResult opens the camera once permission is granted.
        rivCarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = Environment.getExternalStorageState();

                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    Toast.makeText(context, "No se pudo acceder al almacenamiento externo", Toast.LENGTH_LONG).show();
                    goToCards();
                    return;
                }

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(context, CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CAMERA_TYPE);
                }

            }
        });

        // Reload hides the unit panel and fetches units again. Nothing is fetched while the user
        // field is null.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBottomView.setVisibility(View.GONE);
                if (ActivityLogin.xNecUser != null) {
                    getAllUnits();
                }
            }
        });



        List<Card> Cards = GlobalVars.appDatabase.cardDao().getAll();

        stringCards = new ArrayList<String>();

        for (Card card : Cards) {

            if (card.getPinChanged().equals("false") && !Utils.existCardArray(stringCards, card.getNumber())) {
                stringCards.add(card.getNumber());
            }
        }

        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Choosing a suggestion hides the keyboard and calls filterAutoComplete, which redraws
        // only the units whose name contains the chosen text.
        autoCompleteSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String item = parent.getItemAtPosition(pos).toString();

                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                filterAutoComplete(item);
            }
        });

        // Starts loading banks early so arrayBanks can be filled before a station is tapped. If it
        // is still null at that point, the cluster click handler's catch keeps the detail screen
        // from opening.
        getBanks();

        //Ocultar el teclado
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The filter dialog is built before refreshTextCountry, which looks up its label views
        // inside the dialog.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_gas_station);

        etDepartamento = (EditSpinner) dialog.findViewById(R.id.etDepartamento);
        etMunicipio = (EditSpinner) dialog.findViewById(R.id.etMunicipio);
        etDistrito = (EditSpinner) dialog.findViewById(R.id.etDistrito);

        refreshTextCountry(idCountry);

        // These spinners and buttons come from the fragment layout, while the region spinners and
        // btnOperation belong to the dialog.
        etAutorizador = (EditSpinner) view.findViewById(R.id.etAutorizador);
        etProducto = (EditSpinner) view.findViewById(R.id.etProduct);
        lytFilterCard = (LinearLayout) view.findViewById(R.id.lytFilterCard);
        etFilterCard = (EditSpinner) view.findViewById(R.id.etFilterCard);
        btnOperation = (Button) dialog.findViewById(R.id.btnOperation);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        layout_filter = (LinearLayout) view.findViewById(R.id.layout_filter);
        layout_station = (LinearLayout) view.findViewById(R.id.layout_station);
        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnApplyFilter = (Button) view.findViewById(R.id.btnApplyFilter);
        // Starts from the last position stored in GlobalVars, or "0" when none is stored.
        latitude = ((GlobalVars) GlobalVars.getAppContext()).getLatitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLatitude()) : "0";
        longitude = ((GlobalVars) GlobalVars.getAppContext()).getLongitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLongitude()) : "0";

        // Apply reloads stations with the current filters and sends usage log code 24. It then
        // clicks close to switch back to the list, and isListVisible is set first.
        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isListVisible = true;
                asyncLoadStations();

                Utils.sendOneLog(24, ActivityMain.version, ActivityMain.codeVersion,
                        Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
                btnClose.performClick();
            }
        });

        // Opening the filter panel clears isListVisible, so asyncGetProduct and asyncGetKanji skip
        // reloading units while the panel is shown.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_filter.setVisibility(View.VISIBLE);
                layout_station.setVisibility(View.GONE);
                isListVisible = false;

            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_filter.setVisibility(View.GONE);
                layout_station.setVisibility(View.VISIBLE);
                isListVisible = true;

            }
        });

        // Slide animations for the search bar. The bar becomes visible when sliding in starts and
        // gone when sliding out ends, so its visibility decides which animation the next tap runs.
        final Animation animationIn = AnimationUtils.makeInAnimation(context, false);
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutSearch.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        final Animation animationOut = AnimationUtils.makeOutAnimation(context, true);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutSearch.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fbSettings = (FloatingActionButton) view.findViewById(R.id.floatButtonSettings);
        // Opens the map settings screen through the parent container. The parent must be a
        // BaseContainerFragment, or the cast throws.
        fbSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSettingsMap fragmentSettingsMap = new FragmentSettingsMap();
                fragmentSettingsMap.setArguments(new Bundle());
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragmentSettingsMap, true);
            }
        });

        floatButtonSearch = (FloatingActionButton) view.findViewById(R.id.floatButtonSearch);
        floatButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutSearch.getVisibility() == View.GONE) {
                    layoutSearch.startAnimation(animationIn);
                } else {
                    layoutSearch.startAnimation(animationOut);
                }
            }
        });

        // Nectar users hide the card filter and keep the search button. Other users lose the
        // search button and get the card spinner filled; with exactly one card, that card is
        // preselected and stored at position 0, so product and station requests carry it without a
        // choice.
        if (isNectarUser) {
            lytFilterCard.setVisibility(View.GONE);
        } else {
            floatButtonSearch.hide();
            int size_stringCards = stringCards.size();

            if (size_stringCards > 0) {
                namesCard = stringCards;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_spinner_dropdown_item, namesCard);
                etFilterCard.setAdapter(adapter);

                if(size_stringCards == 1){
                    etFilterCard.setText(namesCard.get(0));
                    cardSelectedList = namesCard.get(0);
                    editor = sharedPrefs.edit();
                    editor.putInt(TAG_CARD_POSITION, 0);
                    editor.putString(TAG_CARD_VALUE, cardSelectedList);
                    editor.apply();
                }
            }
        }

        // A new card reloads the product list for that card. asyncGetProduct then closes pDialog
        // and, while the list is visible, reloads units.
        etFilterCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cardSelectedList = stringCards.get(position);

                new asyncGetProduct().execute();

                editor = sharedPrefs.edit();
                editor.putInt(TAG_CARD_POSITION, position);
                editor.putString(TAG_CARD_VALUE, cardSelectedList);
                editor.apply();

                Log.e("position", "posicion etFilterCard: " + position);
            }
        });

        etAutorizador.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position == 0) {
                        deptAutorizador = "0";
                    } else {
                        JSONObject autorizator = autorizador.getJSONObject(position - 1);
                        deptAutorizador = autorizator.getString(TAG_DEPART_NECAUTORIZER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                editor = sharedPrefs.edit();
                editor.putInt(TAG_AUTORIZADOR_POSITION, position);
                editor.putString(TAG_AUTORIZADOR_VALUE, deptAutorizador);
                editor.apply();

                Log.e("position", "posicion etAutorizador: " + position);
            }
        });

        etProducto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position == 0) {
                        productID = "0";
                        kaeruID = "0";
                    } else {
                        JSONObject product_JSONObject = product.getJSONObject(position - 1);
                        kaeruID = product_JSONObject.getString(TAG_KAERU_ID);
                        productID = product_JSONObject.getString(TAG_PRODUCT_ID);
                        kaeruType = product_JSONObject.getString(TAG_KAERU_TYPE);
                        Log.d(TAG, String.format("ProductID:", productID));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                editor = sharedPrefs.edit();
                editor.putInt(TAG_PRODUCTO_POSITION, position);
                editor.putString(TAG_PRODUCT_ID, productID);
                editor.putString(TAG_KAERU_ID, kaeruID);
                editor.putString(TAG_KAERU_TYPE, kaeruType);
                editor.apply();

                Log.e("position", "posicion etProducto: " + position);

            }
        });

        // Dialog confirm empties the clusters, closes the dialog, checks the gas toggle and sends
        // log code 23. If the toggle was unchecked, its listener adds all station items back.
        btnOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clusterManager.clearItems();
                clusterManager.cluster();

                dialog.dismiss();
                toggleGasStations.setChecked(true);

                Utils.sendOneLog(23, ActivityMain.version, ActivityMain.codeVersion,
                        Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
            }
        });

        // Clear resets every filter field and its stored value, removes the selected location
        // policy from GlobalVars and restores the coordinates from GlobalVars.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deptNecUpolicy = "0";
                deptNecMpolicy = "0";
                deptNecLpolicy = "0";
                deptAutorizador = "0";
                productID = "0";
                kaeruID = "0";
                cardSelectedList = "";
                latitude = ((GlobalVars) GlobalVars.getAppContext()).getLatitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLatitude()) : "0";
                longitude = ((GlobalVars) GlobalVars.getAppContext()).getLongitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLongitude()) : "0";
                ((GlobalVars) getActivity().getApplication()).setLocationPolicySelected(null);

                editor = sharedPrefs.edit();
                editor.putInt(TAG_CARD_POSITION, 0);
                editor.putInt(TAG_AUTORIZADOR_POSITION, 0);
                editor.putInt(TAG_PRODUCTO_POSITION, 0);
                editor.putString(TAG_PRODUCT_ID, "");
                editor.putString(TAG_KAERU_ID, "");
                editor.putString(TAG_KAERU_TYPE, "");
                editor.putString(TAG_CARD_VALUE, "");
                editor.putString(TAG_AUTORIZADOR_VALUE, "");
                editor.apply();

                // With exactly one card, that card stays selected and products are reloaded for
                // it. Otherwise the card and product texts are emptied.
                if (namesCard != null) {
                    if (namesCard.size() == 1) {

                        etFilterCard.setText(namesCard.get(0));
                        cardSelectedList = namesCard.get(0);

                        editor = sharedPrefs.edit();
                        editor.putInt(TAG_CARD_POSITION, 0);
                        editor.putString(TAG_CARD_VALUE, cardSelectedList);
                        editor.apply();

                        etProducto.setText("");

                        new asyncGetProduct().execute();
                    } else {
                        etFilterCard.setText("");
                        cardSelectedList = "";
                        etProducto.setText("");
                    }
                } else {
                    etProducto.setText("");
                }

                etDepartamento.setHint(stringDepartamento);
                etMunicipio.setHint(stringMunicipio);
                etDistrito.setHint(stringDistrito);

                etDepartamento.setText("");
                etMunicipio.setText("");
                etDistrito.setText("");

                etLocation.setText("");

                if (namesAutorizador != null) {
                    etAutorizador.setText("");
                }

                // Leaves etDistrito and etMunicipio with no adapter, so they offer no choices.
                etDistrito.setAdapter(null);
                etMunicipio.setAdapter(null);

            }
        });

        btnWaze = (RoundedImageView) view.findViewById(R.id.btnWaze);
        // Opens the waze: URI at the last tapped marker with navigation on. When no app handles
        // it, the market page for that package opens instead; any other failure is ignored.
        btnWaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    String url = "waze://?ll=" + wazeLat + "," + wazeLon + "&navigate=yes";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                catch ( ActivityNotFoundException ex  )
                {
                    Intent intent =
                            new Intent( Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=com.waze" ) );
                    startActivity(intent);
                }
                catch ( Exception e ) {}
            }
        });

        tbCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, String.format("ToggleCar:%s", tbCar.isChecked()));
            }
        });

        // Rebuilds the clusters from mHashMapGas. All items are removed, each gets the new
        // visibility, and they are added back only when the toggle is checked, before
        // reclustering. Before setUpClusterer has run, clusterManager is null and the exception is
        // logged.
        toggleGasStations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d(TAG, String.format("ToggleGasStations:%s", toggleGasStations.isChecked()));
                try {
                    clusterManager.clearItems();
                    for (MyItem item : mHashMapGas) {
                        item.setVisible(b);
                    }
                    if (b) {
                        clusterManager.addItems(mHashMapGas);
                    }
                    clusterManager.cluster();
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }
        });

        floatButtonSatellite = (FloatingActionButton) view.findViewById(R.id.floatButtonSatellite);
        // Switches between normal and satellite map types based on typeMap, and changes the button
        // icon to match.
        floatButtonSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeMap == GoogleMap.MAP_TYPE_NORMAL) {
                    typeMap = GoogleMap.MAP_TYPE_SATELLITE;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    floatButtonSatellite.setImageResource(R.drawable.ic_satellite_off);
                } else {
                    typeMap = GoogleMap.MAP_TYPE_NORMAL;
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    floatButtonSatellite.setImageResource(R.drawable.ic_satellite_on);
                }
            }
        });

        // Starts the loading chain: asyncGetKanji, then asyncGetAutorizador, asyncGetProduct and
        // getAllUnits.
        new asyncGetKanji().execute();

        Log.d(TAG, String.format("isNectarUserHere:%s", isNectarUser));
        toggleGasStations.setChecked(true);

        // Restores the saved spinner positions now. asyncGetProduct calls this again after it sets
        // the product adapter, so the product position can be restored then.
        fillFilterStatusSaved();
        // Starts with a 180 peek height and installs the callback that changes it on later state
        // changes.
        heightPanel = 180;
        mBottomSheetBehavior.setPeekHeight(180);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);

        return view;
    }

    /**
     * True while the station list, not the filter panel, is shown. The loading chain reloads units
     * only when this is set.
     */
    boolean isListVisible = true;

    /**
     * Keeps the peek height in step with the sheet. Hidden leaves a 50 px strip, collapsed uses
     * heightPanel, and any slide or expansion lowers heightPanel to 50. So the first collapse
     * peeks 180, and after the user drags once, every later collapse peeks 50.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                mBottomSheetBehavior.setPeekHeight(50);
                Log.e("onSlide", "state = STATE_HIDDEN");
            }
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetBehavior.setPeekHeight(heightPanel);
                Log.e("onSlide", "state = STATE_COLLAPSED");
            }
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                Log.e("onSlide", "state = STATE_DRAGGING");
            }
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                heightPanel = 50;
                Log.e("onSlide", "state = STATE_EXPANDED");
            }
            if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                Log.e("onSlide", "state = STATE_HALF_EXPANDED");
            }
            if (newState == BottomSheetBehavior.STATE_SETTLING) {
                Log.e("onSlide", "state = STATE_SETTLING");
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            heightPanel = 50;
        }
    };

    /**
     * Restores saved filter choices. Non-zero positions are selected again in their spinners, with
     * failures logged, and then the stored IDs, card and authorizer are read into the fields,
     * defaulting to empty text.
     */
    private void fillFilterStatusSaved() {
        int etFilterCardPosition = sharedPrefs.getInt(TAG_CARD_POSITION, 0);

        if (etFilterCardPosition != 0) {
            try {
                etFilterCard.selectItem(etFilterCardPosition);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        int etAutorizadorPosition = sharedPrefs.getInt(TAG_AUTORIZADOR_POSITION, 0);
        if (etAutorizadorPosition != 0) {
            try {
                etAutorizador.selectItem(etAutorizadorPosition);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

        }

        int etProductoPosition = sharedPrefs.getInt(TAG_PRODUCTO_POSITION, 0);
        if (etProductoPosition != 0) {
            try {
                etProducto.selectItem(etProductoPosition);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        kaeruID = sharedPrefs.getString(TAG_KAERU_ID, "");
        productID = sharedPrefs.getString(TAG_PRODUCT_ID, "");
        kaeruType = sharedPrefs.getString(TAG_KAERU_TYPE, "");
        cardSelectedList = sharedPrefs.getString(TAG_CARD_VALUE, "");
        deptAutorizador = sharedPrefs.getString(TAG_AUTORIZADOR_VALUE, "");

    }

    private JSONArray arrayProductsFilter;

    /**
     * Sorting by price needs a saved product position other than 0; otherwise an error dialog is
     * shown and nothing changes. The label shows namesProduct at that position, and
     * RecyclerNavAdapter.orderByType does the sorting when a list exists.
     */
    private void orderGasStations(int option) {
        try {
            if (option == TYPE_PRICE) {
                int indexProduct = sharedPrefs.getInt(TAG_PRODUCTO_POSITION, 0);
                if (indexProduct == 0) {
                    GlobalVars.showErrorDialog("Por favor, seleccione el tipo de producto en el icono de filtros",
                            context, null, "");
                    return;
                }

                try{
                    // namesProduct shares indexes with the product spinner, so position 2 shows
                    // the second product's name. A missing list is caught and logged.
                    tvOrderLabel.setText("Ordenado por precio\n "+namesProduct.get(indexProduct));
                }catch(Exception ex){
                    Log.e(TAG, ex.getMessage(), ex);
                }

                btnDistance.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.station_location));
                btnPrice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.station_price));

                if (adapterNav != null) {
                    ((RecyclerNavAdapter) adapterNav).orderByType(TYPE_PRICE);
                }

            } else {
                tvOrderLabel.setText("Ordenado por distancia");
                btnDistance.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.station_location));
                btnPrice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.station_price));

                if (adapterNav != null) {
                    ((RecyclerNavAdapter) adapterNav).orderByType(TYPE_DISTANCE);
                }
            }

        } catch (Exception e) {
            Log.e("error", "error orderGasStations: " + e.getMessage(), e);
        }
    }

    /**
     * Restores the saved camera and map type, then branches on permission and GPS. Without
     * fine-location permission it only requests it. With GPS off it sets the marker listener and
     * opens location settings. Otherwise it starts location updates and installs the map
     * listeners, and in that case the map type is reset to normal, overriding the restored type.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        this.googleMap = map;
        MapStateManager mgr = new MapStateManager(context);
        CameraPosition position = mgr.getSavedCameraPosition();
        if (position != null) {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            googleMap.moveCamera(update);
            googleMap.setMapType(mgr.getSavedMapType());
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_LOCATION, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else if (!SmartLocation.with(context).location().state().isGpsAvailable()) {
            googleMap.setOnMarkerClickListener(this);

            Intent settings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settings);
        } else {
            SmartLocation.with(context).location()
                    .start(new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            // Each fix updates origin and the text coordinates, and stores the
                            // numbers in GlobalVars for later station requests.
                            origin = new LatLng(location.getLatitude(),
                                    location.getLongitude());
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());

                            try {
                                ((GlobalVars) GlobalVars.getAppContext()).setLatitude(Double.parseDouble(latitude));
                                ((GlobalVars) GlobalVars.getAppContext()).setLongitude(Double.parseDouble(longitude));
                            }catch (Exception ex){
                                Log.e("error", "error parsing: " + ex.getMessage(), ex);
                            }

                        }
                    });

            // The my-location button is enabled and then disabled, so it ends up hidden while the
            // location layer follows myLocation.
            googleMap.setMyLocationEnabled(myLocation);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Marker taps come here until setUpClusterer hands them to the cluster manager.
            googleMap.setOnMarkerClickListener(FragmentUnits.this);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // A tap on empty map closes the unit panel and the navigation button.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    llBottomView.setVisibility(View.GONE);
                    btnWaze.setVisibility(View.GONE);
                }
            });

            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Returning false keeps the map's default centring on the device.
                    Toast.makeText(context, "MyLocation button clicked", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });

            // Keeps the text coordinates and GlobalVars in step with the map's own location layer.
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location myLocation) {
                    if (googleMap.getMyLocation() != null) {
                        latitude = String.valueOf(googleMap.getMyLocation().getLatitude());
                        longitude = String.valueOf(googleMap.getMyLocation().getLongitude());
                        try {
                            ((GlobalVars) GlobalVars.getAppContext()).setLatitude(Double.parseDouble(latitude));
                            ((GlobalVars) GlobalVars.getAppContext()).setLongitude(Double.parseDouble(longitude));
                        }catch (Exception ex){
                            Log.e("error", "error parsing: " + ex.getMessage(), ex);
                        }
                    }
                }
            });

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            typeMap = GoogleMap.MAP_TYPE_NORMAL;
        }
    }

    /**
     * Loads the product list for the current card and nectarID and fills the product spinner. It
     * is the last step of the filter chain, and it also runs alone when the card changes or
     * filters are cleared.
     */
    private class asyncGetProduct extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Reset first, so a failed request leaves an empty list rather than the previous one.
            product = new JSONArray();

            try {
                JSONObject mainObject = new JSONObject();
                JSONArray parameters = new JSONArray();
                // The body is {"parameters": [{key, value}, ...]}. cardnumber and token are added
                // only when non-empty, and necKanji is always added.
                JSONObject kanjiParameter = new JSONObject().put("key", "necKanji").put("value", nectarID);

                if (cardSelectedList != null && !cardSelectedList.isEmpty()) {
                    parameters.put(new JSONObject().put("key", "cardnumber").put("value", cardSelectedList));
                }

                if (xToken != null && !xToken.isEmpty()) {
                    parameters.put(new JSONObject().put("key", "token").put("value", xToken));
                }

                parameters.put(kanjiParameter);

                mainObject.put("parameters", parameters);
                Log.d(TAG, mainObject.toString());
                // The reply is read from its "d" object, and data is taken only when response is
                // true.
                JSONObject jsonObject = Utils.getJSONNectar(mainObject, String.format("%s/restAppMobile.aspx/GetJsonKaeruServices", xSite)).getJSONObject("d");
                boolean isSuccessfull = jsonObject.getBoolean("response");
                if (isSuccessfull) {
                    product = jsonObject.getJSONArray("data");
                    Log.d(TAG, String.format("Productos:%s", jsonObject.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            namesProduct = new ArrayList<String>();
            // With no products, the spinner keeps its old adapter and saved positions are not
            // applied again.
            if (product.length() > 0) {
                try {
                    namesProduct.add("TODOS");
                    for (int i = 0; i < product.length(); i++) {
                        JSONObject Object = product.getJSONObject(i);
                        if (Object.getString(TAG_KAERU_TYPE).equals("product")) {
                            namesProduct.add(String.format("* %s", Object.getString(TAG_DEPART_AUTHNAME)));
                        }else if(Object.getString(TAG_KAERU_TYPE).equals("list")) {
                            namesProduct.add(String.format("** %s", Object.getString(TAG_DEPART_AUTHNAME)));
                        }else{
                            namesProduct.add(Object.getString(TAG_DEPART_AUTHNAME));
                        }
                    }
                    ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, namesProduct);
                    etProducto.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, product.toString());

                // The product adapter exists now, so the saved product position can be selected
                // again.
                fillFilterStatusSaved();
            }

            // Closes whichever dialog pDialog holds; within the chain, that is the one opened by
            // asyncGetKanji.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // Units load only while the station list is shown.
            if (isListVisible) {
                getAllUnits();
            }
        }

    }

    /**
     * Fetches the authorizers for nectarID from the service at nectarURL and fills the authorizer
     * spinner, then always starts asyncGetProduct.
     */
    public class asyncGetAutorizador extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... arrayParams) {
            // The pNecKanji parameter is set even when nectarID is null, but the call is made only
            // when both nectar values exist.
            String url = String.format("%s/NectarMonipakService.asmx/getServiceAuthorizer", nectarURL);
            HashMap<String, String> params = new HashMap<>();
            params.put("pNecKanji", nectarID);

            if (nectarID != null && nectarURL != null) {
                String response = Utils.getStringFuckYouNectar(params, url);

                if (response != null) {
                    // The reply is JSON wrapped in an XML string element. Removing the declaration
                    // and the element tags leaves the JSON text.
                    response = response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
                    response = response.replace("<string xmlns=\"http://tempuri.org/\">", "");
                    response = response.replace("</string>", "");

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        message = jsonObject.getString(TAG_DEPART_MESSAGE);
                        // message is kept, and the processor array becomes autorizador. A parse
                        // failure leaves autorizador unchanged.
                        autorizador = jsonObject.getJSONArray(TAG_DEPART_NECAUTORIZADOR);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            namesAutorizador = new ArrayList<>();
            if (autorizador != null && autorizador.length() > 0) {
                try {
                    if (autorizador.length() > 1) {
                        namesAutorizador.add("TODOS");
                    }

                    for (int i = 0; i < autorizador.length(); i++) {
                        JSONObject autorizador_object = autorizador.getJSONObject(i);
                        namesAutorizador.add(autorizador_object.getString(TAG_DEPART_AUTHNAME));
                    }
                    ArrayAdapter adapter2 = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, namesAutorizador);
                    etAutorizador.setAdapter(adapter2);

                    if (namesAutorizador != null && namesAutorizador.size() == 2) {
                        etAutorizador.setText(namesAutorizador.get(1));
                        etAutorizador.setEnabled(false);
                        etAutorizador.setEditable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, autorizador.toString());
            }
            // Runs even when no authorizers were found, so products still load.
            new asyncGetProduct().execute();
        }
    }

    /**
     * First step of the chain. It shows the loading dialog, asks the user service for this user's
     * nectar values, and decides whether the authorizer step can run.
     */
    public class asyncGetKanji extends AsyncTask<Void, Void, Void> {

        /**
         * Opens the dialog that stays up until asyncGetProduct or this task's onPostExecute closes
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading_filters));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arrayParams) {
            HashMap<String, String> params = new HashMap<>();
            // Form fields sent to ActivityMain.userURL. The call is made only when token, user ID
            // and email are all set.
            params.put("tag", TAG_GET_KANJI);
            params.put("necToken", xToken);
            params.put("idUser", idUser);
            params.put("email", email);

            if (xToken != null && idUser != null && email != null) {
                jsonGetKanji = Utils.getJSON(params, ActivityMain.userURL);
                try {
                    JSONArray jsonArray = jsonGetKanji.getJSONArray(TAG_GET_KANJI);
                    // Keeps only the first entry of the getNectarInfo array. A missing key leaves
                    // nectarID or nectarURL null, which skips the authorizer step.
                    jsonGetKanji = jsonArray.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, jsonGetKanji.toString());
                try {
                    nectarID = jsonGetKanji.getString(TAG_NECTAR_ID);
                    nectarURL = jsonGetKanji.getString(TAG_NECTAR_URL);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The chain continues only when both nectar values were resolved. Otherwise the
            // dialog opened in onPreExecute is closed here and units are loaded directly.
            if (xToken != null && idUser != null && email != null
                    && nectarID != null && nectarURL != null) {
                new asyncGetAutorizador().execute();
            } else {
                if (pDialog.isShowing()) {
                    pDialog.dismissWithAnimation();
                }
                if (isListVisible) {
                    getAllUnits();
                }
            }
        }
    }

    /**
     * Handles a unit marker tap. It loads the unit's details into the bottom panel, draws its
     * track as small dots, and then asyncGetUserPreferences refreshes privileges and opens the
     * detail screen. Markers with a snippet, which are stations, get no action here, and true is
     * always returned, so the map neither shows an info window nor moves its camera.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        wazeLat = marker.getPosition().latitude;
        wazeLon = marker.getPosition().longitude;

        if (marker.getSnippet() == null) {
            // Track dots are skipped here, so the int stored in mHashMap is read as an index
            // into arrayUnits. The track dots added further down are stored in the same map with
            // their index in arrayUnitsSecondary.
            if (trackDotMarkers.contains(marker)) {
                return true;
            }
            // The marker must be in mHashMap, since unboxing a missing entry throws. The cluster
            // click handler checks containsKey before calling this.
            int i = mHashMap.get(marker);
            try {
                JSONObject jsonObject = arrayUnits.getJSONObject(i);
                unitID = jsonObject.getString(NK);
                unitName = jsonObject.getString(KIMI);
                unitGpsType = jsonObject.getString(KK);
                unitSpeed = jsonObject.getString(S);
                eventName = jsonObject.getString(TN);
                unitStateDate = jsonObject.getString(TDR);
                unitReference = jsonObject.getString(MR);
                unitLicensePlate = jsonObject.getString(TAG2);
                unitLastTransmissionDate = jsonObject.getString(KZR);
                if (driverName != null) {
                    driverName = jsonObject.getString("driverName");
                }
                // Snapshot taken before the loop below reuses the scratch fields. The detail
                // screen is built from these values.
                selectedMarkerID = unitID;
                selectedMarkerTitle = unitName;
                selectedMarkerDate = unitStateDate;
                selectedMakerGpsType = unitGpsType;
                selectedMarkerLicensePlate = unitLicensePlate;
                selectedEngineState = eventName;
                selectedLastTransmissionDate = unitLastTransmissionDate;

                Log.d(TAG, "Json Object:" + jsonObject.toString());

                // Index 0 of arrayUnitsSecondary copies the unit's own current fields, so the
                // track starts at its latest position. A missing key stops the copy and leaves jo
                // partly filled.
                JSONObject jo = new JSONObject();
                try {
                    jo.put(LON, jsonObject.getString(LON));
                    jo.put(LAT, jsonObject.getString(LAT));
                    jo.put(S, jsonObject.getString(S));
                    jo.put(TP, jsonObject.getString(TP));
                    jo.put(KK, jsonObject.getString(KK));
                    jo.put(TDR, jsonObject.getString(TDR));
                    jo.put(TV, jsonObject.getString(TV));
                    jo.put(MR, jsonObject.getString(MR));
                    jo.put(TN, jsonObject.getString(TN));
                    jo.put(KZR, jsonObject.getString(KZR));
                    jo.put("driverName", jsonObject.getString("driverName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                arrayUnitsSecondary = new JSONArray();
                arrayUnitsSecondary.put(jo);

                // Appends every TRACKING entry after the current position. A unit without TRACKING
                // throws here, and the rest of this try is skipped.
                for (int ip = 0; ip < jsonObject.getJSONArray(TRACKING).length(); ip++) {
                    JSONObject jo_items = jsonObject.getJSONArray(TRACKING).getJSONObject(ip);
                    arrayUnitsSecondary.put(jo_items);
                }

                Log.d(TAG, "arrayUnitsSecondary: " + arrayUnitsSecondary.toString());

                File carImageDirectory;

                // Photos are kept in a folder named after the square-camera app name, under the
                // public Pictures directory.
                carImageDirectory = new File(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        context.getString(R.string.squarecamera__app_name));

                // The photo is looked up as "<NK>_<KIMI>.jpg", spaces as underscores as it is
                // saved, in the square-camera folder under the public Pictures directory.
                String unitImageName = String.format("%s_%s.jpg", unitID, unitName).replaceAll(" ", "_");
                File unitImageFile = new File(carImageDirectory.getPath() + File.separator + unitImageName);
                Log.d(TAG, "Click file: " + unitImageFile.getPath() + " exists: " + unitImageFile.exists());
                // Decoded at about 200 by 200 for the panel image. Without a file, the add-photo
                // icon is shown.
                if (unitImageFile.exists()) {
                    Bitmap myBitmap = ImageUtility.decodeSampledBitmapFromPath(unitImageFile.getPath(),
                            200, 200);
                    rivCarImage.setImageBitmap(myBitmap);
                } else {
                    rivCarImage.setImageResource(R.drawable.ic_add_photo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Panel text shows the name with the plate, then date, speed, nearest reference, state
            // and the KZR value. These values still belong to the clicked unit, because the dot
            // loop has not run yet.
            tvUnitName.setText(String.format("%s (%s)", unitName, unitLicensePlate));
            tvUnitInfo.setText(String.format("Fecha Ultima Transmisión: %s \nVelocidad (Km/h): %s \nReferencia mas cercana: %s \nEstado: %s \nDesde: %s",
                    unitStateDate,
                    unitSpeed,
                    unitReference,
                    eventName,
                    unitLastTransmissionDate));
            llBottomView.setVisibility(View.VISIBLE);
            btnWaze.setVisibility(View.VISIBLE);

            // Draws one 20 by 20 dot per point, registers it so taps on it are ignored, and
            // records the point for the detail screen.
            listPoints = new ArrayList<HashMap<String, String>>();

            try {
                for (int ix = 0; ix < arrayUnitsSecondary.length(); ix++) {
                    JSONObject jsonObject_item = arrayUnitsSecondary.getJSONObject(ix);
                    unitLat = jsonObject_item.getString(LAT);
                    unitLon = jsonObject_item.getString(LON);
                    unitSpeed = jsonObject_item.getString(S);
                    unitEventType = jsonObject_item.getString(TV);
                    eventName = jsonObject_item.getString(TN);
                    unitStateDate = jsonObject_item.getString(TDR);
                    unitReference = jsonObject_item.getString(MR);

                    // Unparsable coordinates leave the point at 0, 0.
                    Double mLat = 0.0;
                    Double mLon = 0.0;
                    try {
                        mLat = Double.parseDouble(unitLat);
                        mLon = Double.parseDouble(unitLon);
                    } catch (NumberFormatException nfe) {
                    }
                    LatLng latLong = new LatLng(mLat, mLon);

                    String imageIconName = "";
                    // Dot image chosen by the point's TV code. Several codes share one image, and
                    // any code not listed uses dot_apagado.
                    switch (unitEventType) {
                        case "8":
                            imageIconName = "dot_encendido";
                            break;
                        case "14":
                            imageIconName = "dot_recorrido";
                            break;
                        case "13":
                            imageIconName = "dot_recorrido";
                            break;
                        case "911":
                            imageIconName = "dot_panico";
                            break;
                        case "67":
                            imageIconName = "dot_panico";
                            break;
                        case "91":
                            imageIconName = "dot_panico";
                            break;
                        case "20":
                            imageIconName = "dot_panico";
                            break;
                        case "61":
                            imageIconName = "dot_panico";
                            break;
                        case "30":
                            imageIconName = "dot_detencion";
                            break;
                        default:
                            imageIconName = "dot_apagado";
                    }

                    MarkerOptions markerOptionsNearback = new MarkerOptions();
                    markerOptionsNearback.position(latLong);
                    // Icons are set only while the fragment is attached; otherwise the dot uses
                    // the default marker.
                    if (getActivity() != null && this.isAdded()) {
                        markerOptionsNearback.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString(imageIconName, 20, 20)));
                    }
                    Marker marker1 = googleMap.addMarker(markerOptionsNearback);
                    mHashMap.put(marker1, ix);
                    trackDotMarkers.add(marker1);

                    // Each point repeats the unit's identity and driver together with this point's
                    // own values.
                    HashMap<String, String> point = new HashMap<String, String>();
                    point.put(NK, unitID);
                    point.put(KIMI, unitName);
                    point.put(TAG2, unitLicensePlate);
                    point.put(LAT, unitLat);
                    point.put(LON, unitLon);
                    point.put(S, unitSpeed);
                    point.put(TV, unitEventType);
                    point.put(TN, eventName);
                    point.put(TDR, unitStateDate);
                    point.put(MR, unitReference);
                    point.put("driverName", driverName);
                    listPoints.add(point);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Privileges and navigation run in the background task, which reads the unitID set
            // above.
            new asyncGetUserPreferences().execute();
        }

        return true;
    }

    /**
     * Posts the token and user to the units endpoint. It then either draws the units or, when the
     * service reports no result, falls back to loading stations.
     */
    private class asyncGetAllUnits extends AsyncTask<String, Void, String> {
        /**
         * Result flag of the reply, written in the background and read in onPostExecute. A parse
         * failure leaves it false.
         */
        private boolean result;

        /**
         * Creating the dialog can throw IllegalStateException when the fragment is detached; the
         * exception is logged and the task goes on.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading));
                pDialog.setCancelable(true);
                pDialog.show();
            } catch(IllegalStateException ex){
                Log.e(TAG, ex.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Cleared before the request, so a failed call leaves an empty array and old units are
            // not drawn again.
            arrayUnits = new JSONArray();
            // strings[0] is the JSON body built by getAllUnits.
            String strJSON = Utils.postCall(URL, strings[0]);
            try {
                JSONObject jsonObject = new JSONObject(strJSON);
                JSONObject properties = jsonObject.getJSONObject("d");
                result = properties.getBoolean("Result");

                if (result) {
                    arrayUnits = properties.getJSONArray("Units");
                    Log.d(TAG, "JSON Units length:" + arrayUnits.length() + " JSON Units:" + arrayUnits.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return strJSON;
        }

        @Override
        protected void onPostExecute(String strings) {
            try {
                pDialog.dismissWithAnimation();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            // A successful reply draws units. Any other outcome loads stations, and the call is
            // tried once more if the first one throws NullPointerException.
            if (result) {
                createMainPoints();
            } else {
                try {
                    asyncLoadStations();
                } catch (NullPointerException ex) {
                    asyncLoadStations();
                }
            }
        }
    }

    /**
     * After a unit tap, fetches that unit's command privileges into preferences and then opens the
     * detail screen that matches the unit's KK value.
     */
    class asyncGetUserPreferences extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText("Cargando detalle...");
                pDialog.setCancelable(true);
                pDialog.show();
            } catch(IllegalStateException ex){
                Log.e(TAG, ex.getMessage());
            }
        }

        protected Void doInBackground(Void... arrayParams) {
            // Skipped when the token, user or unit is unknown; the navigation below still runs.
            if (xToken != null
                    && ActivityLogin.xNecUser != null
                    && unitID != null) {
                URL_SITE = xSite + "TrackingTokens.aspx/getOtaPrivilegesByKimi";

                // commit writes synchronously on this background thread, so the values are stored
                // before onPostExecute runs.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                try {
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("xToken", xToken);
                    jsonRequest.put("xUser", ActivityLogin.xNecUser);
                    jsonRequest.put("xKimi", unitID);
                    JSONObject jsonObject = Utils.getJSONNectar(jsonRequest, URL_SITE).getJSONObject("d");
                    Boolean result = jsonObject.getBoolean("result");
                    // The five privilege ints are copied only when result is true. A parse error
                    // stores zero for all five.
                    if (result) {
                        editor.putInt(TAG_OFF, jsonObject.getInt(TAG_OFF));
                        editor.putInt(TAG_RESET, jsonObject.getInt(TAG_RESET));
                        editor.putInt(TAG_UNLOCK, jsonObject.getInt(TAG_UNLOCK));
                        editor.putInt(TAG_LOCATION, jsonObject.getInt(TAG_LOCATION));
                        editor.putInt(TAG_ACTIVATE, jsonObject.getInt(TAG_ACTIVATE));
                        editor.commit();
                        Log.d(TAG, String.format("OFF:%s RESET:%s UNLOCK:%s LOCATION:%s ACTIVATE:%s",
                                jsonObject.getInt(TAG_OFF), jsonObject.getInt(TAG_RESET),
                                jsonObject.getInt(TAG_UNLOCK), jsonObject.getInt(TAG_LOCATION),
                                jsonObject.getInt(TAG_ACTIVATE)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    editor.putInt(TAG_OFF, 0);
                    editor.putInt(TAG_RESET, 0);
                    editor.putInt(TAG_UNLOCK, 0);
                    editor.putInt(TAG_LOCATION, 0);
                    editor.putInt(TAG_ACTIVATE, 0);
                    editor.commit();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            super.onPostExecute(success);
            // KK "5" opens FragmentUnitDetailOBDII with log code 27. "6" opens
            // FragmentUnitDetailClip1 with code 28 and also passes the token and user. Any other
            // value opens FragmentUnitDetail with code 26. Each bundle carries the snapshot
            // fields, the track points and the tapped position.
            if (selectedMakerGpsType != null && selectedMakerGpsType.equals("5")) {
                Utils.sendOneLog(27, ActivityMain.version, ActivityMain.codeVersion,
                        Integer.parseInt(idCountry), xToken, userEmail, selectedMarkerTitle, ActivityMain.idMobile);

                FragmentUnitDetailOBDII fragment2 = new FragmentUnitDetailOBDII();
                Bundle bundle2 = new Bundle();
                bundle2.putString("unitID", selectedMarkerID);
                bundle2.putString("unitName", selectedMarkerTitle);
                bundle2.putString("unitStateDate", selectedMarkerDate);
                bundle2.putString("unitGpsType", selectedMakerGpsType);
                bundle2.putString("unitLicensePlate", selectedMarkerLicensePlate);
                bundle2.putString("engineState", selectedEngineState);
                bundle2.putString("unitLastTransmissionDate", selectedLastTransmissionDate);
                bundle2.putSerializable("SECONDARY_POINTS", listPoints);
                bundle2.putDouble("wazeLat", wazeLat);
                bundle2.putDouble("wazeLon", wazeLon);
                bundle2.putString("driverName", driverName);
                fragment2.setArguments(bundle2);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment2, true);
            } else if (selectedMakerGpsType != null && selectedMakerGpsType.equals("6")) {
                Utils.sendOneLog(28, ActivityMain.version, ActivityMain.codeVersion,
                        Integer.parseInt(idCountry), xToken, userEmail, selectedMarkerTitle, ActivityMain.idMobile);

                FragmentUnitDetailClip1 fragment1 = new FragmentUnitDetailClip1();
                Bundle bundle = new Bundle();
                bundle.putString("unitID", selectedMarkerID);
                bundle.putString("unitName", selectedMarkerTitle);
                bundle.putString("unitStateDate", selectedMarkerDate);
                bundle.putString("unitGpsType", selectedMakerGpsType);
                bundle.putString("unitLastTransmissionDate", selectedLastTransmissionDate);
                bundle.putString("unitLicensePlate", selectedMarkerLicensePlate);
                bundle.putString("engineState", selectedEngineState);
                bundle.putString("xNecToken", xToken);
                bundle.putString("xNecUser", ActivityLogin.xNecUser);
                bundle.putSerializable("SECONDARY_POINTS", listPoints);
                bundle.putDouble("wazeLat", wazeLat);
                bundle.putDouble("wazeLon", wazeLon);
                bundle.putString("driverName", driverName);
                fragment1.setArguments(bundle);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment1, true);
            }else{
                Utils.sendOneLog(26, ActivityMain.version, ActivityMain.codeVersion,
                        Integer.parseInt(idCountry), xToken, userEmail, selectedMarkerTitle, ActivityMain.idMobile);

                FragmentUnitDetail fragment1 = new FragmentUnitDetail();
                Bundle bundle = new Bundle();
                bundle.putString("unitID", selectedMarkerID);
                bundle.putString("unitName", selectedMarkerTitle);
                bundle.putString("unitStateDate", selectedMarkerDate);
                bundle.putString("unitGpsType", selectedMakerGpsType);
                bundle.putString("unitLicensePlate", selectedMarkerLicensePlate);
                bundle.putString("engineState", selectedEngineState);
                bundle.putString("unitLastTransmissionDate", selectedLastTransmissionDate);
                bundle.putSerializable("SECONDARY_POINTS", listPoints);
                bundle.putDouble("wazeLat", wazeLat);
                bundle.putDouble("wazeLon", wazeLon);
                bundle.putString("driverName", driverName);
                fragment1.setArguments(bundle);
                ((BaseContainerFragment) getParentFragment()).replaceFragment(fragment1, true);
            }

            Log.d(TAG, "UnitID: " + selectedMarkerID);
            // Dismisses the dialog opened in onPreExecute, unless another task has replaced
            // pDialog since then.
            pDialog.dismiss();
        }

    }

    /**
     * Ignores any result other than OK, including the call to super. A camera photo is renamed
     * after the selected unit and shown, and a route result opens directions to the tapped
     * station.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_TYPE:
                Uri uri = data.getData();
                File origin = new File(uri.getPath());
                String originalPath = origin.getParent();
                // The name matches the one onMarkerClick looks for. ID 15 and title "Blue Van"
                // give 15_Blue_Van.jpg, in the folder where the camera saved the photo.
                String newName = (selectedMarkerID + "_" + selectedMarkerTitle + ".jpg").replaceAll(" ", "_");
                File dest = new File(originalPath, newName);
                boolean isFileRenamed = rename(origin, dest);
                if (isFileRenamed) {
                    Bitmap myBitmap = ImageUtility.decodeSampledBitmapFromPath(dest.getPath(),
                            200, 200);
                    rivCarImage.setImageBitmap(myBitmap);
                }
                break;

            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:

                break;

            // Sent by the station detail screen. Directions open only when a station was tapped.
            case REQUEST_ROUTE:
                if (resultCode == Activity.RESULT_OK) {
                    if (destination != null) {
                        requestDirection();
                    }
                    isGasStationShowed = true;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties the station list, builds the units URL, and starts asyncGetAllUnits only when both
     * token and user are known. Otherwise nothing loads and no dialog appears.
     */
    private void getAllUnits() {
        listNav.clear();
        if (adapterNav != null) {
            adapterNav.notifyDataSetChanged();
        }

        URL = xSite + URL_UNITS;

        Log.d(TAG, "xSite:" + URL);
        Log.d(TAG, "xToken set:" + (xToken != null));

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("xToken", xToken);
            jsonRequest.put("xNecUser", ActivityLogin.xNecUser);
            if (xToken != null && ActivityLogin.xNecUser != null) {
                try {
                    new asyncGetAllUnits().execute(jsonRequest.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws unit markers from arrayUnits. The map is cleared first, each visible unit gets an
     * icon chosen from its TN and KK values, the suggestion list is rebuilt, and the camera moves
     * to the device or to the unit bounds. createGasStationPoint calls this before adding
     * stations.
     */
    public void createMainPoints() {
        if (googleMap != null) {
            googleMap.clear();
        }

        // One slot per unit, so suggestion indexes follow arrayUnits.
        autoCompleteStrings = new String[arrayUnits.length()];

        for (int i = 0; i < arrayUnits.length(); i++) {
            try {
                JSONObject jsonObject = arrayUnits.getJSONObject(i);
                unitID = jsonObject.getString(NK);
                unitName = jsonObject.getString(KIMI);
                unitGpsType = jsonObject.getString(KK);
                unitLicensePlate = jsonObject.getString(TAG2);
                unitLat = jsonObject.getString(LAT);
                unitLon = jsonObject.getString(LON);
                // Speed text is truncated to a whole number: "45.8" becomes "45".
                unitSpeed = String.valueOf(Double.valueOf(Double.parseDouble(jsonObject.getString(S))).intValue());
                unitEventType = jsonObject.getString(TV);
                eventName = jsonObject.getString(TN);
                unitStateDate = jsonObject.getString(TDR);
                unitReference = jsonObject.getString(MR);
                unitLastTransmissionDate = jsonObject.getString(KZR);
                driverName = jsonObject.getString("driverName");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Double mLat = 0.0;
            Double mLon = 0.0;

            try {
                mLat = Double.parseDouble(unitLat);
                mLon = Double.parseDouble(unitLon);
            } catch (NumberFormatException nfe) {
            }

            String iconEventSuffixName = "";

            // Suffix from the TN value: RECORRIDO and any unlisted value give _on, DETENCION
            // ENCENDIDO gives _stop, and APAGADO gives _off. With KK "2" and APAGADO, the icon is
            // marker_moto_off.
            if (eventName.equals("RECORRIDO")) {
                iconEventSuffixName = "_on";

            } else if (eventName.equals("DETENCION ENCENDIDO")) {
                iconEventSuffixName = "_stop";

            } else if (eventName.equals("APAGADO")) {
                iconEventSuffixName = "_off";

            } else {
                iconEventSuffixName = "_on";

            }

            String iconName = "";
            // KK values without a case use the car icon.
            switch (unitGpsType) {
                case "1":
                    iconName = "marker_car" + iconEventSuffixName;
                    break;
                case "2":
                    iconName = "marker_moto" + iconEventSuffixName;
                    break;
                case "3":
                    iconName = "marker_mobile" + iconEventSuffixName;
                    break;
                case "4":
                    iconName = "marker_gps" + iconEventSuffixName;
                    break;
                case "5":
                    iconName = "marker_obdii" + iconEventSuffixName;
                    break;
                case "6":
                    iconName = "marker_clip" + iconEventSuffixName;
                    break;
                default:
                    iconName = "marker_car" + iconEventSuffixName;
                    break;
            }

            // Hidden units get no marker but stay searchable
            if (!unitVisibility.isEmpty() && unitVisibility.contains(unitID)) {
                autoCompleteStrings[i] = unitName;
                continue;
            }
            LatLng latLong = new LatLng(mLat, mLon);

            MarkerOptions markerOptionsNearback = new MarkerOptions();
            markerOptionsNearback.position(latLong);

            // With height 130, the plain icon is 91 px tall and the short-name variant 117 px;
            // both are as wide as width.
            int sizeHeightIcon = (int) (height * 0.7);
            int sizeHeightIconShortName = (int) (height * 0.9);

            if (getActivity() != null && this.isAdded()) {
                // With short names on, a unit listed in arrayUnitCustom gets the taller icon whose
                // name ends in 3, with its short name drawn on top. The last matching entry wins.
                if (showShortName) {
                    String shortName = "";
                    if (arrayUnitCustom != null) {
                        for (int j = 0; j < arrayUnitCustom.length(); j++) {
                            try {
                                JSONObject jsonObject = (JSONObject) arrayUnitCustom.get(j);
                                if (unitID.equals(jsonObject.getString("id"))) {
                                    shortName = jsonObject.getString("shortName");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (shortName.isEmpty()) {
                        markerOptionsNearback.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString(iconName,
                                width, sizeHeightIcon)));
                    } else {
                        markerOptionsNearback.icon(BitmapDescriptorFactory.fromBitmap(
                                drawTextToBitmap(resizeMapIconsString(iconName + "3", width,
                                        sizeHeightIconShortName), shortName)));
                    }
                } else {
                    markerOptionsNearback.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString(iconName,
                            width, sizeHeightIcon)));
                }
            }

            // Each drawn unit is indexed in mHashMap for onMarkerClick and added to builder, which
            // onResume must have created.
            if (googleMap != null) {
                Marker marker = googleMap.addMarker(markerOptionsNearback);
                mHashMap.put(marker, i);
                builder.include(marker.getPosition());
            }

            autoCompleteStrings[i] = unitName;
        }

        // The suggestion adapter is rebuilt with threshold 1, so one typed letter shows matches.
        // Any text already typed is applied again, so the map stays filtered.
        if (getActivity() != null && this.isAdded()) {
            if (autoCompleteSearch != null) {
                autoCompleteSearchAdapter = new ArrayAdapter<String>(context, R.layout.layout_autocomplete_list_item, autoCompleteStrings);
                autoCompleteSearch.setAdapter(autoCompleteSearchAdapter);
                autoCompleteSearch.setThreshold(1);

                String txtAuto = autoCompleteSearch.getText().toString();
                if (txtAuto != null && !txtAuto.equals("")) {
                    filterAutoComplete(txtAuto);
                }
            }

            myLocation = ((GlobalVars) getActivity().getApplication()).getMyLocation();
            // The device's position at zoom 15 wins when myLocation is on and a fix exists.
            // Otherwise bounds are fitted only when at least one unit is not hidden, with padding
            // of a tenth of the screen width, such as 108 px on a 1080 px screen.
            if (myLocation && origin != null) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(origin)
                        .zoom(15)
                        .build();

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                if (builder != null && unitVisibility != null && (unitVisibility.size() < arrayUnits.length())) {
                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                            width, getResources().getDisplayMetrics().heightPixels, (int) (width * 0.1));
                    googleMap.animateCamera(cu);
                }
            }
        }
        isMapRefresh = true;
    }

    /**
     * Loads stations with the current filters on a single-thread executor. The first post to the
     * main looper resets station data, recreates the cluster manager and shows the dialog. The
     * request runs on the worker, and the second post closes the dialog and draws. Posts to one
     * Handler run in order, so the close never runs before the show.
     */
    void asyncLoadStations() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler2 = new Handler(Looper.getMainLooper());

        executor.execute(()->{
            // Handler to update UI on the main (UI) thread
            handler2.post(()-> {
                arrayGasStations = new JSONArray();
                mHashMapGas = new ArrayList<MyItem>();
                setUpClusterer();

                pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#"
                        + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
                pDialog.setTitleText(getResources().getString(R.string.loading_gas_stations));
                pDialog.setCancelable(true);
                pDialog.show();
            });

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            Log.e("QATIEMPO SOLICITUD WS: ", currentDateandTime);

            try {
                Log.d(TAG, String.format("productID:%s", productID));

                JSONObject mainObject = new JSONObject();
                JSONArray parameters = new JSONArray();

                // A selected location policy replaces the region values and sets the coordinates
                // to "0", so the search follows the region. The selection may be a LocationPolicy
                // or a LocationPolicyHistory, and a failed cast falls through to the second type.
                try {
                    LocationPolicy selectedModelPolicy = (LocationPolicy) ((GlobalVars) getActivity().getApplication()).getLocationPolicySelected();
                    if (selectedModelPolicy != null) {
                        deptNecUpolicy = String.valueOf(selectedModelPolicy.getNecUPolicy());
                        deptNecMpolicy = String.valueOf(selectedModelPolicy.getNecMPolicy());
                        deptNecLpolicy = String.valueOf(selectedModelPolicy.getNecLPolicy());
                        latitude = "0";
                        longitude = "0";
                    }

                } catch (Exception ex) {
                    LocationPolicyHistory selectedHistoryPolicy = (LocationPolicyHistory) ((GlobalVars) getActivity().getApplication()).getLocationPolicySelected();
                    if (selectedHistoryPolicy != null) {
                        deptNecUpolicy = String.valueOf(selectedHistoryPolicy.getNecUPolicy());
                        deptNecMpolicy = String.valueOf(selectedHistoryPolicy.getNecMPolicy());
                        deptNecLpolicy = String.valueOf(selectedHistoryPolicy.getNecLPolicy());
                        latitude = "0";
                        longitude = "0";
                    }
                }

                // Parameters are sent as key/value pairs. An empty authorizer is sent as "0",
                // card, product and kaeru IDs are sent only when set, and distance and neccardbin
                // always carry the same fixed values.
                parameters.put(new JSONObject().put("key", "necu").put("value", deptNecUpolicy));
                parameters.put(new JSONObject().put("key", "necm").put("value", deptNecMpolicy));
                parameters.put(new JSONObject().put("key", "necl").put("value", deptNecLpolicy));
                parameters.put(new JSONObject().put("key", "necauto").put("value", deptAutorizador.equals("") ? "0" : deptAutorizador));

                if(!"".equals(cardSelectedList)){
                    parameters.put(new JSONObject().put("key", "cardnum").put("value", cardSelectedList));
                }

                if (xToken != null) {
                    parameters.put(new JSONObject().put("key", "token").put("value", xToken));
                }

                if (!productID.equals("0")) {
                    parameters.put(new JSONObject().put("key", "productid").put("value", productID));
                }
                if (!kaeruID.equals("0")) {
                    parameters.put(new JSONObject().put("key", "kaeruid").put("value", kaeruID));
                }
                parameters.put(new JSONObject().put("key", "latitude").put("value", latitude));
                parameters.put(new JSONObject().put("key", "longitude").put("value", longitude));
                parameters.put(new JSONObject().put("key", "distance").put("value", "300000"));
                parameters.put(new JSONObject().put("key", "neccardbin").put("value", "1"));

                mainObject.put("parameters", parameters);
                Log.d(TAG, mainObject.toString());
                JSONObject jsonObject = Utils.getJSONNectar(mainObject, String.format("%s/restAppMobile.aspx/getJsonTrackingServiceAll", xSite)).getJSONObject("d");
                boolean isSuccessful = jsonObject.getBoolean("response");
                currentDateandTime = sdf.format(new Date());
                Log.e("QATIEMPO RESULT WS: ", currentDateandTime);

                if (isSuccessful) {
                    arrayGasStations = jsonObject.getJSONArray("data");
                    symbolMoney = jsonObject.getString(TAG_LCSYMBOL);
                }
                // Coordinates are restored from GlobalVars after the request, so the policy's "0"
                // coordinates affect only this request.
                latitude = ((GlobalVars) GlobalVars.getAppContext()).getLatitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLatitude()) : "0";
                longitude = ((GlobalVars) GlobalVars.getAppContext()).getLongitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLongitude()) : "0";

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Handler to update UI on the main (UI) thread
            handler2.post(()-> {
                if (pDialog.isShowing()) {
                    pDialog.dismissWithAnimation();
                }

                try {
                    // With no units, the gas toggle is forced on, and its listener adds the items
                    // back. Stations are drawn only while the toggle is checked.
                    if (arrayUnits == null && !toggleGasStations.isChecked()) {
                        toggleGasStations.setChecked(true);
                    } else if (arrayUnits.length() == 0 && !toggleGasStations.isChecked()) {
                        toggleGasStations.setChecked(true);
                    }
                    if (arrayGasStations != null && toggleGasStations.isChecked()) {
                        createGasStationPoint();
                    }
                } catch (NullPointerException ex) {
                    Log.e(TAG, ex.getMessage());
                }
            });
        });
        // shutdown lets the submitted task finish and ends the thread afterwards.
        executor.shutdown();
    }

    /**
     * Runs on the main thread. It redraws units, turns every station into a list row and a cluster
     * item, rebuilds the list adapter sorted by distance and moves the camera. A station that
     * fails to parse is skipped without stopping the rest.
     */
    private void createGasStationPoint() {
        listNav.clear();
        listMarkersGas = new ArrayList<Marker>();
        // Clears the map and redraws units, so the stations are added to a fresh map.
        createMainPoints();

        for (int i = 0; i < arrayGasStations.length(); i++) {
            try {
                JSONObject jsonObject = arrayGasStations.getJSONObject(i);
                idPoint = jsonObject.getString(TAG_NS);
                name = jsonObject.getString(TAG_NAME);
                lat = jsonObject.getString(TAG_LAT);
                lon = jsonObject.getString(TAG_LON);
                address = jsonObject.getString(TAG_ADDRESS);
                islands = jsonObject.getString(TAG_ISLANDS);
                pumps = jsonObject.getString(TAG_PUMPS);
                try {
                    nameResource = jsonObject.getString(TAG_ICON_RESOURCE);
                } catch (Exception e) {
                    nameResource = "servicenectar";
                }
                // The photo path is joined to xSite directly, and the image path with an extra
                // slash.
                photo = xSite + jsonObject.getString(TAG_PHOTO);
                image = xSite + "/" + jsonObject.getString(TAG_IMAGE);
                arrayProducts = jsonObject.getJSONArray(TAG_PRICE);

                HashMap<String, String> factura = new HashMap<String, String>();
                factura.put("txtNavName", name);
                factura.put("txtNavAddress", address);
                factura.put("lat", lat);
                factura.put("lon", lon);

                // A null distance or price becomes "0" in the row.
                if (!jsonObject.isNull("DISTANCE")) {
                    factura.put("txtNavKm", jsonObject.getString("DISTANCE"));
                } else {
                    factura.put("txtNavKm", "0");
                }

                if (!jsonObject.isNull("PRODUCTPRICE")) {
                    factura.put(TAG_PRODUCT_PRICE, jsonObject.getString(TAG_PRODUCT_PRICE));
                } else {
                    factura.put(TAG_PRODUCT_PRICE, "0");
                }

                listNav.add(factura);

                if(jsonObject.has(TAG_BANKS)){
                    banks = jsonObject.getString(TAG_BANKS);
                }else{
                    banks = "0";
                }

                Double mLat = 0.0;
                Double mLon = 0.0;

                try {
                    mLat = Double.parseDouble(lat);
                    mLon = Double.parseDouble(lon);
                } catch (NumberFormatException nfe) {
                }
                LatLng latLong = new LatLng(mLat, mLon);
                // getIdentifier returns 0 when no drawable has that name, so the default station
                // icon is used.
                int resID = context.getResources().getIdentifier(nameResource, "drawable", context.getPackageName());
                Bitmap bitmap;
                if (resID != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.servicenectar);
                }

                // Station icons are half the width by a third of the height: 50 by 43 px for width
                // 100 and height 130.
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(Utils.resizeMapIcons(bitmap, width / 2, height / 3));

                MarkerOptions markerOptionsNearback = new MarkerOptions();
                markerOptionsNearback.title(name);
                markerOptionsNearback.snippet(address + "::" + islands + "::" + pumps + "::" + photo + "::" + banks);

                markerOptionsNearback.position(latLong);
                markerOptionsNearback.icon(markerIcon);
                markerOptionsNearback.visible(false);

                // The snippet joins address, islands, pumps, photo URL and banks with "::". A
                // non-null snippet is how the cluster click handler tells stations from units. The
                // item starts visible only if the gas toggle is on.
                MyItem item = new MyItem(mLat, mLon, name, address + "::" + islands + "::" + pumps + "::" + photo + "::" + banks, markerIcon, toggleGasStations.isChecked());
                clusterManager.addItem(item);
                mHashMapGas.add(item);

                // Station positions widen the same bounds as the units.
                builder.include(item.getPosition());

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException r) {
                r.printStackTrace();
                continue;
            }
        }

        // Tapping a row zooms to the station at that position of listNav, using zoomClient.
        RecyclerNavAdapter.ItemListener listener = (v, position) -> {
            try {
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Double.parseDouble(listNav.get(position).get("lat")),
                                Double.parseDouble(listNav.get(position).get("lon"))), zoomClient);

                googleMap.animateCamera(update);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        };

        adapterNav = new RecyclerNavAdapter(listNav, listener);
        recyclerViewNav.setAdapter(adapterNav);
        adapterNav.notifyDataSetChanged();

        // New lists start sorted by distance.
        orderGasStations(TYPE_DISTANCE);

        // Checking the toggle here fires its listener only if it was off.
        toggleGasStations.setChecked(true);

        if (builder != null) {
            try {
                // With location permission, the last known position decides the camera. If the
                // task succeeds and myLocation is on, the camera zooms there. Otherwise it fits
                // all markers, or shows a fixed point at zoom 4 when there are no stations. A null
                // last location throws inside the try, and the camera stays where it is.
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
                    locationClient.getLastLocation()
                            .addOnCompleteListener(
                                    task -> {

                                        if (task.isSuccessful() && myLocation) {
                                            try {
                                                Location mLastKnownLocation = task.getResult();
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                                        new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude()), zoomClient));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            try {
                                                if (mHashMapGas.isEmpty()) {
                                                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                                                            new LatLng(3.3755624, -76.6140617), 4.0f);
                                                    googleMap.animateCamera(cu);
                                                } else {
                                                    LatLngBounds bounds = builder.build();
                                                    int width = getResources().getDisplayMetrics().widthPixels;
                                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                                                            width, getResources().getDisplayMetrics().heightPixels, (int) (width * 0.1));
                                                    googleMap.animateCamera(cu);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        Log.e("QATIEMPO CARGA: ", currentDateandTime);
    }

    /**
     * Creates a new cluster manager on the current map with a custom renderer, and routes
     * camera-idle and marker-click events to it. It runs on each station load, so the previous
     * manager is replaced each time.
     */
    private void setUpClusterer() {
        try {

            // Every marker click routed through clusterManager ends here. Markers with a snippet,
            // which are gas-station items, open a detail screen; the units and track dots this
            // fragment drew go to its own onMarkerClick. Returning true in all cases stops the
            // map's default click handling.
            clusterManager = new ClusterManager<MyItem>(requireActivity(), googleMap, new MarkerManager(googleMap) {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    wazeLat = marker.getPosition().latitude;
                    wazeLon = marker.getPosition().longitude;

                    if(marker.getSnippet() != null){
                        // Finds the station by exact coordinate equality with arrayGasStations,
                        // and the last match wins. With no match, index stays -1, get(-1) throws,
                        // and the catch keeps the detail screen from opening.
                        int index = -1;
                        try {
                            for(int i = 0; i < arrayGasStations.length(); i++){
                                JSONObject station = arrayGasStations.getJSONObject(i);
                                LatLng stationPosition = new LatLng(station.optDouble(TAG_LAT, 0.0), station.optDouble(TAG_LON, 0.0));
                                if (stationPosition.longitude == marker.getPosition().longitude
                                            && stationPosition.latitude == marker.getPosition().latitude){
                                    index = i;
                                }
                            }

                            destination = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                            destinationName = marker.getTitle();

                            Intent intent = new Intent(getActivity(), ActivityGasStationDetail.class);
                            intent.putExtra("GAS_DETAIL", arrayGasStations.get(index).toString());
                            // If banks are not loaded yet, arrayBanks is null and the catch also
                            // keeps the detail screen from opening.
                            intent.putExtra("BANK_ARRAY", arrayBanks.toString());
                            intent.putExtra("xSite", xSite);
                            intent.putExtra("xSymbol", symbolMoney);
                            // Its OK result reaches onActivityResult as REQUEST_ROUTE and opens
                            // directions to destination.
                            startActivityForResult(intent, REQUEST_ROUTE);

                        } catch(JSONException | NullPointerException e) {
                            e.printStackTrace();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    } else if (mHashMap.containsKey(marker)) {
                        // Units and track dots go to onMarkerClick; any other marker is ignored.
                        return FragmentUnits.this.onMarkerClick(marker);
                    }

                    return true;
                }

            });

            // Reclusters whenever the camera stops moving.
            googleMap.setOnCameraIdleListener(clusterManager);
            clusterManager.setAnimation(false);

            MyClusterRendered myClusterRendered = new MyClusterRendered(requireActivity(), googleMap, clusterManager);

            clusterManager.setRenderer(myClusterRendered);

            // From here on, map marker clicks go to clusterManager and the MarkerManager override
            // above, which hands unit taps on to this fragment's onMarkerClick.
            googleMap.setOnMarkerClickListener(clusterManager);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the bank download with a body whose xUser is empty text.
     */
    public void getBanks() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("xUser", "");
            new getBanks().execute(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the bank list. The reply's "d" value is itself JSON text, which is parsed again into
     * arrayBanks; nothing is done on the main thread.
     */
    private class getBanks extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The URL uses the raw "site" preference, without the slash that xSite adds.
            String url = sharedPrefs.getString("site", null) + URL_BANKS;
            String data2 = Utils.postCall(url, params[0]);
            Log.d(TAG, "UrlBank: " + url);
            Log.d(TAG, "Response: " + data2);
            String data4 = "";
            try {
                JSONObject jsonObject2 = new JSONObject(data2);
                data4 = jsonObject2.getString("d");
                arrayBanks = new JSONArray(data4);
                if (arrayBanks.length() == 0) {
                    Log.d(TAG, "arrayBanks:" + arrayBanks);
                    // An empty list cancels the task, so onCancelled runs instead of
                    // onPostExecute, and arrayBanks still holds the empty array.
                    this.cancel(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data2;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private class asyncGetGasStations extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading_gas_stations));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                arrayGasStations = new JSONArray();
                mHashMapGas = new ArrayList<MyItem>();
                Log.d(TAG, String.format("productID:%s", productID));
                JSONObject mainObject = new JSONObject();
                JSONArray parameters = new JSONArray();

                try {
                    LocationPolicy selectedModelPolicy = (LocationPolicy) ((GlobalVars) getActivity().getApplication()).getLocationPolicySelected();
                    if (selectedModelPolicy != null) {
                        deptNecUpolicy = String.valueOf(selectedModelPolicy.getNecUPolicy());
                        deptNecMpolicy = String.valueOf(selectedModelPolicy.getNecMPolicy());
                        deptNecLpolicy = String.valueOf(selectedModelPolicy.getNecLPolicy());
                        latitude = "0";
                        longitude = "0";
                    }
                } catch (Exception ex) {
                    LocationPolicyHistory selectedHistoryPolicy = (LocationPolicyHistory) ((GlobalVars) getActivity().getApplication()).getLocationPolicySelected();
                    if (selectedHistoryPolicy != null) {
                        deptNecUpolicy = String.valueOf(selectedHistoryPolicy.getNecUPolicy());
                        deptNecMpolicy = String.valueOf(selectedHistoryPolicy.getNecMPolicy());
                        deptNecLpolicy = String.valueOf(selectedHistoryPolicy.getNecLPolicy());
                        latitude = "0";
                        longitude = "0";
                    }
                }

                parameters.put(new JSONObject().put("key", "necu").put("value", deptNecUpolicy));
                parameters.put(new JSONObject().put("key", "necm").put("value", deptNecMpolicy));
                parameters.put(new JSONObject().put("key", "necl").put("value", deptNecLpolicy));
                parameters.put(new JSONObject().put("key", "necauto").put("value", deptAutorizador.equals("") ? "0" : deptAutorizador));

                if(!"".equals(cardSelectedList)){
                    parameters.put(new JSONObject().put("key", "cardnum").put("value", cardSelectedList));
                }

                if (xToken != null) {
                    parameters.put(new JSONObject().put("key", "token").put("value", xToken));
                }

                if (!productID.equals("0")) {
                    parameters.put(new JSONObject().put("key", "productid").put("value", productID));
                }
                if (!kaeruID.equals("0")) {
                    parameters.put(new JSONObject().put("key", "kaeruid").put("value", kaeruID));
                }
                parameters.put(new JSONObject().put("key", "latitude").put("value", latitude));
                parameters.put(new JSONObject().put("key", "longitude").put("value", longitude));
                parameters.put(new JSONObject().put("key", "distance").put("value", "300000"));
                parameters.put(new JSONObject().put("key", "neccardbin").put("value", "1"));

                mainObject.put("parameters", parameters);
                Log.d(TAG, mainObject.toString());
                JSONObject jsonObject = Utils.getJSONNectar(mainObject, String.format("%s/restAppMobile.aspx/getJsonTrackingServiceAll", xSite)).getJSONObject("d");
                boolean isSuccessful = jsonObject.getBoolean("response");
                if (isSuccessful) {
                    arrayGasStations = jsonObject.getJSONArray("data");
                    symbolMoney = jsonObject.getString(TAG_LCSYMBOL);
                }

                latitude = ((GlobalVars) GlobalVars.getAppContext()).getLatitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLatitude()) : "0";
                longitude = ((GlobalVars) GlobalVars.getAppContext()).getLongitude() != null ? String.valueOf(((GlobalVars) GlobalVars.getAppContext()).getLongitude()) : "0";

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                pDialog.dismissWithAnimation();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            try {
                if (arrayUnits == null && !toggleGasStations.isChecked()) {
                    toggleGasStations.setChecked(true);
                } else if (arrayUnits.length() == 0 && !toggleGasStations.isChecked()) {
                    toggleGasStations.setChecked(true);
                }
                if (arrayGasStations != null && toggleGasStations.isChecked()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            createGasStationPoint();
                        }
                    });
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.getMessage());
            }
            GlobalVars.persistence().query(LocationPolicy.class).list();
        }
    }

    private class asyncGetLocation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getResources().getString(R.string.loading_location));
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject mainObject = new JSONObject();
                mainObject.put("parameter", "");
                JSONArray jsonArray = Utils.getJSONNectar(mainObject, String.format("%s/restAppMobile.aspx/getPolicyDivision", xSite)).getJSONArray("d");
                for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                    JSONObject Object = jsonArray.getJSONObject(i2);
                    LocationPolicy locationPolicy = new LocationPolicy();
                    locationPolicy.setName(Object.getString("name"));
                    locationPolicy.setNecKanji(Object.getInt("necKanji"));
                    locationPolicy.setNecLPolicy(Object.getInt("necLPolicy"));
                    locationPolicy.setNecMPolicy(Object.getInt("necMPolicy"));
                    locationPolicy.setNecUPolicy(Object.getInt("necUPolicy"));

                    GlobalVars.persistence().put(locationPolicy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                pDialog.dismissWithAnimation();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            if (arrayUnits == null && !toggleGasStations.isChecked()) {
                toggleGasStations.setChecked(true);
            } else if (arrayUnits.length() == 0 && !toggleGasStations.isChecked()) {
                toggleGasStations.setChecked(true);
            }
            if (arrayGasStations != null && toggleGasStations.isChecked()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        createGasStationPoint();
                    }
                });
            }
        }
    }

    /**
     * Handles the two permission codes. Granted location starts SmartLocation updates with a
     * listener that ignores fixes, and granted camera opens the camera screen as the photo tap
     * would. A denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SmartLocation.with(context).location()
                            .start(new OnLocationUpdatedListener() {
                                @Override
                                public void onLocationUpdated(Location location) {

                                }

                            });
                } else {
                    Toast.makeText(context, "El permiso para utilizar la funcionalidad de posicionamiento no fue habilitado.", Toast.LENGTH_SHORT).show();
                }
                break;

            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(context, CameraActivity.class);
                    startActivityForResult(intent, REQUEST_CAMERA_TYPE);

                } else {
                    Toast.makeText(context, "El permiso para utilizar la camara no fue habilitado.", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reloads the short-name list, sends log code 22 when the fragment is visible, resumes the map
     * and starts a new bounds builder. Later bounds therefore include only markers drawn after
     * this resume.
     */
    @Override
    public void onResume() {
        GlobalVars.activityResumed();
        myLocation = ((GlobalVars) getActivity().getApplication()).getMyLocation();
        try {
            String unitCustom = sharedPrefs.getString("arrayUnitCustom", "");
            // An empty preference yields an empty array instead of a parse error.
            arrayUnitCustom = new JSONArray(unitCustom.equals("") ? new JSONArray().toString() : unitCustom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onResume();
        if (getUserVisibleHint()) {
            try {
                Utils.sendOneLog(22, ActivityMain.version, ActivityMain.codeVersion,
                        Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mapView != null) {
            mapView.onResume();
        }
        builder = new LatLngBounds.Builder();
    }

    /**
     * Drops any pending callbacks on mHandler and marks the app as paused.
     */
    @Override
    public void onStop() {
        super.onStop();
        GlobalVars.activityPaused();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Saves the camera and map type, which onMapReady restores next time.
     */
    @Override
    public void onPause() {
        super.onPause();
        GlobalVars.activityPaused();
        if (mapView != null) {
            mapView.onPause();
        }
        new MapStateManager(context).saveMapState(googleMap);
    }

    /**
     * Stops the SmartLocation updates started in onMapReady or onRequestPermissionsResult, then
     * destroys the map.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SmartLocation.with(context).location().stop();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Loads a drawable by name and scales it to width by height without filtering. When the
     * fragment is detached, getResources throws IllegalStateException and null is returned.
     */
    private Bitmap resizeMapIconsString(String iconName, int width, int height) {
        Bitmap imageBitmap;
        try {
            imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
            imageBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        } catch (IllegalStateException ex) {
            return null;
        }
        return imageBitmap;
    }

    /**
     * Renames only when the source file and its folder exist. In that case, or when renameTo
     * fails, it returns false and the image is not updated.
     */
    private boolean rename(File from, File to) {
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    /**
     * Clears the map and redraws only units whose name contains txt, ignoring case, so "van"
     * matches "Blue VAN". Unlike createMainPoints, it ignores unitVisibility and always draws
     * short-name text, which is empty when none is set. The camera centres on each match in turn,
     * so it ends on the last match at zoom 15.
     */
    private void filterAutoComplete(String txt) {
        if (googleMap != null) {
            googleMap.clear();
        }
        try {
            for (int i = 0; i < arrayUnits.length(); i++) {
                JSONObject jsonObject = arrayUnits.getJSONObject(i);
                unitID = jsonObject.getString(NK);
                unitName = jsonObject.getString(KIMI);
                unitGpsType = jsonObject.getString(KK);
                unitLicensePlate = jsonObject.getString(TAG2);
                unitLat = jsonObject.getString(LAT);
                unitLon = jsonObject.getString(LON);
                unitSpeed = jsonObject.getString(S);
                unitEventType = jsonObject.getString(TV);
                eventName = jsonObject.getString(TN);
                unitLastTransmissionDate = jsonObject.getString(KZR);
                unitReference = jsonObject.getString(MR);
                driverName = jsonObject.getString("driverName");

                if (unitName.toLowerCase().contains(txt.toString().toLowerCase())) {
                    Double mLat = 0.0;
                    Double mLon = 0.0;

                    try {
                        mLat = Double.parseDouble(unitLat);
                        mLon = Double.parseDouble(unitLon);
                    } catch (NumberFormatException nfe) {
                    }

                    LatLng latLong = new LatLng(mLat, mLon);

                    String iconSuffixName = "";

                    if (eventName.equals("RECORRIDO")) {
                        iconSuffixName = "_on";
                    } else if (eventName.equals("DETENCION ENCENDIDO")) {
                        iconSuffixName = "_stop";
                    } else if (eventName.equals("APAGADO")) {
                        iconSuffixName = "_off";
                    } else {
                        iconSuffixName = "_on";
                    }

                    String iconName = "";
                    switch (unitGpsType) {
                        case "1":
                            iconName = "marker_car" + iconSuffixName;
                            break;
                        case "2":
                            iconName = "marker_moto" + iconSuffixName;
                            break;
                        case "3":
                            iconName = "marker_mobile" + iconSuffixName;
                            break;
                        case "4":
                            iconName = "marker_gps" + iconSuffixName;
                            break;
                        case "5":
                            iconName = "marker_obdii" + iconSuffixName;
                            break;
                        case "6":
                            iconName = "marker_clip" + iconSuffixName;
                            break;
                        default:
                            iconName = "marker_car" + iconSuffixName;
                            break;
                    }

                    MarkerOptions markerOptionsNearback = new MarkerOptions();
                    markerOptionsNearback.position(latLong);

                    int sizeHeightIcon = (int) (height * 0.7);

                    if (getActivity() != null && this.isAdded()) {
                        String shortName = "";
                        for (int j = 0; j < arrayUnitCustom.length(); j++) {
                            try {
                                JSONObject jsonObjectX = (JSONObject) arrayUnitCustom.get(j);
                                if (jsonObjectX != null && unitID.equals(jsonObjectX.getString("id"))) {
                                    shortName = jsonObjectX.getString("shortName");
                                }
                            } catch (JSONException e) {
                            }
                        }

                        markerOptionsNearback.icon(BitmapDescriptorFactory.fromBitmap(
                                drawTextToBitmap(resizeMapIconsString(iconName, width, sizeHeightIcon), shortName)));
                    }

                    // Indexes match arrayUnits, so taps still reach onMarkerClick with the right
                    // unit.
                    Marker marker = googleMap.addMarker(markerOptionsNearback);
                    mHashMap.put(marker, i);

                    CameraUpdate center =
                            CameraUpdateFactory.newLatLng(latLong);
                    CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

                    googleMap.moveCamera(center);
                    googleMap.animateCamera(zoom);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestDirection() {
        try {
            String gmm = String.format("geo:0,0?q=%s",
                    Uri.encode(String.format(Locale.US, "%s@%f,%f", destinationName, destination.latitude, destination.longitude), "UTF-8"));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gmm));
            startActivity(mapIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "No es posible procesar su ubicación", Toast.LENGTH_LONG).show();
            btnWaze.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any drawn route with the first leg of the first route, drawn as a blue polyline of
     * width 4.
     */
    @Override
    public void onDirectionSuccess(Direction direction, String rawBody) {
        if (direction.isOK()) {
            if (poly != null) {
                poly.remove();
            }
            Route route = direction.getRouteList().get(0);
            Leg leg = route.getLegList().get(0);
            ArrayList<LatLng> directionPositionList = leg.getDirectionPoint();
            poly = googleMap.addPolyline(DirectionConverter.createPolyline(context, directionPositionList, 4, Color.BLUE));
        }
    }

    @Override
    public void onDirectionFailure(Throwable t) {
    }

    /**
     * Maps density to the marker icon size [width, height]. 0.75, or 1.0 up to but not including
     * 1.5, gives 40 by 60; exactly 1.5 gives 60 by 90; above 1.5 up to 2.0 gives 100 by 130. Every
     * other density, such as 3.0, gives 160 by 240.
     */
    public static int[] getWidthHeight(Float density) {
        int width = 160;
        int height = 240;

        if (density == 0.75f || (density >= 1.0f && density < 1.5f)) {
            width = 40;
            height = 60;
        } else if (density == 1.5f) {
            width = 60;
            height = 90;
        } else if (density > 1.5f && density <= 2.0f) {
            width = 100;
            height = 130;
        }

        return new int[]{width, height};
    }

    /**
     * Returns to the previous screen by popping the fragment back stack.
     */
    private void goToCards() {
        getFragmentManager().popBackStack();
    }

    /**
     * Sets the three region labels for a country code and writes them as hints and titles,
     * clearing the texts. Unknown codes use the defaults, and a null code throws in the switch and
     * also falls back to the defaults.
     */
    public void refreshTextCountry(String cod){
        TextView tvDepartamento = (TextView) dialog.findViewById(R.id.tvDepartamento);
        TextView tvMunicipio = (TextView) dialog.findViewById(R.id.tvMunicipio);
        TextView tvDistrito = (TextView) dialog.findViewById(R.id.tvDistrito);

        try{
            switch(cod){
                case "3":
                    stringDepartamento = "Provincia";
                    stringMunicipio = "Cantones";
                    stringDistrito = "Distritos";
                    break;
                case "11":
                    stringDepartamento = "Departamento";
                    stringMunicipio = "Provincia";
                    stringDistrito = "Distrito";
                    break;
                case "10":
                    stringDepartamento = "Region";
                    stringMunicipio = "Provincia";
                    stringDistrito = "Comuna";
                    break;
                case "13":
                    stringDepartamento = "Provincia";
                    stringMunicipio = "Municipio";
                    stringDistrito = "Localidad";
                    break;
                default:
                    stringDepartamento = "Departamento";
                    stringMunicipio = "Municipio";
                    stringDistrito = "Distrito";
                    break;
            }

        }catch(NullPointerException e){
            e.fillInStackTrace();
            stringDepartamento = "Departamento";
            stringMunicipio = "Municipio";
            stringDistrito = "Distrito";
        }

        etDepartamento.setHint(stringDepartamento);
        etMunicipio.setHint(stringMunicipio);
        etDistrito.setHint(stringDistrito);

        etDepartamento.setText("");
        etMunicipio.setText("");
        etDistrito.setText("");

        tvDepartamento.setText(stringDepartamento);
        tvMunicipio.setText(stringMunicipio);
        tvDistrito.setText(stringDistrito);
    }

    /**
     * Returns a mutable copy of bitmap with mText drawn in black with a slight shadow, centred
     * horizontally at the top. The text size is 12 times density, so 24 px at density 2.0, and a
     * null bitmap throws.
     */
    public Bitmap drawTextToBitmap(Bitmap bitmap,  String mText) {
        // Get the dimensions of the bitmap
        int bitmapWidth = bitmap.getWidth();

        // Set the desired text size
        float textSize = (int) (12 * getResources().getDisplayMetrics().density);

        // Copy the bitmap and create a canvas with this copy
        Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(newBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Text color
        paint.setColor(Color.BLACK);

        // Text size in pixels
        paint.setTextSize(textSize);
        // Text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

        Rect bounds = new Rect();
        // The measured bounds give the centring offset: on a 100 px icon, text 40 px wide starts
        // at x = 30.
        paint.getTextBounds(mText, 0, mText.length(), bounds);

        // Draw text centered horizontally at the top of the Canvas
        int x = (bitmapWidth - bounds.width())/2;

        // Putting the baseline at the text height places the tops of the glyphs near the top edge.
        int y = bounds.height();

        canvas.drawText(mText, x, y, paint);

        return newBitmap;
    }
}
