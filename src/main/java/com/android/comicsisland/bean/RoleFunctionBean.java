/*
 * Plain holder with public string fields and no logic. communitysectionid narrows the scope that
 * functiontype and communityid set.
 */
package com.android.comicsisland.bean;

/**
 * One function a user's role grants, from the role function list: functiontype names the
 * function ("3" manage, "4" post links, ...), scoped to a community (communityid "0" = all
 * communities) and optionally one of its sections.
 */
public class RoleFunctionBean {

    public String functiontype;
    public String communityid;
    public String communitysectionid;
}
