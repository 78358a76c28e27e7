/*
 * A single public string; level stays text and is null when the server sent none.
 */
package com.android.comicsisland.bean;

/** The log configuration the server sends: the log level to keep. */
public class LogConfigBean {

    public String level;
}
