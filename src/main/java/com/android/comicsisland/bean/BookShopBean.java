/*
 * bigbooksjson and list hold the same comics in two forms. list stays null until the JSON text is
 * parsed into it.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A section of the old book store page: its name, what its title opens (targetmethod /
 * targetargument), its comics as a JSON text (bigbooksjson) and, once parsed, as a list.
 */
public class BookShopBean {

    public String name;
    public String targetmethod;
    public String targetargument;
    public String bigbooksjson;
    public List<BookShopGridViewBean> list;
}
