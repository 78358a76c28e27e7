/*
 * Tracks one user's daily reading toward timed rewards. The constructor and reset start a day at
 * the current time, isNeedReset tells when that day has passed, and getDelayTime gives the wait
 * until the next reward unit. readTime, count and pause are kept through setters, so the caller
 * does the accounting.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.utils.ReadPacketUtil;

import java.util.Calendar;

/**
 * A user's reading-time state for the reading reward (red packet): when the reading day started,
 * how long the user has read (readTime, ms), the reward unit (unitTaskTime, ms), when reading last
 * resumed, whether it is paused, and how many rewards were counted. Kept as JSON in the file cache.
 */
public class ReadKeepState {

    public String uid;
    public long startTime;
    private long unitTaskTime;
    private long readTime;
    private long lastResumeTime;
    private boolean pause;
    private int count;

    public ReadKeepState(String uid, long unitTaskTime) {
        this.uid = uid;
        this.unitTaskTime = unitTaskTime;
        // lastResumeTime starts equal to startTime, so a new state counts as resumed from its
        // creation.
        this.startTime = System.currentTimeMillis();
        this.lastResumeTime = this.startTime;
    }

    /** A paused state is reset once its reading day is over (a new calendar day has begun). */
    public boolean isNeedReset() {
        // Both calendars use the default time zone, so a day ends at local midnight. Comparing the
        // year as well stops the same day-of-year in a later year from counting as today.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startTime);
        Calendar now = Calendar.getInstance();
        return start.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || start.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    /** Starts a new reading day. */
    public void reset() {
        startTime = System.currentTimeMillis();
        lastResumeTime = startTime;
        readTime = 0;
        count = 0;
        pause = false;
    }

    /** Time left until the reading time reaches the next whole reward unit. */
    public long getDelayTime() {
        // A non-positive unit returns 0 instead of taking a modulo by zero below.
        if (unitTaskTime <= 0) {
            return 0;
        }
        // Example: a unit of 600000 and a readTime of 1500000 give 1500000 % 600000 = 300000, so
        // 300000 ms remain. An exact multiple such as 1200000 gives the full 600000, never 0.
        return unitTaskTime - (readTime % unitTaskTime);
    }

    /** A report task carrying this state's reading time so far. */
    public ReadPacketUtil.ReadTask newTimerTask(String zhuishuId, String hongbaoId, boolean fromDialog) {
        // startTime and readTime are passed by value, so later changes to this state do not reach
        // a task already made.
        return new ReadPacketUtil.ReadTask(uid, zhuishuId, hongbaoId, startTime, readTime, fromDialog);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getUnitTaskTime() {
        return unitTaskTime;
    }

    public void setUnitTaskTime(long unitTaskTime) {
        this.unitTaskTime = unitTaskTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getLastResumeTime() {
        return lastResumeTime;
    }

    public void setLastResumeTime(long lastResumeTime) {
        this.lastResumeTime = lastResumeTime;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
