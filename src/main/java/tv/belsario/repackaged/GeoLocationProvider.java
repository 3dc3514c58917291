/*
 * Captures the position once, in the constructor, and never refreshes it, so a provider built
 * before any fix exists keeps reporting 0.0.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import tv.belsario.utils.Logger;

/**
 * The phone's last known position for metrics. Reads the newest last-known fix of the location
 * providers; 0.0 stands for "no fix" (no permission, no provider or no fix yet).
 */
public class GeoLocationProvider {

    private static final String TAG = "GeoLocationProvider";

    private final Location location;

    public GeoLocationProvider(Context context) {
        // A null context or a missing location service leaves location null.
        location = lastKnownLocation(context);
    }

    private static Location lastKnownLocation(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only the enabled providers.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                // Fix times are compared as epoch milliseconds; on a tie, the fix found first is
                // kept.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // Missing permission ends the scan, but any fix found before the exception is kept.
            Logger.d(TAG, "No location permission: " + e.getMessage());
        }
        return best;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }
}
