/*
 * Decides connectivity by scanning the system's network interfaces, not through a connectivity
 * service; isOnline and checkConnection are plain aliases of isConnected. Any exception while
 * listing, or a list holding only loopback or address-less interfaces, yields false.
 */
package com.android.comicsisland.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Whether the device has a network connection, from its network interfaces (no Context needed).
 */
public class ConnectionUtil {

    /** Whether an interface other than loopback is up and has an address. */
    public static boolean isConnected() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback() && nif.getInetAddresses().hasMoreElements()) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean checkConnection() {
        return isConnected();
    }
}
