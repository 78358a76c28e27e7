/*
 * Field names keep the server's capitalised keys as they stand. Price and Discount stay strings,
 * and SKUs may be null.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * A product of a pay channel as the pay server sends it (capitalised keys): ids, name, store key
 * (the store's product id), price, discount and the SKUs it gives.
 */
public class ProductsBean {

    public String Id;
    public String PointId;
    public String Name;
    public String StoreKey;
    public String Price;
    public String Discount;
    public List<SKUBean> SKUs;
}
