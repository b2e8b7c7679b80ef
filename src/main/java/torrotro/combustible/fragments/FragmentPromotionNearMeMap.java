/*
 * Shows a map of nearby merchants for the device's location, refreshing on a timer and drawing one
 * marker per merchant. onCreate starts a Handler tick every five seconds while the device is
 * online. Each tick takes the location from GlobalVars, or from updateLatLon through GPSTracker.
 * When a location is known and coord is 0, the tick starts asyncGetNearBy, which stores the
 * server's array in the static getAllNearBy. On the main thread, createMainPoints then adds the
 * markers and moves the camera. The view methods pass each lifecycle event on to the MapView, and
 * onMapReady sets the starting camera.
 */
package torrotro.combustible.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.GPSTracker;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentPromotionNearMeMap extends Fragment implements OnMapReadyCallback {

    private static String TAG = FragmentPromotionNearMeMap.class.getName();

    /**
     * Delay in milliseconds between ticks; the first tick also waits this long after onCreate.
     */
    private static final int INTERVAL = 5000;
    protected Context context;
    protected Bundle bundle;

    private GoogleMap mMap;
    /**
     * Progress dialog that updateLatLon shows and onPostExecute dismisses.
     */
    SweetAlertDialog pDialog = null;
    protected Toolbar toolbar;

    Handler mHandler;
    MapView mMapView;
    /**
     * Set in onMapReady; createMainPoints draws on it, so markers need the map to be ready first.
     */
    private GoogleMap googleMap;

    /**
     * Pixel size that each marker icon is scaled to in resizeMapIcons.
     */
    protected int width = 200;
    protected int height = 200;

    /**
     * Static camera target: the fixed start point from onCreateView, then overwritten by each
     * merchant coordinate parsed in createMainPoints.
     */
    private static Double latitude, longitude;

    public final static String TAG_NEARBY = "getNearBy";
    public final static String TAG_NEARBY_IDMERCHANT = "idMerchant";
    public final static String TAG_NEARBY_IDMERCHANT_CAT = "idMerchantCategory";
    public final static String TAG_NEARBY_NAME = "name";
    public final static String TAG_NEARBY_ADDRESS = "address";
    public final static String TAG_NEARBY_RATING = "rating";
    public final static String TAG_NEARBY_LAT = "lat";
    public final static String TAG_NEARBY_LON = "lon";
    public final static String TAG_NEARBY_DISTANCE = "distance";

    /**
     * Location sent with the nearby request; it stays null until GlobalVars or GPSTracker supplies
     * one.
     */
    private static Double currentLat, currentLon;

    private static String idMerchant, idMerchantCategory, name, address, lat, lon, rating, distance;
    /**
     * Static, and null until a response holds the array; a failed later request leaves the
     * previous array in place.
     */
    public static JSONArray getAllNearBy;

    /**
     * Request state: 0 means no data yet, 2 means a request is running, 1 means data has arrived,
     * after which no tick starts another request.
     */
    private int coord = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        bundle = getArguments();

        // The timer is started only when online; otherwise a dialog is shown and nothing is
        // fetched.
        if (Utils.isOnline(context)) {

            // A Handler built without a Looper uses the current thread's, so each tick runs on the
            // thread that ran onCreate.
            mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Returning here also skips the re-post at the end, which ends the loop once
                    // the fragment is detached.
                    if(getActivity() == null) return;

                    // Add nearby feed
                    Double globalLat = ((GlobalVars)getActivity().getApplication()).getLatitude();
                    Double globalLon = ((GlobalVars)getActivity().getApplication()).getLongitude();
                    if (globalLat != null && globalLon != null) {
                        currentLat = globalLat;
                        currentLon = globalLon;
                    }
                    Log.d(TAG, "currentLat:" + currentLat + " currentLon:" + currentLon + " coord:" + coord);
                    // currentLat and currentLon are taken from GlobalVars when it has a location;
                    // otherwise a fix stored by updateLatLon is kept.
                    if (currentLat != null && currentLon != null) {
                        // coord is 2 while an asyncGetNearBy runs, so no tick starts another
                        // request then.
                        if (currentLat != null && currentLon != null && coord == 0) {
                            Log.d(TAG, "Getting nearby");
                            asyncGetNearBy task = new asyncGetNearBy(context);
                            coord = 2;
                            task.execute();
                        }
                    } else {
                        // If this stores a location, the next tick finds currentLat set and starts
                        // the request.
                        updateLatLon();
                    }

                    // Re-posts this same Runnable, so ticks continue every INTERVAL until the
                    // early return above.
                    mHandler.postDelayed(this, INTERVAL);
                }
            }, INTERVAL);
        }
        else {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
            return;
        }
        pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
    }


    private void updateLatLon() {
        GPSTracker gps = new GPSTracker(context);

        // if GPS Enabled get lat/long using GPS Services
        if(gps.canGetLocation()){
            // getColor gives an ARGB int that is rebuilt as a hex string, e.g. 0xFF2196F3 becomes
            // "#ff2196f3", which parseColor reads as #AARRGGBB.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#"+Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText("Cargando puntos...");
            pDialog.setCancelable(true);
            pDialog.show();

            currentLat = gps.getLatitude();
            currentLon = gps.getLongitude();
            Log.d(TAG,  "Lat:" + currentLat + " Lon:" + currentLon);
        }else{
            // No location is stored in this branch, so currentLat stays null and the next tick
            // calls this method again.
            gps.showSettingsAlert();
        }
        // The fix is read once here, so the tracker's updates are not needed afterwards.
        gps.stopUpdates();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_promotion_merchant_map, container, false);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();
            }
        });

        // MapView needs each lifecycle event passed to it by hand; the overrides below do that for
        // resume, pause, destroy and low memory.
        mMapView = (MapView) view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);

        // Resumed at once so that the map renders without waiting for the fragment's own onResume.
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onMapReady is called once the map is loaded, and it uses the latitude and longitude set
        // below.
        mMapView.getMapAsync(this);
        latitude = Double.parseDouble("12.1048844");
        longitude = Double.parseDouble("-86.2641944");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalVars.activityPaused();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Pops this fragment off the back stack, returning to the previous screen.
     */
    private void goToCards(){
        getFragmentManager().popBackStack();
    }


    /**
     * Zoom 4 gives a wide regional view around the fixed start point until merchant data arrives.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        this.googleMap = googleMap;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(4) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Walks getAllNearBy and adds a marker for each item. A missing key makes getString throw
     * JSONException, which stops the loop: markers added so far stay, and the camera is not moved.
     */
    public void createMainPoints(Marker finalMarker) {
        LatLng finalLatLong = null;
        try {
            for (int i = 0; i < getAllNearBy.length(); i++ ) {
                JSONObject c = getAllNearBy.getJSONObject(i);

                // Storing each json item in variable
                idMerchant = c.getString(TAG_NEARBY_IDMERCHANT);
                idMerchantCategory = c.getString(TAG_NEARBY_IDMERCHANT_CAT);
                name = c.getString(TAG_NEARBY_NAME);
                address = c.getString(TAG_NEARBY_ADDRESS);
                rating = c.getString(TAG_NEARBY_RATING);
                lat = c.getString(TAG_NEARBY_LAT);
                lon = c.getString(TAG_NEARBY_LON);
                distance = c.getString(TAG_NEARBY_DISTANCE);

                Log.d("FEED INFO","name:"+name+", address:"+address+", lat:"+lat+", lon:"+lon);

                // creating new HashMap
                HashMap<String, String> map = new HashMap<>();

                // adding each child node to HashMap key => value
                map.put(TAG_NEARBY_IDMERCHANT, idMerchant);
                map.put(TAG_NEARBY_IDMERCHANT_CAT, idMerchantCategory);
                map.put(TAG_NEARBY_NAME, name);
                map.put(TAG_NEARBY_ADDRESS, address);
                map.put(TAG_NEARBY_NAME, name);
                map.put(TAG_NEARBY_RATING, rating);
                map.put(TAG_NEARBY_LAT, lat);
                map.put(TAG_NEARBY_LON, lon);
                map.put(TAG_NEARBY_DISTANCE, distance);

                // On a parse error the previous coordinates are kept
                try {
                    latitude = Double.parseDouble(lat);
                    longitude = Double.parseDouble(lon);
                }
                catch (NumberFormatException e) {
                }

                LatLng dummyLatLng = new LatLng(latitude, longitude);
                finalLatLong = dummyLatLng;
                String idTipoPuntoMonipak = "";
                // The category id picks the drawable name, e.g. "2" gives ic_gas and any id other
                // than "1" or "2" gives ic_monipak.
                switch (idMerchantCategory) {
                    case "1":
                        idTipoPuntoMonipak = "ic_rest";
                        break;
                    case "2":
                        idTipoPuntoMonipak = "ic_gas";
                        break;
                    default:
                        idTipoPuntoMonipak = "ic_monipak";
                }
                // The info window shows the name as its title, with the address and distance on
                // two lines below it.
                googleMap.addMarker(new MarkerOptions().title(name).snippet(address + "\nDistancia: " + distance)
                        .position(finalLatLong)
                        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(idTipoPuntoMonipak, width, height))));
            }

            // finalLatLong stays null for an empty array, so the camera keeps its start view;
            // otherwise it zooms to 11 on the last merchant in the array.
            if (finalLatLong != null) {
                // For zooming automatically to the location of the marker
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(finalLatLong));

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(finalLatLong, 11);
                googleMap.animateCamera(cameraUpdate);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the drawable by name in the app package and scales it to width by height without
     * filtering.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height){
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier(iconName, "drawable", "torrotro.combustible"));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

    /**
     * Fetches nearby merchants off the main thread and draws them on it, as AsyncTask runs
     * doInBackground on a worker thread and onPostExecute on the UI thread.
     */
    class asyncGetNearBy extends AsyncTask<Void, Void, Void> {

        public asyncGetNearBy(Context ctx) {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the tag with the location as strings, e.g. a currentLat of 12.5 is sent as "12.5",
         * or "null" if no location was set.
         */
        protected Void doInBackground(Void... params) {
            // Building Parameters
            HashMap<String, String> params_ = new HashMap<>();
            params_.put("tag", TAG_NEARBY);
            params_.put("lat", String.valueOf(currentLat));
            params_.put("lon", String.valueOf(currentLon));

            JSONObject json = Utils.getJSON(params_, "https://www.fuel-points.example/ws/");
            try {
            if (json != null) {
                // Getting JSON Array node
                getAllNearBy = json.getJSONArray(TAG_NEARBY);
            } else {
                Log.d("Feed empty: ", "null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            return null;
        }

        /**
         * Runs on the main thread, so the markers can be added to the map here.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "getAllNearBy:" + getAllNearBy);
            if (getAllNearBy != null) {
                createMainPoints(null);
            }

            Log.d(TAG, "pDialog is showing:" + pDialog.isShowing());
            // The dialog is showing only if updateLatLon showed it, so this check avoids
            // dismissing a dialog that was never shown.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }

            // Set only when data arrived; after a failed request a later tick fetches again.
            coord = getAllNearBy != null ? 1 : 0;
        }
    }
}
