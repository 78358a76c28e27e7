/*
 * One object serves both as the game's listing data and as its download record, so the same
 * instance carries server fields and local progress. Listing fields are strings as received; the
 * first seven are public and also behind accessors, the rest are private. The record part keeps
 * progress and fileLength as longs, the auto resume and rename flags, a state and a handler.
 */
package com.android.comicsisland.bean;

import java.io.File;

/**
 * A game of the game centre as its list and detail APIs give it, which is also the record of its
 * APK download (kept by the download library's database: where it is saved, progress, length,
 * state and the running handler).
 */
public class GameCenterListBean {

    public String id;
    public String name;
    public String packagename;
    public String imageurl;
    public String size;
    public String description;
    public String promotionimage;
    private String promotiontype;
    private String discussnum;
    private String downloadnum;
    private String apptype;
    /**
     * Null until set, so getDownloadurls().getAndroid() throws a NullPointerException when no urls
     * were given.
     */
    private Downloadurls downloadurls;

    // The download record.
    private String fileSavePath;
    /**
     * progress and fileLength start at 0. With fileLength 200 and progress 50 the download is a
     * quarter done; a fileLength of 0 must be checked before dividing, as long division by zero
     * throws.
     */
    private long progress;
    private long fileLength;
    /**
     * Both flags are false until set.
     */
    private boolean autoResume;
    private boolean autoRename;
    /**
     * Null until setState is called.
     */
    private com.b.a.e.b_2.b_3 state;
    /**
     * transient, so Java serialization drops it: after deserializing it is null and must be set
     * again before use.
     */
    private transient com.b.a.e.b_2<File> handler;

    /**
     * Accessors read and write the fields directly with no checks or copies, so the public fields
     * and their getters always agree.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPromotionimage() {
        return promotionimage;
    }

    public void setPromotionimage(String promotionimage) {
        this.promotionimage = promotionimage;
    }

    public String getPromotiontype() {
        return promotiontype;
    }

    public void setPromotiontype(String promotiontype) {
        this.promotiontype = promotiontype;
    }

    public String getDiscussnum() {
        return discussnum;
    }

    public void setDiscussnum(String discussnum) {
        this.discussnum = discussnum;
    }

    public String getDownloadnum() {
        return downloadnum;
    }

    public void setDownloadnum(String downloadnum) {
        this.downloadnum = downloadnum;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public Downloadurls getDownloadurls() {
        return downloadurls;
    }

    public void setDownloadurls(Downloadurls downloadurls) {
        this.downloadurls = downloadurls;
    }

    /**
     * Null until a save path is set; the record has no file location before that.
     */
    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public com.b.a.e.b_2.b_3 getState() {
        return state;
    }

    public void setState(com.b.a.e.b_2.b_3 state) {
        this.state = state;
    }

    /**
     * Returns null when no handler is attached, which includes any deserialized copy.
     */
    public com.b.a.e.b_2<File> getHandler() {
        return handler;
    }

    public void setHandler(com.b.a.e.b_2<File> handler) {
        this.handler = handler;
    }

    /** Where the game's APK is downloaded from, per platform. */
    public static class Downloadurls {

        /**
         * The only platform url kept; null if the answer had none.
         */
        private String android;

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }
    }
}
