package de.mirorix.elevation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import de.mirorix.application.AppDirectories;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Elevation profiles of tours and tracks, computed from the altitudes of their geometry
 * ("lon,lat,alt lon,lat,alt ..."): one "distance_m,altitude_m" line per point.
 */
public class ElevationService {

    public static boolean needsElevation(Activity activity, DetailedTourOrPoi tour) {
        return tour.isTour() && hasAltitudes(tour.getGeometry());
    }

    /**
     * Writes the tour's profile as CSV to the elevation file.
     */
    public static void fetchElevation(Activity activity, DetailedTourOrPoi tour) {
        // Overwrites any earlier file. A write failure is only logged and may leave a partial
        // file.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getElevationFile(activity)), StandardCharsets.UTF_8)) {
            writer.write(getProfileData(tour));
        } catch (IOException e) {
            AppLog.warn(ElevationService.class, "cannot write the elevation file: " + e.getMessage());
        }
    }

    public static File getElevationFile(Context context) {
        return new File(AppDirectories.ExternalDirectories.getCacheDirectory(context), "elevation.csv");
    }

    /**
     * Like needsElevation, but false once the tour already has a profile.
     */
    public static boolean isElevationNeeded(Context context, DetailedTourOrPoi tour) {
        return tour.isTour() && hasAltitudes(tour.getGeometry()) && tour.getElevationProfile() == null;
    }

    public static String getProfileData(DetailedTourOrPoi tour) {
        StringBuilder profile = new StringBuilder();
        String geometry = tour.getGeometry();
        if (geometry == null) {
            return "";
        }
        double distance = 0;
        double[] last = null;
        // Every value must be a plain number; a malformed one throws NumberFormatException out of
        // this method.
        for (String point : geometry.trim().split("\\s+")) {
            String[] values = point.split(",");
            // Points without an altitude are skipped and add no distance; the next point is
            // measured from the last point kept.
            if (values.length < 3) {
                continue;
            }
            // The geometry gives lon,lat, but distanceBetween takes the latitude first, so p holds
            // {lat, lon}.
            double[] p = {Double.parseDouble(values[1]), Double.parseDouble(values[0])};
            if (last != null) {
                float[] result = new float[1];
                Location.distanceBetween(last[0], last[1], p[0], p[1], result);
                distance += result[0];
            }
            last = p;
            // Example: "13.85,46.61,500 13.86,46.61,520" gives "0,500" and about "765,520".
            // Locale.ENGLISH keeps the digits ASCII.
            profile.append(String.format(Locale.ENGLISH, "%d,%d\n", Math.round(distance), Math.round(Double.parseDouble(values[2]))));
        }
        return profile.toString();
    }

    public static boolean hasElevationData(Context context, GPXTrack track) {
        return hasAltitudes(track.getGeometry());
    }

    public static String loadElevationData(GPXTrack track) {
        return getProfileData(track);
    }

    private static boolean hasAltitudes(String geometry) {
        if (geometry == null || geometry.trim().isEmpty()) {
            return false;
        }
        // Only the first point is checked; getProfileData skips later points that have no
        // altitude.
        return geometry.trim().split("\\s+")[0].split(",").length >= 3;
    }
}
