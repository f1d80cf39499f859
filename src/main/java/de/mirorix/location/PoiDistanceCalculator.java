/*
 * Gives the straight-line distance between an item and the device's last known position, and turns
 * a GPX waypoint into an android Location.
 */
package de.mirorix.location;

import android.location.Location;

import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;

/**
 * Distances of objects from the current position.
 */
public class PoiDistanceCalculator {

    /**
     * Metres from the last known position; Float.MAX_VALUE when either position is unknown.
     */
    public static float calculateDistance(TourOrPoi poi) {
        Location current = LocationService.getInstance().getLastLocation();
        // Float.MAX_VALUE is larger than any real distance, so an item or device without a
        // position compares as farthest away.
        if (current == null || !poi.hasGeolocation()) {
            return Float.MAX_VALUE;
        }
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into the first slot; a one-slot array is
        // enough because no bearings are wanted.
        Location.distanceBetween(current.getLatitude(), current.getLongitude(), poi.getLatitude(), poi.getLongitude(), results);
        return results[0];
    }

    public static Location toLocation(GPXWaypoint waypoint) {
        // The provider name only labels the object; position, altitude and time are copied from
        // the waypoint.
        Location location = new Location("gpx");
        location.setLatitude(waypoint.getLatitude());
        location.setLongitude(waypoint.getLongitude());
        location.setAltitude(waypoint.getAltitude());
        location.setTime(waypoint.getTime());
        return location;
    }
}
