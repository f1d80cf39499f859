/*
 * Stand-in for the Facebook SDK's link content (see com.facebook.FacebookSdk): a link and the text
 * that goes with it.
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final Uri url;
    private final String text;

    private ShareLinkContent(Uri url, String text) {
        this.url = url;
        this.text = text;
    }

    public Uri getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public static class Builder {

        private Uri url;
        private String text;

        /** Sets the link. */
        public Builder a(Uri url) {
            this.url = url;
            return this;
        }

        /** Sets the text. */
        public Builder e(String text) {
            this.text = text;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(url, text);
        }
    }
}
