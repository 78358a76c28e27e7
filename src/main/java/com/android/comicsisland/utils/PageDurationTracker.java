package com.android.comicsisland.utils;

import android.content.Context;

import com.android.comicsisland.w.ResponseCallback;

/**
 * 页面时长统计工具类
 */
public class PageDurationTracker {

    /**
     * Start time of the open page; 0 means no start has been recorded since the last end.
     */
    private static long lastStartTime = 0;

    /**
     * @param context context
     * @param state e.g. "1"-start, "2"-end.
     * @param crid page id sent with the stat.
     * @param reserve extra value sent with the stat.
     * @param currentTime current time.
     */
    public static void recordDuration(Context context, final String state, String crid, String reserve, long currentTime) {

        // Any state other than "1" or "2" is still submitted, with an empty duration.
        String durationTime = "";
        if (state.equals("1")) {
            lastStartTime = currentTime;
            // On start the absolute time is sent in seconds, not a duration.
            durationTime = String.valueOf(currentTime / 1000L);
        } else if (state.equals("2")) {
            // An end with no matching start is dropped and nothing is sent.
            if (lastStartTime == 0L) {
                return;
            }
            // Whole seconds, truncated; for example 1000 to 4500 ms gives "3".
            durationTime = String.valueOf((currentTime - lastStartTime) / 1000L);
            lastStartTime = 0L;
        }

        // The result is ignored; failures are neither retried nor reported.
        RequestApi.submitEventStat(context, state, crid, reserve, durationTime, new ResponseCallback(){
            @Override
            public void onResponseSuc(String result) {
            }
            @Override
            public void onResponseFail(Throwable throwable, String strMsg) {
            }
        });
    }
}
