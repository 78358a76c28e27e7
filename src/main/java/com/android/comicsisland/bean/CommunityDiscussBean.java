package com.android.comicsisland.bean;

/** An entry of the community screen's discussion list; the screen only holds the list, no field is read. */
public class CommunityDiscussBean {
}
