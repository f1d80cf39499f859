/*
 * Computes a tour's missing routes in the background. It resets the route state, asks
 * RoutingClient for each unset segment in order and stores each result, stopping at the first
 * failure or on cancellation. The tour is returned only if no segment is left unset.
 */
package de.mirorix.routing;

import android.util.Pair;

import com.zendelix.geocoding.GeoAddress;

import de.mirorix.bundles.Tour;
import de.mirorix.framework.BackgroundTask;

import java.util.ArrayList;

/**
 * An asynchronous task for computing routes between the way points of a
 * tour.
 */
public class TourRoutingTask extends BackgroundTask {

    @Override
    protected Object doInBackground(Object[] params) {
        // The tour must be the first parameter; any further items are ignored.
        return computeRoutes((Tour[]) params);
    }

    protected Tour computeRoutes(Tour... params) {
        Tour tour = params[0];

        tour.getRouteState().reset();
        RoutePlan routeData = tour.getRouteData();

        // Only unset segments are routed; segments that already have a route are kept.
        ArrayList<Integer> indices = routeData.getUnsetSegmentIndices(tour
                .isRoundTour());

        for (int i = 0; i < indices.size() && !isCancelled(); i++) {
            int index = indices.get(i);
            Pair<GeoAddress, GeoAddress> pair = routeData.getLegEndpoints(index);
            RoutingResult result = RoutingClient.routeWithPair(tour.getSportType(),
                    tour.getWayOptions(), pair);

            if (result != null) {
                routeData.setSegmentFromResult(index, result);
            } else {
                // One failed segment ends the loop and leaves the later ones unset, so the final
                // check yields null.
                break;
            }
        }

        // Return the tour only if every segment has a route, null otherwise.
        if (routeData.getUnsetSegmentIndices(tour.isRoundTour()).size() == 0) {
            return tour;
        } else {
            return null;
        }

    }
}
