/*
 * Two-string record. jsonvalue is left unparsed, so each reader decodes it for its own key.
 */
package com.android.comicsisland.bean;

/** An entry of the app config file: its key (value) and its setting (jsonvalue, often a JSON text). */
public class AppConfigBean {

    public String value;
    public String jsonvalue;
}
