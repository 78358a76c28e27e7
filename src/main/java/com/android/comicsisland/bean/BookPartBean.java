/*
 * Parcels a chapter list together with its version and display settings. The Parcel constructor
 * reads the same fields in the same order writeToParcel writes them, starting with the chapters as
 * a typed list of PartInfoBean.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The chapter list of a comic as the part info API gives it: the chapters (bookPartList), the
 * chapter list version (partVersion), the page size type (sizetype) and how the comic is viewed
 * (viewtype, "3" in a web view). isDesc records the sort direction the list was loaded in.
 * Passed to the download screen as a Parcelable ("bookPartBean").
 */
public class BookPartBean implements Parcelable {

    public List<PartInfoBean> bookPartList;
    public String partVersion;
    public String sizetype;
    public String viewtype;
    public boolean isDesc;

    public BookPartBean() {
    }

    protected BookPartBean(Parcel in) {
        // PartInfoBean.CREATOR rebuilds each chapter. A null list written by writeTypedList reads
        // back as null.
        bookPartList = in.createTypedArrayList(PartInfoBean.CREATOR);
        partVersion = in.readString();
        sizetype = in.readString();
        viewtype = in.readString();
        // isDesc travels as a single byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isDesc = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bookPartList);
        dest.writeString(partVersion);
        dest.writeString(sizetype);
        dest.writeString(viewtype);
        dest.writeByte((byte) (isDesc ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookPartBean> CREATOR = new Creator<BookPartBean>() {
        @Override
        public BookPartBean createFromParcel(Parcel in) {
            return new BookPartBean(in);
        }

        @Override
        public BookPartBean[] newArray(int size) {
            return new BookPartBean[size];
        }
    };
}
