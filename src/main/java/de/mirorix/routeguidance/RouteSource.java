package de.mirorix.routeguidance;

import java.util.List;

/**
 * What a {@link Route} is built from: its line, its crossings and its length.
 */
public interface RouteSource {

    /** Space-separated "lon,lat" pairs (an altitude after them is ignored). */
    String getGeometry();

    /** The crossings, or null when unknown (the route's turns are used then). */
    List<Crossing> getCrossings();

    /** Metres. */
    double getLength();
}
