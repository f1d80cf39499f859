package de.mirorix.framework;

/**
 * A screen that can show a short message.
 */
public interface IView {
    /**
     * resId is the resource of the message text.
     */
    void showMessage(int resId);
}
