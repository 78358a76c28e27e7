/*
 * Describes one chapter of a purchase answer and is parcelled inside StoryPayResultBean. All four
 * fields are strings, so coid "3" compares as text unless the caller parses it.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter of a novel purchase answer: chapter id (cid), its order (coid, from 1), name and
 * the file to download (made into a full URL once bought).
 */
public class StoryPartPriceBean implements Parcelable {

    public String cid;
    public String coid;
    public String cname;
    public String file;

    public StoryPartPriceBean() {
    }

    /**
     * The fields are read in the same order writeToParcel writes them; a null string written on
     * one side reads back as null.
     */
    protected StoryPartPriceBean(Parcel in) {
        cid = in.readString();
        coid = in.readString();
        cname = in.readString();
        file = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(coid);
        dest.writeString(cname);
        dest.writeString(file);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * StoryPayResultBean's createTypedArrayList relies on this CREATOR to rebuild each chapter of
     * its list.
     */
    public static final Creator<StoryPartPriceBean> CREATOR = new Creator<StoryPartPriceBean>() {
        @Override
        public StoryPartPriceBean createFromParcel(Parcel in) {
            return new StoryPartPriceBean(in);
        }

        @Override
        public StoryPartPriceBean[] newArray(int size) {
            return new StoryPartPriceBean[size];
        }
    };
}
