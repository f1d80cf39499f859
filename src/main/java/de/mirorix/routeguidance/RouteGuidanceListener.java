package de.mirorix.routeguidance;

/**
 * Is told when route guidance starts and stops, and about each position on the route.
 */
public interface RouteGuidanceListener {

    void onStart();

    void onStop();

    /**
     * Called for each recorded position between onStart and onStop.
     */
    void onLocationUpdate(RouteGuidanceState route, RouteDataProvider progress);
}
