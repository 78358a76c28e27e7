// Stand-in for the Facebook SDK's ShareMessengerGenericTemplateContent (com.facebook.share.model).
package com.facebook.share.model;

public class ShareMessengerGenericTemplateContent {

    private String pageId;
    private ShareMessengerGenericTemplateElement genericTemplateElement;

    public static class Builder {
        private final ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent();

        public Builder setPageId(String pageId) {
            content.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement element) {
            content.genericTemplateElement = element;
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            // Returns the builder's own object, so later setters change it; the SDK builds a new
            // one per call.
            return content;
        }
    }
}
