/*
 * Orders items with latitude and longitude by straight distance from an origin Location, nearest
 * first. compare hands off to compareDistances, which writes both items' coordinates into two
 * scratch Location objects held by the instance. Each comparison therefore changes state shared by
 * all calls on that instance.
 */
package de.mirorix.sorting;

import android.location.Location;

import de.mirorix.location.LocationService;

import java.util.Comparator;

public class DistanceComparator<T extends DistanceComparator.Coordinated> implements Comparator<T> {

    public static interface Coordinated {
        public double getLatitude();

        public double getLongitude();
    }

    private Location origin = null;

    private Location tempFrom, tempTo;

    /**
     * A null origin makes every pair compare equal.
     */
    public DistanceComparator(Location origin) {
        this.origin = origin;

        // The two scratch locations are created once here and overwritten in each comparison.
        tempFrom = new Location("Temporary1");
        tempTo = new Location("Temporary2");
    }

    public static <T extends Coordinated> DistanceComparator<T> forCurrentLocation() {
        // The origin is the last known location at the time this comparator is created; it does
        // not follow later updates.
        return new DistanceComparator<T>(LocationService.getInstance().getLastLocation());
    }

    @Override
    public int compare(T a, T b) {
        return compareDistances(a, b);
    }

    public int compareDistances(T a, T b) {
        int result = 0;

        if (origin != null) {
            double latA = a.getLatitude();
            double lonA = a.getLongitude();
            double latB = b.getLatitude();
            double lonB = b.getLongitude();

            // A zero latitude or longitude counts as missing; items without coordinates sort last
            if ((latA != 0 && lonA != 0) || (latB != 0 && lonB != 0)) {
                // Example: an item at latitude 0 and longitude 13 counts as having no position and
                // goes after any positioned item. When both items lack a position, the result
                // stays 0.
                if (latA == 0 || lonA == 0) {
                    result = 1;
                } else {
                    if (latB == 0 || lonB == 0) {
                        result = -1;
                    } else {
                        tempFrom.setLatitude(latA);
                        tempFrom.setLongitude(lonA);
                        tempTo.setLatitude(latB);
                        tempTo.setLongitude(lonB);

                        // The float distances in meters are compared, so items at equal distance
                        // compare as 0.
                        result = Float.valueOf(origin.distanceTo(tempFrom)).compareTo(Float.valueOf(origin.distanceTo(tempTo)));
                    }
                }
            }
        }

        return result;
    }
}
