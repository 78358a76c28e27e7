// Stand-in for the Facebook SDK's ShareMessengerGenericTemplateElement (com.facebook.share.model).
package com.facebook.share.model;

import android.net.Uri;

public class ShareMessengerGenericTemplateElement {

    private String title;
    private String subtitle;
    private Uri imageUrl;
    private ShareMessengerURLActionButton button;

    public static class Builder {
        private final ShareMessengerGenericTemplateElement element = new ShareMessengerGenericTemplateElement();

        public Builder setTitle(String title) {
            element.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            element.subtitle = subtitle;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            element.imageUrl = imageUrl;
            return this;
        }

        public Builder setButton(ShareMessengerURLActionButton button) {
            element.button = button;
            return this;
        }

        public ShareMessengerGenericTemplateElement build() {
            // Returns the builder's own element every call, so setters used after build change it,
            // unlike the SDK, which builds anew.
            return element;
        }
    }
}
