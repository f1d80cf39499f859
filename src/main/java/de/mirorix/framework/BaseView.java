package de.mirorix.framework;

/**
 * A screen that can show an error.
 */
public interface BaseView {
    /**
     * resId is the resource of the error text to show.
     */
    void showError(int resId);
}
