// Stand-in for the Google Maps SDK (the map renderer cannot run here): tiles given by URL.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    /** Tile size in pixels; the stand-in map draws no tiles. */
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
