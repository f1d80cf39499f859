package de.mirorix.routing;

/**
 * The time constraint of a planned route, e.g. its departure.
 */
public class RoutingTimeConstraint {

    /**
     * Both fields are only read here; nothing in the class sets them.
     */
    private long t;
    private String type;

    public long getTime() {
        return t;
    }

    public String getType() {
        return type;
    }
}
