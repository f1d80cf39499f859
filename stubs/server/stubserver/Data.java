/*
 * Part of the stub server (see StubServer): the data set it serves, loaded from data.json, and
 * everything requests add to it while the server runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Data {

    final JsonObject root;
    private long nextId = 900000;

    private Data(JsonObject root) {
        this.root = root;
    }

    static Data load() throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json is not on the class path");
            }
            return new Data(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    synchronized String newId() {
        return Long.toString(nextId++);
    }

    JsonArray array(String name) {
        return root.getAsJsonArray(name);
    }

    JsonObject object(String name) {
        return root.getAsJsonObject(name);
    }

    /** The element of the array whose member key has the value, or null. */
    static JsonObject find(JsonArray array, String key, String value) {
        if (array != null && value != null) {
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(key) && value.equals(o.get(key).getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * A copy with every text given per language ({"de": ..., "en": ...}) turned into the text of
     * the language, or of German when fallback is on; left out when there is none.
     */
    static JsonElement localize(JsonElement element, String lang, boolean fallback) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(localize(e, lang, fallback));
            }
            return copy;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject o = element.getAsJsonObject();
        if (isLocalized(o)) {
            if (o.has(lang)) {
                return o.get(lang);
            }
            return fallback && o.has("de") ? o.get("de") : null;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement value = localize(e.getValue(), lang, fallback);
            if (value != null) {
                copy.add(e.getKey(), value);
            }
        }
        return copy;
    }

    private static boolean isLocalized(JsonObject o) {
        if (o.size() == 0) {
            return false;
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!(e.getKey().equals("de") || e.getKey().equals("en")) || !e.getValue().isJsonPrimitive()) {
                return false;
            }
        }
        return true;
    }
}
