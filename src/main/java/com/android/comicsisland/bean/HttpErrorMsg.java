/*
 * Public fields set by the constructor; otherMsg is not taken there, so it stays null unless
 * assigned afterwards.
 */
package com.android.comicsisland.bean;

/** A failed request written into the error log as JSON: what was requested, the kind of error and its message. */
public class HttpErrorMsg {

    public String requestType;
    public String errorType;
    public String errorMsg;
    public String otherMsg;

    /**
     * Stores the three values as given, null included, with no checks.
     */
    public HttpErrorMsg(String requestType, String errorType, String errorMsg) {
        this.requestType = requestType;
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }
}
