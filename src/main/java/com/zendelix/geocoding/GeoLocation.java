/*
 * Holds a latitude, a longitude and an optional altitude, and can be written to a Parcel or
 * converted into an Android Location. A missing altitude is stored as -12000; hasAltitude and
 * toAndroidLocation check for it before using the value. isValid checks that both coordinates are
 * in range.
 */
package com.zendelix.geocoding;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class GeoLocation implements Parcelable {

    private double latitude;
    private double longitude;
    private double altitude;

    public GeoLocation(double lat, double lon) {
        // The two-argument form leaves the altitude at the missing marker.
        this(lat, lon, -12000.0);

    }

    public GeoLocation(Location location) {
        this(location.getLatitude(), location.getLongitude());
        // Overwrites the missing marker only when the Location carries an altitude.
        if (location.hasAltitude()) altitude = location.getAltitude();
    }

    public GeoLocation(double lat, double lon, double alt) {
        this.latitude = lat;
        this.longitude = lon;
        this.altitude = alt;
    }

    protected GeoLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.altitude = in.readDouble();
    }

    public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {
        @Override
        public GeoLocation createFromParcel(Parcel source) {
            return new GeoLocation(source);
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their own fields after these three doubles, so this order must match
        // the Parcel constructor.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.altitude);
    }

    public Location toAndroidLocation() {
        final Location loc = new Location("result");
        loc.setLatitude(getLatitude());
        loc.setLongitude(getLongitude());
        if (hasAltitude()) loc.setAltitude(getAltitude());
        return loc;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isValid() {
        return isValidCoordinate(getLatitude(), getLongitude());
    }


    // -12000 marks a missing altitude
    public boolean hasAltitude() {
        return altitude > -12000.0;
    }

    public double getAltitude() {
        return altitude;
    }

    private static boolean isValidCoordinate(double lat, double lon) {
        // The bounds are inclusive, so 90 and -180 pass while 90.1 fails; NaN fails every
        // comparison and is invalid.
        return lat >= -90.0 && lat <= 90.0 && lon >= -180.0 && lon <= 180.0;
    }
}
