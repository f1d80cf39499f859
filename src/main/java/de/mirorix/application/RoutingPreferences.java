/*
 * Keeps routing choices: roundtrip planning and the last activity, plus the last route type and
 * speed for each activity, under keys formatted with the activity ID.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

import de.mirorix.routing.RouteType;

/**
 * Provides access to all user preferences for the routing package.
 *
 */
public class RoutingPreferences extends BasePreferences {

    public RoutingPreferences(Context context) {
        super(context, "ROUTING_PREFERENCES");
    }

    /**
     * Nothing is stored here; this returns the current time in milliseconds as a decimal string.
     */
    public String getTimestamp() {
        return Long.toString(System.currentTimeMillis());
    }

    public boolean isRoundtripPlanned() {
        return getBoolean("plan_roundtrip", false);
    }

    public void setRoundtripPlanned(boolean planned) {
        put("plan_roundtrip", planned);
    }

    public String getLastActivityId() {
        return getString("last_activity_id", "");
    }

    public void setLastActivityId(String activityId) {
        put("last_activity_id", activityId);
    }

    public RouteType getLastCostFunction(String activityId) {
        // The route type is stored as its ID. A missing key yields -1, which maps to null rather
        // than a RouteType.
        final int routeTypeId = getInt(formatKey("last_cost_function_%s", new Object[]{activityId}), -1);
        return routeTypeId > -1 ? RouteType.fromId(routeTypeId) : null;
    }

    public void setLastCostFunction(String activityId, RouteType costFunction) {
        put(formatKey("last_cost_function_%s", new Object[]{activityId}), costFunction.getId());
    }

    public float getLastSpeed(String activityId) {
        // -1 marks a speed never stored for this activity.
        return getFloat(formatKey("last_speed_%s", new Object[]{activityId}), -1f);
    }

    public void setLastSpeed(String activityId, float speed) {
        put(formatKey("last_speed_%s", new Object[]{activityId}), speed);
    }
}
