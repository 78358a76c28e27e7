/*
 * Plain pair linking a big book id to one source book id, both kept as Strings.
 */
package com.android.comicsisland.bean;

/** A local comic's pair of ids: the big book id and its source book id. */
public class BigBook_BookBean {

    public String bigbook_id;
    public String book_id;
}
