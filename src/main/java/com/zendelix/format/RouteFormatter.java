package com.zendelix.format;

/**
 * A route's length and ascent: "12,3 km, 850 m".
 */
public class RouteFormatter {

    private final DistanceFormatter distanceFormatter;
    private final ElevationFormatter elevationFormatter;

    RouteFormatter(DistanceFormatter distanceFormatter, ElevationFormatter elevationFormatter) {
        this.distanceFormatter = distanceFormatter;
        this.elevationFormatter = elevationFormatter;
    }

    public String format(double lengthMeters, double ascentMeters) {
        return distanceFormatter.format(lengthMeters) + ", " + elevationFormatter.format(ascentMeters);
    }
}
