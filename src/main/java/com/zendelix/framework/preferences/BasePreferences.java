/*
 * Gives subclasses a private SharedPreferences file behind a PreferenceStore. Reads go straight to
 * the store or its SharedPreferences. Each put or remove opens its own Editor and saves it at
 * once, so a run of puts means that many separate saves; getStore().edit() can group changes into
 * one save instead.
 */
package com.zendelix.framework.preferences;

import android.content.Context;

import java.util.Locale;
import java.util.Set;

/**
 * Base of the app's preference classes: typed access to one named preference file. Each write is
 * applied at once.
 */
public abstract class BasePreferences {

    private final PreferenceStore store;

    protected BasePreferences(Context context, String fileName) {
        // MODE_PRIVATE keeps the file to this app, and the same file name gives the same
        // underlying preferences.
        this.store = new PreferenceStore(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    protected PreferenceStore getStore() {
        return store;
    }

    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return store.getPreferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return store.getPreferences().getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return store.getPreferences().getFloat(key, defaultValue);
    }

    /**
     * Returns a copy of the stored set or, when the key is absent, the given default itself.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return store.getStringSet(key, defaultValue);
    }

    public void putString(String key, String value) {
        // All the typed puts go through put and share its null handling: a null String or set
        // removes the key.
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putStringSet(String key, Set<String> value) {
        put(key, value);
    }

    /** See {@link PreferenceStore.Editor#put(String, Object)}. */
    public void put(String key, Object value) {
        // Unsupported types throw IllegalArgumentException from the Editor before save is reached.
        store.edit().put(key, value).save();
    }

    public void remove(String key) {
        store.edit().remove(key).save();
    }

    public boolean contains(String key) {
        return store.getPreferences().contains(key);
    }

    public void clear() {
        // Goes around the Editor wrapper and applies at once, removing every key in this file.
        store.getPreferences().edit().clear().apply();
    }

    protected String formatKey(String format, Object[] args) {
        // Locale.US keeps numbers in keys as ASCII digits whatever the default locale is;
        // formatKey("item_%d", new Object[] {3}) gives item_3.
        return String.format(Locale.US, format, args);
    }
}
