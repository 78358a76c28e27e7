/*
 * Status values for a page: progress, battery, clock and date, a text string, and pageNumber and
 * lineSpacing for height. The setters for progress, battery, hour and minute drop the matching
 * cached string only when the value changes, and the text getters rebuild it lazily, so repeated
 * reads reuse one String. updateTime reloads clock and date from the system time. isContentChanged
 * compares two instances on progress, time, battery and text.
 */
package com.peltario.txtreaderlib.viewer.layout;

import java.util.Calendar;

public final class ReadingStatus implements Cloneable {
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	/**
	 * Lower bound applied by reset, copyFrom and the copy constructor: a source pageNumber of 36
	 * or less becomes 36.
	 */
	public static final int MIN_PAGE_NUMBER = 36;
	public int pageNumber;
	private String text;
	private float progress;
	private byte battery;
	private int minute;
	private int hour;
	private int day;
	private int month;
	public int lineSpacing;
	public boolean visible;
	private String timeCache;
	private String batteryCache;
	private String percentCache;
	private Calendar calendar = Calendar.getInstance();

	public ReadingStatus() {
		reset();
	}

	/**
	 * Unlike copyFrom, this leaves visible false and day and month at 0, and the caches start
	 * empty.
	 */
	public ReadingStatus(ReadingStatus status) {
		this.progress = status.progress;
		this.battery = status.battery;
		this.minute = status.minute;
		this.hour = status.hour;
		this.pageNumber = (status.pageNumber > MIN_PAGE_NUMBER ? status.pageNumber
				: MIN_PAGE_NUMBER);
		this.lineSpacing = status.lineSpacing;
		this.text = status.text;
		this.timeCache = null;
		this.batteryCache = null;
		this.percentCache = null;
	}

	public String getText() {
		return this.text;
	}

	public String getTextPrefix(int length) {
		if (this.text == null)
			return "";
		// Returns the whole text when length is negative or longer than the text; e.g. with text
		// "chapter", length 3 gives "cha", and 10 or -1 gives "chapter".
		return (length > this.text.length()) || (length < 0) ? this.text
				: this.text.substring(0, length);
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getProgress() {
		return this.progress;
	}

	public void setProgress(float progress) {
		if (this.progress != progress) {
			this.percentCache = null;
			this.progress = progress;
		}
	}

	public byte getBattery() {
		return this.battery;
	}

	public void setBattery(byte battery) {
		if (this.battery != battery) {
			this.batteryCache = null;
			this.battery = battery;
		}
	}

	public int getMinute() {
		return this.minute;
	}

	public void setMinute(int minute) {
		if (this.minute != minute) {
			this.timeCache = null;
			this.minute = minute;
		}
	}

	public int getHour() {
		return this.hour;
	}

	public void setHour(int hour) {
		if (this.hour != hour) {
			this.timeCache = null;
			this.hour = hour;
		}
	}

	public int getDay() {
		return this.day;
	}

	public void setDay(int day) {
		// Day and month have no cached string, so the change check only guards the assignment.
		if (this.day != day)
			this.day = day;
	}

	public int getMonth() {
		return this.month;
	}

	public void setMonth(int month) {
		if (this.month != month)
			this.month = month;
	}

	public void reset() {
		this.pageNumber = MIN_PAGE_NUMBER;
		this.progress = 0.0F;
		this.battery = 100;
		this.lineSpacing = 3;
		this.visible = true;
		this.timeCache = null;
		this.batteryCache = null;
		this.percentCache = null;
		updateTime();
	}

	public void updateTime() {
		this.calendar.clear(Calendar.MINUTE);
		this.calendar.setTimeInMillis(System.currentTimeMillis());
		// Goes through the setters, so the time cache is cleared only when the hour or minute
		// actually changed.
		setHour(this.calendar.get(Calendar.HOUR_OF_DAY));
		setMinute(this.calendar.get(Calendar.MINUTE));
		setDay(this.calendar.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from zero, so 1 is added to store months as 1 to 12.
		setMonth(1 + this.calendar.get(Calendar.MONTH));
	}

	public int computeHeight() {
		// E.g. pageNumber 36 and lineSpacing 3 give 42.
		return this.pageNumber + 2 * this.lineSpacing;
	}

	public String toString() {
		// Formats on every call without the caches; e.g. progress 0.4567 at 9:05 with battery 80
		// gives " 45.6% 09:05 [80%]".
		return String.format(" %.1f%% %02d:%02d [%d%%]",
				new Object[] { Double.valueOf(getProgressValue()),
						Integer.valueOf(this.hour), Integer.valueOf(this.minute),
						Byte.valueOf(this.battery) });
	}

	/**
	 * Copies visible too, unlike the copy constructor, but not day or month; it returns this so
	 * calls can be chained.
	 */
	public ReadingStatus copyFrom(ReadingStatus status) {
		this.progress = status.progress;
		this.battery = status.battery;
		this.visible = status.visible;
		this.minute = status.minute;
		this.hour = status.hour;
		this.pageNumber = (status.pageNumber > MIN_PAGE_NUMBER ? status.pageNumber : MIN_PAGE_NUMBER);
		this.lineSpacing = status.lineSpacing;
		this.text = status.text;
		this.timeCache = null;
		this.batteryCache = null;
		this.percentCache = null;
		return this;
	}

	public Object clone() {
		Object obj = null;
		try {
			// The copy is shallow, so the clone and the original share one Calendar object, and
			// updateTime on either rewrites it.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}

	// progress as a percentage rounded down to one decimal place
	public double getProgressValue() {
		// The 0.01 nudge absorbs float error just below a whole tenth before truncation; e.g. 0.5
		// gives 500 and then 50.0, and 0.12345 gives 123 and then 12.3.
		return (long) (1000.0F * this.progress + 0.01D) / 10.0D;
	}

	public String getPercentText() {
		if (this.percentCache == null)
			this.percentCache = String.format("%.1f%%",
					new Object[] { Double.valueOf(getProgressValue()) });
		return this.percentCache;
	}

	public String getTimeText() {
		if (this.timeCache == null)
			this.timeCache = String.format("%02d:%02d",
					new Object[] { Integer.valueOf(this.hour),
							Integer.valueOf(this.minute) });
		return this.timeCache;
	}

	public String getBatteryText() {
		if (this.batteryCache == null)
			this.batteryCache = String.format("%d%%",
					new Object[] { Byte.valueOf(this.battery) });
		return this.batteryCache;
	}

	public boolean isPageChanged(ReadingStatus status) {
		// Only pageNumber is compared.
		return this.pageNumber != status.pageNumber;
	}

	public boolean isContentChanged(ReadingStatus status) {
		boolean changed = true;
		boolean statusChanged;
		// Progress is compared at one-decimal precision, so 0.1231 against 0.1239 counts as equal,
		// since both give 12.3.
		if (getProgressValue() == status.getProgressValue()
				&& this.minute == status.minute
				&& this.hour == status.hour
				&& this.battery == status.battery)
			statusChanged = false;
		else
			statusChanged = true;
		// When those values match, text decides: equal strings or both null mean unchanged, and
		// one null means changed. visible, pageNumber, lineSpacing, day and month are never
		// compared.
		if (statusChanged)
			changed = statusChanged;
		else if (this.text != null && status.text != null) {
			if (this.text.equals(status.text))
				changed = false;
		} else if (this.text == status.text)
			changed = false;
		return changed;
	}
}
