/*
 * Static helpers turn millisecond or second durations into clock text, parse and reformat
 * "yyyy-MM-dd HH:mm:ss" strings, and produce date strings offset from today. Each call builds its
 * own SimpleDateFormat, so no formatter is shared between calls or threads. Every formatter except
 * the one in formatSecondsAsClock uses the device's default time zone. Parse failures are caught
 * and turned into a fallback value (0, "0" or null) instead of being thrown.
 */
package com.peltario.comic.commonlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	/**
	 * The duration is in milliseconds. Minutes are zero-padded to two digits but not capped, so
	 * 75000 gives "01:15" and 6000000 gives "100:00". Zero or negative input keeps the unpadded
	 * default "0:00".
	 */
	public static String formatDuration(int duration) {
		String strDuration = "0:00";
		if (duration > 0) {
			// Integer division drops the sub-second part, so 75999 ms still counts as 75 seconds.
			int minute = duration / 1000 / 60;
			int second = duration / 1000 % 60;
			if (minute >= 10) {
				strDuration = String.valueOf(minute);
			} else {
				strDuration = "0" + String.valueOf(minute);
			}
			if (second >= 10) {
				strDuration += ":" + String.valueOf(second);
			} else {
				strDuration += ":" + "0" + String.valueOf(second);
			}
		}
		return strDuration;
	}

	public static String formatSecondsAsClock(long durationInSecond) {
		String formatDefaultTime = "00:00:00";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			// Using GMT+0 makes the epoch offset read directly as hours, minutes and seconds: 3725
			// seconds gives "01:02:05". HH is the hour of day, so 90000 seconds shows as
			// "01:00:00".
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			Date date = new Date(durationInSecond * 1000L);
			sdf.format(date);
			formatDefaultTime = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatDefaultTime;
	}

	/**
	 * The text is read in the default time zone. An unparseable string returns 0 instead of
	 * throwing.
	 */
	public static long parseDateTimeToMillis(String strDateTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			time = simpleDateFormat.parse(strDateTime).getTime();
		} catch (ParseException e) {
			time = 0;
		}
		return time;
	}

	public static String getDateAfterDays(int day) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// Calendar.add carries into month and year, so adding days crosses year ends correctly,
		// and a negative day gives a past date.
		cal.add(Calendar.DAY_OF_YEAR, day);
		return simpleDateFormat.format(cal.getTime());
	}

	/**
	 * The input must include the time part to match the pattern. Any failure leaves the result
	 * null.
	 */
	public static String formatMonthDay(String str) {
		String strDateTime = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(str);
			SimpleDateFormat format = new SimpleDateFormat("MM-dd");
			strDateTime = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDateTime;
	}

	public static String formatDateMinute(String datetime) {
		String result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(datetime);
			// Reformatting drops the seconds. A string that does not match the full pattern
			// returns null.
			result = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same offset logic as getDateAfterDays, but rendered with Chinese year, month and day
	 * markers.
	 */
	public static String formatChineseDateAfterDays(int day) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, day);
		return simpleDateFormat.format(cal.getTime());
	}

    public static String daysBetween(String smdate, String bdate) {
        long between_days = 0L;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date sdate = s.parse(smdate);
            Date bd = s.parse(bdate);
            long time1 = sdate.getTime();
            long time2 = bd.getTime();
            // The division truncates toward zero. Dates three days apart give "3", and reversed
            // arguments give "-3". If either string fails to parse, the result stays "0".
            between_days = (time2 - time1) / (1000 * 3600 * 24);
        } catch (Exception e) {

        }
        return String.valueOf(between_days);
    }

    /**
     * The time is epoch milliseconds, rendered in the default time zone.
     */
    public static String formatDateTime(long time) {
        String strDateTime = null;
        try {
            strDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDateTime;
    }

    /**
     * The duration is a count of seconds given as decimal text. Only the coarsest non-zero units
     * are shown. Text that is not an integer returns null.
     */
    public static String formatDurationChinese(String duration){
        String result = null;
        try{
            StringBuilder stringBuilder = new StringBuilder();
            int time = Integer.parseInt(duration);
            int days = time / 60 / 60 /24;
            int hours = (time - days * 24 *60 *60 )/60/60;
            if(days <= 0 ){
                if(hours > 0){
                    // When days is 0, time/3600 equals hours, and minutes are dropped: 5400
                    // seconds gives "1小时".
                    result = stringBuilder.append(time/60/60 + "小时").toString();
                }else{
                    // With days at 0, this reduces to time/60 truncated. So 59 seconds gives 0 and
                    // falls to the seconds branch, while 150 gives "2分钟".
                    int minute = (int)( Double.valueOf((time - days *24 *60 *60 ) * 1.0/60.0/60.0) * 60);
                    if(minute < 1){
                        result = stringBuilder.append(time + "秒").toString();
                    }else{
                        result = stringBuilder.append(minute +"分钟").toString();
                    }
                }
            }else{
                // From one day upward, minutes are ignored: 90061 gives "1天1小时", and 86459 gives
                // "1天".
                if(hours <= 0){
                    result = stringBuilder.append(days + "天").toString();
                }else{
                    result = stringBuilder.append(days + "天").append(hours + "小时").toString();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
