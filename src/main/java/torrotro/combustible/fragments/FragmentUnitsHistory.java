/*
 * Replays one unit's recorded positions over a chosen date range on a map and shows summary
 * figures for that range. onCreate reads the unit and credentials and sets the range to today from
 * midnight to now. onResume, the Today button and both date pickers call getAllUnits, which posts
 * the range to the server on an AsyncTask; onPostExecute stores summary and details, fills the
 * labels and calls createMainPoints to rebuild the markers and the full route. createMainPoints
 * returns early while the map is not ready, so onMapReady draws the points if the data arrived
 * first. Play drives the inner Animator, a Runnable posted on mHandler about every 16 ms that
 * moves a tracking marker between consecutive markers and advances the static currentIndex; Pause,
 * First, Last, date changes and onPause stop it.
 */
package torrotro.combustible.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView hands the map to onMapReady;
 * googleMap is null until then.
 */
public class FragmentUnitsHistory extends Fragment implements OnMapReadyCallback {

    private final String TAG = FragmentUnitsHistory.class.getName();
    private Context context;
    private TextView mTitle;
    private Toolbar toolbar;

    private SharedPreferences sharedPrefs;
    private MapView mapView;
    // Google Map
    private GoogleMap googleMap;
    /**
     * Built in getAllUnits as xSite plus URL_REPLAY and read by doInBackground on the worker
     * thread.
     */
    private String URL = "";
    private String xToken, xSite, userEmail, idCountry;
    private Bundle bundle;
    /**
     * lat and lon are scratch values overwritten for each point in createMainPoints; dateStart and
     * dateEnd use the "yyyy-MM-dd HH:mm" pattern of mFormatter and are sent as xStart and xEnd.
     */
    private String unitID, lat, lon, dateStart, dateEnd;

    /**
     * iconType is a drawable name chosen in onCreate from unitGpsType and resolved by name in
     * resizeMapIconsString.
     */
    private String unitGpsType, iconType;

    /**
     * Pixel size of the unit icon, from FragmentUnits.getWidthHeight; the start and end flags are
     * drawn at half of each.
     */
    private int width, height;

    //markers and polyline arraylist
    private List<Marker> markers = new ArrayList<>();
    /**
     * Last marker passed to highLightMarker; its title is what tvDateEnd shows during playback.
     */
    private Marker selectedMarker;

    private Polyline poly;
    /**
     * TDR value of the most recently parsed point, used as that point's marker title.
     */
    private String tdr;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the fragment; Animator.run and stop both go through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * The single Animator; its run, stop and camera callback all refer to this field, so replacing
     * it would leave earlier posts pointing at the old instance.
     */
    private Animator animator = new Animator();
    /**
     * Trail drawn during playback, created by initializePolyLine; Play removes it when resuming
     * from a pause before initialize creates a new one.
     */
    private Polyline polyLine;
    /**
     * Options for the playback trail; createMainPoints replaces it with empty options on each
     * load, and initializePolyLine appends the first marker to it each time it runs.
     */
    private PolylineOptions rectOptions = new PolylineOptions();
    /**
     * Complete route for the loaded range, built in createMainPoints and drawn only by btnLast;
     * null before the first load.
     */
    private PolylineOptions allPolylines;

    /**
     * Set by Pause. It makes Play remove the old trail and makes initialize resume from
     * currentIndex instead of from the first marker; initialize clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set by Last and cleared by First; while true, Play and Pause ignore presses.
     */
    private boolean isTripEnded = false;

    /**
     * Initial camera target used by onMapReady at zoom level 4.
     */
    private LatLng camera = new LatLng(2.8499178, -80.0985564);

    private int[] values;
    private float density;

    /**
     * Milliseconds each segment between two markers takes: run divides elapsed time by it, so at
     * 20 a segment ends after 20 ms. Static, so the speed chosen with Forward or Rewind carries
     * over to later instances of this fragment in the same process.
     */
    private static int ANIMATE_SPEEED = 20;
    /**
     * Duration in milliseconds of the camera moves between segments; halved and doubled together
     * with ANIMATE_SPEEED using integer division, so Forward from 20 gives 5→2→1 and Rewind then
     * gives 2→4→8.
     */
    private static int ANIMATE_SPEEED_TURN = 5;
    private static int BEARING_OFFSET = 20;

    /**
     * Static and public. It is the index of the marker the current segment starts from. onResume,
     * btnFirst and each loaded range reset it to 0.
     */
    public static int currentIndex = 0;
    /**
     * Index stepped by MyCancelableCallback, separate from currentIndex.
     */
    private int currentPt;

    // View
    private TextView tvDistance, tvTripTimeHour, tvTripTimeMinutes, tvTripTimeMinsUnit, tvTripTimeHourUnit, tvMaxSpeed, tvMaxSpeedUnit, tvDistanceUnit, tvMarkerDate, tvDateEnd, tvDateStart, tvSpeedX;
    /**
     * ibHistory and ibWaze are hidden in onCreateView.
     */
    private ImageButton ibHistory, ibWaze, btnPlay, btnPause, btnForward, btnRewind, btnToday, btnFirst, btnLast;

    /**
     * The async task declares its own pDialog field, which shadows this one inside that class.
     */
    SweetAlertDialog pDialog = null;

    // Json API URL Replay
    private static String URL_REPLAY = "TrackingTokens.aspx/GetOBD2KimiSummary";

    // Json Tags
    private static final String TAG_POS = "POS";
    /**
     * Response keys: the "d" object holds a SUMMARY object and a DETAILS array, and each detail
     * carries LAT, LON and TDR read as strings.
     */
    private static final String TAG_DETAILS = "DETAILS";
    private static final String TAG_LAT = "LAT";
    private static final String TAG_LON = "LON";
    private static final String TAG_TRACKING = "TRACKING";
    private static final String TAG_TRACK_DATE_MAIN = "TRACK_DATE";
    private static final String TAG_TRACK_DATE = "TRACK_DATE";
    private static final String TAG_SUMMARY = "SUMMARY";
    private static final String TAG_DISTANCE = "DISTANCE";
    private static final String TAG_TRIP_TIME = "TRIP_TIME";
    private static final String TAG_MAX_SPEED = "MAX_SPEED";
    private static final String TAG_IDLE_TIME = "IDLE_TIME";
    private static final String TAG_AVG_SPEED = "AVG_SPEED";
    private static final String TAG_EFFICIENCY_KMG = "EFFICIENCY_KMG";
    private static final String TAG_EFFICIENCY_KML = "EFFICIENCY_KML";
    private static final String TAG_TDR = "TDR";
    private static final String TAG_KM = "KM";
    private static final String TAG_NK = "NK";
    /**
     * Empty until the first response. Its length gates Play, Pause, First and Last, and
     * onPostExecute replaces it as a whole.
     */
    private JSONArray details = new JSONArray();
    /**
     * SUMMARY object from the last response; updateParams reads TRIP_TIME, DISTANCE and MAX_SPEED
     * from it as ints.
     */
    private JSONObject summary = new JSONObject();

    /**
     * Shared pattern for dateStart, dateEnd and both date labels; the picker handlers parse the
     * label text back with it.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Built in onCreateView; each writes the picked date to its label and field and reloads the
     * range at once.
     */
    private SlideDateTimeListener listenerStart, listenerEnd;
    private SlideDateTimePicker slideDateTimePickerStart, slideDateTimePickerEnd;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Chains camera moves through the markers: each onFinish increments currentPt and, while it is
     * still a valid index, animates to that marker with this same callback, so the chain ends once
     * currentPt reaches markers.size(). The bearing it computes is only logged.
     */
    GoogleMap.CancelableCallback MyCancelableCallback = new GoogleMap.CancelableCallback() {

        @Override
        public void onCancel() {
            Log.d(TAG, "MyCancelableCallback ON CANCEL");
        }

        @Override
        public void onFinish() {
            // Incremented before the bounds check, so with 4 markers and currentPt at 3 the
            // increment gives 4 and the chain stops without moving.
            currentPt++;
            if (currentPt < markers.size()) {
                float bearing = bearingBetweenLatLngs(googleMap.getCameraPosition().target, markers.get(currentPt).getPosition());
                LatLng target = markers.get(currentPt).getPosition();
                Log.d(TAG, "currentPt  = " + currentPt);
                Log.d(TAG, "size  = " + markers.size());
                CameraPosition cameraPosition = new CameraPosition.Builder().target(target)
                        .zoom(googleMap.getCameraPosition().zoom).build();
                googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(cameraPosition),
                        ANIMATE_SPEEED_TURN,
                        MyCancelableCallback);

                Log.d(TAG, "Animate to: " + markers.get(currentPt).getPosition() + "\nBearing: " + bearing);
                markers.get(currentPt).showInfoWindow();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for dialogs, toasts, preferences and the async task, so the fragment must be
        // attached when onCreate runs.
        context = getActivity();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Arguments are required: unitID here and later unitGpsType and unitName are read from the
        // result without a null check.
        bundle = getArguments();
        unitID = bundle.getString("unitID", "");
        xToken = sharedPrefs.getString("token", null);
        xSite = sharedPrefs.getString("site", null);
        userEmail = sharedPrefs.getString("xUserCustom", "");
        // Defaults to "0" because onResume passes this value to Integer.parseInt, which throws on
        // a non-numeric string.
        idCountry = sharedPrefs.getString("idCountry", "0");
        density = getResources().getDisplayMetrics().density;
        // The returned array holds width at index 0 and height at index 1.
        values = FragmentUnits.getWidthHeight(density);
        width = values[0];
        height = values[1];
        // When offline, the dialog is shown and onCreate returns before dateStart, dateEnd,
        // unitGpsType and iconType are assigned, so they stay null.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle("Error en la conexi\u00f3n de Internet", context, null, "");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dtStartFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        // At 14:35 dateEnd becomes today's date with 14:35, and dateStart below becomes the same
        // date with 00:00, so the default range is today so far.
        dateEnd = mFormatter.format(calendar.getTime());
        dateStart = dtStartFormat.format(calendar.getTime()) + " 00:00";
        unitGpsType = bundle.getString("unitGpsType", "1");
        Log.d(TAG, String.format("unitGPSType: %s", unitGpsType));
        // Any type other than "2" to "5", including the default "1", uses marker_car.
        switch (unitGpsType) {
            case "1":
                iconType = "marker_car";
                break;
            case "2":
                iconType = "marker_moto";
                break;
            case "3":
                iconType = "marker_mobile";
                break;
            case "4":
                iconType = "marker_laptop";
                break;
            case "5":
                iconType = "marker_car_obdii";
                break;
            default:
                iconType = "marker_car";
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_units_history, container, false);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls forwarded to it, starting with onCreate
        // here; onResume, onPause, onDestroy and onLowMemory below forward the rest.
        mapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.getMapAsync(this);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        tvTripTimeHour = (TextView) view.findViewById(R.id.tvTripTimeHour);
        tvTripTimeMinutes = (TextView) view.findViewById(R.id.tvTripTimeMins);
        tvTripTimeMinsUnit = (TextView) view.findViewById(R.id.tvTripTimeMinsUnit);
        tvTripTimeHourUnit = (TextView) view.findViewById(R.id.tvTripTimeHourUnit);
        tvMaxSpeedUnit = (TextView) view.findViewById(R.id.tvMaxSpeedUnit);
        tvDistanceUnit = (TextView) view.findViewById(R.id.tvDistanceUnit);
        tvMaxSpeed = (TextView) view.findViewById(R.id.tvMaxSpeed);
        tvMarkerDate = (TextView) view.findViewById(R.id.tvMarkerDate);
        tvDateStart = (TextView) view.findViewById(R.id.tvDateStart);
        tvDateEnd = (TextView) view.findViewById(R.id.tvDateEnd);
        tvSpeedX = (TextView) view.findViewById(R.id.tvSpeedX);
        btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
        btnPause = (ImageButton) view.findViewById(R.id.btnPause);
        btnRewind = (ImageButton) view.findViewById(R.id.btnRewind);
        btnForward = (ImageButton) view.findViewById(R.id.btnForward);
        btnFirst = (ImageButton) view.findViewById(R.id.btnFirst);
        btnLast = (ImageButton) view.findViewById(R.id.btnLast);
        btnToday = (ImageButton) view.findViewById(R.id.btnToday);
        ibHistory = (ImageButton) view.findViewById(R.id.ibHistory);
        ibWaze = (ImageButton) view.findViewById(R.id.ibWaze);
        ibWaze.setVisibility(View.GONE);
        ibHistory.setVisibility(View.GONE);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation pops this fragment off the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
        mTitle.setText(bundle.getString("unitName"));
        tvDateEnd.setText(dateEnd);
        tvDateStart.setText(dateStart);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a response with at least one detail has loaded.
                if (details.length() > 0) {
                    if (!isTripEnded) {
                        if (getActivity() == null || !isAdded()) return;
                        // Clears everything drawn and redraws only the two flags; the markers list
                        // is kept and its positions feed the animation.
                        googleMap.clear();
                        // Panning stays off during playback until Pause turns it back on.
                        googleMap.getUiSettings().setScrollGesturesEnabled(false);
                        // An index at the last marker means the previous run finished; with 10
                        // markers, an index of 9 goes back to 0 so Play replays from the start.
                        if (currentIndex == markers.size() - 1) currentIndex = 0;
                        if (markers.size() > 0) {
                            LatLng origin = new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude);
                            LatLng dest = new LatLng(markers.get(markers.size() - 1).getPosition().latitude,
                                    markers.get(markers.size() - 1).getPosition().longitude);
                            googleMap.addMarker(new MarkerOptions()
                                    .position(origin)
                                    .anchor(0.2f, 1.0f)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString("ic_flag_start", width / 2, height / 2)))
                            );
                            googleMap.addMarker(new MarkerOptions()
                                    .position(dest)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString("ic_flag_end", width / 2, height / 2)))
                            );
                            // Only after a pause does polyLine exist from an earlier run; that
                            // trail is removed before initialize creates a new one.
                            if (isPaused) {
                                polyLine.remove();
                            }
                            // startAnimation does nothing with two or fewer markers, but the
                            // buttons below still switch to Pause.
                            startAnimation();
                            isPaused = false;
                            btnPlay.setVisibility(View.GONE);
                            btnPause.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts playback before the range changes, since the reload replaces the markers
                // the Animator indexes.
                if (animator != null) {
                    animator.stop();
                    animator.reset();
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dtStartFormat = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.US);
                dateEnd = mFormatter.format(calendar.getTime());
                dateStart = dtStartFormat.format(calendar.getTime()) + " 00:00";
                tvDateEnd.setText(dateEnd);
                tvDateStart.setText(dateStart);
                getAllUnits();
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the data check, so panning is turned back on even when nothing has
                // loaded.
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                if (details.length() > 0) {
                    if (!isTripEnded) {
                        isPaused = true;
                        stopAnimation();
                        btnPlay.setVisibility(View.VISIBLE);
                        btnPause.setVisibility(View.GONE);
                    }
                }
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halves the time per segment while it is above 5, so repeated presses go 20→10→5
                // and then stay at 5; the label shows 1X, 2X or 3X.
                if (ANIMATE_SPEEED > 5) {
                    ANIMATE_SPEEED = ANIMATE_SPEEED / 2;
                    ANIMATE_SPEEED_TURN = ANIMATE_SPEEED_TURN / 2;
                    Log.d(TAG, "ANIMATE_SPEEED: " + ANIMATE_SPEEED);
                }
                switch (ANIMATE_SPEEED) {
                    case 5:
                        tvSpeedX.setText("3X");
                        break;
                    case 10:
                        tvSpeedX.setText("2X");
                        break;
                    case 20:
                        tvSpeedX.setText("1X");
                        break;
                    default:
                        break;
                }
            }
        });
        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doubles the time per segment while it is below 40, so presses go 5→10→20→40. The
                // "-2X" label at 40 marks the slowest setting; run still moves forward, taking 40
                // ms per segment.
                if (ANIMATE_SPEEED < 40) {
                    ANIMATE_SPEEED = ANIMATE_SPEEED * 2;
                    ANIMATE_SPEEED_TURN = ANIMATE_SPEEED_TURN * 2;
                    Log.d(TAG, "ANIMATE_SPEEED: " + ANIMATE_SPEEED);
                }
                switch (ANIMATE_SPEEED) {
                    case 10:
                        tvSpeedX.setText("2X");
                        break;
                    case 20:
                        tvSpeedX.setText("1X");
                        break;
                    case 40:
                        tvSpeedX.setText("-2X");
                        break;
                    default:
                        break;
                }
            }
        });
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (details.length() > 0) {
                    if (getActivity() == null || !isAdded()) return;
                    googleMap.clear();
                    LatLng origin = new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude);
                    // Indexes markers with the detail count, which assumes both have the same
                    // length; that holds when every LAT and LON parsed.
                    LatLng dest = new LatLng(markers.get(details.length() - 1).getPosition().latitude,
                            markers.get(details.length() - 1).getPosition().longitude);
                    //first
                    googleMap.addMarker(new MarkerOptions()
                            .position(origin)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    resizeMapIconsString(iconType, width, height))));
                    googleMap.addMarker(new MarkerOptions()
                            .position(origin)
                            .anchor(0.2f, 1.0f)
                            .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString("ic_flag_start", width / 2, height / 2))));
                    //last
                    googleMap.addMarker(new MarkerOptions()
                            .position(dest)
                            .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString("ic_flag_end", width / 2, height / 2)))
                    );
                    // Clears the ended state and stops the frame loop; currentIndex is zeroed
                    // after the reset, so the next Play starts again from the first marker.
                    isTripEnded = false;
                    animator.reset();
                    animator.stopAnimation();
                    currentIndex = 0;
                }
            }
        });
        btnLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (details.length() > 0) {
                    if (getActivity() == null || !isAdded()) return;
                    googleMap.clear();
                    LatLng origin = new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude);
                    LatLng dest = new LatLng(markers.get(details.length() - 1).getPosition().latitude,
                            markers.get(details.length() - 1).getPosition().longitude);
                    // Shows the whole route at once, with the unit icon placed at the last point.
                    googleMap.addPolyline(allPolylines);
                    //last
                    googleMap.addMarker(new MarkerOptions()
                            .position(dest)
                            .icon(BitmapDescriptorFactory.fromBitmap(
                                    resizeMapIconsString(iconType, width, height))));
                    //first
                    googleMap.addMarker(new MarkerOptions()
                            .position(origin)
                            .anchor(0.2f, 1.0f)
                            .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString("ic_flag_start", width / 2, height / 2)))
                    );
                    //last
                    googleMap.addMarker(new MarkerOptions()
                            .position(dest)
                            .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString("ic_flag_end", width / 2, height / 2)))
                    );
                    // Marks the replay as ended so Play and Pause ignore presses until First
                    // clears it.
                    isTripEnded = true;
                    animator.stopAnimation();
                }
            }
        });
        listenerStart = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                // The picked date is stored in mFormatter's pattern, and the range is reloaded
                // immediately.
                tvDateStart.setText(mFormatter.format(date).toString());
                dateStart = mFormatter.format(date).toString();
                getAllUnits();
            }

            @Override
            public void onDateTimeCancel() {
                // Overriding onDateTimeCancel() is optional.
            }
        };
        tvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animator != null) {
                    animator.stop();
                    animator.reset();
                }
                String date = tvDateStart.getText().toString();
                Date firstDate = null;
                try {
                    // If the label text does not match the pattern, firstDate stays null and the
                    // picker opens without an initial date.
                    firstDate = mFormatter.parse(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // The start picker is capped at the current time; the end picker below has no
                // maximum.
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerStart)
                        .setInitialDate(firstDate)
                        .setMaxDate(new Date())
                        .build()
                        .show();
            }
        });
        listenerEnd = new SlideDateTimeListener() {

            @Override
            public void onDateTimeSet(Date date) {
                tvDateEnd.setText(mFormatter.format(date).toString());
                dateEnd = mFormatter.format(date).toString();
                getAllUnits();
            }

            @Override
            public void onDateTimeCancel() {
                // Overriding onDateTimeCancel() is optional.
            }
        };
        tvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animator != null) {
                    animator.stop();
                    animator.reset();
                }
                // During playback this label holds the current marker's title, so the picker
                // starts from that text only when it matches mFormatter's pattern.
                String date = tvDateEnd.getText().toString();
                Date firstDate = null;
                try {
                    firstDate = mFormatter.parse(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerEnd)
                        .setInitialDate(firstDate)
                        .build()
                        .show();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        Log.d(TAG, "Historyy: onResume()");
        if (mapView != null) {
            mapView.onResume();
        }
        // Every resume restarts from the first point and reloads the range from the server, so
        // returning to this screen rebuilds the map.
        currentIndex = 0;
        getAllUnits();
        if (getUserVisibleHint()) {
            // The log call runs only when the fragment is marked visible to the user, and it
            // depends on idCountry parsing as an integer.
            Utils.sendOneLog(29, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalVars.activityPaused();
        // Removes pending frames so run does not keep updating the map while the fragment is
        // paused; stop also touches the Play and Pause buttons, so the view must exist.
        stopAnimation();
        Log.d(TAG, "Historyy: onPause()");
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Historyy: OnDestroy()");
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "Historyy: onLowMemory()");
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Each call starts a new task with no check for one already running, so whichever task
     * finishes last sets details and summary.
     */
    private void getAllUnits() {
        // Written to a field because doInBackground reads URL rather than receiving it as a
        // parameter.
        URL = xSite + URL_REPLAY;
        Log.d(TAG, "xSite:" + URL);
        JSONObject jsonbody = new JSONObject(); // para enviar al server
        try {
            jsonbody.put("xToken", xToken);
            jsonbody.put("xKimi", unitID);
            jsonbody.put("xStart", dateStart);
            jsonbody.put("xEnd", dateEnd);
            new asyncGetAllUnits().execute(jsonbody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Updates the location and zoom of the MapView
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(camera, 4);
        // Moves to the default camera target before any data is shown.
        googleMap.animateCamera(cameraUpdate);
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition currentMapCenter) {
                Log.d(TAG, " ***** new position : " + currentMapCenter);
            }
        });

        // Returning false keeps the map's default marker click behaviour, which centres on the
        // marker and opens its info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker sameMarker) {
                return false;
            }
        });
        // Handles a response that arrived before the map: createMainPoints returned early then, so
        // the points are drawn now.
        if (details.length() > 0) createMainPoints();

    }

    public void navigateToPoint(LatLng latlng, float tilt, float bearing, float currentZoom, boolean animate) {
        LatLng pos = latlng;
        // The position is built from latlng and currentZoom and passed to changeCameraPosition.
        CameraPosition position = new CameraPosition.Builder().target(pos).zoom(currentZoom).build();
        changeCameraPosition(position, animate);
    }

    /**
     * Animate or move camera to input position
     *
     * @param latlng
     * @param animate
     */
    public void navigateToPoint(LatLng latlng, boolean animate) {
        LatLng pos = latlng;
        // No zoom is set on the builder, unlike the overload above.
        CameraPosition position = new CameraPosition.Builder().target(pos).build();
        changeCameraPosition(position, animate);
    }

    /**
     * Animates when animate is true and jumps otherwise; googleMap must be ready.
     */
    private void changeCameraPosition(CameraPosition cameraPosition, boolean animate) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        if (animate) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Wraps a LatLng in a Location so that Location.bearingTo can be used; the provider string is
     * only a label.
     */
    private Location convertLatLngToLocation(LatLng latLng) {
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
        Location beginL = convertLatLngToLocation(begin);
        Location endL = convertLatLngToLocation(end);
        // bearingTo gives the initial bearing in degrees east of true north, in the range -180 to
        // 180.
        float bearing = beginL.bearingTo(endL);
        return bearing;
    }

    /**
     * Adds one marker per point and appends it to markers, so the list index matches the detail
     * index only if no earlier point was skipped. With 3 details, i=0 gets the start flag and
     * snippet "Inicio", i=2 gets the end flag and "Fin", and i=1 is added invisible and kept only
     * for its position and title.
     */
    public void addMarkerToMap(LatLng latLng, String text, int i) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // Flag icons are set only while attached, because resizeMapIconsString needs the activity;
        // otherwise the default marker icon is used.
        if (getActivity() != null && isAdded()) {
            if (i == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        resizeMapIconsString("ic_flag_start", width / 2, height / 2)));
                // The anchor puts the point 20% across the bottom edge of the flag on the
                // coordinate, so the flag appears to stand on it.
                markerOptions.anchor(0.2f, 1.0f);
            } else if (i == details.length() - 1) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        resizeMapIconsString("ic_flag_end", width / 2, height / 2)));
            }
        }
        Marker marker;
        if (i == 0) {
            marker = googleMap.addMarker(markerOptions.title(text)
                    .snippet("Inicio"));
        } else if (i == details.length() - 1) {
            marker = googleMap.addMarker(markerOptions.title(text)
                    .snippet("Fin"));
        } else {
            marker = googleMap.addMarker(markerOptions.title(text)
                    .snippet("").visible(false));
        }
        // Every call appends exactly one marker, including hidden ones, so the Animator can step
        // through every point.
        markers.add(marker);
    }


    public void startAnimation() {
        animator.startAnimation(true);
    }

    public void stopAnimation() {
        animator.stopAnimation();
    }

    public void updateParams() {
        if (getActivity() == null || !isAdded()) return;
        try {
            // TRIP_TIME is treated as seconds: 3725 splits into 1 h, 2 min and 5 s, so the labels
            // show "1" and "2".
            int[] time = splitToComponentTimes(summary.getInt(TAG_TRIP_TIME));
            String hrs = String.valueOf(time[0]);
            String mins = String.valueOf(time[1]);
            tvDistance.setText(String.format("%s", summary.getInt(TAG_DISTANCE)));
            tvTripTimeHour.setText(hrs);
            tvTripTimeMinutes.setText(mins);
            tvTripTimeMinsUnit.setText("M");
            tvTripTimeHourUnit.setText("H");
            tvDistanceUnit.setText(getResources().getString(R.string.title_fuh_kms));
            tvMaxSpeedUnit.setText(getResources().getString(R.string.title_fuh_kmh));
            tvMaxSpeed.setText(String.format("%s", summary.getInt(TAG_MAX_SPEED)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void createMainPoints() {
        if (googleMap != null) {
            // The map and the list are cleared before the null check, so an early return still
            // leaves no stale markers.
            googleMap.clear();
        }
        markers.clear();
        // A new range plays from its first point, and its trail starts there.
        currentIndex = 0;
        // Fresh trail options, so a new playback trail does not reuse points from the previous
        // range.
        rectOptions = new PolylineOptions();
        if (googleMap == null) return;
        List<LatLng> linePoints = new ArrayList<LatLng>();
        for (int i = 0; i < details.length(); i++) {
            try {
                JSONObject jo = details.getJSONObject(i);
                // A point without TDR, LAT or LON throws JSONException and is skipped, with only a
                // stack trace logged.
                tdr = jo.getString(TAG_TDR);
                lat = jo.getString(TAG_LAT);
                lon = jo.getString(TAG_LON);
                Double latD = 0.0, lonD = 0.0;
                try {
                    // A value that does not parse skips the point in both the route and the
                    // markers list.
                    latD = Double.parseDouble(lat);
                    lonD = Double.parseDouble(lon);
                    linePoints.add(new LatLng(latD, lonD));
                    addMarkerToMap(new LatLng(latD, lonD), tdr, i);
                } catch (NumberFormatException e) {
                    //do nothing
                }
                // The camera centres on the first detail at zoom 13; if that point failed to
                // parse, latD and lonD are still 0.0 and the camera goes to 0,0.
                if (i == 0) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latD, lonD), 13));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The full route is a 4-pixel blue geodesic line through every parsed point, in order.
        allPolylines = new PolylineOptions().width(4).color(Color.BLUE).geodesic(true);
        for (int i = 0; i < linePoints.size(); i++) {
            LatLng point = linePoints.get(i);
            allPolylines.add(point);
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class asyncGetAllUnits extends AsyncTask<String, Void, String> {

        /**
         * Each task shows and dismisses its own progress dialog.
         */
        private SweetAlertDialog pDialog;
        /**
         * Results are kept in task fields so that doInBackground never writes the fragment's data
         * off the UI thread; onPostExecute copies them over.
         */
        private JSONObject taskSummary;
        private JSONArray taskDetails;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // Turns the ARGB colour int into hex text for parseColor; 0xFF3366CC becomes
            // "#ff3366cc".
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando...");
            // Cancelable only lets the user dismiss the dialog; the task keeps running and still
            // updates the screen.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Reset first so that a failed or unparsable response leaves an empty range instead of
            // the previous task's data.
            taskSummary = new JSONObject();
            taskDetails = new JSONArray();
            // Blocking network call, which is why it runs in doInBackground.
            String response = Utils.postCall(URL, params[0]);
            try {
                // If SUMMARY parses but DETAILS is missing, taskSummary keeps the new summary
                // while taskDetails stays empty.
                JSONObject myJson = new JSONObject(response);
                JSONObject details2 = myJson.getJSONObject("d");
                taskSummary = details2.getJSONObject(TAG_SUMMARY);
                taskDetails = details2.getJSONArray(TAG_DETAILS);
                Log.d(TAG, "details: " + taskDetails);
                Log.d(TAG, "summary: " + taskSummary);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Updating parsed JSON data into the summary views and the map
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: the new data is swapped in, the labels are filled, then the
            // map is rebuilt.
            summary = taskSummary;
            details = taskDetails;
            updateParams();
            createMainPoints();
            // The dialog may already have been dismissed by the user, since it is cancelable.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds. 3725 gives 3725/3600=1, remainder 125,
     * 125/60=2, leaving 5; Java division truncates toward zero, so -3725 gives -1, -2 and -5.
     */
    public static int[] splitToComponentTimes(int biggy) {
        long longVal = biggy;
        // The cast applies to longVal before the division, so the arithmetic is done in int.
        int hours = (int) longVal / 3600;
        int remainder = (int) longVal - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        int[] ints = {hours, mins, secs};
        return ints;
    }


    /**
     * Frame loop for playback. Each run places trackingMarker between markers[currentIndex] and
     * markers[currentIndex+1] by elapsed time; when a segment ends it either steps to the next
     * pair and pans the camera, or stops at the last marker.
     */
    public class Animator implements Runnable {

        /**
         * Moving marker added in setupCameraPositionForMovement and removed at the start of the
         * next initialize.
         */
        private Marker trackingMarker;

        /**
         * LinearInterpolator returns its input, so t equals elapsed/ANIMATE_SPEEED: 10 ms into a
         * 20 ms segment gives 0.5.
         */
        private final Interpolator interpolator = new LinearInterpolator();

        /**
         * tilt, zoom and upward are changed only by adjustCameraPosition; zoom is also the minimum
         * zoom used when playback starts.
         */
        float tilt = 90;

        float zoom = 13.0f;

        boolean upward = true;

        /**
         * Start time of the current segment; reset, and each step to a new segment, set it to now.
         */
        long start = SystemClock.uptimeMillis();

        /**
         * Both ends come from the getters below and are null when currentIndex or currentIndex+1
         * is outside markers.
         */
        LatLng endLatLng = null;

        LatLng beginLatLng = null;

        boolean showPolyline = false;

        /**
         * Restarts the segment clock and recomputes both ends from the current currentIndex.
         */
        public void reset() {
            Log.d(TAG, "Animator RESET");
            start = SystemClock.uptimeMillis();
            Log.d(TAG, "isPaused: " + isPaused);
            Log.d(TAG, "currentIndex: " + currentIndex);
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();
        }

        public void stop() {
            Log.d(TAG, "Animator STOP");
            // Removes pending posts of the shared animator from mHandler, which ends the frame
            // loop.
            mHandler.removeCallbacks(animator);
            Log.d(TAG, "currentIndex: " + currentIndex);
            // From a later segment, the clock and ends are reset so that resuming replays the
            // current segment from its start.
            if (currentIndex > 0) {
                reset();
            }
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        }

        /**
         * Removes any old tracking marker, shows the first marker's title, optionally starts a new
         * trail, then chooses the first segment and hands it to setupCameraPositionForMovement.
         */
        public void initialize(boolean showPolyLine) {
            Log.d(TAG, "Animator INITIALIZE");
            Log.d(TAG, "currentIndex: " + currentIndex);
            LatLng startPos = null;
            LatLng secondPos = null;
            if (trackingMarker != null) {
                trackingMarker.remove();
            }
            showPolyline = showPolyLine;
            highLightMarker(0);
            if (showPolyLine) {
                polyLine = initializePolyLine();
            }

            // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
            if (currentIndex >= details.length()) {
                // An index past the loaded data, left from a larger earlier range, goes back to 0.
                currentIndex = 0;
            }
            // A paused run resumes at currentIndex and needs currentIndex+1 to be a valid marker;
            // otherwise playback starts at markers 0 and 1, which startAnimation guarantees exist.
            if (isPaused) {
                startPos = markers.get(currentIndex).getPosition();
                secondPos = markers.get(currentIndex + 1).getPosition();
                isPaused = false;
            } else {
                startPos = markers.get(0).getPosition();
                secondPos = markers.get(1).getPosition();
            }
            setupCameraPositionForMovement(startPos, secondPos);
        }

        /**
         * Adds the tracking marker at the start point and animates the camera there over
         * ANIMATE_SPEEED_TURN ms. Only when that camera move finishes is the clock reset and the
         * first frame posted. The bearing is computed but not applied to the camera.
         */
        private void setupCameraPositionForMovement(LatLng startMarker, LatLng secondMarker) {
            float bearing = bearingBetweenLatLngs(startMarker, secondMarker);
            trackingMarker = googleMap.addMarker(new MarkerOptions().position(startMarker).title("title").snippet("snippet"));
            CameraPosition.Builder builder = new CameraPosition.Builder().target(startMarker);
            //taking in account the zoom level that the user has set.
            float currentZoom = googleMap.getCameraPosition().zoom >= zoom ? googleMap.getCameraPosition().zoom : zoom;
            CameraPosition cameraPosition = builder.zoom(currentZoom).build();
            googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPosition),
                    ANIMATE_SPEEED_TURN,
                    new GoogleMap.CancelableCallback() {

                        @Override
                        public void onCancel() {
                            System.out.println("cancelling camera");
                        }

                        @Override
                        public void onFinish() {
                            System.out.println("finished camera");
                            animator.reset();
                            Handler handler = new Handler();
                            // The first frame goes through a new Handler; every later frame is
                            // posted on mHandler.
                            handler.post(animator);
                        }
                    });
        }

        private Polyline initializePolyLine() {
            // Starts the trail at the first marker; later frames add one point each through
            // updatePolyLine.
            rectOptions.add(markers.get(0).getPosition());
            return googleMap.addPolyline(rectOptions);
        }

        /**
         * Add the marker to the polyline.
         */
        private void updatePolyLine(LatLng latLng) {
            // Each frame appends the marker's current position, so the trail grows by one vertex
            // roughly every 16 ms.
            List<LatLng> points = polyLine.getPoints();
            points.add(latLng);
            polyLine.setPoints(points);
        }

        public void stopAnimation() {
            Log.d(TAG, "Animator STOP ANIMATION");
            // Delegates to stop on the shared animator field.
            animator.stop();
        }

        public void startAnimation(boolean showPolyLine) {
            Log.d(TAG, "Animator START ANIMATION");
            // Needs more than two markers; with two or fewer the call does nothing.
            if (markers.size() > 2) {
                animator.initialize(showPolyLine);
            }
        }

        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - start;
            double t = interpolator.getInterpolation((float) elapsed / ANIMATE_SPEEED);
            // Straight-line interpolation in degrees, not along the globe: from (10,20) to (12,24)
            // at t=0.5 the marker sits at (11,22).
            double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
            double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
            LatLng newPosition = new LatLng(lat, lng);
            trackingMarker.setPosition(newPosition);
            if (showPolyline && googleMap != null) {
                updatePolyLine(newPosition);
            }

            // Until t reaches 1 the next frame is posted after 16 ms.
            if (t < 1) {
                mHandler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = " + currentIndex + " and size = " + markers.size());
                // Another segment remains while currentIndex is below size-2: with 5 markers,
                // segments start at 0 to 3. Finishing the one that starts at 3 takes the else
                // branch, which sets currentIndex to 4, the last index that Play checks before
                // restarting.
                if (currentIndex < markers.size() - 2) {
                    currentIndex++;
                    endLatLng = getEndLatLng();
                    beginLatLng = getBeginLatLng();
                    start = SystemClock.uptimeMillis();
                    LatLng begin = getBeginLatLng();
                    LatLng end = getEndLatLng();
                    float bearingL = bearingBetweenLatLngs(begin, end);
                    highLightMarker(currentIndex);
                    // Pans to the end of the new segment at the current zoom over
                    // ANIMATE_SPEEED_TURN ms, without a completion callback.
                    CameraPosition cameraPosition =
                            new CameraPosition.Builder()
                                    .target(end)
                                    .zoom(googleMap.getCameraPosition().zoom)
                                    .build();
                    googleMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition),
                            ANIMATE_SPEEED_TURN,
                            null
                    );
                    // The clock is taken again after the camera call, so the segment's timing
                    // starts from this point.
                    start = SystemClock.uptimeMillis();
                    mHandler.postDelayed(animator, 16);
                } else {
                    currentIndex++;
                    highLightMarker(currentIndex);
                    stopAnimation();
                }
            }
            // Runs on every frame, including the last one after stopping, so the moving marker
            // always shows the unit icon at width by height.
            trackingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    resizeMapIconsString(iconType, width, height)));
        }


        /**
         * Out-of-range indexes are ignored, which covers the final increment in run past the last
         * marker.
         */
        private void highLightMarker(int index) {
            if (index < markers.size()) {
                highLightMarker(markers.get(index));
            }
        }

        private void highLightMarker(Marker marker) {
            selectedMarker = marker;
            // During playback the end-date label shows the highlighted point's title rather than
            // the chosen end of the range.
            tvDateEnd.setText(selectedMarker.getTitle());
        }

        private LatLng getEndLatLng() {
            LatLng latLng = null;
            try {
                // An out-of-range index is caught and gives null instead of throwing.
                latLng = markers.get(currentIndex + 1).getPosition();
            } catch (Exception ex) {
            }
            return latLng;
        }

        private LatLng getBeginLatLng() {
            LatLng latLng = null;
            try {
                latLng = markers.get(currentIndex).getPosition();
            } catch (Exception ex) {
            }
            return latLng;
        }

        /**
         * Swings tilt between 0 and 90 by one degree per call, with zoom moving 0.01 the other
         * way. Starting from tilt 90 and upward true, the first call only flips upward to false,
         * and tilt then falls by one on each call.
         */
        private void adjustCameraPosition() {
            if (upward) {
                if (tilt < 90) {
                    tilt++;
                    zoom -= 0.01f;
                } else {
                    upward = false;
                }
            } else {
                if (tilt > 0) {
                    tilt--;
                    zoom += 0.01f;
                } else {
                    upward = true;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; other codes fall through with no action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once granted, location updates start and each new fix is shown as a toast.
                    SmartLocation.with(context).location()
                            // Start tracking location updates
                            .start(new OnLocationUpdatedListener() {
                                @Override
                                public void onLocationUpdated(Location location) {
                                    Toast.makeText(context, "LocationPolicy: " + location.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // permission denied
                    Toast.makeText(context, "El permiso para utilizar la funcionalidad de posicionamiento no fue habilitado.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Looks up the drawable by name in the activity's package, so iconName must name an existing
     * drawable and the fragment must be attached. The bitmap is then scaled to the exact size
     * without filtering.
     */
    private Bitmap resizeMapIconsString(String iconName, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    private void goToCards() {
        // Pops the back stack immediately rather than scheduling it.
        getFragmentManager().popBackStackImmediate();
    }
}
