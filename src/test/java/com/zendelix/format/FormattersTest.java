package com.zendelix.format;

import static org.junit.Assert.assertEquals;

import com.zendelix.text.CoordinateText;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The coordinate forms that de.mirorix.formatting.FormattersTest does not reach through the
 * formatter factory: decimal text and UTM south of the equator.
 */
@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    @Test
    public void decimalAndSouthernUtmCoordinates() {
        CoordinateFormatter formatter = Localizer.create(RuntimeEnvironment.getApplication(), Locale.GERMANY)
                .createCoordinateFormatter();
        // The German locale still gives a point as decimal separator, five decimals and a comma
        // between the values.
        assertEquals("46.61500, 13.85050", formatter.format(46.615, 13.8505).withFormat(CoordinateText.Format.DECIMAL).asString());
        // A negative latitude takes the southern UTM branch. The text is zone with band, easting,
        // then northing.
        assertEquals("56H 333569 6247473", formatter.format(-33.9, 151.2).withFormat(CoordinateText.Format.UTM).asString());
    }
}
