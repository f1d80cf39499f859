/*
 * Parses text holding a decimal latitude and longitude, such as "52.5 N, 13.4 E", into at most one
 * address. parseDecimal matches the text with a regular expression, turns decimal commas into
 * points, applies the hemisphere letters and names the address with the coordinates formatted as
 * decimal text. geocode keeps the result only when it falls within the valid coordinate ranges.
 */
package com.zendelix.geocoding;

import android.content.Context;

import com.zendelix.format.CoordinateFormatter;
import com.zendelix.text.CoordinateText;
import de.mirorix.formatting.FormatterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DecimalCoordinateGeocoder implements Geocoder {

    private CoordinateFormatter formatter;

    public DecimalCoordinateGeocoder(Context context, Locale locale) {
        formatter = FormatterFactory.getInstance(context, locale).getCoordinateFormatter();
    }

    @Override
    public List<GeoAddress> geocode(String input) {
        List<GeoAddress> results = new ArrayList<>();
        GeoAddress result = parseDecimal(input);
        if (result != null && result.isValid()) {
            results.add(result);
        }
        return results;
    }

    private GeoAddress parseDecimal(String input) {
        GeoAddress result = null;

        // two decimal numbers, each with an optional hemisphere letter before or after it; the
        // first is matched lazily so that a comma between the two is not taken into it

        final String regex = "^\\s*([NnSsOoEeWw]?)\\s*([-0-9.,]+?)\\s*([NnSsOoEeWw]?)[\\s,]+([NnSsOoEeWw]?)\\s*([-0-9.,]+)\\s*([NnSsOoEeWw]?)\\s*$";

        final List<String> matched = RegexGroups.matchGroups(input, regex);
        // There are six groups only when the pattern matched: a leading letter, a number and a
        // trailing letter for each of the two values. The optional letter groups yield empty
        // strings, not null.
        if (matched.size() == 6) {
            String lat = matched.get(1);
            lat = lat.replaceAll(",", ".");
            String lon = matched.get(4);
            lon = lon.replaceAll(",", ".");
            try {
                double dlat;
                double dlon;
                // A number such as "1.2.3" passes the pattern but fails here, and the result stays
                // null.
                dlat = Double.parseDouble(lat);
                dlon = Double.parseDouble(lon);

                String ns = matched.get(0);
                if (ns.isEmpty()) {
                    ns = matched.get(2);
                }
                String ew = matched.get(3);
                if (ew.isEmpty()) {
                    ew = matched.get(5);
                }

                ns = ns.toLowerCase(Locale.getDefault());
                ew = ew.toLowerCase(Locale.getDefault());
                // A first letter of o, e or w marks the first number as the longitude, so the
                // values and the letters swap: "13.4 E 52.5 N" becomes latitude 52.5, longitude
                // 13.4.
                if (ns.equals("o") || ns.equals("e") || ns.equals("w")) {
                    final double tmp = dlon;
                    dlon = dlat;
                    dlat = tmp;
                    final String tmpns = ns;
                    ns = ew;
                    ew = tmpns;
                }

                if (!ns.isEmpty()) {
                    // Only positive values are negated, so "-52.5 S" stays at -52.5 instead of
                    // flipping back.
                    if (ns.equals("s") && dlat > 0)
                        dlat *= -1.0;
                }
                if (!ew.isEmpty()) {
                    if (ew.equals("w") && dlon > 0)
                        dlon *= -1.0;
                }

                result = GeoAddress.createGeocoded(dlat, dlon);

                result.setName(formatter.format(dlat, dlon).withFormat(CoordinateText.Format.DECIMAL).asString());

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
