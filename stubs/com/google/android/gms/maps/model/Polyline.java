// Stand-in for the Google Maps SDK (the map renderer cannot run here): a line on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final List<Polyline> mapLines;

    /** Made by the stand-in GoogleMap, which passes its list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> mapLines) {
        this.points = options.getPoints();
        this.mapLines = mapLines;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        mapLines.remove(this);
    }
}
