// Stand-in for the Google Maps SDK (the map renderer cannot run here): a marker image; the
// stand-in map draws none, so it keeps only the hue of the default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
