package com.android.comicsisland.bean;

/**
 * A talent (recommended user) row of the talent list.
 */
public class TalentBean {
}
