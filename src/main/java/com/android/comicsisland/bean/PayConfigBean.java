/*
 * Keeps the entry as received; content stays unparsed JSON text for the caller to decode.
 */
package com.android.comicsisland.bean;

/**
 * A pay configuration entry: its key (e.g. "PurchaseConfig") and its JSON content.
 */
public class PayConfigBean {

    public String key;
    public String content;
}
