package com.peltario.txtreaderlib.viewer.layout;

import java.util.Calendar;

/**
 * Status line state (progress, clock, battery) with cached formatted strings.
 */
public final class ReadingStatus implements Cloneable {
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	/**
	 * Floor for pageNumber; copies raise smaller values to 36.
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
	 * Does not copy visible, day or month; caches start empty so they are rebuilt from the copied
	 * values.
	 */
	public ReadingStatus(ReadingStatus paramReadingStatus) {
		this.progress = paramReadingStatus.progress;
		this.battery = paramReadingStatus.battery;
		this.minute = paramReadingStatus.minute;
		this.hour = paramReadingStatus.hour;
		this.pageNumber = (paramReadingStatus.pageNumber > 36 ? paramReadingStatus.pageNumber
				: 36);
		this.lineSpacing = paramReadingStatus.lineSpacing;
		this.text = paramReadingStatus.text;
		this.timeCache = null;
		this.batteryCache = null;
		this.percentCache = null;
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Returns the whole text when the length is negative or longer than the text, and "" when the
	 * text is null.
	 */
	public String getTextPrefix(int paramInt) {
		if (this.text == null)
			return "";
		return (paramInt > this.text.length()) || (paramInt < 0) ? this.text
				: this.text.substring(0, paramInt);
	}

	public void setText(String paramString) {
		this.text = paramString;
	}

	public float getProgress() {
		return this.progress;
	}

	/**
	 * Each setter clears only the cache its value feeds, and only when the value really changes.
	 */
	public void setProgress(float paramFloat) {
		if (this.progress != paramFloat) {
			this.percentCache = null;
			this.progress = paramFloat;
		}
	}

	public byte getBattery() {
		return this.battery;
	}

	public void setBattery(byte paramByte) {
		if (this.battery != paramByte) {
			this.batteryCache = null;
			this.battery = paramByte;
		}
	}

	public int getMinute() {
		return this.minute;
	}

	public void setMinute(int paramInt) {
		if (this.minute != paramInt) {
			this.timeCache = null;
			this.minute = paramInt;
		}
	}

	public int getHour() {
		return this.hour;
	}

	public void setHour(int paramInt) {
		if (this.hour != paramInt) {
			this.timeCache = null;
			this.hour = paramInt;
		}
	}

	public int getDay() {
		return this.day;
	}

	public void setDay(int paramInt) {
		if (this.day != paramInt)
			this.day = paramInt;
	}

	public int getMonth() {
		return this.month;
	}

	public void setMonth(int paramInt) {
		if (this.month != paramInt)
			this.month = paramInt;
	}

	/**
	 * Day and month are set only through updateTime.
	 */
	public void reset() {
		this.pageNumber = 36;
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
		// Fields 12, 11, 5 and 2 are Calendar.MINUTE, HOUR_OF_DAY, DAY_OF_MONTH and MONTH.
		this.calendar.clear(12);
		this.calendar.setTimeInMillis(System.currentTimeMillis());
		setHour(this.calendar.get(11));
		setMinute(this.calendar.get(12));
		setDay(this.calendar.get(5));
		// Calendar months start at 0, so 1 is added to give 1 to 12.
		setMonth(1 + this.calendar.get(2));
	}

	/**
	 * E.g. pageNumber 36 and lineSpacing 3 give 36 + 6 = 42.
	 */
	public int computeHeight() {
		return this.pageNumber + 2 * this.lineSpacing;
	}

	public String toString() {
		return String.format(" %.1f%% %02d:%02d [%d%%]",
				new Object[] { Double.valueOf(getProgressValue()),
						Integer.valueOf(this.hour), Integer.valueOf(this.minute),
						Byte.valueOf(this.battery) });
	}

	public ReadingStatus copyFrom(ReadingStatus status) {
		this.progress = status.progress;
		this.battery = status.battery;
		this.visible = status.visible;
		this.minute = status.minute;
		this.hour = status.hour;
		this.pageNumber = (status.pageNumber > 36 ? status.pageNumber : 36);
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
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}

	// progress as a percentage rounded down to one decimal place
	public double getProgressValue() {
		// E.g. progress 0.12345 gives 123.45, truncated to 123, shown as 12.3.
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

	public boolean isPageChanged(ReadingStatus paramReadingStatus) {
		return this.pageNumber != paramReadingStatus.pageNumber;
	}

	/**
	 * True when any shown field differs; text counts only when the status fields are equal, and
	 * two null texts count as equal.
	 */
	public boolean isContentChanged(ReadingStatus paramReadingStatus) {
		boolean bool = true;
		boolean statusChanged;
		if (getProgressValue() == paramReadingStatus.getProgressValue()
				&& this.minute == paramReadingStatus.minute
				&& this.hour == paramReadingStatus.hour
				&& this.battery == paramReadingStatus.battery)
			statusChanged = false;
		else
			statusChanged = true;
		if (statusChanged)
			bool = statusChanged;
		else if (this.text != null && paramReadingStatus.text != null) {
			if (this.text.equals(paramReadingStatus.text))
				bool = false;
		} else if (this.text == paramReadingStatus.text)
			bool = false;
		return bool;
	}
}
