package com.zendelix.client.base;

/**
 * State of the connection to a client device.
 */
public class ClientState {

    /**
     * The states a connection to a client device can be in.
     */
    public enum Status {
        UNINITIALIZED,
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }
}
