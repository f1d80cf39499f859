/*
 * Stand-in for the Facebook SDK's access token (see FacebookSdk): the permissions a signed-in user
 * granted. There is none until the stand-in's login grants one or a caller stores one.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    private final Set<String> permissions;

    public AccessToken(Collection<String> permissions) {
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is held only in memory here. The real SDK also caches it so it outlasts an app
     * restart.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The granted permissions. */
    public Set<String> d() {
        return permissions;
    }
}
