package de.mirorix.tracing;

import android.net.Uri;

/**
 * The aspects of app usage that are traced.
 */
public enum Aspect {
    APP_UPDATED,
    MISC_PAGES,
    QRCODE_EXTERNAL,
    QRCODE_FAILED,
    QRCODE_MAP,
    SHARED_FACEBOOK,
    TOUR_PLANNED_ANONYMOUS,
    TOUR_PLANNED_COMMUNITY;

    /**
     * The aspect named by the uri's last path segment, or else its host, in upper case; null if
     * there is none.
     */
    public static Aspect tryParseUri(String uri) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        String name = parsed.getLastPathSegment() != null ? parsed.getLastPathSegment() : parsed.getHost();
        if (name == null) {
            return null;
        }
        try {
            // Locale.US keeps upper-casing independent of the device language, e.g. of the Turkish
            // dotless i.
            return valueOf(name.toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
