/*
 * Checks GeoUtils on track strings of space-separated "longitude,latitude[,altitude]" points:
 * parsing to locations and back, climbing sums and altitude extremes, and bounding boxes given as
 * two points or as four comma-separated numbers.
 */
package de.mirorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    /**
     * Altitudes 500, 650, 600.5, 700: climbs of 150 and 99.5 give an ascent of 249.5, and the one
     * drop of 49.5 gives the descent.
     */
    private static final String TRACK = "13.85,46.61,500 13.86,46.62,650 13.87,46.63,600.5 13.88,46.64,700";

    @Test
    public void geometryStringsSurviveTheRoundTrip() {
        List<Location> points = GeoUtils.toLocations(TRACK + " 13.89,46.65");
        assertEquals(5, points.size());
        assertEquals(46.62, points.get(1).getLatitude(), 1e-9);
        assertFalse(points.get(4).hasAltitude());
        // Printed back with six decimals per coordinate and the altitude as a double; the fifth
        // point had no altitude, so it keeps two numbers.
        assertEquals("13.850000,46.610000,500.0 13.860000,46.620000,650.0 13.870000,46.630000,600.5 "
                + "13.880000,46.640000,700.0 13.890000,46.650000", GeoUtils.toGeometryString(points));
    }

    @Test
    public void climbingSumsAndExtremesOfAltitudes() {
        assertEquals(249.5, GeoUtils.getAscent(TRACK), 1e-9);
        assertEquals(49.5, GeoUtils.getDescent(TRACK), 1e-9);
        assertEquals(500, GeoUtils.getMinAltitude(TRACK));
        assertEquals(700, GeoUtils.getMaxAltitude(TRACK));
        // Points without altitudes give 0 as the maximum, and a null track gives 0 ascent.
        assertEquals(0, GeoUtils.getMaxAltitude("13.85,46.61 13.86,46.62"));
        assertEquals(0, GeoUtils.getAscent(null), 0);
    }

    @Test
    public void boundingBoxesInBothFormsAndUnreadableOnes() {
        assertEquals(46.5, GeoUtils.parseBoundingBox("13.7,46.5 14.0,46.7").get(0).getLatitude(), 1e-9);
        List<Location> corners = GeoUtils.parseBoundingBox("13.7,46.5,14.0,46.7");
        assertEquals(2, corners.size());
        assertEquals(14.0, corners.get(1).getLongitude(), 1e-9);
        assertTrue(GeoUtils.parseBoundingBox("Villach").isEmpty());
        assertTrue(GeoUtils.parseBoundingBox(null).isEmpty());
    }
}
