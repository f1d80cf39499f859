/*
 * Tracks favorites migration flags and a recently viewed list of object ids, the list stored as
 * one comma-separated string. addRecentViewedObject reads the list, drops the id if present, trims
 * the oldest entries to leave room, appends the id and writes the joined string back. The oldest
 * id sits at index 0 and the newest at the end.
 */
package de.mirorix.application;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds "Favorites" related properties.
 */
public class FavoritesPreferences extends com.zendelix.framework.preferences.BasePreferences {

    /**
     * Upper bound on the length of the recently viewed list.
     */
    private static final int RECENT_MOST_VIEWED_COUNT = 30;

    public FavoritesPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    public boolean isFavoritesLoadedCompatibility() {
        return getBoolean("favorites_loaded_compatibility", false);
    }

    public void setFavoritesLoadedCompatibility(boolean b) {
        putBoolean("favorites_loaded_compatibility", b);
    }

    public boolean isFavoritesConvertedPlannedTours() {
        return getBoolean("favorites_converted_planned_tours", false);
    }

    public void setFavoritesConvertedPlannedTours(boolean b) {
        putBoolean("favorites_converted_planned_tours", b);
    }

    public boolean isFavoritesConvertedRecordedTours() {
        return getBoolean("favorites_converted_recorded_tours", false);
    }

    public void setFavoritesConvertedRecordedTours(boolean b) {
        putBoolean("favorites_converted_recorded_tours", b);
    }

    public boolean isFavoritesConvertedOfflineCacheFiles() {
        return getBoolean("favorites_converted_offline_cache_files", false);
    }

    public void setFavoritesConvertedOfflineCacheFiles(boolean b) {
        putBoolean("favorites_converted_offline_cache_files", b);
    }

    public boolean isFavoritesReImportedRecordedTours() {
        return getBoolean("favorites_re_imported_recorded_tours", false);
    }

    public void setFavoritesReImportedRecordedTours(boolean b) {
        putBoolean("favorites_re_imported_recorded_tours", b);
    }

    public boolean hasRecentViewedObjectIds() {
        return contains("recent_viewed_object_ids");
    }

    public List<String> getRecentViewedObjectIds() {
        // An empty stored string gives an empty list, not a list holding one empty string.
        String storedIds = getString("recent_viewed_object_ids", "");
        return storedIds.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(storedIds.split(",")));
    }

    public synchronized void addRecentViewedObject(String id) {
        List<String> recentIds = getRecentViewedObjectIds();
        // Removing the id first moves a repeated view to the end instead of adding a duplicate;
        // only its first occurrence is removed.
        recentIds.remove(id);

        // Removes entries from the front of recentIds itself until at most 29 remain, leaving room
        // for the new id.
        List<String> overflow = extractOverflow(recentIds);

        // Also removes any later entries equal to an evicted id, which matters only when an id
        // appears more than once.
        Iterator<String> iterator = recentIds.iterator();
        while (iterator.hasNext()) {
            String storedId = iterator.next();
            if (overflow.contains(storedId)) {
                iterator.remove();
            }
        }

        // Example: with 30 stored ids, viewing a new one evicts the oldest to leave 29, and this
        // append brings the list back to 30.
        recentIds.add(id);

        putString("recent_viewed_object_ids", TextUtils.join(",", recentIds));
    }

    private List<String> extractOverflow(List<String> list) {
        List<String> overflow = new ArrayList<>();
        // A list of 29 or fewer is untouched and yields an empty overflow.
        while (list.size() > RECENT_MOST_VIEWED_COUNT - 1) {
            overflow.add(list.remove(0));
        }
        return overflow;
    }

    public boolean isBookmarkCacheKept() {
        return getBoolean("keep_bookmark_cache", false);
    }
}
