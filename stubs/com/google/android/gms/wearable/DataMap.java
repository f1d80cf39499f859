package com.google.android.gms.wearable;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Play services' wearable data map (the Wear data layer, not served): named
 * values that the phone shares with the watch.
 */
public class DataMap {

    private final Map<String, Object> values = new TreeMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public void clear() {
        values.clear();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
