package de.mirorix.framework;

/**
 * Result of a {@link BackgroundTask}, delivered on the UI thread: a null result is an error.
 */
public interface IntentCallback<T> {
    /**
     * Called with a non-null result only; a null result goes to onError.
     */
    void onSuccess(T result);

    void onError();
}
