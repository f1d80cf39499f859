// Stand-in for the Google Maps SDK's LatLng (the map renderer cannot run here): a latitude and
// longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Values are kept as given, unlike the SDK, which clamps latitude to -90..90 and wraps
        // longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
