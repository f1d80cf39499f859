/*
 * Stand-in for the template filler of an outside library that is served nowhere under its
 * (obfuscated) name: fills the {{key}} placeholders of an HTML template. Only the members the
 * app calls.
 */
package c.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {

    private final String template;
    private final Map<String, String> values = new LinkedHashMap<>();

    public b_2(String template) {
        this.template = template != null ? template : "";
    }

    /** Sets the value of the placeholder {{key}}. */
    public void a(String key, String value) {
        values.put(key, value != null ? value : "");
    }

    /** The template with every placeholder replaced; placeholders without a value become empty. */
    @Override
    public String toString() {
        String html = template;
        for (Map.Entry<String, String> e : values.entrySet()) {
            html = html.replace("{{" + e.getKey() + "}}", e.getValue());
        }
        return html.replaceAll("\\{\\{[A-Za-z0-9_]+\\}\\}", "");
    }
}
