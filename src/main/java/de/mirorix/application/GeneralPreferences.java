/*
 * Keeps app-wide bookkeeping in the shared application preferences: a rotating splash index,
 * first-start and version markers, update timestamps and per-key cache ages. Time checks compare
 * stored epoch milliseconds against System.currentTimeMillis. A missing timestamp reads as 0, so
 * it counts as due or stale.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.util.Units;

import de.mirorix.objects.TreeType;

/**
 * Holds properties used for the relationship of the application and the user.
 */
public class GeneralPreferences extends com.zendelix.framework.preferences.BasePreferences {

    public GeneralPreferences(Context context) {
        super(context, "ApplicationPreferences");
    }

    /**
     * Retrieves the next splash image index.
     *
     * @param splashCount the number of splash images.
     * @return the index of the next image to show.
     */
    public int nextSplashIndex(int splashCount) {
        // The stored value is the index to show now, and any value past the last image wraps to 0.
        // Example with splashCount 3: stored 3 returns 0 and stores 1, and stored 1 returns 1 and
        // stores 2. With splashCount 0, 0 is returned each time.
        int idx = getInt("NextSplashIndex", 0);
        if (idx > splashCount - 1) {
            idx = 0;
        }
        putInt("NextSplashIndex", idx + 1);
        return idx;
    }

    /**
     * @return true if the application wasn't started since the installation.
     */
    public boolean isVirgin() {
        return getBoolean("virgin", true);
    }

    public void setVirgin(boolean virgin) {
        putBoolean("virgin", virgin);
    }

    /**
     * Get current version code
     *
     * @return current version code
     */
    public int getVersionCode() {
        // -1 means no version has been stored yet.
        return getInt("version_code", -1);
    }

    public void setVersionCode(int currentVersionCode) {
        putInt("version_code", currentVersionCode);
    }

    public long getLastUpdateTime() {
        return getLong("lastUpdateTime", 0L);
    }

    public void setLastUpdateTime(long timeInMillis) {
        putLong("lastUpdateTime", timeInMillis);
    }

    public long getLastUpdateTimeRegions() {
        return getLong("lastUpdateTimeRegions", 0L);
    }

    public void setLastUpdateTimeRegions(long timeInMillis) {
        putLong("lastUpdateTimeRegions", timeInMillis);
    }

    public boolean isCheckForUpdate() {
        return getBoolean("checkForUpdate", true);
    }

    public void setCheckForUpdate(boolean checkForUpdate) {
        putBoolean("checkForUpdate", checkForUpdate);
    }

    public boolean isUpdateCheckDue() {
        long lastCheckTime = getLong("lastUpdateCheckTime", 0L);
        long currentTime = System.currentTimeMillis();

        // Due once more than one day has passed since the last recorded check; a check never
        // recorded reads 0 and is due.
        return lastCheckTime + Units.getInstance().daysToMillis(1.0) < currentTime;
    }

    public void setLastUpdateCheckTime(long timeInMillis) {
        putLong("lastUpdateCheckTime", timeInMillis);
    }

    public boolean isCacheStale(String key, TreeType type) {
        // Timestamps are kept per key and tree type, e.g. key "regions" with type name T under
        // "regions_T", so each type ages on its own.
        long lastUpdated = getLong(key.concat("_").concat(type.name()), 0L);
        long currentTime = System.currentTimeMillis();
        // Stale after more than 12 hours; an entry never marked reads 0 and is stale.
        return currentTime - lastUpdated > Units.getInstance().hoursToMillis(12.0);
    }

    public void markCacheUpdated(String key, TreeType type) {
        long currentTime = System.currentTimeMillis();
        putLong(key.concat("_").concat(type.name()), currentTime);
    }

    public String getUsageTracing() {
        // Defaults to "[]", an empty JSON array, when nothing is stored.
        return getString("usage_tracing", "[]");
    }

    public void setUsageTracing(String json) {
        putString("usage_tracing", json);
    }

    public void setAppUpdated(boolean updated) {
        putBoolean("appUpdated", updated);
    }
}
