package de.mirorix.routing;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared route plan per tour id, which the planner screens, the map and the save task all
 * edit.
 */
public class RoutePlanFactory {

    /**
     * Guarded by the class lock of the synchronized methods; a plan stays until release.
     */
    private static final Map<String, RoutePlan> plans = new HashMap<String, RoutePlan>();

    /**
     * The plan registered under the key (a tour id), made if there is none; a GeoJSON document as
     * key gives a new plan of it that is not registered.
     */
    public static synchronized RoutePlan createFromGeoJson(String key) {
        // A leading "{" marks a GeoJSON document rather than a tour id.
        if (key != null && key.startsWith("{")) {
            RoutePlan plan = new RoutePlan();
            plan.loadGeoJson(key);
            return plan;
        }
        return create(key);
    }

    public static synchronized RoutePlan createFromTour(DetailedTourOrPoi tour) {
        RoutePlan plan = new RoutePlan(tour);
        // Replaces any plan already registered under the id.
        plans.put(tour.getId(), plan);
        return plan;
    }

    public static synchronized RoutePlan loadRoutePlan(String tourId) {
        return create(tourId);
    }

    public static synchronized RoutePlan create(String tourId) {
        RoutePlan plan = plans.get(tourId);
        if (plan == null) {
            plan = new RoutePlan();
            plans.put(tourId, plan);
        }
        return plan;
    }

    public static synchronized void release(String tourId) {
        // Later calls for the id make a new plan; holders of the old one keep using it.
        plans.remove(tourId);
    }

    public static synchronized void setDetailedTour(DetailedTourOrPoi tour) {
        if (tour == null) {
            return;
        }
        RoutePlan plan = plans.get(tour.getId());
        if (plan == null) {
            plans.put(tour.getId(), new RoutePlan(tour));
        } else if (plan.getAddressCount() == 0 && tour.getGeoJson() != null) {
            plan.loadGeoJson(tour.getGeoJson());
        }
    }
}
