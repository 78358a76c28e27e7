/*
 * The times stay as unparsed text, so readers must parse the ISO form themselves.
 */
package com.android.comicsisland.bean;

/** A channel gift activity: its code id, name and the time it runs (starttime/endtime, ISO "T" form). */
public class ChannelActivitiesBean {

    public String codeid;
    public String activityname;
    public String starttime;
    public String endtime;
}
