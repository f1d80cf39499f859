/*
 * Checks the unit formatters built by FormatterFactory, the coordinate geocoders and DateFormatter
 * under a German default locale, so numbers use a decimal comma and a dot for thousands. Metric
 * output is the default. Selecting imperial in UnitSettings changes what the factory builds
 * afterwards. UTM and decimal texts are formatted and geocoded back into coordinates.
 * DateFormatter is checked for round trips and for its fallbacks on bad input.
 */
package de.mirorix.formatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.zendelix.geocoding.DecimalCoordinateGeocoder;
import com.zendelix.geocoding.GeoAddress;
import com.zendelix.geocoding.UtmGeocoder;
import com.zendelix.units.MeasurementUnit;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.application.UnitSettings;
import de.mirorix.util.DateFormatter;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    /**
     * Captured when the test object is created, so tearDown can undo the locale that setUp forces.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private Context context;

    @Before
    public void setUp() {
        // The formatters follow the default locale, which decides the decimal comma and the
        // grouping dot.
        Locale.setDefault(Locale.GERMANY);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Builds a Location with a fixed provider name and the given position, altitude and accuracy.
     */
    private static Location location(double latitude, double longitude, double altitude, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void metricUnitsByDefault() {
        FormatterFactory factory = FormatterFactory.forContext(context);
        // 850.4 m stays in metres and rounds to 850. 12345 m switches to kilometres with one
        // decimal, 12,3.
        assertEquals("850 m", factory.getDistanceFormatter().format(850.4));
        assertEquals("12,3 km", factory.getDistanceFormatter().format(12345));
        assertEquals("1.234 m", factory.getAltitudeFormatter().format(1234.2));
        assertEquals("12,3 km/h", factory.getAreaFormatter().format(12.34));
        // 46.615 gives 0.615 × 60 = 36.9 minutes, so 36' and 54". 13.8505 gives 51.03 minutes, so
        // 51' and 1.8", which rounds to 02". The altitude follows in brackets.
        assertEquals("46°36'54\" N, 13°51'02\" E (512 m)",
                factory.getLocationFormatter().formatLocation(location(46.615, 13.8505, 512, 0)));
    }

    @Test
    public void imperialUnitsOnceSelected() {
        // The selection is made before the factory is created, so the factory picks imperial
        // units.
        new UnitSettings(context).setSelected(MeasurementUnit.IMPERIAL);
        FormatterFactory factory = FormatterFactory.forContext(context);
        // 100 m / 0.3048 = 328.08 ft, shown as 328. 12345 m is 7.67 miles, shown as 7,7 mi. Below,
        // 1234.2 m is 4049.2 ft.
        assertEquals("328 ft", factory.getDistanceFormatter().format(100));
        assertEquals("7,7 mi", factory.getDistanceFormatter().format(12345));
        assertEquals("4.049 ft", factory.getAltitudeFormatter().format(1234.2));
        // 16.09344 divided by 1.609344 is exactly 10, shown with one decimal.
        assertEquals("10,0 mph", factory.getAreaFormatter().format(16.09344));
    }

    @Test
    public void utmAndDecimalTextReadBackToTheSamePlace() {
        String utm = FormatterFactory.forContext(context).getLocationFormatter()
                .formatUtmLocation(location(46.615, 13.8505, 512, 12));
        // The UTM text holds the zone and band, easting, northing, altitude and the accuracy as
        // +/-.
        assertEquals("33T 411983 5163024 (512 m) +/-12 m", utm);

        List<GeoAddress> fromUtm = new UtmGeocoder(context, Locale.GERMANY).geocode("33T 411983 5163024");
        assertEquals(46.615, fromUtm.get(0).getLatitude(), 0.0001);
        assertEquals(13.8505, fromUtm.get(0).getLongitude(), 0.0001);
        assertEquals("33T 411983 5163024", fromUtm.get(0).getName());
        // An easting with far too many digits gives an empty list instead of a place.
        assertTrue(new UtmGeocoder(context, Locale.GERMANY).geocode("33T 4119830000 5163024").isEmpty());

        // German input uses decimal commas, and S makes the latitude negative. The name is written
        // back with dots and five decimals.
        List<GeoAddress> fromDecimal = new DecimalCoordinateGeocoder(context, Locale.GERMANY).geocode("33,9 S 151,2 E");
        assertEquals("-33.90000, 151.20000", fromDecimal.get(0).getName());
    }

    @Test
    public void southernAndWesternCoordinatesRoundSecondsIntoMinutes() {
        FormatterFactory factory = FormatterFactory.forContext(context);
        // -22.899999 is 22° 53.99994', that is 53' 59.9996". The seconds round to 60 and are
        // carried into 54'00". -43.166666 likewise becomes 10'00". S and W take the place of the
        // signs.
        assertEquals("22°54'00\" S, 43°10'00\" W", factory.getCoordinateFormatter().format(-22.899999, -43.166666)
                .withFormat(com.zendelix.text.CoordinateText.Format.GEOGRAPHIC).asString());
    }

    @Test
    public void platformDatesParseAndFailToZero() {
        long millis = DateFormatter.parseMillis("2026-12-12T08:30:00");
        assertEquals("2026-12-12T08:30:00", DateFormatter.formatTimestamp(millis));
        // Input that is not in the ISO date-time form gives 0, and so does null, instead of an
        // exception.
        assertEquals(0, DateFormatter.parseMillis("12.12.2026"));
        assertEquals(0, DateFormatter.parseMillis(null));
        assertEquals("12.12.2026", DateFormatter.formatDisplayDate("2026-12-12"));
        // A date that cannot be parsed is shown as an empty string.
        assertEquals("", DateFormatter.formatDisplayDate("unbekannt"));
        assertEquals("1980-05-17", DateFormatter.formatDate(DateFormatter.parseDate("1980-05-17")));
    }
}
