package de.mirorix.routeguidance;

import android.location.Location;

import de.mirorix.framework.OAModel;

/**
 * One crossing on a route as the routing server reports it.
 */
@OAModel
public class Crossing {

    private double lat;
    private double lon;

    public Location getLocation() {
        // A new Location on each call with only latitude and longitude set; time, accuracy and
        // altitude stay unset.
        Location location = new Location("CROSSING");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
