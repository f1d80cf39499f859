/*
 * Builds a waypoint's GeoAddress from its coordinate pair and address text, and NextLeg reports
 * how long the following leg takes and which routing engine computed it.
 */
package de.mirorix.routing;

import com.zendelix.geocoding.GeoAddress;

/**
 * One waypoint of a saved route (an entry of "node_info"): its address and the leg that starts
 * there.
 */
public class GeoJsonNode {

    private String address;
    private String poiId;
    private XY geo_xy;
    private NextLeg nextleg;

    public GeoAddress getAddress() {
        // Without a coordinate pair there is no address, even when a name is set.
        if (geo_xy == null) {
            return null;
        }
        GeoAddress geoAddress = GeoAddress.createManual(geo_xy.y, geo_xy.x);
        geoAddress.setName(address);
        geoAddress.setDistrict(poiId);
        return geoAddress;
    }

    public NextLeg getNextLeg() {
        return nextleg;
    }

    static class XY {
        double x;
        double y;
    }

    public static class NextLeg {

        private Duration duration_ms;
        private long time_start;
        private long time_end;
        private String routingengine_final;

        public long getDurationMillis() {
            // An explicit duration wins; otherwise the time span is used, floored at 0, so start
            // 5000 and end 3000 gives 0.
            return duration_ms != null ? duration_ms.value_ms : Math.max(0, time_end - time_start);
        }

        public RoutingEngine getRoutingPerformer() {
            return RoutingEngine.fromName(routingengine_final);
        }

        static class Duration {
            long value_ms;
            float flat_speed_kmh;
        }
    }
}
