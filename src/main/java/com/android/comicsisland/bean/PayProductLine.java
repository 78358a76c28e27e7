/*
 * A plain record of four strings with no logic.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * One line of a payment record: the chapter bought (book and chapter names) or the SKU got
 * (type, skuname). Lists of it go to the record detail screen as Serializable.
 */
public class PayProductLine implements Serializable {

    /**
     * A fixed serial version, so lists passed between screens deserialize without a derived
     * version mismatch.
     */
    private static final long serialVersionUID = 1L;

    public String bookname;
    public String chaptername;
    public String type;
    public String skuname;
}
