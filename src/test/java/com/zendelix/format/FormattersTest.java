package com.zendelix.format;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.zendelix.text.CoordinateText;
import com.zendelix.units.MeasurementUnit;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.mirorix.application.UnitSettings;
import de.mirorix.util.DateFormatter;

/**
 * The formatters as the app's formatter factory makes them: for the default locale and the unit
 * system of the unit settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    private final Locale defaultLocale = Locale.getDefault();
    private Context context;

    @Before
    public void setUp() {
        Locale.setDefault(Locale.GERMANY);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    private Localizer localizer() {
        return Localizer.create(context, Locale.getDefault());
    }

    @Test
    public void metricUnitsByDefault() {
        MeasurementUnit unit = new UnitSettings(context).getUnitSystem();
        assertEquals("850 m", localizer().createDistanceFormatter(unit).format(850.4));
        assertEquals("12,3 km", localizer().createDistanceFormatter(unit).format(12345));
        assertEquals("1.234 m", localizer().createAltitudeFormatter(unit).format(1234.2));
        assertEquals("12,3 km/h", localizer().createAreaFormatter(unit).format(12.34));
    }

    @Test
    public void imperialUnitsOnceSelected() {
        new UnitSettings(context).setSelected(MeasurementUnit.IMPERIAL);
        MeasurementUnit unit = new UnitSettings(context).getUnitSystem();
        assertEquals("328 ft", localizer().createDistanceFormatter(unit).format(100));
        assertEquals("7,7 mi", localizer().createDistanceFormatter(unit).format(12345));
        assertEquals("4.049 ft", localizer().createAltitudeFormatter(unit).format(1234.2));
        assertEquals("10,0 mph", localizer().createAreaFormatter(unit).format(16.09344));
    }

    @Test
    public void coordinatesInTheirThreeForms() {
        CoordinateFormatter formatter = localizer().createCoordinateFormatter();
        assertEquals("46°36'54\" N, 13°51'02\" E", formatter.format(46.615, 13.8505).asString());
        // seconds that round up carry into the minutes
        assertEquals("22°54'00\" S, 43°10'00\" W",
                formatter.format(-22.899999, -43.166666).withFormat(CoordinateText.Format.GEOGRAPHIC).asString());
        assertEquals("46.61500, 13.85050", formatter.format(46.615, 13.8505).withFormat(CoordinateText.Format.DECIMAL).asString());
        assertEquals("33T 411983 5163024", formatter.format(46.615, 13.8505).withFormat(CoordinateText.Format.UTM).asString());
        assertEquals("56H 333569 6247473", formatter.format(-33.9, 151.2).withFormat(CoordinateText.Format.UTM).asString());
    }

    @Test
    public void platformDatesParseAndFailToZero() {
        long millis = DateFormatter.parseMillis("2026-12-12T08:30:00");
        assertEquals("2026-12-12T08:30:00", DateFormatter.formatTimestamp(millis));
        assertEquals(0, DateFormatter.parseMillis("12.12.2026"));
        assertEquals(0, DateFormatter.parseMillis(null));
        assertEquals("12.12.2026", DateFormatter.formatDisplayDate("2026-12-12"));
        assertEquals("", DateFormatter.formatDisplayDate("unbekannt"));
        assertEquals("1980-05-17", DateFormatter.formatDate(DateFormatter.parseDate("1980-05-17")));
    }
}
