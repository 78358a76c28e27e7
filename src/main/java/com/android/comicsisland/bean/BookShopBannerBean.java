/*
 * Extends the bubble model's banner, so the same object can go wherever that type is expected
 * while also carrying this app's extra fields. Every added field is public, and all of them are
 * Strings except the ints and the one boolean, width and height included.
 */
package com.android.comicsisland.bean;

/**
 * A banner / ad position entry (getproad and the other banner lists): what to show (title, name,
 * imageurl, description, cornermark, superscript) and what a tap opens (targetmethod with its
 * targetargument, handled by BaseActivity.handleBannerClick). The keys it shares with the bubble
 * section's tiles come from the bubble model. The app adds the ad sizes, the official-notice
 * fields, the reader ad bookkeeping (isFistStart, showTime, isDelete, deleteTime) and the
 * statistics tags it sends along with a tap (funType, posId, sourceType).
 */
public class BookShopBannerBean extends com.peltario.bubble.middleware.model.BookShopBannerBean {

    private static final long serialVersionUID = 1L;

    public String cornermark;
    public String superscript;
    public String width;
    public String height;
    public String tag;

    // Official notices (RingOfficialActivity).
    public String noticeuserid;
    public String noticetime;
    public String screenname;
    public String profileimageurl;
    public String usertype;

    // The reader's ad: shown on first start, counted in seconds, closed by the user.
    public int isFistStart;
    public int showTime;
    public int isDelete;
    /**
     * deleteTime is a String, while the other reader-ad values are ints that stay 0 until set.
     */
    public String deleteTime;

    // Set by the app, not by the server.
    public int bannerIndex;
    /**
     * isBool stays false, and bannerIndex 0, until the app sets them.
     */
    public boolean isBool;
    public String funType;
    public String posId;
    public String sourceType;
}
