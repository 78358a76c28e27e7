package com.android.comicsisland.bean;

/**
 * User statistics sent to the server in batches.
 */
public class UserEventBean {

    /** One device record of the user. */
    public static class UserDeviceBean {
    }
}
