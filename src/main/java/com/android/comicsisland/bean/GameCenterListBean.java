package com.android.comicsisland.bean;

public class GameCenterListBean {
    private String apptype;
    public String description;
    private String discussnum;
    private String downloadnum;
    private String downloadurls;
    private long fileLength;
    private String fileSavePath;
    private String handler;
    public String id;
    public String imageurl;
    public String name;
    public String packagename;
    private long progress;
    public String promotionimage;
    private String promotiontype;
    public String size;
    private String state;
    private boolean autoRename;
    private boolean autoResume;

    public String getApptype() {
        return apptype;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscussnum() {
        return discussnum;
    }

    public String getDownloadnum() {
        return downloadnum;
    }

    public String getDownloadurls() {
        return downloadurls;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public String getHandler() {
        return handler;
    }

    public String getId() {
        return id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    public long getProgress() {
        return progress;
    }

    public String getPromotionimage() {
        return promotionimage;
    }

    public String getPromotiontype() {
        return promotiontype;
    }

    public String getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public static class Downloadurls {
    }
}
