/*
 * Plain holder whose two setters only assign, so they behave the same as writing the public fields
 * directly.
 */
package com.android.comicsisland.bean;

/**
 * A filter choice (comic subject, or a sort / time option built locally): id and name.
 */
public class SubjectBean {

    public String subject_id;
    public String subject_name;

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }
}
