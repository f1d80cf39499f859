// Stand-in for the Google Maps SDK (the map renderer cannot run here): the part of the earth the
// map view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        // Only the bounds are kept here; the SDK also gives the four corners.
        this.latLngBounds = latLngBounds;
    }
}
