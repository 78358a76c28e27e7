/*
 * Plain holder of the profile fields; every field, gender and level included, stays a string and
 * nothing is checked.
 */
package com.android.comicsisland.bean;

/**
 * The signed-in user's profile as the login / user info APIs give it; copied into
 * ApiConstants.CURRENT_USER. rongtoken is the chat service token.
 */
public class UserInfoBean {

    public String id;
    public String rongtoken;
    public String screenname;
    public String profileimageurl;
    public String signature;
    public String fromarea;
    public String birthday;
    public String gender;
    public String userlevel;
    public String userno;
    public String newusertime;
}
