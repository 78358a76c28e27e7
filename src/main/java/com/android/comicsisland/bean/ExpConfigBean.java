/*
 * Two public string fields; expvalue is text, so summing a day's experience means parsing each
 * value.
 */
package com.android.comicsisland.bean;

/**
 * One line of the daily experience breakdown (the grade screen's expconfiglist): what gives
 * experience (name) and how much it gives a day (expvalue).
 */
public class ExpConfigBean {

    public String name;
    public String expvalue;
}
