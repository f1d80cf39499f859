package de.mirorix.routeguidance;

/**
 * The progress along a followed route.
 */
public interface RouteDataProvider {

    /** REMAINING: the remaining time in minutes. */
    int getValue(RouteField field);
}
