/*
 * Parses geocoder answers with Gson into GeocoderResults. It checks which entries become
 * GeoAddress objects and which id getFirstOoiId returns.
 */
package de.mirorix.geocoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.Gson;
import com.zendelix.geocoding.GeoAddress;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocoderResultsTest {

    private static GeocoderResults parse(String json) {
        return new Gson().fromJson(json, GeocoderResults.class);
    }

    @Test
    public void poiSearchAnswerBecomesAddressesWithLatitudeFirst() {
        // In each result x holds the longitude and y the latitude. The second entry, with 500 for
        // both, lies outside any valid coordinate range and is expected to be left out, hence one
        // address.
        GeocoderResults results = parse("{\"status\":\"ok\",\"result\":[{\"id\":\"2001\",\"title\":\"Stadtpfarrkirche St. Jakob\","
                + "\"address\":\"Oberer Kirchenplatz 8, 9500 Villach\",\"x\":13.8468,\"y\":46.6139},"
                + "{\"id\":\"9\",\"title\":\"Nirgendwo\",\"x\":500,\"y\":500}]}");

        List<GeoAddress> addresses = results.getAddresses();
        assertEquals(1, addresses.size());
        assertEquals(46.6139, addresses.get(0).getLatitude(), 1e-9);
        assertEquals("Stadtpfarrkirche St. Jakob", addresses.get(0).getName());
        assertEquals("Oberer Kirchenplatz 8, 9500 Villach", addresses.get(0).getLabel());
        // The id comes back as the string from the JSON of the first result.
        assertEquals("2001", results.getFirstOoiId());
    }

    @Test
    public void anAnswerThatIsNotOkOrEmptyHasNoAddresses() {
        // A status other than ok yields no addresses, even though the result holds coordinates.
        assertTrue(parse("{\"status\":\"error\",\"result\":[{\"id\":\"1\",\"x\":13.8,\"y\":46.6}]}").getAddresses().isEmpty());
        assertNull(parse("{\"status\":\"OK\",\"result\":[]}").getFirstOoiId());
        // An empty object leaves every field null after Gson parsing, and getFirstOoiId still
        // returns null rather than throwing.
        assertNull(parse("{}").getFirstOoiId());
    }
}
