package de.mirorix.sync;

import com.google.gson.Gson;

import de.mirorix.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the JSON documents the app sends: puts that do not throw, and routing objects in
 * the Gson form the app reads them back in.
 */
public abstract class JsonBuilder {

    protected static JSONObject newObject() {
        return new JSONObject();
    }

    protected static JSONArray newArray() {
        return new JSONArray();
    }

    /**
     * A failing put is logged and the key left out instead of throwing. An example is a NaN or
     * infinite number.
     */
    protected static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            AppLog.warn(JsonBuilder.class, "cannot put " + key + ": " + e.getMessage());
        }
    }

    protected static JSONObject geometryJson(Object geometry) {
        return gsonJson(geometry);
    }

    protected static JSONObject routingSettingJson(Object setting) {
        return gsonJson(setting);
    }

    protected static JSONObject attributeJson(Object attribute) {
        return gsonJson(attribute);
    }

    /**
     * Goes through Gson so the fields match the Gson form the app reads back. Null input, or a
     * value that does not serialise to a JSON object, gives null.
     */
    private static JSONObject gsonJson(Object object) {
        try {
            return object != null ? new JSONObject(new Gson().toJson(object)) : null;
        } catch (JSONException e) {
            AppLog.warn(JsonBuilder.class, "cannot convert to JSON: " + e.getMessage());
            return null;
        }
    }
}
