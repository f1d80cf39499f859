// Stand-in for the Google Maps SDK (the map renderer cannot run here): a line on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;
    private final List<Polyline> mapPolylines;

    /** Made by the stand-in GoogleMap, which passes its list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        this.options = options;
        this.mapPolylines = mapPolylines;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        mapPolylines.remove(this);
    }
}
