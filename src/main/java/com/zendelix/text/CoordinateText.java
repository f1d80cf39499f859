/*
 * Formats a latitude and longitude pair as text. withFormat picks the form, geographic by default,
 * and asString dispatches on it. Decimal uses five fixed places. Geographic splits each value into
 * whole degrees, minutes and seconds with a hemisphere letter. UTM runs a series projection to get
 * a zone, a band letter, an easting and a northing.
 */
package com.zendelix.text;

import java.util.Locale;

/**
 * A coordinate pair as text in one of three forms:
 * GEOGRAPHIC "47°30'12" N, 11°05'00" E", DECIMAL "47.50342, 11.08333", UTM "32T 654321 5262345".
 */
public class CoordinateText {

    public enum Format {
        GEOGRAPHIC,
        DECIMAL,
        UTM
    }

    private static final String UTM_BANDS = "CDEFGHJKLMNPQRSTUVWX";

    private final double latitude;
    private final double longitude;
    private Format format = Format.GEOGRAPHIC;

    public CoordinateText(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public CoordinateText withFormat(Format format) {
        this.format = format;
        return this;
    }

    public String asString() {
        switch (format) {
            case DECIMAL:
                // Locale.US keeps the dot as the decimal separator whatever the device locale.
                return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
            case UTM:
                return toUtm();
            default:
                return degrees(latitude, latitude < 0 ? "S" : "N") + ", " + degrees(longitude, longitude < 0 ? "W" : "E");
        }
    }

    private static String degrees(double value, String hemisphere) {
        // Rounding to whole seconds before splitting lets 59.6 seconds carry into the next minute.
        // Example: 47.50342 gives 171012 s, so 47 degrees, 1812 / 60 = 30 minutes and 12 seconds.
        long seconds = Math.round(Math.abs(value) * 3600);
        return String.format(Locale.US, "%d°%02d'%02d\" %s", seconds / 3600, seconds % 3600 / 60, seconds % 60, hemisphere);
    }

    /** Forward UTM projection on the WGS84 ellipsoid. */
    private String toUtm() {
        final double a = 6378137.0;
        final double eccSquared = 0.00669437999014;
        final double k0 = 0.9996;
        final double eccPrimeSquared = eccSquared / (1.0 - eccSquared);

        // Six-degree zones counted from longitude -180. Example: 11.08333 gives floor(191.08333 /
        // 6) + 1 = 32, while longitude 180 would give 61, hence the clamp.
        int zone = (int) Math.floor((longitude + 180.0) / 6.0) + 1;
        zone = Math.min(Math.max(zone, 1), 60);
        // The central meridian of the zone: zone 32 gives 31 * 6 - 180 + 3 = 9 degrees.
        final double longOrigin = (zone - 1) * 6 - 180 + 3;
        final double phi = Math.toRadians(latitude);
        final double lambda = Math.toRadians(longitude - longOrigin);

        final double n = a / Math.sqrt(1.0 - eccSquared * Math.sin(phi) * Math.sin(phi));
        final double t = Math.tan(phi) * Math.tan(phi);
        final double c = eccPrimeSquared * Math.cos(phi) * Math.cos(phi);
        final double aa = Math.cos(phi) * lambda;
        final double e4 = eccSquared * eccSquared;
        final double e6 = e4 * eccSquared;
        final double m = a * ((1 - eccSquared / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * eccSquared / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));

        // The added 500000 keeps points west of the central meridian, where aa is negative, at a
        // positive easting.
        final double easting = k0 * n * (aa + (1 - t + c) * aa * aa * aa / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * eccPrimeSquared) * Math.pow(aa, 5) / 120) + 500000.0;
        double northing = k0 * (m + n * Math.tan(phi) * (aa * aa / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * eccPrimeSquared) * Math.pow(aa, 6) / 720));
        // Southern latitudes get 10000000 added so their northing stays positive.
        if (latitude < 0) {
            northing += 10000000.0;
        }

        // Eight-degree bands counted from -80. Example: 47.5 gives floor(127.5 / 8) = 15, the T in
        // UTM_BANDS.
        int band = (int) Math.floor((Math.min(Math.max(latitude, -80), 83.999) + 80) / 8);
        return String.format(Locale.US, "%d%c %d %d", zone, UTM_BANDS.charAt(band), Math.round(easting), Math.round(northing));
    }
}
