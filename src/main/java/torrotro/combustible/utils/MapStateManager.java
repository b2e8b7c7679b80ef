package torrotro.combustible.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the tracking map's camera and map type between sessions, in a preferences file of its own
 * (the default preferences are cleared at every login).
 */
public class MapStateManager {

    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";
    private static final String BEARING = "bearing";
    private static final String MAPTYPE = "mapType";

    private final SharedPreferences mapStatePrefs;

    public MapStateManager(Context context) {
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the camera (the position as exact doubles) and the map type; a map that is not ready
     * yet leaves the saved state.
     */
    public void saveMapState(GoogleMap map) {
        if (map == null) {
            return;
        }
        CameraPosition position = map.getCameraPosition();
        mapStatePrefs.edit()
                .putLong(LATITUDE, Double.doubleToLongBits(position.target.latitude))
                .putLong(LONGITUDE, Double.doubleToLongBits(position.target.longitude))
                .putFloat(ZOOM, position.zoom)
                .putFloat(TILT, position.tilt)
                .putFloat(BEARING, position.bearing)
                .putInt(MAPTYPE, map.getMapType())
                .apply();
    }

    /** The saved camera, or null when none was saved. */
    public CameraPosition getSavedCameraPosition() {
        if (!mapStatePrefs.contains(LATITUDE)) {
            return null;
        }
        LatLng target = new LatLng(Double.longBitsToDouble(mapStatePrefs.getLong(LATITUDE, 0)),
                Double.longBitsToDouble(mapStatePrefs.getLong(LONGITUDE, 0)));
        return new CameraPosition(target, mapStatePrefs.getFloat(ZOOM, 0),
                mapStatePrefs.getFloat(TILT, 0), mapStatePrefs.getFloat(BEARING, 0));
    }

    public int getSavedMapType() {
        return mapStatePrefs.getInt(MAPTYPE, GoogleMap.MAP_TYPE_NORMAL);
    }
}
