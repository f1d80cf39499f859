/*
 * Appends one JSON record per traced aspect to a JSON array that is kept as a string in the
 * general preferences, trimming it to the newest MAX_RECORDS. It is a lazily created singleton,
 * and track is synchronized so calls read and rewrite the stored string one at a time.
 */
package de.mirorix.tracing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.GeneralPreferences;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.util.AppLog;

/**
 * Records the use of app aspects in the app preferences when tracing is enabled. The last 200
 * records are kept.
 */
public class Tracker {

    private static final int MAX_RECORDS = 200;
    private static Tracker instance;

    public static synchronized Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void track(Aspect aspect) {
        track(aspect, null);
    }

    /** The content, if given, is recorded by its id. */
    public synchronized void track(Aspect aspect, TourOrPoi content) {
        // Null aspects and flavors with tracing off record nothing.
        if (aspect == null || !FlavorConfig.isTracingEnabled()) {
            return;
        }
        GeneralPreferences preferences = AppSettings.getAppPreferences();
        try {
            // Each call parses the whole stored array, appends one record and writes the array
            // back.
            JSONArray records = new JSONArray(preferences.getUsageTracing());
            JSONObject record = new JSONObject();
            record.put("aspect", aspect.name());
            record.put("time", System.currentTimeMillis());
            if (content != null) {
                record.put("id", content.getId());
            }
            records.put(record);
            JSONArray kept = new JSONArray();
            // Copies only the tail: with 201 records the loop starts at index 1, dropping the
            // oldest.
            for (int i = Math.max(0, records.length() - MAX_RECORDS); i < records.length(); i++) {
                kept.put(records.get(i));
            }
            preferences.setUsageTracing(kept.toString());
        } catch (JSONException e) {
            AppLog.warn(Tracker.class, "usage tracing not readable: " + e.getMessage());
            // An unreadable stored string is replaced by an empty array; the current record is
            // lost, but later calls work again.
            preferences.setUsageTracing("[]");
        }
    }
}
