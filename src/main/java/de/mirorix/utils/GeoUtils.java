package de.mirorix.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zendelix.geocoding.GeoAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geometry strings: points separated by a space, each "lon,lat" or "lon,lat,alt".
 */
public class GeoUtils {

    public static String toGeometryString(List<Location> points) {
        StringBuilder geometry = new StringBuilder();
        for (Location point : points) {
            if (geometry.length() > 0) {
                geometry.append(' ');
            }
            // Locale.US forces a "." decimal point, so commas only separate values. Six decimals
            // are about 0.1 m of latitude.
            geometry.append(String.format(Locale.US, "%.6f,%.6f", point.getLongitude(), point.getLatitude()));
            // Altitude is written only when present, so points have 2 or 3 values, e.g.
            // "13.850000,46.610000,501.3".
            if (point.hasAltitude()) {
                geometry.append(String.format(Locale.US, ",%.1f", point.getAltitude()));
            }
        }
        return geometry.toString();
    }

    /** Null or empty gives an empty list; a malformed point throws NumberFormatException. */
    public static ArrayList<Location> toLocations(String geometry) {
        ArrayList<Location> locations = new ArrayList<>();
        if (geometry == null || geometry.trim().isEmpty()) {
            return locations;
        }
        // Runs of spaces, tabs or line breaks all separate points.
        for (String point : geometry.trim().split("\\s+")) {
            String[] values = point.split(",");
            Location location = new Location("GEOMETRY");
            // A point with only one value throws ArrayIndexOutOfBoundsException.
            location.setLongitude(Double.parseDouble(values[0]));
            location.setLatitude(Double.parseDouble(values[1]));
            if (values.length > 2) {
                // Values after the third are ignored.
                location.setAltitude(Double.parseDouble(values[2]));
            }
            locations.add(location);
        }
        return locations;
    }

    /** Sum of the rises between points with altitude. */
    public static double getAscent(String geometry) {
        return sumAltitudeSteps(geometry, true);
    }

    /** Sum of the drops between points with altitude, as a positive number. */
    public static double getDescent(String geometry) {
        return sumAltitudeSteps(geometry, false);
    }

    /** 0 when no point has an altitude. */
    public static int getMinAltitude(String geometry) {
        List<Double> altitudes = altitudes(geometry);
        double min = Double.MAX_VALUE;
        for (double altitude : altitudes) {
            min = Math.min(min, altitude);
        }
        // Without altitudes, min would still be Double.MAX_VALUE, hence the 0.
        return altitudes.isEmpty() ? 0 : (int) Math.round(min);
    }

    /** 0 when no point has an altitude. */
    public static int getMaxAltitude(String geometry) {
        List<Double> altitudes = altitudes(geometry);
        // The start is -Double.MAX_VALUE, the lowest double. Double.MIN_VALUE is the smallest
        // positive value.
        double max = -Double.MAX_VALUE;
        for (double altitude : altitudes) {
            max = Math.max(max, altitude);
        }
        return altitudes.isEmpty() ? 0 : (int) Math.round(max);
    }

    /** "lat,lon", as query parameters take it. */
    public static String formatCoordinates(double latitude, double longitude) {
        // The order here is lat,lon, the reverse of geometry strings.
        return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
    }

    /** The address as a one-point geometry "lon,lat". */
    public static String toGeometry(GeoAddress address) {
        return String.format(Locale.US, "%.6f,%.6f", address.getLongitude(), address.getLatitude());
    }

    public static LatLng toLatLng(GeoAddress address) {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    /**
     * The corners of a bounding box, given as "lon,lat lon,lat" or as "west,south,east,north"; an
     * unreadable box gives an empty list.
     */
    public static ArrayList<Location> parseBoundingBox(String bbox) {
        try {
            // A box without a space is read as four numbers, e.g. "1,2,3,4" becomes "1,2 3,4", two
            // corners.
            if (bbox != null && !bbox.trim().contains(" ")) {
                String[] values = bbox.trim().split(",");
                if (values.length == 4) {
                    return toLocations(values[0] + "," + values[1] + " " + values[2] + "," + values[3]);
                }
            }
            return toLocations(bbox);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private static double sumAltitudeSteps(String geometry, boolean up) {
        List<Double> altitudes = altitudes(geometry);
        double sum = 0;
        // Steps are taken between consecutive points with altitude, skipping those without. For
        // example, 500, 510, 505, 520 gives an ascent of 25 and a descent of 5.
        for (int i = 1; i < altitudes.size(); i++) {
            double step = altitudes.get(i) - altitudes.get(i - 1);
            // Flat steps count in neither sum.
            if (up ? step > 0 : step < 0) {
                sum += Math.abs(step);
            }
        }
        return sum;
    }

    private static List<Double> altitudes(String geometry) {
        List<Double> altitudes = new ArrayList<>();
        for (Location location : toLocations(geometry)) {
            if (location.hasAltitude()) {
                altitudes.add(location.getAltitude());
            }
        }
        return altitudes;
    }
}
