package de.mirorix.routing;

import de.mirorix.objects.GPXTrack;

/**
 * The line a tour was recorded or imported with ("lon,lat[,alt] ..."), kept unchanged.
 */
public class EncodedGeometry {

    private String geometry;

    /**
     * Leaves the geometry null; only the track constructor fills it.
     */
    private EncodedGeometry() {
    }

    public EncodedGeometry(GPXTrack track) {
        geometry = track.getGeometry();
    }

    public String getGeometry() {
        return geometry;
    }
}
