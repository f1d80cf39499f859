// Stand-in for the Google Maps SDK (the map renderer cannot run here): the source of an overlay's
// tiles. The stand-in map fetches no tiles, so it asks nothing of it.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
