/*
 * Formats and compares local-time dates with SimpleDateFormat, building a new formatter on each
 * call. isNotExpired relies on addOneDay to turn a "yyyy-MM-dd HH:mm:ss" timestamp into midnight
 * at the start of the following day before comparing it with the current time.
 */
package com.peltario.txtreaderlib.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    @SuppressLint("SimpleDateFormat")
    public static int todayDate() {
        long currentTimeMillis = System
                .currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int currentDate = (int) (Long.parseLong(sdf.format(currentTimeMillis)) % 10000);
        return currentDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isNotExpired(String date) {
        if (StringUtils.isEmpty(date)) {
            return false;
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            date = DateUtil.addOneDay(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (currentTimeMillis > sdf.parse(date).getTime()) {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    @SuppressLint("SimpleDateFormat")
    public static String addOneDay(String date) throws ParseException {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = sdf1.parse(date);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
        String enddate = "";
        try {
            enddate = sdf1.format(sdf2.parse(sdf2.format(cal.getTime())));
        } catch (Exception e) {
            e.printStackTrace();
            enddate = sdf2.format(new Date());
        }
        return enddate;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        return sdf.format(curDate);
    }

    /**
     * Compares midnight at the start of the given yyyy-MM-dd day with now, so today's date is not
     * in the future; null or unparsable input gives false.
     */
    public static boolean isFutureDate(String date) {
        boolean isFuture = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date dt = dateFormat.parse(date);
            Date currentDate = new Date();
            isFuture = dt.after(currentDate);
        } catch (Exception ex) {

        }

        return isFuture;
    }

}
