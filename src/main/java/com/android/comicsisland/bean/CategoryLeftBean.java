/*
 * The selection is kept as a String flag rather than a boolean.
 */
package com.android.comicsisland.bean;

/** An entry of the left-hand category (or rank) list: its id, its name and selected "1"/"0". */
public class CategoryLeftBean {

    public String id;
    public String name;
    public String selected;

    /**
     * Delegates with "0", so an entry built this way starts unselected.
     */
    public CategoryLeftBean(String id, String name) {
        this(id, name, "0");
    }

    public CategoryLeftBean(String id, String name, String selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
