/*
 * Stand-in for the Facebook SDK's sharer (see com.facebook.FacebookSdk): only its result type.
 */
package com.facebook.share;

public interface Sharer {

    /**
     * This is empty here. The real result carries the id of the post.
     */
    class Result {
    }
}
