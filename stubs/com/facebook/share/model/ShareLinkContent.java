// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private Uri contentUrl;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        /**
         * Returns the builder's own object every call, unlike the SDK, which builds a new one.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
