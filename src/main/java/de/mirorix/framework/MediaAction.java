package de.mirorix.framework;

/**
 * Commands for the media player, sent as intent extra.
 */
public enum MediaAction {
    /**
     * Sent as an intent extra to the media player.
     */
    PLAY,
    PAUSE,
    STOP
}
