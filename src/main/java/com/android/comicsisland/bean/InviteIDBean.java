/*
 * Getter-only answer with a nested Doc; getDoc() is null when the answer had no doc, so check it
 * before calling getPromoter(). ok is false and query null until filled.
 */
package com.android.comicsisland.bean;

/**
 * The springboard answer of the invite (hongbao) activity server: ok, the query to keep and the
 * doc with the promoter who invited the user.
 */
public class InviteIDBean {

    private boolean ok;
    private String query;
    private Doc doc;

    public boolean isOk() {
        return ok;
    }

    public String getQuery() {
        return query;
    }

    public Doc getDoc() {
        return doc;
    }

    public static class Doc {

        private String promoter;

        public String getPromoter() {
            return promoter;
        }
    }
}
