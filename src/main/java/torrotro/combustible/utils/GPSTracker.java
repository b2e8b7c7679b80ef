/*
 * Reports the device position for screens that need a nearby point. The constructor registers this
 * object for updates on each enabled provider and seeds the position from their last known fixes;
 * after that, onLocationChanged keeps replacing it. Callers test canGetLocation before reading the
 * coordinates, and call stopUpdates when done so the manager drops this listener.
 */
package torrotro.combustible.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * The device's position from the GPS or the network provider: the last known fix when it is made,
 * then updates while it lives. canGetLocation() is false when neither provider is on or the
 * location permission is missing.
 */
public class GPSTracker implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum time between updates (60000 ms, one minute)
     * and the minimum move in metres.
     */
    private static final long MIN_TIME = 60000;
    private static final float MIN_DISTANCE = 10;

    private final Context context;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /** Removes the location updates that the constructor asked for. */
    public void stopUpdates() {
        // removeUpdates unregisters this listener from every provider the constructor registered
        // it on, so one call covers both.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null)
            manager.removeUpdates(this);
    }

    private void getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the fine location permission nothing is registered: canGetLocation stays false
        // and both coordinates read 0.
        if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        // Network comes first and GPS second. When both are on and both have a last fix, the GPS
        // fix is the one kept, and a null last fix never clears an earlier one.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                // Set as soon as one provider is enabled, even if it has no fix yet, so
                // canGetLocation can be true while getLatitude still returns 0.
                canGetLocation = true;
                manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                Location last = manager.getLastKnownLocation(provider);
                if (last != null)
                    location = last;
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /** 0 while there is no fix. */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /** Offers to open the location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Ubicación desactivada")
                .setMessage("Active la ubicación para ver los puntos cercanos.")
                .setPositiveButton("Configuración", (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update from either provider replaces the position, whichever provider sent it.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
