/*
 * Plain holder pairing a topic id with a role type, both kept as strings.
 */
package com.android.comicsisland.bean;

/**
 * A role the user holds on a topic (circle): the topic id and the role type ("1": may pin
 * topics on blogs).
 */
public class RoleListBean {

    public String topicid;
    public String roletype;
}
