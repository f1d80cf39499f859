package de.mirorix.routing;

/**
 * A property of a stretch of a route leg (crossing, way type, street, routes), from and to in
 * metres from the leg's start.
 */
public class RoutingAttribute {

    private String type;
    private String value;
    private double from;
    private double to;
    /**
     * -1 until setLegIndex assigns a leg.
     */
    private int leg = -1;
    private String origin;

    public int getLegIndex() {
        return leg;
    }

    public void setLegIndex(int leg) {
        this.leg = leg;
    }

    public void fillOrigin() {
        // The first type becomes the origin; an origin already set is never overwritten.
        if (origin == null) {
            origin = type;
        }
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
