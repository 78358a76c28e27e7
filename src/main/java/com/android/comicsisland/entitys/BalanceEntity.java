/*
 * Parcelable so a purchase screen can hand it back in a result Intent; all fields are public and
 * travel in one fixed order.
 */
package com.android.comicsisland.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a chapter purchase screen returns as its result ("DATA"): the user's balances after
 * paying, the ids of the parts now bought, the part that was being opened, and the raw server
 * answer (resultJson) and purchase info.
 */
public class BalanceEntity implements Parcelable {

    public String usingdeposit;
    public String usingpresent;
    public String ismonthly;
    public String partId;
    /**
     * An empty list on a new instance. After unparcelling it is whatever createStringArrayList
     * returns, which is null if a null list was written.
     */
    public List<String> boughtPartIds = new ArrayList<String>();
    public String purchaseInfo;
    public String resultJson;

    public BalanceEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only would shift every later value.
     */
    protected BalanceEntity(Parcel in) {
        usingdeposit = in.readString();
        usingpresent = in.readString();
        ismonthly = in.readString();
        partId = in.readString();
        boughtPartIds = in.createStringArrayList();
        purchaseInfo = in.readString();
        resultJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(usingdeposit);
        dest.writeString(usingpresent);
        dest.writeString(ismonthly);
        dest.writeString(partId);
        dest.writeStringList(boughtPartIds);
        dest.writeString(purchaseInfo);
        dest.writeString(resultJson);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Lets the platform rebuild instances from a Parcel and size arrays of them.
     */
    public static final Creator<BalanceEntity> CREATOR = new Creator<BalanceEntity>() {
        @Override
        public BalanceEntity createFromParcel(Parcel in) {
            return new BalanceEntity(in);
        }

        @Override
        public BalanceEntity[] newArray(int size) {
            return new BalanceEntity[size];
        }
    };
}
