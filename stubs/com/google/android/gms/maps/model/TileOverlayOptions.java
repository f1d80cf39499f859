// Stand-in for the Google Maps SDK (the map renderer cannot run here): options of a tile overlay.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    /** The stand-in map draws nothing, so the drawing order is not kept. */
    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }

    /** Stand-in only: the provider the app gave, read by tests to see the overlay's tiles. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
