/*
 * Sends routing and crossings queries to the routing service over HTTP POST and parses the JSON
 * replies with Gson. routeWithPair and routeBetween build the query with buildRoutingUri and read
 * the reply through fetchRoutingResult. routeWithPair also tags the result with its engine and,
 * for the standard engine, retries once with RoutingEngine.OSRM. All network access goes through
 * openStream, which returns null when offline. Each public routing call returns null for missing
 * input, no connection, a parse error or a response that reports itself invalid.
 */
package de.mirorix.routing;

import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.api.JsonStreamReader;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.AppConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.WayOptions;
import de.mirorix.framework.HttpRequest;
import de.mirorix.routeguidance.Crossings;
import de.mirorix.util.AppLog;
import de.mirorix.util.NetworkUtils;

import java.io.InputStream;
import java.util.Locale;

/**
 * Client for the io operations on the routing API.
 */
public class RoutingClient {

    /**
     * Performs a routing between the given pair of geo addresses according to
     * the given options. Returns the routing result if the web
     * communication was successful, null otherwise.
     */
    public static RoutingResult routeWithPair(SportType sportType, WayOptions options,
            Pair<GeoAddress, GeoAddress> points) {
        // Both endpoints are required; a missing one returns null without any request.
        if (points == null || points.first == null || points.second == null) {
            return null;
        }

        RoutingEngine engine = sportType.getEngine();
        return routeWithEngine(sportType, options, points.first, points.second, engine);
    }

    public static RoutingResult routeBetween(SportType sportType, WayOptions options,
            GeoAddress startpoint, GeoAddress endpoint) {
        if (startpoint == null || endpoint == null) {
            return null;
        }

        RoutingEngine engine = sportType.getEngine();
        // Unlike routeWithPair, this path asks for crossings in the same request, does not set the
        // engine on the result and has no fallback engine.
        Uri.Builder builder = buildRoutingUri(sportType, options, startpoint, endpoint, engine);

        if (builder != null) {
            builder.appendQueryParameter("crossings", "1");
            return fetchRoutingResult(builder);
        }
        return null;
    }

    public static Crossings fetchCrossings(String coordinateString) {
        Crossings result = null;

        if (coordinateString != null && coordinateString.length() > 0) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(AppConfig.getScheme());
            builder.authority("routing.tourplanner.example");
            builder.path(RoutingEngine.CROSSINGS.getPath());

            builder.appendQueryParameter("format", "js");
            builder.appendQueryParameter("buffer", "15");

            builder.appendQueryParameter("app", FlavorConfig.getObjectSettings().getProjectId());

            String inputCoordinates = "";

            // Input is space-separated "lon,lat" pairs. Each pair is swapped to "lat,lon", the
            // first is prefixed with "from:" and every later one with " to:". For example,
            // "11.0,47.0 11.1,47.1" becomes "from:47.0,11.0 to:47.1,11.1".
            String[] waypoints = coordinateString.split(" ");
            for (String p : waypoints) {
                String[] coords = p.split(",");
                double lat = Double.valueOf(coords[1]);
                double lon = Double.valueOf(coords[0]);

                if (inputCoordinates.equals("")) {
                    inputCoordinates += "from:";
                } else {
                    inputCoordinates += " to:";
                }
                inputCoordinates += lat + "," + lon;
            }
            builder.appendQueryParameter("q", inputCoordinates);

            InputStream is = openStream(builder.build());
            if (is != null) {
                try {
                    JsonReader jsonReader = JsonStreamReader.open(is);
                    Gson gson = new Gson();

                    Crossings response = gson.fromJson(jsonReader, Crossings.class);
                    AppLog.debug(RoutingClient.class, "CROSSINGS_RESULT_STATUS: " + response.getStatus());

                    jsonReader.close();
                    is.close();
                    // A response that fails its own isValid check is discarded, so the caller
                    // receives null.
                    result = response.isValid() ? response : null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static RoutingResult routeWithEngine(SportType sportType, WayOptions options,
            GeoAddress startPoint, GeoAddress endPoint, RoutingEngine engine) {
        Uri.Builder builder = buildRoutingUri(sportType, options, startPoint, endPoint, engine);

        if (builder != null) {
            RoutingResult result = fetchRoutingResult(builder);
            // A successful result records which engine produced it.
            if (result != null) {
                result.setEngine(engine);
                return result;
            }
        }

        // Fallback to OSRM engine if we had no satisfying result.
        RoutingResult result = null;
        // The recursion goes only one level deep: the retry uses OSRM, which is not STANDARD, so
        // it returns its own result or null.
        if (engine == RoutingEngine.STANDARD) {
            AppLog.debug(RoutingClient.class, "No valid routing result found. Trying again using OSRM.");
            result = routeWithEngine(sportType, options, startPoint, endPoint, RoutingEngine.OSRM);
        }

        return result;
    }

    private static Uri.Builder buildRoutingUri(SportType sportType, WayOptions options,
            GeoAddress startPoint, GeoAddress endPoint, RoutingEngine engine) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(AppConfig.getScheme());
        builder.authority("routing.tourplanner.example");
        builder.path(engine.getPath());

        // The sport type's preset name goes into the cost function and into both snap expressions.
        String presetName = sportType.getPresetName();

        // The cost function reads "(sport-preset <preset> <way key> <speed>)". The speed is
        // formatted in Locale.US with one decimal, so the separator is always a dot; for example,
        // ShortWay at speed 4 gives "... shortest 4.0)".
        builder.appendQueryParameter(
                "costff",
                String.format("(sport-preset %s %s %s)", presetName, options.getWayType()
                        .getKey(), String.format(Locale.US, "%.1f", options.getSpeed())));

        builder.appendQueryParameter("fromsnap", String.format("(preset 100 %s 200)", presetName));
        builder.appendQueryParameter("tosnap", String.format("(preset 100 %s 200)", presetName));

        builder.appendQueryParameter("format", "js");
        builder.appendQueryParameter("jsgeom", "(string 0 1 2)");
        builder.appendQueryParameter("linref", "(crossing waytype street routes)");
        builder.appendQueryParameter("app",
                "mobile.android." + FlavorConfig.getObjectSettings().getProjectId());

        // The query reads "from:<lat>,<lon> to:<lat>,<lon>", latitude first as formatCoordinates
        // writes it.
        String inputCoordinates = "from:" + formatCoordinates(startPoint)
                + " to:" + formatCoordinates(endPoint);
        builder.appendQueryParameter("q", inputCoordinates);
        return builder;
    }

    /**
     * Double.toString does not depend on the device locale, so the output always uses a dot, for
     * example "47.5,11.25".
     */
    public static String formatCoordinates(GeoAddress address) {
        return Double.toString(address.getLatitude()) + ","
                + Double.toString(address.getLongitude());
    }

    private static RoutingResult fetchRoutingResult(Uri.Builder builder) {
        RoutingResult result = null;
        InputStream is = openStream(builder.build());

        if (is != null) {
            try {
                JsonReader jsonReader = JsonStreamReader.open(is);
                Gson gson = new Gson();

                // Gson reads straight from the stream instead of first buffering the whole body
                // into a string.
                RoutingResult response = gson.fromJson(jsonReader, RoutingResult.class);
                AppLog.debug(RoutingClient.class, "ROUTING_RESULT_STATUS: " + response.getStatus());

                jsonReader.close();
                is.close();
                // Invalid responses become null; only valid ones get their attributes' origins
                // filled in.
                result = response.isValid() ? response : null;
                if (result != null) {
                    // Let each routing attribute fill in its origin.
                    for (RoutingAttribute attribute : result.getAttributes()) {
                        attribute.fillOrigin();
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or closing is printed, and the method returns null.
                e.printStackTrace();
            }
        }

        return result;
    }

    private static InputStream openStream(Uri uri) {
        InputStream is = null;

        // When offline, no request is made and null is returned, which every caller treats as a
        // failed request.
        if (NetworkUtils.isOnline()) {
            AppLog.error(RoutingClient.class, "ROUTING_REQUEST: " + uri.toString());

            HttpRequest httpRequest = new HttpRequest(MyApplication.getAppContext());
            // The query string ends up both in the URL and in the POST body.
            httpRequest = httpRequest.postWithBody(uri.toString(), uri.getQuery());
            is = httpRequest.openStream();
        }

        return is;
    }

}
