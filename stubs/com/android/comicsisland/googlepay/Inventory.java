// Stand-in, part of the Play store in-app billing helper (not rebuilt here): the owned purchases,
// none here, since no store is connected.
package com.android.comicsisland.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The owned purchase of sku, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public void addPurchase(Purchase purchase) {
        if (purchase != null) {
            purchases.put(purchase.getSku(), purchase);
        }
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
