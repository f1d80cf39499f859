package de.mirorix.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.zendelix.geocoding.GeoAddress;

/**
 * A routing marker: the address it stands for and how it is drawn.
 */
public class MapMarker {

    private final GeoAddress address;
    private final MarkerOptions markerOptions;

    public MapMarker(GeoAddress address, MarkerOptions markerOptions) {
        this.address = address;
        this.markerOptions = markerOptions;
    }

    public GeoAddress getAddress() {
        return address;
    }

    public MarkerOptions getMarkerOptions() {
        // The same object as given, not a copy; changing it changes how this marker is drawn.
        return markerOptions;
    }
}
