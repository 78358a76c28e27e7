// Stand-in for the Facebook SDK's ShareMessengerURLActionButton (com.facebook.share.model).
package com.facebook.share.model;

import android.net.Uri;

public class ShareMessengerURLActionButton {

    private String title;
    private Uri url;

    public static class Builder {
        private final ShareMessengerURLActionButton button = new ShareMessengerURLActionButton();

        public Builder setTitle(String title) {
            button.title = title;
            return this;
        }

        public Builder setUrl(Uri url) {
            button.url = url;
            return this;
        }

        public ShareMessengerURLActionButton build() {
            // Returns the builder's own button, unlike the SDK, which builds a new one.
            return button;
        }
    }
}
