/*
 * Read-only: there are no setters, so the fields come only from parsing the reply.
 */
package com.android.comicsisland.bean;

/**
 * Reply of a reading-time report (reading red packet): code "200" when a reward was given,
 * nomore when no more rewards are left, and detail: milliseconds of reading until the next reward
 * (its sign is not meaningful).
 */
public class ReadingPacketBean {

    private String code;
    private boolean nomore;
    private long detail;

    public boolean isOk() {
        // "200".equals is null-safe, so a missing code reads as not ok.
        return "200".equals(code);
    }

    public boolean isNoMore() {
        return nomore;
    }

    public long getDetail() {
        return detail;
    }
}
