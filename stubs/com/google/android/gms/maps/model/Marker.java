// Stand-in for the Google Maps SDK (the map renderer cannot run here): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> mapMarkers;

    /** Made by the stand-in GoogleMap, which passes its list of markers. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.options = options;
        this.mapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
