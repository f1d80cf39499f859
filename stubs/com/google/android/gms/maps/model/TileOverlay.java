// Stand-in for the Google Maps SDK (the map renderer cannot run here): a tile overlay on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final TileOverlayOptions options;
    private final List<TileOverlay> mapOverlays;

    /** Made by the stand-in GoogleMap, which passes its list of overlays. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
        this.options = options;
        this.mapOverlays = mapOverlays;
    }

    /** Stand-in only: the options the overlay was added with. */
    public TileOverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        mapOverlays.remove(this);
    }
}
