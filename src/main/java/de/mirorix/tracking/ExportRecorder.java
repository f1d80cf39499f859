package de.mirorix.tracking;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.util.AppLog;

import java.io.File;

/**
 * Notes which file an item was exported to.
 */
public class ExportRecorder {

    /**
     * Only writes a debug log line; nothing is stored.
     */
    public static void record(DetailedTourOrPoi poi, File export) {
        AppLog.debug(ExportRecorder.class, "Exported " + poi.getTitle() + " to " + export);
    }
}
