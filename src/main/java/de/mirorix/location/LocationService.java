/*
 * Keeps one shared source of the device position. getLastLocation picks the newest of the cached
 * fix and the system's last GPS and network fixes. requestLocation registers a listener and starts
 * GPS updates; each fix goes through gpsListener to deliver, which caches it and tells every
 * listener, the first time through onLocationReceived and after that through onLocationUpdated.
 * removeListener stops the updates once no listener is left. Fine location permission is checked
 * before every call to getLastKnownLocation, requestLocationUpdates and removeUpdates.
 */
package de.mirorix.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import de.mirorix.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The device position for the whole app: the newest known fix, and GPS updates for listeners.
 */
public class LocationService {

    public interface LocationListener {
        void onLocationReceived(Location location);

        void onLocationUpdated(Location location);
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LocationService instance;

    /**
     * Listeners that have already had their first fix; deliver adds to it and removeListener takes
     * from it, so it only holds members of listeners.
     */
    private final List<LocationListener> received = new ArrayList<LocationListener>();
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    /**
     * The latest fix passed to deliver, null until the first one; getLastLocation starts its
     * comparison from it.
     */
    private Location lastLocation;

    /**
     * Only onLocationChanged does anything; status and provider changes are ignored.
     */
    private final android.location.LocationListener gpsListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
    };

    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    private LocationManager getManager() {
        return (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return MyApplication.getAppContext().checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The newest of the last fix received here and the last known GPS and network fixes; null if
     * there is none.
     */
    public Location getLastLocation() {
        Location best = lastLocation;
        if (hasPermission()) {
            LocationManager manager = getManager();
            // A fix replaces the current best only when it is strictly newer: a cached fix at
            // 1000, GPS at 1500 and network at 1200 picks GPS. Without permission only the cached
            // fix is returned.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
        }
        return best;
    }

    public boolean hasLocation() {
        return getLastLocation() != null;
    }

    public boolean isGpsEnabled() {
        return getManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The listener is told of the first fix with onLocationReceived and of each later one with
     * onLocationUpdated, until it is removed.
     */
    public synchronized void requestLocation(LocationListener listener) {
        // The contains check keeps a listener from being registered twice and so from getting
        // every fix twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Without permission the listener is kept but no updates start, so it hears nothing until
        // a later call made with permission.
        if (hasPermission()) {
            // Asks for a fix every 1000 ms with no minimum distance, delivered on the main thread;
            // asking again with the same gpsListener replaces the earlier request instead of
            // adding a second one.
            getManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
        }
    }

    public synchronized void removeListener(LocationListener listener) {
        listeners.remove(listener);
        received.remove(listener);
        // Updates stop only when the last listener goes, so one screen leaving does not cut off
        // the others.
        if (listeners.isEmpty() && hasPermission()) {
            getManager().removeUpdates(gpsListener);
        }
    }

    private synchronized void deliver(Location location) {
        // The fix is cached before any callback runs, so a listener that calls getLastLocation
        // already sees it.
        lastLocation = location;
        // Looping over a copy lets a listener remove itself or others from inside its callback
        // without breaking the loop.
        for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
            if (received.contains(listener)) {
                listener.onLocationUpdated(location);
            } else {
                received.add(listener);
                listener.onLocationReceived(location);
            }
        }
    }
}
