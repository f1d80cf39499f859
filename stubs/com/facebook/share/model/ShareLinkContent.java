/*
 * Stand-in for the Facebook SDK's link content (see com.facebook.FacebookSdk): the link shared. The
 * text that goes with it is not kept, as nothing is posted.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final Uri url;

    private ShareLinkContent(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }

    public static class Builder {

        private Uri url;

        /** Sets the link. */
        public Builder a(Uri url) {
            this.url = url;
            return this;
        }

        /** Sets the text, which is not kept. */
        public Builder e(String text) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(url);
        }
    }
}
