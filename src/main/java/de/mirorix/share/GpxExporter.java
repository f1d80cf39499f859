package de.mirorix.share;

import android.app.Activity;

import de.mirorix.application.AppDirectories;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.TrackFileWriter;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * Writes a recorded track with its statistics and waypoints into the export cache, the GPX
 * attached beside the plain track when sharing.
 */
public class GpxExporter {

    /** Other items get no statistics file; a stale one is removed. */
    public static void export(Activity activity, DetailedTourOrPoi poi) {
        // Other items are no tracks, so a file left by an earlier track export is deleted instead
        // of written.
        File file = getExportFile(activity);
        if (!(poi instanceof GPXTrack)) {
            file.delete();
            return;
        }
        try {
            // The cache directory may not exist yet.
            file.getParentFile().mkdirs();
            TrackFileWriter.writeTo(file, poi, true);
        } catch (IOException e) {
            AppLog.error(GpxExporter.class, "Could not export " + file + ": " + e.getMessage());
            // A half-written file is removed, so no truncated GPX is left for sharing.
            file.delete();
        }
    }

    /**
     * One fixed name, so every export targets the same file.
     */
    public static File getExportFile(Activity activity) {
        return new File(AppDirectories.ExternalDirectories.getCacheDirectory(activity), "track_statistics.gpx");
    }
}
