/*
 * Parses a GeoJson routing response once, in the constructor. It fills per-leg coordinate lists,
 * per-node addresses and next-leg data, attributes, default leg settings, a time constraint, the
 * encoded geometry and a total duration. The parse steps run in a fixed order because
 * parseNodeInfo bounds its loop by the number of legs that parseCoordinates found. The getters
 * then combine these maps: getLegs pairs each leg's coordinates with its next-leg info and
 * attributes, getAddresses fills gaps from coordinates, and getRoute builds a RouteInfo lazily and
 * caches it. Input without text, or input that does not parse as a JSON object, leaves every map
 * empty and every field unset.
 */
package de.mirorix.routing;

import android.location.Location;

import com.google.gson.Gson;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.geocoding.GeoAddress;

import de.mirorix.routing.GeoJsonNode.NextLeg;
import de.mirorix.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps and contains the parsing of a routing response in GeoJson format.
 */
public class GeoJsonRoute {

    /**
     * One Gson instance is shared by all parse steps to map JSON sub-objects onto model classes.
     */
    private Gson gson = new Gson();

    private EncodedGeometry geometry;

    private RoutingSetting defaultLeg;

    private RoutingTimeConstraint timeConstraint;

    private List<RoutingAttribute> attributes = new ArrayList<>();

    /**
     * Keyed by position in the "coordinates" array and kept in leg order. Entries that are not
     * arrays are skipped, so size() can be smaller than the highest key plus one.
     */
    private TreeMap<Integer, List<Location>> coordinatesByLeg = new TreeMap<>();

    /**
     * Keyed by node index: node i starts leg i and node i+1 ends it, so there can be one more node
     * than legs.
     */
    private TreeMap<Integer, GeoAddress> addressesByNode = new TreeMap<>();

    private TreeMap<Integer, NextLeg> nextLegs = new TreeMap<>();

    /**
     * Built on the first getRoute call and never rebuilt afterwards.
     */
    private RouteInfo cachedRoute;
    private String profile;
    private long totalDuration;

    public GeoJsonRoute(String geoJson) {
        if (StringUtils.hasText(geoJson)) {
            try {
                JSONObject json = new JSONObject(geoJson);

                parseAll(json);
            } catch (JSONException e) {
                // The error is logged and the route stays empty instead of the exception reaching
                // the caller.
                AppLog.error(this.getClass(), "error while parsing geoJson string: " + geoJson);
                e.printStackTrace();
            }
        }
    }

    public List<GeoAddress> getAddresses() {
        List<GeoAddress> addresses = new ArrayList<>();
        // Visits node indices 0 through the leg count inclusive, because n legs have n+1
        // endpoints.
        for (int i = 0; i <= coordinatesByLeg.size(); ++i) {
            GeoAddress address = addressesByNode.get(i);
            if (address == null) {
                // Addresses missing in the node info are constructed from the
                // associated coordinates.
                // On a loop, the node after the last leg is not used.
                List<Location> coordinatesWithStartNode = coordinatesByLeg.get(i);
                // Node i is first taken from the first point of leg i. Only when leg i has no
                // points, as for the final node, is the last point of leg i-1 used. For i = 0 that
                // fallback asks for key -1, which is absent, so the address stays null.
                if (coordinatesWithStartNode != null && coordinatesWithStartNode.size() > 0) {
                    address = GeoAddress.createManualFromLocation(coordinatesWithStartNode.get(0));
                } else {
                    List<Location> coordinatesWithEndNode = coordinatesByLeg.get(i - 1);
                    if (coordinatesWithEndNode != null && coordinatesWithEndNode.size() > 0) {
                        address = GeoAddress.createManualFromLocation(coordinatesWithEndNode
                                .get(coordinatesWithEndNode.size() - 1));
                    }
                }
            }
            // The final node is added only when the route is not a loop. For example, a loop with
            // 3 legs returns nodes 0–2 and drops node 3. Nodes that yield no address are skipped,
            // so the list can be shorter than the leg count plus one.
            if (address != null && (i < coordinatesByLeg.size() || !getRoute().isLoop())) {
                addresses.add(address);
            }
        }

        return addresses;
    }

    public TreeMap<Integer, RouteSegment> getLegs() {
        TreeMap<Integer, RouteSegment> legs = new TreeMap<>();

        // A leg appears only if it has both coordinates and next-leg node info. Keys keep the
        // original leg index, so the result can have gaps.
        for (int i = 0; i < coordinatesByLeg.size(); i++) {
            List<Location> coords = coordinatesByLeg.get(i);
            NextLeg nextLeg = nextLegs.get(i);
            if (coords != null && nextLeg != null) {
                List<RoutingAttribute> attrs = getAttributesForLeg(i);
                RouteSegment segment = new RouteSegment(nextLeg, coords, attrs);
                legs.put(i, segment);
            }
        }

        return legs;
    }

    /**
     * Parsing finishes in the constructor, so the cached RouteInfo reflects all parsed data.
     */
    public RouteInfo getRoute() {
        if (cachedRoute == null) {
            cachedRoute = new RouteInfo(profile, defaultLeg, coordinatesByLeg,
                    timeConstraint);
        }
        return cachedRoute;
    }

    public EncodedGeometry getGeometry() {
        return geometry;
    }

    public long getDuration() {
        return totalDuration;
    }

    /**
     * Scans every attribute on each call, so getLegs costs legs × attributes comparisons.
     */
    private List<RoutingAttribute> getAttributesForLeg(int leg) {
        ArrayList<RoutingAttribute> attributesForLeg = new ArrayList<>();
        for (int i = 0; i < attributes.size(); ++i) {
            RoutingAttribute attribute = attributes.get(i);
            if (attribute != null && attribute.getLegIndex() == leg) {
                attributesForLeg.add(attribute);
            }
        }
        return attributesForLeg;
    }

    /**
     * Order matters: parseNodeInfo reads the size of coordinatesByLeg, so parseCoordinates must
     * run before it.
     */
    private void parseAll(JSONObject jsonObj) {
        parseGeometry(jsonObj);
        parseDefaults(jsonObj);
        parseTimeConstraint(jsonObj);
        parseAttributes(jsonObj);
        parseCoordinates(jsonObj);
        parseNodeInfo(jsonObj);
        parseDuration(jsonObj);
    }

    private void parseGeometry(JSONObject jsonObj) {
        JSONObject geometryJson = jsonObj.optJSONObject("original");
        if (geometryJson != null) {
            geometry = gson.fromJson(geometryJson.toString(), EncodedGeometry.class);
        }
    }

    private void parseDefaults(JSONObject jsonObj) {
        JSONObject defaultsJson = jsonObj.optJSONObject("defaultleg");
        if (defaultsJson != null) {
            defaultLeg = gson.fromJson(defaultsJson.toString(), RoutingSetting.class);
        }

        // Profile falls back from "datatype_name" to the default leg's icon name, then to
        // "hiking". "hikingTourTrail" is also mapped to "hiking". For example, a response with
        // neither field ends with "hiking".
        profile = jsonObj.optString("datatype_name", null);

        if (profile == null && defaultLeg != null) {
            profile = defaultLeg.getIconName();
        }
        if (profile == null || profile.equals("hikingTourTrail")) {
            profile = "hiking";
        }
    }

    private void parseTimeConstraint(JSONObject jsonObj) {
        JSONObject constraintJson = jsonObj.optJSONObject("time_constraint");
        if (constraintJson != null) {
            timeConstraint = gson.fromJson(constraintJson.toString(),
                    RoutingTimeConstraint.class);
        }
    }

    private void parseAttributes(JSONObject jsonObj) {
        JSONArray attributesArray = jsonObj.optJSONArray("attributes");
        if (attributesArray != null) {
            for (int i = 0; i < attributesArray.length(); ++i) {
                Object attrObj = attributesArray.opt(i);
                if (attrObj != null) {
                    // Each array element is turned back into text for Gson. Null elements and
                    // elements that Gson maps to null are dropped.
                    RoutingAttribute attr = gson.fromJson(attrObj.toString(), RoutingAttribute.class);
                    if (attr != null) {
                        attributes.add(attr);
                    }
                }
            }
        }
    }

    private void parseCoordinates(JSONObject jsonObj) {
        // Expects an array of legs, each an array of points written as [longitude, latitude,
        // optional altitude], with longitude first as in GeoJSON.
        JSONArray legsArray = jsonObj.optJSONArray("coordinates");
        if (legsArray != null) {
            for (int i = 0; i < legsArray.length(); i++) {
                JSONArray legArray = legsArray.optJSONArray(i);
                if (legArray != null) {
                    List<Location> points = new ArrayList<>();
                    for (int j = 0; j < legArray.length(); j++) {
                        JSONArray coordArray = legArray.optJSONArray(j);
                        Location coords = new Location("JSONParser");
                        // optDouble gives NaN for a missing entry, so a short point array yields a
                        // Location with NaN coordinates rather than an error.
                        coords.setLongitude(coordArray.optDouble(0));
                        coords.setLatitude(coordArray.optDouble(1));
                        if (coordArray.length() > 2) {
                            coords.setAltitude(coordArray.optDouble(2));
                        }
                        points.add(coords);
                    }
                    // The key is the position in the outer array, so a skipped entry leaves a gap
                    // in the keys.
                    coordinatesByLeg.put(i, points);
                }
            }
        }
    }

    private void parseNodeInfo(JSONObject jsonObj) {
        JSONObject infosJSONObject = jsonObj.optJSONObject("node_info");
        if (infosJSONObject != null) {
            // Node info is an object keyed by decimal strings "0", "1" and so on. Only keys up to
            // the leg count are read, so higher ones are ignored.
            for (int i = 0; i <= coordinatesByLeg.size(); i++) {
                JSONObject infoObj = infosJSONObject.optJSONObject(Integer.toString(i));
                if (infoObj != null) {
                    GeoJsonNode node = gson.fromJson(infoObj.toString(), GeoJsonNode.class);

                    // Address and next leg are stored independently, so a node may contribute one
                    // without the other.
                    GeoAddress geoAddress = (node != null) ? node.getAddress() : null;
                    if (geoAddress != null) {
                        addressesByNode.put(i, geoAddress);
                    }

                    NextLeg nextLeg = (node != null) ? node.getNextLeg() : null;
                    if (nextLeg != null) {
                        nextLegs.put(i, nextLeg);
                    }
                }
            }
        }
    }

    private void parseDuration(JSONObject jsonObj) {
        JSONObject derivedValues = jsonObj.optJSONObject("derivedValues");
        if (derivedValues != null) {
            JSONObject durations = derivedValues.optJSONObject("durationSummary");
            if (durations != null) {
                // optLong gives 0 for a missing "total_ms". The duration also stays 0 when either
                // enclosing object is absent.
                totalDuration = durations.optLong("total_ms");
            }
        }
    }
}
