/*
 * Carries everything the chapter purchase screen needs in one Parcelable, so the caller builds a
 * single object and passes it as an extra. The nested StoryPartBean travels inside it as its own
 * Parcelable. The balances are strings exactly as the account API gives them, and verifyBalance
 * tells the screen not to rely on them before it fetches fresh values.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the novel chapter purchase screen is opened with ("partPayBean"): the book, the chapter
 * to buy, how many chapters follow it (partIdsSize), the user's balances (amount coins, present
 * coupons, ismonthly), whether auto-buy is offered and whether the balances must be fetched first.
 */
public class StoryPartPayBean implements Parcelable {

    public String bid;
    public String bn;
    public StoryPartBean partBean;
    public int partIdsSize;
    public String amount;
    public String present;
    public String ismonthly;
    public boolean isSupportAuto;
    public boolean verifyBalance;

    public StoryPartPayBean() {
    }

    /**
     * The read order matches writeToParcel. partBean comes back null if it was written as null.
     */
    protected StoryPartPayBean(Parcel in) {
        bid = in.readString();
        bn = in.readString();
        // StoryPartBean's class loader is passed so the nested parcelable can be resolved in any
        // process that unparcels this bean.
        partBean = in.readParcelable(StoryPartBean.class.getClassLoader());
        partIdsSize = in.readInt();
        amount = in.readString();
        present = in.readString();
        ismonthly = in.readString();
        // Booleans travel as single bytes. Any nonzero byte reads back as true, and writeToParcel
        // only writes 1 or 0.
        isSupportAuto = in.readByte() != 0;
        verifyBalance = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(bn);
        // writeParcelable records the nested object's class name, which is why readParcelable
        // needs a class loader on the reading side.
        dest.writeParcelable(partBean, flags);
        dest.writeInt(partIdsSize);
        dest.writeString(amount);
        dest.writeString(present);
        dest.writeString(ismonthly);
        dest.writeByte((byte) (isSupportAuto ? 1 : 0));
        dest.writeByte((byte) (verifyBalance ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryPartPayBean> CREATOR = new Creator<StoryPartPayBean>() {
        @Override
        public StoryPartPayBean createFromParcel(Parcel in) {
            return new StoryPartPayBean(in);
        }

        @Override
        public StoryPartPayBean[] newArray(int size) {
            return new StoryPartPayBean[size];
        }
    };
}
