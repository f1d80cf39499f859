// Stand-in for the Google Maps SDK (the map renderer cannot run here): what part of the earth the
// map view shows, from the camera and the view's size (a tile of 256 dp, Web Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final float width;
    private final float height;

    Projection(CameraPosition camera, float width, float height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double rad = Math.toRadians(camera.target.latitude);
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * world;
        LatLng southwest = new LatLng(latitude(y + height / 2, world), (x - width / 2) / world * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - height / 2, world), (x + width / 2) / world * 360 - 180);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }
}
