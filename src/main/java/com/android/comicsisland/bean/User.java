/*
 * Plain holder of the user's data, with every value kept as a string, including level, gender and
 * counts. cleanUser resets the object in place rather than replacing it, so every holder of this
 * reference, such as ApiConstants.CURRENT_USER, sees the logged-out state at once.
 */
package com.android.comicsisland.bean;

/**
 * The signed-in user as kept in the USER table and in ApiConstants.CURRENT_USER: ids (uid, the
 * other platform's uid/unionid, zhuishuId, userno), login data and profile fields.
 */
public class User {

    public String uid;
    public String zhuishuId;
    public String userno;
    public String otherUid;
    public String otherUnionid;
    public String islogintype;
    public String islogout;
    public String logininfo;
    public String postbox;
    public String discusscount;
    public String screenname;
    public String profileimageurl;
    public String facebookprofileimageurl;
    public String gender;
    public String accesstoken;
    public String platform;
    public String lastlogindevicename;
    public String lastloginsystemversion;
    public String fromarea;
    public String birthday;
    public String signatures;
    public String userlevel;
    public String newusertime;

    /** Forgets everything about the user (on logout). */
    public void cleanUser() {
        // Each field is nulled one by one, so a field added to the class must also be added here
        // or its value survives logout.
        uid = null;
        zhuishuId = null;
        userno = null;
        otherUid = null;
        otherUnionid = null;
        islogintype = null;
        islogout = null;
        logininfo = null;
        postbox = null;
        discusscount = null;
        screenname = null;
        profileimageurl = null;
        facebookprofileimageurl = null;
        gender = null;
        accesstoken = null;
        platform = null;
        lastlogindevicename = null;
        lastloginsystemversion = null;
        fromarea = null;
        birthday = null;
        signatures = null;
        userlevel = null;
        newusertime = null;
    }
}
