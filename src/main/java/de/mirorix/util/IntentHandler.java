package de.mirorix.util;

import android.content.Intent;

/**
 * Hands intents that a page asks for to the host.
 */
public class IntentHandler {

    public interface IntentListener {
        /**
         * Receives an intent that a page asked for, for the host to start or handle.
         */
        void onIntentReceived(Intent intent);
    }
}
