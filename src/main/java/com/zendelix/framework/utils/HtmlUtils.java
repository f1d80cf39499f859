/*
 * Converts HTML strings to Spanned text and back, turning null or empty input into empty output.
 */
package com.zendelix.framework.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Converts between HTML and styled text.
 */
public class HtmlUtils {

    public static Spanned fromHtml(String html) {
        if (html == null) {
            // Callers get an empty, non-null text instead of null.
            return new SpannableString("");
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Empty text gives "". */
    public static String toHtml(Spanned text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        // Writes each line of the text as its own paragraph.
        return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }
}
