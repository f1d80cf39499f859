/*
 * Stores whether the map manual, the location manual and the bad-network message should still be
 * shown, in its own MAP_PREFERENCES file. Each flag is saved inverted as a hide flag, so an unset
 * key means the item is shown.
 */
package de.mirorix.application;

import android.content.Context;

/**
 * Holds properties used to signalize first time usage of the Map.
 */
public class MapPreferences extends com.zendelix.framework.preferences.BasePreferences {

    public MapPreferences(Context context) {
        super(context, "MAP_PREFERENCES");
    }

    public boolean isManualShown() {
        // Getters negate the hide flag and setters store its negation, so setManualShown(true)
        // followed by isManualShown() returns true.
        return !getBoolean("PREFERENCE_HIDE_MANUAL", false);
    }

    public boolean isLocationManualShown() {
        return !getBoolean("PREFERENCE_HIDE_LOCATION_MANUAL", false);
    }

    public boolean isBadNetworkMessageShown() {
        return !getBoolean("PREFERENCE_HIDE_BAD_NETWORK_MESSAGE", false);
    }

    public void setManualShown(boolean show) {
        putBoolean("PREFERENCE_HIDE_MANUAL", !show);
    }

    public void setLocationManualShown(boolean show) {
        putBoolean("PREFERENCE_HIDE_LOCATION_MANUAL", !show);
    }

    public void setBadNetworkMessageShown(boolean show) {
        putBoolean("PREFERENCE_HIDE_BAD_NETWORK_MESSAGE", !show);
    }

}
