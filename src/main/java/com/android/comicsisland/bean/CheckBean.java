/*
 * Nested holder, and isexist stays false when the key is missing.
 */
package com.android.comicsisland.bean;

/** The answer of the phone number check: info.isexist tells whether the number is already registered. */
public class CheckBean {

    public InfoBean info;

    public static class InfoBean {

        public boolean isexist;
    }
}
