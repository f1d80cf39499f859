/*
 * Maps each routing service to the name it is stored under and the server path it is requested on.
 */
package de.mirorix.routing;

/**
 * The routing services of the routing server, each under its own path.
 */
public enum RoutingEngine {
    STANDARD("standard", "/route"),
    OSRM("osrm", "/osrm/route"),
    CROSSINGS("crossings", "/crossings");

    private final String name;
    private final String path;

    RoutingEngine(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public static RoutingEngine fromName(String name) {
        for (RoutingEngine engine : values()) {
            if (engine.name.equals(name)) {
                return engine;
            }
        }
        // Unknown or null names fall back to STANDARD: fromName("osrm") gives OSRM, but
        // fromName(null) gives STANDARD.
        return STANDARD;
    }
}
