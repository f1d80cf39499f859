/*
 * Carries the server's answer for one leg. Callers check isValid before using the geometry, and
 * the engine is stored by its name, so it reads back as a string.
 */
package de.mirorix.routing;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg as the routing server computes it: length in metres, duration in milliseconds and the
 * line "lon,lat[,alt] ...".
 */
@OAModel
public class RoutingResult {

    private String status;
    private String engine;
    private double length;
    private long duration;
    private String geometry;
    private List<RoutingAttribute> attributes;

    public String getStatus() {
        return status;
    }

    public boolean isValid() {
        // The status must be "ok" in any letter case and the geometry must have text; either one
        // alone is not enough.
        return "ok".equalsIgnoreCase(status) && StringUtils.hasText(geometry);
    }

    public String getRoutingEngine() {
        return engine;
    }

    public void setEngine(RoutingEngine engine) {
        this.engine = engine.getName();
    }

    public double getDistance() {
        return length;
    }

    public long getDurationMillis() {
        return duration;
    }

    public String getGeometryString() {
        return geometry;
    }

    public List<RoutingAttribute> getAttributes() {
        // A missing list yields a fresh empty one on each call, so adding to it changes nothing
        // stored.
        return attributes != null ? attributes : new ArrayList<RoutingAttribute>();
    }
}
