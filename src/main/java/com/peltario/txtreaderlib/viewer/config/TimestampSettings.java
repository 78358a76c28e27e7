/*
 * Plain holder of the millisecond times of periodic jobs; every field starts at zero.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Times of periodic jobs (milliseconds).
 */
public class TimestampSettings {
    public long updateTime;
    public long shelfShowMode;
    public long checkNotificationTime;
    public long enterBookstoreTime;
    public long checkUploadBookTime;
}
