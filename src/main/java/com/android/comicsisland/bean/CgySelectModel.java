/*
 * specialid is an int, unlike most ids in these beans, which are Strings.
 */
package com.android.comicsisland.bean;

/** A special (themed selection) in the category screen: its id, name and cover. */
public class CgySelectModel {

    public int specialid;
    public String name;
    public String coverurl;
}
