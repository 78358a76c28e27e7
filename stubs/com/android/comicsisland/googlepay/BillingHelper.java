// Stand-in for the Play store in-app billing helper (not rebuilt here): no store is connected, so
// setup answers "billing unavailable", a purchase flow ends unpaid and queries find no purchase.
package com.android.comicsisland.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The app's wrapper of the store's in-app billing. No store billing service is connected to this
 * build: setup answers "billing unavailable", a purchase flow ends unpaid, and queries find no
 * purchase. Every answer reaches its listener on the main thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    /** A billing call made before a successful setup. */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Same as {@link PurchaseListener}. */
    public interface OnPurchaseFinishedListener extends PurchaseListener {
    }

    public interface ConsumeListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Result of an inventory query; the screens name the callback differently. */
    public interface InventoryListener {

        default void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            onInventoryQueried(result, inventory);
        }

        default void onInventoryQueried(BillingResult result, Inventory inventory) {
        }
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;
    private int purchaseRequestCode = -1;
    private PurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Connects to the store's billing service: in this build it is never available. */
    public void startSetup(final OnSetupFinishedListener listener) {
        log("startSetup");
        setupDone = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            }
        });
    }

    /** Starts buying sku: without a billing service the purchase ends unpaid. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseListener listener, String developerPayload) {
        log("launchPurchaseFlow " + sku);
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                purchaseRequestCode = -1;
                purchaseListener = null;
                if (listener != null) {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."), null);
                }
            }
        });
    }

    /**
     * Takes the activity result of a purchase flow; false when requestCode is not the one of a
     * running purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        purchaseRequestCode = -1;
        listener.onPurchaseFinished(new BillingResult(resultCode == Activity.RESULT_CANCELED
                ? BillingResult.RESPONSE_USER_CANCELED : BillingResult.RESPONSE_ERROR, "Purchase not completed."), null);
        return true;
    }

    /** Queries the purchases the user owns: none without a billing service. */
    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        checkSetupDone("queryInventory");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refreshed."),
                            new Inventory());
                }
            }
        });
    }

    /** Consumes a purchase so it can be bought again. */
    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingException {
        checkSetupDone("consume");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, new BillingResult(BillingResult.RESPONSE_ERROR,
                            "Billing service unavailable on device."));
                }
            }
        });
    }

    private void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) {
            throw new BillingException("Billing setup not done, cannot " + operation);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
