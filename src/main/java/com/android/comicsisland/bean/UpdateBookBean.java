/*
 * Plain holder of three public strings with no logic.
 */
package com.android.comicsisland.bean;

/**
 * A recently updated comic: id, name and cover.
 */
public class UpdateBookBean {

    public String bigbook_id;
    public String bigbook_name;
    public String coverurl;
}
