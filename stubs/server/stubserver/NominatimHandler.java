/*
 * Part of the stub server (see StubServer): stand-in for the Nominatim geocoder
 * (nominatim.openstreetmap.org). "search" finds the places of the routing graph
 * (RoutingHandler.PLACES) whose name contains the query; "reverse" names the place within 50 m of
 * the point, else gives the town of the nearest place, at the point asked for.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

class NominatimHandler implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (request.path.equals("search")) {
            String q = request.param("q") == null ? "" : request.param("q").trim().toLowerCase(Locale.GERMAN);
            int limit = request.param("limit") == null ? 10 : Integer.parseInt(request.param("limit"));
            JsonArray found = new JsonArray();
            for (RoutingHandler.Place place : RoutingHandler.PLACES) {
                // Only the places of the routing graph are searched, by plain substring of the
                // name, unlike Nominatim, which geocodes by full-text search over its whole map
                // data.
                if (!q.isEmpty() && found.size() < limit && place.name.toLowerCase(Locale.GERMAN).contains(q)) {
                    found.add(result(place, place.lat, place.lon, true));
                }
            }
            return StubServer.Response.json(200, found.toString());
        }
        if (request.path.equals("reverse")) {
            double lat;
            double lon;
            try {
                lat = Double.parseDouble(request.param("lat"));
                lon = Double.parseDouble(request.param("lon"));
            } catch (RuntimeException e) {
                return StubServer.Response.json(200, "{\"error\":\"Unable to geocode\"}");
            }
            RoutingHandler.Place nearest = null;
            double best = Double.MAX_VALUE;
            for (RoutingHandler.Place place : RoutingHandler.PLACES) {
                double d = PlatformHandler.distance(lat, lon, place.lat, place.lon);
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            return StubServer.Response.json(200, result(nearest, lat, lon, best <= 50).toString());
        }
        return StubServer.Response.notFound();
    }

    private static JsonObject result(RoutingHandler.Place place, double lat, double lon, boolean named) {
        JsonObject address = new JsonObject();
        address.addProperty("city", place.town);
        address.addProperty("postcode", place.postcode);
        address.addProperty("state", "Kärnten");
        address.addProperty("country", "Österreich");
        JsonObject result = new JsonObject();
        // Unlike Nominatim, whose reverse result gives the position of the object it found, this
        // echoes the asked point, and state and country are fixed whatever the place.
        result.addProperty("lat", Double.toString(lat));
        result.addProperty("lon", Double.toString(lon));
        result.addProperty("display_name", (named ? place.name + ", " : "") + place.town + ", Kärnten, Österreich");
        result.add("address", address);
        return result;
    }
}
