package com.zendelix.framework.util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Not null and not only whitespace. */
    public static boolean hasText(String s) {
        // trim drops every char up to U+0020, so " \t" has no text.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Like {@link #isEqual(String, String)}, but null and "" count as the same. */
    public static boolean isEquivalent(String a, String b) {
        // isEquivalent(null, "") is true, but " " and "" still differ.
        return isEqual(a == null ? "" : a, b == null ? "" : b);
    }
}
