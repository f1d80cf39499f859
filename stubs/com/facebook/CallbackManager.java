/*
 * Stand-in for the Facebook SDK's callback manager (see FacebookSdk). The stand-in's login and
 * share dialog answer at once, so no activity result is left for it to hand on.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                // This always gives false here. The real manager hands the result to a registered
                // callback and then gives true.
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
