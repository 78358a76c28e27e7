/*
 * Holder of a skin version and the url of its package, with one comparison that tells whether two
 * configs name the same version.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

/**
 * The skin configuration: skin version and the url of its package.
 */
public class SkinConfigBean {

    private String version;
    private String sourcepackage;

    /** Same skin version as the other config. */
    public boolean isSelfVersion(SkinConfigBean other) {
        // TextUtils.equals counts two null versions as equal, so two configs that both lack a
        // version match. A null other never matches.
        return other != null && TextUtils.equals(version, other.version);
    }

    public String getSourcepackage() {
        return sourcepackage;
    }
}
