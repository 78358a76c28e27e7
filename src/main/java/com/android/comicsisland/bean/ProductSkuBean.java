/*
 * Nests a channel, its product list and an optional agreement block. Readers must null-check
 * agreementproduct, since not every channel has one.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * The products of one pay channel: the channel (Id, Type), its products and, for channels that
 * support agreements (subscriptions), the agreement products.
 */
public class ProductSkuBean {

    public Channel channel;
    public List<ProductsBean> products;
    public AgreementProduct agreementproduct;

    /**
     * Capitalised field names match the reply's keys as they stand.
     */
    public static class Channel {
        public String Id;
        public String Type;
    }

    public static class AgreementProduct {
        public String channelid;
        public List<ProductsBean> productinfo;
    }
}
