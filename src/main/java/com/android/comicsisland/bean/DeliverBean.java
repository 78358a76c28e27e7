/*
 * Three public string fields, no logic; createtime is kept as the text received.
 */
package com.android.comicsisland.bean;

/** A delivered reward record: its name, the chapter (partname) and when it was given. */
public class DeliverBean {

    public String name;
    public String partname;
    public String createtime;
}
