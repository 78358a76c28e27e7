/*
 * Holds the data for one list row: cover, plain and styled texts, a bookmark flag, a progress
 * percent, a type code from the TYPE_ constants and an arbitrary tag. Callers fill the row through
 * its public fields, and most of the constructors chain into the eight-argument one.
 * trimWhitespace strips spaces and line breaks from the title and detail.
 */
package com.peltario.txtreaderlib.model;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;

public class ListItem {
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_DETAIL = 1;
	public static final int TYPE_DEMO = 2;
	public static final int TYPE_BOOK = 3;
	public static final int TYPE_MORE = 4;
	public static final int TYPE_EMPTY = 5;
	/**
	 * Starts at -1, and no constructor sets it.
	 */
	public int index=-1;
	public int bubbleStyle;
	public Drawable cover;
	public String coverUrl;
	public String subtitle;  //小标题
	public String title;
	public Spanned spanTitle;
	public String detail;
	public Spanned spanDetail;
	public String demo;
	public Spanned spanDemo;
	public boolean showBm;
	public long createdTime;
	public int type;
	public int percent;
	public Object tag;
	public View.OnClickListener listener;
	public boolean cloud;
	/**
	 * Does not chain to another constructor. It is the one that sets bubbleStyle, and it leaves
	 * showBm false and percent at 0.
	 */
	public ListItem(int bubbleStyle,Drawable cover,String title, String detail,String demo,int type, Object tag) {
		this.bubbleStyle = bubbleStyle;
		this.cover = cover;
		this.title = title;
		this.detail = detail;
		this.demo = demo;
		showBm = false;
		this.type = type;
		this.tag = tag;
		this.percent = 0;
	}

	/**
	 * The only constructor that sets subtitle. detail, demo and showBm keep their defaults of null
	 * and false.
	 */
	public ListItem(Drawable cover, String title, int type, Object tag, String subtitle) {
		this.cover = cover;
		this.title = title;
		this.type = type;
		this.tag = tag;
		this.subtitle=subtitle;
	}

	public ListItem(Drawable cover, String title, String detail,String demo, boolean showBm, int type,
			int percent, Object tag) {
		this.cover = cover;
		this.title = title;
		this.detail = detail;
		this.demo = demo;
		this.showBm = showBm;
		this.type = type;
		this.tag = tag;
		this.percent = percent;
	}
	
	public ListItem(Drawable cover, String title, String detail,String demo, boolean showBm, int type,
			int percent, Object tag,long createdTime) {
		this.cover = cover;
		this.title = title;
		this.detail = detail;
		this.demo = demo;
		this.showBm = showBm;
		this.type = type;
		this.tag = tag;
		this.percent = percent;
		this.createdTime=createdTime;
	}

	/**
	 * Chains into a TYPE_TITLE row with no cover, title, detail, demo or tag, and with percent at
	 * 0.
	 */
	public ListItem() {
		this(null, null, false);
	}

	public ListItem(Drawable cover, String title, boolean showBm) {
		this(cover, title, null,null, showBm, TYPE_TITLE, null);
	}

	public ListItem(Drawable cover, String title, String detail,String demo, 
			boolean showBm, int type, Object tag) {
		this(cover, title, detail, demo,showBm, type, 0, tag);
	}
	/**
	 * Passes a null Drawable and keeps the cover as a URL string instead, with percent at 0.
	 */
	public ListItem(String coverUrl, String title, String detail,String demo, 
			boolean showBm, int type, Object tag) {
		this(null, title, detail, demo,showBm, type, 0, tag);
		this.coverUrl=coverUrl;
	}
	public boolean isCloud() {
		return cloud;
	}
	public void setCloud(boolean isCloud) {
		this.cloud = isCloud;
	}
	/**
	 * Removes every space, carriage return and line feed, including those inside the text; for
	 * example, "Chapter 1\n" becomes "Chapter1". Tabs and other whitespace stay, and demo is not
	 * touched.
	 */
	public void trimWhitespace(){
		try {
			if(title!=null){
				title=title.replaceAll("[ \\r\\n]", "");
			}
			if(detail!=null){
				detail=detail.replaceAll("[ \\r\\n]", "");
			}
		} catch (Exception e) {
		}
	}
	@Override
	public String toString() {
		return "ListItem [bubbleStyle=" + bubbleStyle + ", cover=" + cover
				+ ", coverUrl=" + coverUrl + ", title=" + title
				+ ", spanTitle=" + spanTitle + ", detail=" + detail
				+ ", spanDetail=" + spanDetail + ", demo=" + demo
				+ ", spanDemo=" + spanDemo + ", showBm=" + showBm + ", type="
				+ type + ", percent=" + percent + ", tag=" + tag
				+ ", listener=" + listener + ", isCloud=" + cloud + "]";
	}
	
	
}
