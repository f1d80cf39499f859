package de.mirorix.framework;

/**
 * Progress of a background load, on the UI thread: started, then succeeded or failed, then finished.
 */
public interface PropertyListener<T> {
    /**
     * Called on the UI thread in the order started, succeeded or failed, finished.
     */
    void onLoadStarted();

    void onLoadSucceeded(T result);

    void onLoadFailed();

    void onLoadFinished();
}
