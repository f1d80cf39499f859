/*
 * Builds the planning settings of a route, either from a planned tour or from an imported GPX
 * track, and exposes them read-only.
 */
package de.mirorix.routing;

import de.mirorix.bundles.Tour;
import de.mirorix.objects.GPXTrack;
import de.mirorix.platform.TourActivity;

/**
 * The settings a route was planned with (the "defaultleg" of a saved route).
 */
public class RoutingSetting {

    private String icon;
    private String waytype;
    private float speed;
    private boolean roundtrip;

    public static RoutingSetting fromRouting(Tour tour) {
        RoutingSetting setting = new RoutingSetting();
        setting.icon = tour.getTourActivity().getIcon();
        setting.waytype = tour.getWayOptions().getWayType().getKey();
        setting.speed = tour.getWayOptions().getSpeed();
        setting.roundtrip = tour.isRoundTour();
        return setting;
    }

    public static RoutingSetting fromGpx(TourActivity type, GPXTrack track) {
        RoutingSetting setting = new RoutingSetting();
        setting.icon = type.getIcon();
        // An imported track has no planned way type or round-trip choice, so it gets the general
        // way network and the activity's default speed, and roundtrip stays false.
        setting.waytype = RouteType.WayNetwork.getKey();
        setting.speed = type.getSpeedDefinition().getDefaultSpeed();
        return setting;
    }

    public String getIconName() {
        return icon;
    }

    public String getWayTypeKey() {
        return waytype;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isRoundTrip() {
        return roundtrip;
    }
}
