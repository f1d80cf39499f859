package de.mirorix.utils;

import java.util.List;

/**
 * Joins lists into text.
 */
public class CollectionUtils {

    /** Each item with the prefix, joined by the separator: ("a","b"), "\n", "- " gives "- a\n- b". */
    public static String join(List<String> items, String separator, String prefix) {
        StringBuilder text = new StringBuilder();
        for (String item : items) {
            // The separator goes only between items and the prefix before each one. An empty list
            // gives "".
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(prefix).append(item);
        }
        return text.toString();
    }
}
