/*
 * Plain holder with public fields and no logic. Every value, including the level and the ownership
 * flag, is kept as a string.
 */
package com.android.comicsisland.bean;

/**
 * A privilege of a user level (role list): its name, the level it comes with, its icon, and
 * whether the user owns it ("0" not yet).
 */
public class RoleBean {

    public String name;
    public String level;
    public String imageurl;
    public String own;
    /** Function the privilege grants ("4": post links). */
    public String userfunctiontype;
}
