/*
 * Holds only the selection state of one tile; isCheck starts false.
 */
package com.android.comicsisland.bean;

/**
 * A tile of the VIP order grid; isCheck marks the chosen one.
 */
public class VipBean {

    public boolean isCheck;
}
