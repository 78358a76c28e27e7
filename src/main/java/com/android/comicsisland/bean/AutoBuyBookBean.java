/*
 * Public-field row that keeps all three values as Strings, the OPENAUTO flag included.
 */
package com.android.comicsisland.bean;

/** A book with its auto-buy setting as the auto-buy table keeps it: OPENAUTO "1" on, "0" off. */
public class AutoBuyBookBean {

    public String bigbookid;
    public String bookname;
    public String OPENAUTO;
}
