// Stand-in for the Google Maps SDK (the map renderer cannot run here): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
