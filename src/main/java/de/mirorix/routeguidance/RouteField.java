package de.mirorix.routeguidance;

/**
 * The values a {@link RouteDataProvider} gives.
 */
public enum RouteField {
    /**
     * The service returns the remaining minutes for whatever field is asked.
     */
    REMAINING
}
