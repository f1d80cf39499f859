package de.mirorix.maps;

import com.zendelix.geocoding.GeoAddress;

/**
 * An address with the title of its routing marker ("A" or "B").
 */
public class LocationItem {

    private final GeoAddress address;
    private final String title;

    /**
     * Neither value is checked; both are kept as given and may be null.
     */
    public LocationItem(GeoAddress address, String title) {
        this.address = address;
        this.title = title;
    }

    public GeoAddress getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }
}
