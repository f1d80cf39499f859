/*
 * Wraps one SharedPreferences. Reads pass straight through, and edit() returns a fresh Editor
 * whose changes stay pending until save applies them together. The Editor's put chooses the typed
 * SharedPreferences call from the value's runtime class.
 */
package com.zendelix.framework.preferences;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * One preference file, read directly or changed through an {@link Editor} that saves all its
 * changes at once.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** Returns a copy, which the caller may change. */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> value = preferences.getStringSet(key, null);
        // SharedPreferences forbids changing the set it returns, so a copy is handed out; the
        // default comes back as given, not copied.
        return value != null ? new HashSet<>(value) : defaultValue;
    }

    public Editor edit() {
        // Each call wraps a new SharedPreferences.Editor, so pending changes belong to the Editor
        // they were made on.
        return new Editor(preferences.edit());
    }

    SharedPreferences getPreferences() {
        return preferences;
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Stores a Boolean, String, Integer, Long, Float or Set of Strings by its type; null removes
         * the key.
         */
        @SuppressWarnings("unchecked")
        public Editor put(String key, Object value) {
            // Checked first, so a null of any declared type removes the key.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                // A boxed int lands here and a Long in the next branch, so put("n", 5) and
                // put("n", 5L) store different types; reading a value back with the other getter
                // throws ClassCastException.
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                // Copies the set so that later changes by the caller do not alter what was stored.
                editor.putStringSet(key, new HashSet<>((Set<String>) value));
            } else {
                // A Double, for example, ends up here.
                throw new IllegalArgumentException("unsupported preference type: " + value.getClass());
            }
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        public void save() {
            // apply updates the in-memory values at once and writes to disk in the background,
            // without reporting any failure.
            editor.apply();
        }
    }
}
