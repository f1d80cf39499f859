/*
 * Builds the JSON strings uploaded for a recorded GPS track and for a routed tour, each as a
 * "MultiLineString" object with a departure time, an optional original geometry, the default leg
 * settings, "node_info", "coordinates" and "derivedValues". In both, the coordinates array holds
 * one line of [x,y] number arrays per segment or leg, and "node_info" is keyed by the index as a
 * string, where node i describes the start of line i. Both builders return null when there is
 * nothing to build, so callers must check for null before uploading.
 */
package de.mirorix.sync;

import android.content.Context;

import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;
import com.zendelix.util.Units;

import de.mirorix.bundles.Tour;
import de.mirorix.formatting.FormatterFactory;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXTrackSegment;
import de.mirorix.platform.TourActivity;
import de.mirorix.routing.EncodedGeometry;
import de.mirorix.routing.RoutePlan;
import de.mirorix.routing.RouteSegment;
import de.mirorix.routing.RouteSummary;
import de.mirorix.routing.RoutingAttribute;
import de.mirorix.routing.RoutingSetting;
import de.mirorix.routing.TourRoute;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourJsonBuilder extends JsonBuilder {

    /**
     * Creates the track JSON for a recorded GPX track.
     *
     * @param context Used to format the addresses.
     * @param type    Used to get the "datatype_name" value.
     * @param gpx     Used to calculate summary values and the geometry.
     * @return The JSON string, or null if the track has no geometry.
     */
    public static String buildTrackJson(Context context, TourActivity type, GPXTrack gpx) {
        // a track without geometry gives no JSON
        if (!StringUtils.isNotEmpty(gpx.getGeometry())) {
            // An empty geometry string ends the build here, before any JSON is created.
            return null;
        }
        JSONObject track = newObject();
        // track start time in milliseconds
        JSONObject timeConstraint = newObject();
        // The departure time is the track's recorded start time, unlike the routed tour, which
        // uses the current clock.
        put(timeConstraint, "t", gpx.getStartTimeMillis());
        put(timeConstraint, "type", "departure");
        put(track, "time_constraint", timeConstraint);
        // MultiLineString (Strecke)
        put(track, "type", "MultiLineString");
        put(track, "datatype_name", type.getIcon());

        // the original track geometry:
        put(track, "original", geometryJson(new EncodedGeometry(gpx)));

        // the activity and pace used for the track:
        JSONObject defaultLeg = routingSettingJson(RoutingSetting.fromGpx(type, gpx));
        put(track, "defaultleg", defaultLeg);

        // the track nodes and their coordinates:
        JSONObject nodeInfo = newObject();
        JSONArray coordinateArray = newArray();

        // If this list is empty, no node or line is written and the end node below is never added,
        // so "node_info" and "coordinates" stay empty.
        ArrayList<GPXTrackSegment> segments = GPXTrackSegment.createFromTrack(gpx);
        for (int i = 0; i < segments.size(); i++) {
            GPXTrackSegment segment = segments.get(i);

            // for every start address of a segment ...
            GeoAddress startAddress = segment.getStartAddress();
            JSONObject startNode = newObject();
            // ... append the address name (if available) and the coordinates:
            String addressName = FormatterFactory.forContext(context).getAddressFormatter().formatAddress(startAddress);
            if (addressName != null) {
                put(startNode, "address", addressName);
            }
            put(startNode, "geo_xy", coordinateJson(startAddress));

            JSONObject nextLeg = newObject();
            put(nextLeg, "time_start", segment.getStartTimeMillis());
            put(nextLeg, "time_end", segment.getEndTimeMillis());
            put(startNode, "nextleg", nextLeg);

            // for every segment put all its points into the coordinate array,
            // which holds one line per segment:
            JSONArray lineArray = newArray();
            // The geometry string holds points separated by single spaces, each point being
            // comma-separated numbers; for example "8.5,47.3 8.6,47.4" becomes
            // [[8.5,47.3],[8.6,47.4]]. A piece that is not a number makes Double.valueOf throw
            // NumberFormatException, which is not caught here.
            String[] items = segment.getGeometryString().split(" ");
            for (String geoPoint : items) {
                String[] point = geoPoint.split(",");
                JSONArray geoArray = newArray();
                for (String value : point) {
                    geoArray.put(Double.valueOf(value));
                }
                lineArray.put(geoArray);
            }
            coordinateArray.put(lineArray);

            // node info is keyed by the node index as string, starting at "0"
            put(nodeInfo, Integer.toString(i), startNode);

            // Only the last segment adds an end node at index i+1, so n segments give n+1 nodes;
            // with 3 segments the keys are "0" to "3".
            if (i == segments.size() - 1) {
                // for the last track segment create an additional end node:
                GeoAddress endAddress = segment.getEndAddress();
                JSONObject endNode = newObject();
                // ... append the address name (if available) and the coordinates:
                String endAddressName = FormatterFactory.forContext(context).getAddressFormatter().formatAddress(endAddress);
                if (endAddressName != null) {
                    put(endNode, "address", endAddressName);
                }
                put(endNode, "geo_xy", coordinateJson(endAddress));
                put(nodeInfo, Integer.toString(i+1), endNode);
            }
        }
        put(track, "node_info", nodeInfo);
        put(track, "coordinates", coordinateArray);

        JSONObject derivedValues = newObject();
        JSONObject attributeSummary = newObject();
        put(derivedValues, "attributeSummary", attributeSummary);

        JSONObject elevationSummary = newObject();
        put(elevationSummary, "ascent", gpx.getAscent());
        put(elevationSummary, "descent", gpx.getDescent());
        put(derivedValues, "elevationSummary", elevationSummary);

        // "durationSummary":
        JSONObject durationSummary = newObject();
        long totalRecordingTime = gpx.getRecordingTime();
        // The breakdown below treats the recording time as seconds: for 3725 s, hours is 1,
        // minutes is 62 minus 60 = 2 and seconds is 3725 minus 3600 minus 120 = 5. The "ms" field
        // is always 0.
        put(durationSummary, "total_ms", Units.getInstance().toMillis(totalRecordingTime));
        JSONObject humanReadable = newObject();
        long hh = TimeUnit.SECONDS.toHours(totalRecordingTime);
        long mm = TimeUnit.SECONDS.toMinutes(totalRecordingTime) - TimeUnit.HOURS.toMinutes(hh);
        long ss = TimeUnit.SECONDS.toSeconds(totalRecordingTime) - TimeUnit.HOURS.toSeconds(hh) - TimeUnit.MINUTES.toSeconds(mm);
        put(humanReadable, "hours", hh);
        put(humanReadable, "minutes", mm);
        put(humanReadable, "seconds", ss);
        put(humanReadable, "ms", 0);
        put(durationSummary, "human", humanReadable);

        put(derivedValues, "durationSummary", durationSummary);

        put(track, "derivedValues", derivedValues);

        return track.toString();
    }

    /**
     * Creates the JSON for a routed tour.
     *
     * @param context Used to format the addresses.
     * @param tour    The routed tour.
     * @return The JSON string, or null if the tour has no route with multiple addresses.
     */
    public static String buildTourJson(Context context, Tour tour) {
        // for routed tours only
        TourRoute route = tour.getRouteState();
        // Only a routed tour whose route has more than one address gives JSON; a plain track or a
        // single address returns null.
        if (route == null || !route.hasMultipleAddresses()) {
            return null;
        }
        TourActivity type = tour.getTourActivity();
        RoutePlan plan = route.getPlan();
        RouteSummary sum = new RouteSummary(plan);


        // the legs start now
        long legStartTime = System.currentTimeMillis();

        JSONObject tourJson = newObject();
        JSONArray coordinateArray = newArray();
        JSONArray attributes = newArray();
        put(tourJson, "type", "MultiLineString");
        put(tourJson, "datatype_name", type.getIcon());
        JSONObject timeConstraint = newObject();
        put(timeConstraint, "t", legStartTime);
        put(tourJson, "time_constraint", timeConstraint);
        // Unlike the track, the original geometry is optional here and is left out when the route
        // has none.
        if (route.getGeometry() != null) {
            put(tourJson, "original", geometryJson(route.getGeometry()));
        }
        JSONObject defaultLeg = routingSettingJson(RoutingSetting.fromRouting(tour));
        put(tourJson, "defaultleg", defaultLeg);
        JSONObject derivedValues = newObject();
        JSONObject durationSummary = newObject();
        put(durationSummary, "total_ms", sum.getTotalDurationMillis());
        put(derivedValues, "durationSummary", durationSummary);
        put(derivedValues, "totalLength", sum.getTotalDistance());
        JSONObject elevationSummary = newObject();
        put(elevationSummary, "ascent", sum.getAscent());
        put(elevationSummary, "descent", sum.getDescent());
        put(derivedValues, "elevationSummary", elevationSummary);
        put(tourJson, "derivedValues", derivedValues);

        JSONObject nodeInfo = newObject();
        // Every plan address becomes a node, but only an address with a following segment gets
        // "nextleg" and a coordinate line; with 3 addresses and 2 segments, the last node has
        // neither, so "coordinates" holds 2 lines.
        for (int i = 0; i < plan.getAddressCount(); i++) {
            GeoAddress address = plan.getAddress(i);
            RouteSummary summary = (i < plan.getSegmentCount() ? new RouteSummary(plan, i) : null);
            JSONObject addressObject = newObject();
            String addressName = FormatterFactory.forContext(context).getAddressFormatter().formatAddress(address);
            if (addressName != null) {
                put(addressObject, "address", addressName);
            }
            // The address's district value is written out as "poiId" when it is set.
            String poiId = address.getDistrict();
            if (poiId != null) {
                put(addressObject, "poiId", poiId);
            }
            JSONObject geoXYJson = coordinateJson(address);
            put(addressObject, "geo_xy", geoXYJson);
            if (summary != null) {
                JSONObject nextleg = newObject();
                JSONObject durationJson = newObject();
                long durationMillis = summary.getTotalDurationMillis();
                put(durationJson, "value_ms", durationMillis);
                // The speed comes from the tour's way options, not from the segment summary.
                put(durationJson, "flat_speed_kmh", tour.getWayOptions().getSpeed());
                put(nextleg, "duration_ms", durationJson);
                put(nextleg, "time_start", legStartTime);
                // Leg times are chained: with legs of 600000 ms and 300000 ms starting at T, leg 0
                // runs from T to T+600000 and leg 1 from T+600000 to T+900000.
                legStartTime += durationMillis;
                put(nextleg, "time_end", legStartTime);
                put(addressObject, "nextleg", nextleg);
                RouteSegment segment = plan.getSegment(i);
                put(nextleg, "routingengine_final", segment.getRoutingEngine());
                for (RoutingAttribute attr : segment.getAttributes()) {
                    // The leg index is set on the plan's own attribute objects before they are
                    // turned into JSON, so those objects keep the index afterwards; an attribute
                    // whose JSON is null is skipped.
                    attr.setLegIndex(i);
                    JSONObject json = attributeJson(attr);
                    if (json != null) {
                        attributes.put(json);
                    }
                }
                JSONArray lineArray = newArray();
                // The per-leg summary label is parsed in the same space and comma format as the
                // track geometry, giving one line per leg.
                String[] items = summary.getLabel().split(" ");
                for (String geoPoint : items) {
                    String[] point = geoPoint.split(",");
                    JSONArray geoArray = newArray();
                    for (String value : point) {
                        geoArray.put(Double.valueOf(value));
                    }
                    lineArray.put(geoArray);
                }
                coordinateArray.put(lineArray);
            }
            put(nodeInfo, Integer.toString(i), addressObject);
        }
        put(tourJson, "node_info", nodeInfo);
        put(tourJson, "coordinates", coordinateArray);
        put(tourJson, "attributes", attributes);
        return tourJson.toString();
    }


    /**
     * Longitude goes into "x" and latitude into "y", which matches the [x,y] order of the
     * coordinate arrays.
     */
    private static JSONObject coordinateJson(GeoAddress address) {
        JSONObject coords = newObject();
        put(coords, "x", address.getLongitude());
        put(coords, "y", address.getLatitude());
        return coords;
    }
}
