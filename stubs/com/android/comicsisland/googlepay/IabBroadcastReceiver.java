// Stand-in, part of the Play store in-app billing helper (not rebuilt here): the store's
// "purchases updated" broadcast; no store sends it here.
package com.android.comicsisland.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's "purchases updated" broadcast and tells the listening screen, which then
 * queries its inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    /** The screen told of the broadcast; the two screens name the callback differently. */
    public interface BillingBroadcastListener {

        default void receivedBroadcast() {
            onBroadcastReceived();
        }

        default void onBroadcastReceived() {
        }
    }

    private final BillingBroadcastListener listener;

    public IabBroadcastReceiver(BillingBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
