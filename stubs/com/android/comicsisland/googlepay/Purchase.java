// Stand-in, part of the Play store in-app billing helper (not rebuilt here): one purchase.
package com.android.comicsisland.googlepay;

/**
 * A purchase of a product (sku), with the developer payload given when it was bought.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String orderId;
    private final String token;

    public Purchase(String sku, String developerPayload, String orderId, String token) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + "}";
    }
}
