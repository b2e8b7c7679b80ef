/*
 * Loads the station list and the bank list from the service in one background task, then fills the
 * list view and the map markers from the same stations list, whose indexes match those of
 * arrayGasStations. The map may be ready before or after the data arrives, so showStations runs
 * from both onMapReady and onPostExecute and skips the markers while map is null. A tap on a row
 * or a marker passes that index to openStation, which sends the raw station JSON, the banks and
 * the currency symbol to the detail screen and keeps the station in destination. A RESULT_OK from
 * that screen opens directions to destination.
 */
package torrotro.combustible.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import torrotro.combustible.R;
import torrotro.combustible.models.GasStations;
import torrotro.combustible.utils.Utils;

/**
 * Gas stations without signing in: the station list of the tracking service, on the map and in a
 * list; a marker or a row opens the station's detail, whose route button opens the route to it.
 */
public class ActivityGasStations extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code that ties the detail screen's answer, in onActivityResult, to opening the
     * route.
     */
    private static final int REQUEST_ROUTE = 10;

    /**
     * Parsed stations in the same order as arrayGasStations, so a list position or a marker tag is
     * an index into both.
     */
    private final ArrayList<GasStations> stations = new ArrayList<>();
    /**
     * Raw station objects, replaced in onPostExecute; openStation reads the same index from here.
     */
    private JSONArray arrayGasStations = new JSONArray();
    private JSONArray arrayBanks = new JSONArray();
    /**
     * Currency symbol from the reply's "lcSymbol", passed on to the detail screen.
     */
    private String symbolMoney = "";
    private GoogleMap map;
    private ListView list;
    /**
     * Station chosen last in openStation; requestDirection reads it when the detail screen
     * returns.
     */
    private GasStations destination;

    /** Whether the device has a network connection; with showMessage a toast says when it has none. */
    public static boolean hasConnectivity(Context context, boolean showMessage) {
        boolean connected = Utils.isOnline(context);
        if (!connected && showMessage)
            Toast.makeText(context, R.string.msg_agsdet_nointernet, Toast.LENGTH_LONG).show();
        return connected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_stations);
        list = findViewById(R.id.list);
        // The row position equals the index into stations because the adapter is built from
        // stations in order.
        list.setOnItemClickListener((parent, view, position, id) -> openStation(position));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so onMapReady may run before or after the stations arrive.
        if (mapFragment != null)
            mapFragment.getMapAsync(this);
        // Without a connection the task never starts, so the list and the map stay empty and the
        // toast explains why.
        if (hasConnectivity(this, true))
            new asyncGetGasStations().execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Each marker carries its station index as its tag (set in showStations); returning true
        // consumes the click, so the map's default info window and camera move do not happen.
        map.setOnMarkerClickListener(marker -> {
            openStation((Integer) marker.getTag());
            return true;
        });
        // Covers the case where the stations loaded before the map was ready.
        showStations();
    }

    private void showStations() {
        ArrayList<String> names = new ArrayList<>();
        for (GasStations station : stations)
            names.add(station.getNAME() + "\n" + station.getADDRESS());
        // The list is refilled on every call, even before the map exists; each row shows the name
        // and the address on two lines.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        if (map == null)
            return;
        // Clearing first keeps repeated calls from stacking duplicate markers.
        map.clear();
        for (int i = 0; i < stations.size(); i++) {
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(stations.get(i).getLAT(), stations.get(i).getLON()))
                    .title(stations.get(i).getNAME()));
            // Tag i ties the marker back to stations and arrayGasStations for openStation.
            if (marker != null)
                marker.setTag(i);
        }
    }

    private void openStation(int index) {
        // Kept so the route can be built after the detail screen returns.
        destination = stations.get(index);
        Intent intent = new Intent(this, ActivityGasStationDetail.class);
        // The detail screen gets the raw JSON object at the same index, not the parsed
        // GasStations.
        intent.putExtra("GAS_DETAIL", arrayGasStations.optJSONObject(index).toString());
        intent.putExtra("BANK_ARRAY", arrayBanks.toString());
        intent.putExtra("xSite", ActivityMain.apiNectar + "/");
        intent.putExtra("xSymbol", symbolMoney);
        // The answer comes back to onActivityResult under REQUEST_ROUTE.
        startActivityForResult(intent, REQUEST_ROUTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the detail screen with back, opens nothing.
        if (requestCode == REQUEST_ROUTE && resultCode == RESULT_OK)
            requestDirection();
    }

    /** Opens the route to the chosen station in a maps app, as the tracking tab does. */
    private void requestDirection() {
        String gmm = String.format("geo:0,0?q=%s", Uri.encode(String.format(Locale.US, "%s@%f,%f",
                destination.getNAME(), destination.getLAT(), destination.getLON())));
        try {
            // If no app handles geo URIs, the catch below shows a toast instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gmm)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No es posible procesar su ubicación", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs both requests off the UI thread. The banks go straight into the field, while the
     * stations come back as the result for onPostExecute.
     */
    class asyncGetGasStations extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The banks, asked without a user as the tracking tab asks them; the "d" text is their array.
                String banks = Utils.postCall(String.format("%s/TrackingTokens.aspx/GetJsonServiceBank", ActivityMain.apiNectar),
                        new JSONObject().put("xUser", "").toString());
                // The "d" value is itself JSON text and is parsed a second time into the array. On
                // any failure, arrayBanks keeps its previous value and the station request still
                // runs.
                arrayBanks = new JSONArray(new JSONObject(banks).getString("d"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray parameters = new JSONArray();
                // Each parameter is an object with "key" and "value" strings, and all six keys
                // here get "0".
                for (String key : new String[]{"necu", "necm", "necl", "necauto", "latitude", "longitude"})
                    parameters.put(new JSONObject().put("key", key).put("value", "0"));
                // distance and neccardbin are the only parameters sent with non-zero values.
                parameters.put(new JSONObject().put("key", "distance").put("value", "300000"));
                parameters.put(new JSONObject().put("key", "neccardbin").put("value", "1"));
                JSONObject mainObject = new JSONObject().put("parameters", parameters);
                // Returns the reply's "d" object, or null when it has none; any exception also
                // gives null.
                return Utils.getJSONNectar(mainObject, String.format("%s/restAppMobile.aspx/getJsonTrackingServiceAll", ActivityMain.apiNectar)).optJSONObject("d");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A null result or a false "response" flag leaves the current list and map as they
            // are.
            if (result == null || !result.optBoolean("response"))
                return;
            arrayGasStations = result.optJSONArray("data");
            symbolMoney = result.optString("lcSymbol");
            // Cleared before refilling so that stations stays aligned, index by index, with the
            // new arrayGasStations.
            stations.clear();
            for (int i = 0; i < arrayGasStations.length(); i++) {
                JSONObject o = arrayGasStations.optJSONObject(i);
                // The ninth constructor argument is always 0 here; the others come from the
                // same-named keys, with opt defaults when a key is absent.
                stations.add(new GasStations(o.optInt("NS"), o.optString("NAME"), o.optDouble("LAT"), o.optDouble("LON"),
                        o.optString("ADDRESS"), o.optInt("ISLANDS"), o.optString("PHOTO"), o.optString("IMAGE"),
                        0, o.optInt("PUMPS"), o.optJSONArray("PRICE")));
            }
            // Runs on the UI thread, and draws markers only if the map is already ready.
            showStations();
        }
    }
}
