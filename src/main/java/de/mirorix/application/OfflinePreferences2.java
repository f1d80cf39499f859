package de.mirorix.application;

import android.content.Context;

import de.mirorix.maps.MapLayer;

/**
 * Holds offline map information.<br>
 * E.g. status of offline mode, additional map content and the selected MapLayer.
 */
public class OfflinePreferences2 extends com.zendelix.framework.preferences.BasePreferences {

    public OfflinePreferences2(Context context) {
        super(context, "preferences_offline_settings");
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
