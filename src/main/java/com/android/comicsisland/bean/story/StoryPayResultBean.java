/*
 * Carries the outcome of a purchase back to the caller as a Parcelable. It holds the fresh
 * balances, so the caller can update its account without another request, and the chapters bought,
 * each with its file. The chapters are written as a typed list of StoryPartPriceBean.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the novel chapter purchase screen returns ("DATA"): the book, the balances after paying
 * (amount = coins, present = coupons, ismonthly) and the chapters bought.
 */
public class StoryPayResultBean implements Parcelable {

    public String bid;
    public String amount;
    public String present;
    public String ismonthly;
    public List<StoryPartPriceBean> parts;

    public StoryPayResultBean() {
    }

    /**
     * The read order must match writeToParcel: the four strings first, then the list.
     */
    protected StoryPayResultBean(Parcel in) {
        bid = in.readString();
        amount = in.readString();
        present = in.readString();
        ismonthly = in.readString();
        // A parts list written as null comes back as null rather than empty, so readers of parts
        // must check for null.
        parts = in.createTypedArrayList(StoryPartPriceBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(amount);
        dest.writeString(present);
        dest.writeString(ismonthly);
        // writeTypedList parcels each element through StoryPartPriceBean.writeToParcel, so the
        // list's order is kept.
        dest.writeTypedList(parts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryPayResultBean> CREATOR = new Creator<StoryPayResultBean>() {
        @Override
        public StoryPayResultBean createFromParcel(Parcel in) {
            return new StoryPayResultBean(in);
        }

        @Override
        public StoryPayResultBean[] newArray(int size) {
            return new StoryPayResultBean[size];
        }
    };
}
