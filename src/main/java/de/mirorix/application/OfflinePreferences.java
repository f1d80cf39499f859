package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.maps.MapLayer;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides access to the user preferences for offline storage.
 * Holds offline map information.<br>
 * E.g. status of offline mode, additional map content and the selected MapLayer.
 *
 */
public class OfflinePreferences extends BasePreferences {

    public OfflinePreferences(Context context) {
        super(context, "preferences_offline_settings");
    }

    /**
     * @return true if an external sd card should be used for storage (instead of internal)
     */
    public boolean isAdditionalSdUsed() {
        return getBoolean("use_additional_sd", false);
    }

    public String getAdditionalSdDirectory() {
        return getStore().getString("additional_sd_directory", null);
    }

    /**
     * @return true if any of the alternative storage directories is used.
     */
    public boolean isCustomStorageUsed() {
        return isAdditionalSdUsed() || isManualDirectoryUsed();
    }

    public boolean isManualDirectoryUsed() {
        return getBoolean("use_manual_directory", false);
    }

    public String getManualDirectory() {
        return getStore().getString("manual_directory", null);
    }

    public void setAdditionalSdUsed(boolean used) {
        put("use_additional_sd", used);
    }

    public void setAdditionalSdDirectory(String directory) {
        put("additional_sd_directory", directory);
    }

    public void setManualDirectoryUsed(boolean used) {
        put("use_manual_directory", used);
    }

    /**
     * Sets and enables the manual directory and adds it to the recent list of directories.
     */
    public void addManualDirectory(String directory) {
        // Directories that no longer hold an offline database are dropped here, so this write also
        // prunes the recent list.
        final Set<String> recentDirectories = getRecentManualDirectories();
        recentDirectories.add(directory);
        getStore().edit()
            .put("manual_directory", directory)
            .put("recent_manual_directories", recentDirectories)
            .put("use_manual_directory", true)
            .save();
    }

    /**
     * Returns the recently used directories that still contain an offline database.
     *
     * @return the recently used directories that still exist
     */
    public Set<String> getRecentManualDirectories() {
        final Set<String> recentManualDirs = getStore().getStringSet("recent_manual_directories", new HashSet<String>());
        // A new set is returned, so callers may modify it without touching the stored set.
        final Set<String> verifiedManualDirs = new HashSet<>();
        for (String dir : recentManualDirs) {
            final File hexenbaseFile = new File(dir);
            if (hexenbaseFile.exists()
                    && hexenbaseFile.isDirectory()
                    && new File(hexenbaseFile, "offline.sqlite").exists()) {
                verifiedManualDirs.add(dir);
            }
        }
        return verifiedManualDirs;
    }

    public boolean isCompatCheckEnabled() {
        // Defaults to true, so the compatibility check runs until it is switched off.
        return getStore().getBoolean("check_compat_mode", true);
    }

    public void setCompatCheckEnabled(boolean enabled) {
        put("check_compat_mode", enabled);
    }

    public boolean isCompatModeUsed() {
        return getBoolean("use_compat_mode", false);
    }

    public void setCompatModeUsed(boolean enabled) {
        put("use_compat_mode", enabled);
    }

    /**
     * @return true if the selected SD card or manual directory is no directory (any more)
     */
    public boolean isStorageUnavailable() {
        String dir = isManualDirectoryUsed() ? getManualDirectory() : isAdditionalSdUsed() ? getAdditionalSdDirectory() : null;
        return dir != null && !new java.io.File(dir).isDirectory();
    }

    public boolean isOfflineModeEnabled() {
        return getBoolean("offline_mode_enabled", false);
    }

    public void setOfflineModeEnabled(boolean enabled) {
        putBoolean("offline_mode_enabled", enabled);
    }

    public boolean isAdditionalMapContentShown() {
        return getBoolean("show_additional_map_content", true);
    }

    public void setAdditionalMapContentShown(boolean show) {
        putBoolean("show_additional_map_content", show);
    }

    public boolean isMyMapShown() {
        return getBoolean("show_my_map", true);
    }

    public void setMyMapShown(boolean show) {
        putBoolean("show_my_map", show);
    }

    public void setSelectedMapLayer(MapLayer mapLayer) {
        // Passing null stores null, so the getter then returns null.
        putString("selected_map_layer", mapLayer != null ? mapLayer.name() : null);
    }

    public MapLayer getSelectedMapLayer() {
        String mapLayerName = getString("selected_map_layer", null);
        MapLayer mapLayer = null;
        if (mapLayerName != null) {
            try {
                // A stored name no longer in the enum yields null instead of throwing.
                mapLayer = MapLayer.valueOf(mapLayerName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return mapLayer;
    }

    public void setLayerPairFlag(MapLayer first, MapLayer second, boolean flag) {
        // The order of the pair matters: (A, B) and (B, A) are separate keys.
        putBoolean(first.name() + "_" + second.name(), flag);
    }

    public boolean getLayerPairFlag(MapLayer first, MapLayer second, boolean defaultValue) {
        return getBoolean(first.name() + "_" + second.name(), defaultValue);
    }
}
