package de.mirorix.routing;

/**
 * Work that waits until the saved tour has been loaded again.
 */
public interface PendingAction {
    /**
     * Takes nothing and returns nothing, so any needed state must be captured beforehand.
     */
    void run();
}
