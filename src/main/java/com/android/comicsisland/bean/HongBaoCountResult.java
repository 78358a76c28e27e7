/*
 * Getter-only answer; ok defaults to false and count to 0, so a missing key reads as not ok with
 * no hongbao waiting.
 */
package com.android.comicsisland.bean;

/** The activity server's answer to the hongbao (red packet) count: ok and the number waiting. */
public class HongBaoCountResult {

    private boolean ok;
    private int count;

    public boolean isOk() {
        return ok;
    }

    public int getCount() {
        return count;
    }
}
