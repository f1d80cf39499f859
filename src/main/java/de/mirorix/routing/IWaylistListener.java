package de.mirorix.routing;

/**
 * The host of a waypoint list: asks for the discard confirmation, hears of changes and edits a
 * waypoint of the tour's route plan.
 */
public interface IWaylistListener {
    void requestDeleteWaypoints();

    void onWaypointsUpdated();

    /**
     * position picks the waypoint in the list; tourId names the route plan it belongs to.
     */
    void editWaypoint(int position, String tourId);
}
