/*
 * Serializable, so TopicInfoBean's admin list can travel along with it, and serialVersionUID is
 * fixed at 1. ismonthly is the only boolean; every other field is a string.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * A manager of a topic (circle): roletype "1" is the owner, others are talents.
 */
public class TopicAdmin implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userid;
    public String screenname;
    public String profileimageurl;
    public String usertype;
    public String userlevel;
    public String roletype;
    public boolean ismonthly;
}
