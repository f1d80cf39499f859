/*
 * Parses UTM text such as "33U 389000 5819000" (zone number, latitude band letter, easting,
 * northing) into an address. parseUtm extracts and converts the four parts, and utmToAddress
 * inverts the transverse Mercator projection to latitude and longitude in degrees. The result is
 * named with the coordinates formatted as UTM text.
 */
package com.zendelix.geocoding;

import android.content.Context;

import com.zendelix.format.CoordinateFormatter;
import com.zendelix.text.CoordinateText;
import de.mirorix.formatting.FormatterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UtmGeocoder implements Geocoder {

    private CoordinateFormatter formatter;

    public UtmGeocoder(Context context, Locale locale) {
        formatter = FormatterFactory.getInstance(context, locale).getCoordinateFormatter();
    }

    @Override
    public List<GeoAddress> geocode(String input) {
        final List<GeoAddress> resultList = new ArrayList<>();
        final GeoAddress result = parseUtm(input);
        if(result != null) resultList.add(result);
        return resultList;
    }

    private GeoAddress parseUtm(String input) {
        GeoAddress result = null;
        final String regex = "^\\s*(\\d{1,2})([a-zA-Z]{1})\\s*([0-9]+)\\s+([0-9]+)\\s*$";

        final List<String> matches = RegexGroups.matchGroups(input, regex);
        // There are four groups only on a match; the zone has at most two digits, so its parseInt
        // cannot fail.
        if (matches.size() == 4) {
            final int zone = Integer.parseInt(matches.get(0));
            // Upper-cased here, so only the upper-case band check in utmToAddress applies to
            // parsed input.
            final String letter = matches.get(1).toUpperCase(Locale.getDefault());
            final boolean northern = false;
            // Digit strings past the int range are no position, so they give no result.
            final int easting;
            final int northing;
            try {
                easting = Integer.parseInt(matches.get(2));
                northing = Integer.parseInt(matches.get(3));
            } catch (NumberFormatException e) {
                return null;
            }
            result = utmToAddress(zone, letter, northern, easting, northing);
            result.setName(formatter.format(result.getLatitude(), result.getLongitude()).withFormat(CoordinateText.Format.UTM).asString());
        }
        return result;
    }

    // inverse UTM projection on the WGS84 ellipsoid
    private static GeoAddress utmToAddress(int zone, String letter, boolean northern, double easting, double northing) {
        final double a = 6378137.0;
        final double eccSquared = 0.00669437999014;
        final double k0 = 0.9996;

        final double eccPrimeSquared = eccSquared / (1.0 - eccSquared);
        final double e1 = (1.0 - Math.sqrt(1.0 - eccSquared)) / (1.0 + Math.sqrt(1.0 - eccSquared));

        // Removes the 500,000 m false easting, so easting 389000 gives x = -111000 m, west of the
        // central meridian.
        final double x = easting - 500000.0;
        double y = northing;
        if (letter != null) {
            final char zoneLetter = letter.charAt(0);
            // zone letters C to M lie on the southern hemisphere
            if (zoneLetter >= 'c' && zoneLetter <= 'm' || zoneLetter >= 'C' && zoneLetter <= 'M') {
                // Southern bands count northing from 10,000,000 m at the equator, so this shift
                // makes y negative south of it.
                y -= 10000000.0;
            }
        } else if (!northern) {
            y -= 10000000.0;
        }

        // The central meridian of the zone: zone 33 gives 32*6 - 180 + 3 = 15 degrees east.
        final double longOrigin = (zone - 1) * 6 - 180 + 3;

        // mu is the rectifying latitude in radians: the meridian arc length y/k0 divided by the
        // ellipsoid's arc scale. The series that follows corrects it, using e1, to the footpoint
        // latitude phi1.
        final double mu = y / k0 / ((1.0 - eccSquared / 4.0 - 3.0 * eccSquared * eccSquared / 64.0
                - 5.0 * eccSquared * eccSquared * eccSquared / 256.0) * a);
        double phi1 = (3.0 * e1 / 2.0 - 27.0 * e1 * e1 * e1 / 32.0) * Math.sin(2.0 * mu) + mu
                + (21.0 * e1 * e1 / 16.0 - 55.0 * e1 * e1 * e1 * e1 / 32.0) * Math.sin(4.0 * mu);
        phi1 = e1 * (151.0 * e1 * e1) / 96.0 * Math.sin(mu * 6.0) + phi1;

        // These are the radii of curvature in the prime vertical (n1) and along the meridian (r1)
        // at the footpoint, plus the terms t1 and c1 and the scaled offset d that drive the series
        // below.
        final double n1 = a / Math.sqrt(1.0 - Math.sin(phi1) * eccSquared * Math.sin(phi1));
        final double t1 = Math.tan(phi1) * Math.tan(phi1);
        final double c1 = Math.cos(phi1) * eccPrimeSquared * Math.cos(phi1);
        final double r1 = a * (1.0 - eccSquared) / Math.pow(1.0 - eccSquared * Math.sin(phi1) * Math.sin(phi1), 1.5);
        final double d = x / (k0 * n1);

        // A series in d; the factor 57.2957... is 180/pi and turns radians into degrees.
        final double latitude = (phi1 - Math.tan(phi1) * n1 / r1 * (d * d / 2.0
                - (5.0 + 3.0 * t1 + 10.0 * c1 - 4.0 * c1 * c1 - 9.0 * eccPrimeSquared) * d * d * d * d / 24.0
                + (61.0 + 90.0 * t1 + 298.0 * c1 + 45.0 * t1 * t1 - 252.0 * eccPrimeSquared - 3.0 * c1 * c1)
                * d * d * d * d * d * d / 720.0)) * 57.29577951308232;

        // The longitude offset from the central meridian, converted to degrees and added to
        // longOrigin.
        final double longitude = (d * ((eccPrimeSquared * 8.0 + (5.0 - 2.0 * c1 + 28.0 * t1 - 3.0 * c1 * c1)
                + 24.0 * t1 * t1) * d * d * d * d) / 120.0 + (d - (1.0 + 2.0 * t1 + c1) * d * d * d / 6.0))
                / Math.cos(phi1) * 57.29577951308232 + longOrigin;

        return GeoAddress.createGeocoded(latitude, longitude);
    }

}
