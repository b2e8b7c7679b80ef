/*
 * Shows a unit's recorded route for a chosen date range on a Google map and replays it with a
 * moving vehicle marker. onResume, the Today button and the date pickers post the token, unit ID
 * and range through asyncGetAllUnits. Its result replaces summary and details on the main thread;
 * updateParams then fills the distance, trip-time and max-speed labels, and createMainPoints turns
 * each detail row into a marker and a point of the full-route polyline. createMainPoints needs
 * both the map and the data, so it runs from onMapReady and again after every response. The inner
 * Animator runnable walks the markers list one leg at a time, reposting itself every 16 ms, and
 * shares currentIndex, isPaused and isTripEnded with the play, pause, first and last buttons.
 */
package torrotro.combustible.fragments;

import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * getMapAsync in onCreateView delivers the map to onMapReady through this interface; until that
 * callback runs, googleMap is null and createMainPoints returns without drawing.
 */
public class FragmentUnitsHistoryDialog extends DialogFragment implements OnMapReadyCallback {

    private final String TAG = FragmentUnitsHistoryDialog.class.getName();

    /**
     * Milliseconds each leg between two consecutive markers takes. It is static, so a speed chosen
     * with forward or rewind carries over to later instances of this dialog in the same process;
     * forward halves it down to 125 and rewind doubles it up to 2000.
     */
    private static int ANIMATE_SPEEED = 500;
    /**
     * Duration in milliseconds of the camera moves that follow the tracking marker. It is halved
     * and doubled together with ANIMATE_SPEEED using integer arithmetic, so 5 becomes 2 and then 1
     * on the way down, and 2 and then 4 on the way back up.
     */
    private static int ANIMATE_SPEEED_TURN = 5;
    private static int BEARING_OFFSET = 20;

    private GoogleMap googleMap;
    private MapView mapView;
    private Toolbar toolbar;
    private TextView mTitle;
    private TextView tvDistance;
    private TextView tvTripTimeHour;
    private TextView tvTripTimeMinutes;
    private TextView tvMaxSpeed;
    private TextView tvMarkerDate;
    private TextView tvSpeedX;
    private TextView tvDateStart;
    private TextView tvDateEnd;
    private ImageButton ibHistory, btnPlay, btnPause, btnRewind, btnForward, btnFirst, btnLast, btnToday;
    private SharedPreferences sharedPrefs;
    /**
     * unitID, xToken and xSite are filled in onCreate from the arguments and preferences. tdr, lat
     * and lon are overwritten for each row in createMainPoints. dateStart and dateEnd hold the
     * requested range in mFormatter's pattern.
     */
    private String unitID, xToken, xSite, tdr, lat, lon, dateStart, dateEnd;
    private String URL = "";
    /**
     * Appended straight after xSite with no separator, so the stored site value must already end
     * where this path begins.
     */
    private static String URL_REPLAY = "TrackingTokens.aspx/GetOBD2KimiSummary";
    private Bundle bundle;
    private Context context;
    /**
     * The vehicle icon size in pixels: width is values[0] and height is values[1], and the start
     * and end flags are drawn at half of each.
     */
    private int[] values;
    private int width = 0, height = 0;
    private float density = 0L;
    private String iconType, unitGpsType;
    private Polyline poly;
    private boolean isPaused = false;
    private boolean isTripEnded = false;
    /**
     * Camera target shown at zoom 4 in onMapReady, until createMainPoints moves the camera to the
     * first detail row.
     */
    private LatLng camera = new LatLng(2.8499178, -80.0985564);
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * One map marker for each detail row whose coordinates parse, kept in row order. The play,
     * first and last buttons and the Animator all read positions from this list, never from
     * details.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Runs the Animator's frame loop. It is bound to the looper of the thread that creates the
     * fragment, and stop() and onDestroy remove the animator from it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Index in markers where the current leg starts. It is public static, so every instance shares
     * it; onResume and the first button reset it to 0.
     */
    public static int currentIndex;
    private Marker selectedMarker;
    private int currentPt;
    private  Polyline polyLine;
    /**
     * Options for the polyline drawn during playback; initializePolyLine adds the first marker's
     * position to it before adding the line to the map.
     */
    private PolylineOptions rectOptions =  new PolylineOptions();
    private SlideDateTimeListener listenerEnd, listenerStart;
    private SlideDateTimePicker slideDateTimePickerStart, slideDateTimePickerEnd;

    /**
     * Both start empty and are replaced whole by each response, so checks on details.length() and
     * markers.size() stay false until data has arrived.
     */
    private JSONArray details = new JSONArray();
    private JSONObject summary = new JSONObject();
    /**
     * The full route as plain options. createMainPoints rebuilds it for each response, and only
     * the last button adds it to the map.
     */
    private PolylineOptions allPolylines;
    /**
     * One pattern serves both the request body and the date labels, so a label's text can be
     * parsed back into a Date for the pickers.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Keys read from each row of the DETAILS array.
     */
    private static final String TAG_TDR = "TDR";
    private static final String TAG_LAT = "LAT";
    private static final String TAG_LON = "LON";

    private static final String TAG_TRACK_DATE = "TRACK_DATE";

    //summary
    private static final String TAG_SUMMARY = "SUMMARY";
    private static final String TAG_TRIP_TIME = "TRIP_TIME";
    private static final String TAG_NK = "NK";
    private static final String TAG_IDLE_TIME = "IDLE_TIME";
    private static final String TAG_AVG_SPEED = "AVG_SPEED";

    //details
    private static final String TAG_DETAILS = "DETAILS";
    private static final String TAG_TRACKING = "TRACKING";
    /**
     * DISTANCE and MAX_SPEED are read from the SUMMARY object by updateParams, not from detail
     * rows.
     */
    private static final String TAG_KM = "KM";
    private static final String TAG_DISTANCE = "DISTANCE";
    private static final String TAG_MAX_SPEED = "MAX_SPEED";
    private static final String TAG_EFFICIENCY_KMG = "EFFICIENCY_KMG";
    private static final String TAG_EFFICIENCY_KML = "EFFICIENCY_KML";
    private static final String TAG_POS = "POS";
    private static final String TAG_TRACK_DATE_MAIN= "TRACK_DATE";

    // Moves the camera from marker to marker, chaining itself until the last one
    GoogleMap.CancelableCallback MyCancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onCancel() {
            Log.d(TAG, "MyCancelableCallback ON CANCEL");
        }

        @Override
        public void onFinish() {
            if (++currentPt < markers.size()) {
                float targetBearing = bearingBetweenLatLngs(googleMap.getCameraPosition().target, markers.get(currentPt).getPosition());
                LatLng targetLatLng = markers.get(currentPt).getPosition();
                Log.d(TAG, "currentPt  = " + currentPt);
                Log.d(TAG, "size  = " + markers.size());
                CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(targetLatLng)
                    .zoom(googleMap.getCameraPosition().zoom)
                    .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), ANIMATE_SPEEED_TURN, MyCancelableCallback);
                Log.d(TAG, "Animate to: " + markers.get(currentPt).getPosition() + "\nBearing: " + targetBearing);
                markers.get(currentPt).showInfoWindow();
            }
        }
    };

    /**
     * Stores only the title. onCreate and onCreateView also read unitID, unitGpsType and unitName
     * from this arguments bundle; when they are absent, unitID becomes an empty string, the icon
     * becomes marker_car and the toolbar title is set from a null value.
     */
    public static FragmentUnitsHistoryDialog newInstance(String title) {
        FragmentUnitsHistoryDialog frag = new FragmentUnitsHistoryDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        bundle = getArguments();
        unitID = bundle.getString("unitID", "");
        xToken = sharedPrefs.getString("token", null);
        xSite = sharedPrefs.getString("site", null);
        density = getResources().getDisplayMetrics().density;
        // getDisplayMetrics().density is the screen scale factor; the icon size is derived from
        // it.
        values = FragmentUnits.getWidthHeight(density);

        width = values[0];
        height = values[1];

        // Returning here skips the date range and icon choice below, so dateStart, dateEnd and
        // iconType stay null while onCreateView and onResume still run.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
            return;
        }

        // The default range runs from midnight of the current day to the current minute; at 14:35
        // it is 00:00 to 14:35 of today.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dateEnd = mFormatter.format(c.getTime());
        dateStart = df.format(c.getTime()) + " 00:00";

        // The fallback "marker_car" matches no case and falls into the default branch. The chosen
        // value is a drawable name that resizeMapIconsString looks up at runtime.
        unitGpsType = bundle.getString("unitGpsType", "marker_car");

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
        // MapView needs onCreate here and the lifecycle calls forwarded in onResume, onPause,
        // onDestroy and onLowMemory, or the map never renders.
        View rootView = inflater.inflate(R.layout.fragment_units_history, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        tvDistance = (TextView) rootView.findViewById(R.id.tvDistance);
        tvTripTimeHour = (TextView) rootView.findViewById(R.id.tvTripTimeHour);
        tvTripTimeMinutes = (TextView) rootView.findViewById(R.id.tvTripTimeMins);
        tvMaxSpeed = (TextView) rootView.findViewById(R.id.tvMaxSpeed);
        tvMarkerDate = (TextView) rootView.findViewById(R.id.tvMarkerDate);
        tvDateStart = (TextView) rootView.findViewById(R.id.tvDateStart);
        tvDateEnd = (TextView) rootView.findViewById(R.id.tvDateEnd);
        tvSpeedX = (TextView) rootView.findViewById(R.id.tvSpeedX);
        btnPlay = rootView.findViewById(R.id.btnPlay);
        btnPause = rootView.findViewById(R.id.btnPause);
        btnRewind = rootView.findViewById(R.id.btnRewind);
        btnForward = rootView.findViewById(R.id.btnForward);
        btnFirst = rootView.findViewById(R.id.btnFirst);
        btnLast = rootView.findViewById(R.id.btnLast);
        btnToday = rootView.findViewById(R.id.btnToday);
        ibHistory = (ImageButton) rootView.findViewById(R.id.ibHistory);
        ibHistory.setVisibility(View.GONE);

        toolbar = rootView.findViewById(R.id.toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this dialog by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        mTitle.setText(bundle.getString("unitName"));

        tvDateEnd.setText(dateEnd);
        tvDateStart.setText(dateStart);

        // Play redraws the map with only the start and end flags, disables scroll gestures until
        // pause turns them back on, and starts the Animator. It does nothing before data exists or
        // while the last button has set isTripEnded.
        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markers.size() > 0) {
                    if (!isTripEnded && getActivity() != null && isAdded()) {
                        googleMap.clear();
                        googleMap.getUiSettings().setScrollGesturesEnabled(false);

                        // When the final leg ends, run leaves currentIndex at markers.size()-1, so
                        // pressing play again starts over from the first leg. Any other value
                        // resumes from the leg where pause stopped.
                        if (currentIndex == markers.size()-1){
                            currentIndex = 0;
                        }
                        // Start marker
                        LatLng fromPosition = new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude);
                        // The last marker is read from markers itself, since a row whose LAT or
                        // LON fails to parse adds no marker and makes markers shorter than details.
                        LatLng lastPosition = new LatLng(markers.get(markers.size()-1).getPosition().latitude, markers.get(markers.size()-1).getPosition().longitude);
                        googleMap.addMarker(new MarkerOptions().position(fromPosition).anchor(0.2f, 1.0f).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            ("ic_flag_start", width/2, height/2))));

                        // Last position
                        googleMap.addMarker(new MarkerOptions().position(lastPosition).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            ("ic_flag_end", width/2, height/2))));
                        // A paused run leaves its partial line in polyLine; initialize creates a
                        // new one.
                        if(isPaused){
                            polyLine.remove();
                        }

                        // isPaused is cleared before startAnimation, so initialize places the
                        // tracking marker at markers 0. The first leg it animates still comes from
                        // currentIndex, through reset() in the camera callback.
                        isPaused = false;
                        startAnimation();
                        btnPlay.setVisibility(View.GONE);
                        btnPause.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Sets the range back to today from midnight to now and refetches.
        btnToday.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                dateEnd = mFormatter.format(c.getTime());
                dateStart = (df.format(c.getTime()) + " 00:00");

                tvDateEnd.setText(dateEnd);
                tvDateStart.setText(dateStart);

                // call WebService.
                getAllUnits();
            }
        });

        // Turns scrolling back on even when nothing is playing. Animator.stop also resets the
        // current leg's start time, so resuming replays that leg from its beginning.
        btnPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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

        btnForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: 500 becomes 250 and then 125, labelled 1X, 2X and 3X. At 125 the check
                // fails and the value stays.
                if(ANIMATE_SPEEED > 125) {
                    ANIMATE_SPEEED = ANIMATE_SPEEED / 2;
                    ANIMATE_SPEEED_TURN = ANIMATE_SPEEED_TURN / 2;
                    Log.d(TAG,"ANIMATE_SPEEED: " + ANIMATE_SPEEED);
                }
                    switch (ANIMATE_SPEEED){
                        case 500:
                            tvSpeedX.setText("1X");
                            break;
                        case 250:
                            tvSpeedX.setText("2X");
                            break;
                        case 125:
                            tvSpeedX.setText("3X");
                            break;
                    }

            }
        });

        btnRewind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: 125 becomes 250, then 500, 1000 and 2000. Only 500 and 1000 have a label
                // in this switch, so at 250 and 2000 tvSpeedX keeps its previous text.
                if(ANIMATE_SPEEED < 2000) {
                    ANIMATE_SPEEED = ANIMATE_SPEEED * 2;
                    ANIMATE_SPEEED_TURN = ANIMATE_SPEEED_TURN * 2;
                    Log.d(TAG,"ANIMATE_SPEEED: " + ANIMATE_SPEEED);
                }
                switch (ANIMATE_SPEEED){
                    case 500:
                        tvSpeedX.setText("1X");
                        break;
                    case 1000:
                        tvSpeedX.setText("-2X");
                        break;
                }
            }
        });

        // Puts the vehicle icon and the start flag on the first marker and the end flag on the
        // last. It clears isTripEnded so play works again and rewinds currentIndex to 0.
        btnFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markers.size() > 0) {
                    if (getActivity() != null && isAdded()) {
                        googleMap.clear();

                        // Start marker
                        LatLng fromPosition = new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude);
                        LatLng lastPosition = new LatLng(markers.get(markers.size()-1).getPosition().latitude, markers.get(markers.size()-1).getPosition().longitude);
                        googleMap.addMarker(new MarkerOptions().position(fromPosition).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            (iconType, width, height))));

                        googleMap.addMarker(new MarkerOptions().position(fromPosition).anchor(0.2f, 1.0f).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            ("ic_flag_start", width/2, height/2))));

                        // Last position
                        googleMap.addMarker(new MarkerOptions().position(lastPosition).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            ("ic_flag_end", width/2, height/2))));
                            isTripEnded = false;
                            animator.reset();
                            currentIndex=0;
                    }
                }
            }
        });

        // Draws the whole route with the vehicle icon on the last marker and sets isTripEnded,
        // which makes play and pause ignore clicks until the first button clears it. A non-empty
        // markers list means createMainPoints has run, so allPolylines is set by now.
        btnLast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markers.size() > 0) {
                    if (getActivity() != null && isAdded()) {
                        googleMap.clear();

                        // Start marker
                        LatLng fromPosition = new LatLng(markers.get(0).getPosition().latitude, markers.get(0).getPosition().longitude);
                        LatLng lastPosition = new LatLng(markers.get(markers.size()-1).getPosition().latitude, markers.get(markers.size()-1).getPosition().longitude);

                        googleMap.addPolyline(allPolylines);

                        googleMap.addMarker(new MarkerOptions().position(lastPosition).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            (iconType, width, height))));

                        googleMap.addMarker(new MarkerOptions().position(fromPosition).anchor(0.2f, 1.0f).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            ("ic_flag_start", width/2, height/2))));

                        // Last position
                        googleMap.addMarker(new MarkerOptions().position(lastPosition).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                            ("ic_flag_end", width/2, height/2))));

                        isTripEnded = true;
                    }
                }
            }
        });

        // A picked start time is stored in mFormatter's pattern, which is also the request format,
        // and the new range is fetched at once.
        listenerStart = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date)
            {
                tvDateStart.setText(mFormatter.format(date).toString());
                dateStart= mFormatter.format(date).toString();
                getAllUnits();
            }

            // Optional cancel listener
            @Override
            public void onDateTimeCancel()
            {
            }
        };

        tvDateStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text becomes the picker's initial date; on a ParseException dStart
                // stays null and is passed as it is.
                String sDate = tvDateStart.getText().toString();
                Date dStart = null;
                try {
                    dStart = mFormatter.parse(sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // setMaxDate(new Date()) keeps the picker from offering times after the moment it
                // opened.
                slideDateTimePickerStart = new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerStart)
                        .setInitialDate(dStart)
                        .setMaxDate(new Date())
                        .build();
                slideDateTimePickerStart.show();
            }
        });

        // Same flow as listenerStart, for the end of the range.
        listenerEnd = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date)
            {
                tvDateEnd.setText(mFormatter.format(date).toString());
                dateEnd = mFormatter.format(date).toString();
                getAllUnits();
            }

            // Optional cancel listener
            @Override
            public void onDateTimeCancel()
            {
            }
        };

        tvDateEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // During playback highLightMarker writes marker titles into this label, so its
                // text may not match mFormatter's pattern; parsing then fails and dStart stays
                // null.
                String sDate = tvDateEnd.getText().toString();
                Date dStart = null;
                try {
                    dStart = mFormatter.parse(sDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                slideDateTimePickerEnd = new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerEnd)
                        .setInitialDate(dStart)
                        .setMaxDate(new Date())
                        .build();
                slideDateTimePickerEnd.show();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // make sure we know the Activity's visible
        GlobalVars.activityResumed();
        Log.d(TAG, "Historyy: onResume()");
        if (mapView != null) {
            mapView.onResume();
        }
        // Each resume rewinds playback to the first leg and refetches the current range, and the
        // response redraws the markers.
        currentIndex = 0;
        getAllUnits();
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalVars.activityPaused();
        Log.d(TAG, "Historyy: onPause()");
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Historyy: OnDestroy()");
        // Removes pending frames of the animator loop from mHandler before the map view is torn
        // down.
        mHandler.removeCallbacks(animator);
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

    private void getAllUnits() {

        // Rebuilds the endpoint on every call and posts the token, the unit ID as xKimi, and
        // dateStart and dateEnd as a JSON body. AsyncTask.execute runs tasks one at a time in
        // submission order, so quick changes to the range are answered in the order they were
        // made.
        URL = xSite + URL_REPLAY;
        Log.d(TAG, "xSite:" + URL);


        JSONObject jsonCredentials = new JSONObject();

        try {
            jsonCredentials.put("xToken", xToken);
            jsonCredentials.put("xKimi",unitID);
            jsonCredentials.put("xStart",dateStart);
            jsonCredentials.put("xEnd",dateEnd);
            new asyncGetAllUnits().execute(jsonCredentials.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Shows the fixed initial camera target until createMainPoints moves to the route.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(camera, 4));
        googleMap.setOnCameraChangeListener(new OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition posInfo) {
                Log.d(TAG," ***** new position : " + posInfo);
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default marker click behaviour: the camera
                // centres on the marker and its info window opens.
                return false;
            }
        });
        // Draws details that arrived before the map was ready; onPostExecute handles the opposite
        // order.
        createMainPoints();
    }

    /**
     * Builds a camera position from the target and zoom and hands it to changeCameraPosition.
     */
    public void navigateToPoint(LatLng latLong, float tilt, float bearing, float zoom,
                                boolean animate) {
        LatLng topPosition = latLong;
        CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(topPosition)
            .zoom(zoom)
            .build();

        changeCameraPosition(cameraPosition, animate);
    }

    /**
     * method to position the camera on a point, keeping the default zoom.
     *
     * @param latLong
     *            position to focus on
     */
    public void navigateToPoint(LatLng latLong, boolean animate) {
        LatLng latLngFocus = latLong;
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngFocus).build();

        changeCameraPosition(cameraPosition, animate);
    }

    /**
     * private method - Delegate to animate or move the camera to correct position based on passed
     * in boolean; when animate is true the camera is animated.
     *
     * @param cameraPosition
     *            CameraPosition, required.
     * @param animate
     *            boolean, true to animate camera motion, false moves immediately.
     */
    private void changeCameraPosition(CameraPosition cameraPosition, boolean animate) {

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

        // animateCamera moves the camera smoothly over the default duration, while moveCamera
        // jumps to the new position at once.
        if (animate) {
            googleMap.animateCamera(cameraUpdate);
        }
        else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * The position is converted into a Location object used for bearing.
     *
     * @param latLng
     *            LatLng the position to reference.
     * @return Location form position.
     */
    private Location convertLatLngToLocation(LatLng latLng) {
        // Only latitude and longitude matter for bearingTo; the provider string is just a label.
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * method to calculate the bearing between 2 positions.
     *
     * @param beginLatLng
     *            starting position
     * @param endLatLng
     *            destination
     * @return bearing from the starting position to the destination
     */

    private float bearingBetweenLatLngs(LatLng beginLatLng, LatLng endLatLng) {
        Location beginLocation = convertLatLngToLocation(beginLatLng);
        Location endLocation = convertLatLngToLocation(endLatLng);

        // bearingTo gives the initial bearing, in degrees east of true north, along the shortest
        // path between the two points.
        return beginLocation.bearingTo(endLocation);
    }

    /**
     * index is the row index in details, not the marker index. So the start flag goes only on row
     * 0 and the end flag only on the last row; if either row has unparseable coordinates, no
     * marker carries that flag.
     */
    public void addMarkerToMap(LatLng ll, String title, int index) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(ll);

        // resizeMapIconsString needs the fragment attached for getResources and getActivity; when
        // detached, the marker keeps the default icon.
        if (getActivity() != null && isAdded()) {
            if (index == 0) {
                marker.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                    ("ic_flag_start", width/2, height/2)));
                marker.anchor(0.2f, 1.0f);

            } else if (index == details.length() - 1) {
                marker.icon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                    ("ic_flag_end", width/2, height/2)));
            }
        }

        // Row 0 gets snippet "Inicio" and the last row "Fin". All middle markers are added hidden,
        // so they exist only as positions for playback and highlighting.
        Marker markerAdded = (index == 0) ?
            googleMap.addMarker(marker.title(title).snippet("Inicio")) : (index == details.length() - 1) ?
                googleMap.addMarker(marker.title(title).snippet("Fin")) :
                googleMap.addMarker(marker.title(title).snippet("").visible(false));

        // The marker is stored even when hidden, so markers stays aligned with the parsed rows in
        // order.
        markers.add(markerAdded);
    }
    /**
     * Always shows the polyline during playback.
     */
    public void startAnimation() {
        animator.startAnimation(true);
    }

    public void stopAnimation() {
        animator.stopAnimation();

    }

    /**
     * Fills the summary labels. With the empty SUMMARY object left by a failed request, getString
     * throws JSONException and the labels keep their previous text.
     */
    public void updateParams() {

        try {
            // TRIP_TIME is taken as seconds held in a string; "3725" gives 1 h and 2 min, and the
            // seconds are not shown.
            int[] hms = splitToComponentTimes(Integer.valueOf(summary.getString(TAG_TRIP_TIME)));

            String hour = String.valueOf(hms[0]);
            String minutes = String.valueOf(hms[1]);

            tvDistance.setText(String.format("%s", summary.getString(TAG_DISTANCE)));
            tvTripTimeHour.setText(hour);
            tvTripTimeMinutes.setText(minutes);
            tvMaxSpeed.setText(String.format("%s", summary.getString(TAG_MAX_SPEED)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void createMainPoints() {
        if (googleMap == null) {
            return;
        }
        // Clearing both the map and the list first means a new response fully replaces the
        // previous route rather than adding to it.
        googleMap.clear();
        markers.clear();
        List<LatLng> latLngDet = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) {
            try {
                JSONObject c = details.getJSONObject(i);
                tdr = c.getString(TAG_TDR);
                lat = c.getString(TAG_LAT);
                lon = c.getString(TAG_LON);
                // dLat and dLon start at 0.0. When parsing fails the row adds no marker or route
                // point, but for row 0 the camera still moves, using whatever was parsed, possibly
                // 0.0.
                Double dLat = 0.0, dLon = 0.0;
                try {
                    dLat = Double.parseDouble(lat);
                    dLon = Double.parseDouble(lon);
                    latLngDet.add(new LatLng(dLat, dLon));
                    addMarkerToMap(new LatLng(dLat, dLon), tdr, i);

                } catch (NumberFormatException e) { }

                if (i == 0) {
                    // Centres on the first row at zoom 13; later rows do not move the camera.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(dLat, dLon), 13));
                }
            } catch (JSONException e) {
                // A row without TDR, LAT or LON throws JSONException and is skipped whole,
                // including the camera move when it is row 0.
                e.printStackTrace();
            }
        }

        // Blue 4 px geodesic line, so long segments follow the earth's curvature instead of a
        // straight screen line.
        allPolylines = new PolylineOptions().width(4).color(Color.BLUE).geodesic(true);
        for (int z = 0; z < latLngDet.size(); z++) {
            LatLng point = latLngDet.get(z);
            allPolylines.add(point);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a granted request, location updates start and each fix is shown as a
                    // toast; the denial branch only shows a toast.
                    SmartLocation.with(context).location().start(new OnLocationUpdatedListener() {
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
     * The one Animator used by the buttons and the lifecycle. It is both the runnable posted to
     * mHandler and the object removed from it in stop and onDestroy.
     */
    private Animator animator = new Animator();
    /**
     * Interpolates a tracking marker between consecutive entries of markers. Each leg lasts
     * ANIMATE_SPEEED ms, drawn in 16 ms frames, and when a leg ends the camera moves on to the
     * next marker.
     */
    public class Animator implements Runnable {
        private Marker trackingMarker;
        private final Interpolator interpolator = new LinearInterpolator();
        float tilt = 90;
        /**
         * Minimum zoom used when playback starts; a closer zoom the user already has is kept.
         */
        float zoom = 13;
        boolean upward = true;

        /**
         * Uptime in milliseconds at which the current leg began; run derives the leg's progress
         * from it.
         */
        long start = SystemClock.uptimeMillis();

        /**
         * Both ends of the current leg, set from currentIndex by reset() and by run when it moves
         * to the next leg.
         */
        LatLng endLatLng = null;
        LatLng beginLatLng = null;

        boolean showPolyline = false;

        /**
         * Restarts the timing of the leg at currentIndex without posting anything; callers post
         * the runnable themselves.
         */
        public void reset() {
            Log.d(TAG,"Animator RESET");
            start = SystemClock.uptimeMillis();
            Log.d(TAG,"isPaused: " + isPaused);
            Log.d(TAG,"currentIndex: " + currentIndex);
            endLatLng = getEndLatLng();
            beginLatLng = getBeginLatLng();
        }

        /**
         * Stops the frame loop and leaves the current leg ready to replay from its start, then
         * shows play again.
         */
        public void stop() {
            Log.d(TAG,"Animator STOP");
            mHandler.removeCallbacks(animator);
            reset();
            Log.d(TAG,"currentIndex: " + currentIndex);
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        }

        /**
         * Puts the tracking marker on the map and moves the camera to it; the frame loop begins
         * only when that camera move finishes.
         */
        public void initialize(boolean showPolyLine) {
            Log.d(TAG,"Animator INITIALIZE");
            Log.d(TAG,"currentIndex: " + currentIndex);
            if (trackingMarker != null) {
                trackingMarker.remove();
            }
            highLightMarker(0);
            showPolyline = showPolyLine;

            if (showPolyLine) {
                polyLine = initializePolyLine();
            }

            // currentIndex is shared and static, so a value left from a longer route is brought
            // back to 0 here.
            if(currentIndex >= details.length()) {
                currentIndex = 0;
            }

            LatLng startPosition, nextPosition;
            // When isPaused is set, the marker starts at the marker before currentIndex; otherwise
            // it starts at markers 0, with markers 1 giving the direction. startAnimation's size
            // check keeps markers.get(1) in range.
            if (isPaused) {
                startPosition = markers.get(currentIndex-1).getPosition();
                nextPosition = markers.get(currentIndex).getPosition();
                isPaused = false;
            } else {
                startPosition = markers.get(0).getPosition();
                nextPosition = markers.get(1).getPosition();
            }
            setupCameraPositionForMovement(startPosition, nextPosition);
        }

        /**
         * Adds the tracking marker and moves the camera to it, then starts the animation.
         *
         * @param markerPosition
         * @param secondPosition
         */
        private void setupCameraPositionForMovement(LatLng markerPosition,LatLng secondPosition) {
            float bearing =  bearingBetweenLatLngs(markerPosition, secondPosition);
            trackingMarker = googleMap.addMarker(new MarkerOptions().position(markerPosition)
                .title("title")
                .snippet("snippet"));

            // Keeps the current zoom when it is already 13 or more, otherwise zooms in to 13; for
            // example, 10 becomes 13 and 15 stays 15.
            CameraPosition cameraPosition =
                new CameraPosition.Builder()
                    .target(markerPosition)
                    .zoom(googleMap.getCameraPosition().zoom >= zoom ? googleMap.getCameraPosition().zoom : zoom)
                    .build();

            // Posting the animator only in onFinish keeps the marker still until the camera
            // arrives. reset() restarts the timing so the first leg is not already partly elapsed.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),ANIMATE_SPEEED_TURN,
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        System.out.println("finished camera");
                        animator.reset();
                        Handler handler = new Handler();
                        handler.post(animator);

                    }

                    // A cancelled camera move only logs, so in that case the frame loop is never
                    // posted and playback does not start.
                    @Override
                    public void onCancel() {
                        System.out.println("cancelling camera");
                    }
                });
        }

        /**
         * Starts the playback line at the first marker's position and adds it to the map.
         */
        private Polyline initializePolyLine() {
            rectOptions.add(markers.get(0).getPosition());
            return googleMap.addPolyline(rectOptions);
        }

        /**
         * Appends one point each frame by reading the points, adding the new one and writing them
         * back, so at 16 ms per frame the line gains about 60 points a second.
         */
        private void updatePolyLine(LatLng latLng) {
            List<LatLng> points = polyLine.getPoints();
            points.add(latLng);
            polyLine.setPoints(points);
        }

        public void stopAnimation() {
            Log.d(TAG,"Animator STOP ANIMATION");
            animator.stop();
        }

        /**
         * With two markers or fewer nothing starts, although the play handler has already hidden
         * play and shown pause.
         */
        public void startAnimation(boolean showPolyLine) {
            Log.d(TAG,"Animator START ANIMATION");
            if (markers.size() > 2) {
                animator.initialize(showPolyLine);
            }
        }

        @Override
        public void run() {
            // LinearInterpolator returns its input unchanged, so t is the elapsed fraction of the
            // leg; with ANIMATE_SPEEED 500 and 250 ms elapsed, t is 0.5.
            long elapsed = SystemClock.uptimeMillis() - start;
            double t = interpolator.getInterpolation((float) elapsed
                / ANIMATE_SPEEED);

            // Straight-line blend of the leg's ends: t = 0 is beginLatLng, t = 1 is endLatLng, and
            // t = 0.5 is the midpoint.
            double lng = t * endLatLng.longitude + (1 - t)
                * beginLatLng.longitude;
            double lat = t * endLatLng.latitude + (1 - t)
                * beginLatLng.latitude;

            LatLng newPosition = new LatLng(lat, lng);

            trackingMarker.setPosition(newPosition);
            // The vehicle icon is decoded and scaled again on every frame, and only while the
            // fragment is attached, because resizeMapIconsString needs the activity.
            if (getActivity() != null && isAdded() && googleMap != null) {
                trackingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIconsString
                    (iconType, width, height)));
            }

            if (showPolyline && googleMap != null ) {
                updatePolyLine(newPosition);
            }

            // Frames repeat until t reaches 1; a frame may land slightly past 1 because elapsed
            // time is not a multiple of 16 ms.
            if (t < 1.0) {
                // Post again 16ms later.
                mHandler.postDelayed(this, 16);
            } else {
                System.out.println("Move to next marker.... current = "
                    + currentIndex + " and size = " + markers.size());
                // With 5 markers the legs are 0→1 through 3→4. This branch advances currentIndex
                // from 0 to 3, and the else branch runs once currentIndex is 3.
                if (currentIndex < markers.size() - 2) {
                    currentIndex++;
                    endLatLng = getEndLatLng();
                    beginLatLng = getBeginLatLng();
                    start = SystemClock.uptimeMillis();

                    LatLng begin = getBeginLatLng();
                    LatLng end = getEndLatLng();

                    float bearingL = bearingBetweenLatLngs(begin, end);

                    highLightMarker(currentIndex);

                    // The camera moves to the end of the new leg at the current zoom while the
                    // marker starts toward it.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(end).zoom(googleMap.getCameraPosition().zoom).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),ANIMATE_SPEEED_TURN,null);

                    start = SystemClock.uptimeMillis();
                    mHandler.postDelayed(animator, 16);
                } else {
                    // Leaves currentIndex at markers.size()-1, which the play handler reads as a
                    // finished run.
                    currentIndex++;
                    highLightMarker(currentIndex);
                    stopAnimation();
                }
            }
        }

        /**
         * Guards the final call from run and any index past the list's end.
         */
        private void highLightMarker(int index) {
            if (index < markers.size()) {
                highLightMarker(markers.get(index));
            }
        }

        /**
         * The marker's title, which is the row's TDR value, replaces the end-date label text.
         */
        private void highLightMarker(Marker marker) {
            selectedMarker = marker;

            tvDateEnd.setText(selectedMarker.getTitle());
        }

        private LatLng getEndLatLng() {
            // The clamp keeps reset() in range at the last index: with 5 markers and currentIndex
            // 4, min(5, 4) picks marker 4, so begin and end coincide.
            return markers.get(Math.min(currentIndex + 1, markers.size() - 1)).getPosition();
        }

        private LatLng getBeginLatLng() {
            return markers.get(currentIndex).getPosition();
        }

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

    /**
     * Splits a count of seconds with integer division: 3725 gives 1 hour, remainder 125, then 2
     * minutes and 5 seconds. Negative input gives negative parts, because Java division truncates
     * toward zero.
     */
    public static int[] splitToComponentTimes(int biggy)
    {
        int hours = biggy / 3600;
        int remainder = biggy - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        int[] ints = {hours , mins , secs};
        return ints;
    }

    /**
     * Looks up a drawable by name in the app package and scales it to exactly width by height
     * without filtering, so the aspect ratio is not kept.
     */
    private Bitmap resizeMapIconsString(String iconName, int width, int height){
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
            getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(
            imageBitmap, width, height, false);
        return resizedBitmap;
    }

    private void goToCards(){
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Posts the request off the main thread and hands the parsed SUMMARY and DETAILS to the main
     * thread, which swaps them in and redraws.
     */
    private class asyncGetAllUnits extends AsyncTask<String, Void, String> {
        private JSONObject newSummary;
        private JSONArray newDetails;

        @Override
        protected String doInBackground(String... params) {
            // Both are replaced on the main thread once the response is handled, so a failed or
            // malformed response leaves them empty. The empty checks then make play, pause, first
            // and last do nothing.
            newSummary = new JSONObject();
            newDetails = new JSONArray();
            String content = Utils.postCall(URL, params[0]);
            try {
                JSONObject jsonresult = new JSONObject(content);
                // The server wraps its payload in a "d" object, and SUMMARY and DETAILS sit inside
                // it.
                jsonresult = jsonresult.getJSONObject("d");
                newSummary = jsonresult.getJSONObject(TAG_SUMMARY);
                newDetails = jsonresult.getJSONArray(TAG_DETAILS);
                Log.d(TAG,"details: " + String.valueOf(newDetails));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so replacing the shared fields here cannot overlap a frame
            // of the Animator.
            summary = newSummary;
            details = newDetails;
            updateParams();
            createMainPoints();
        }
    }
}
