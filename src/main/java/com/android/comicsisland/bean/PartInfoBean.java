/*
 * Server fields and local flags sit side by side. updateBy refreshes only the server half,
 * parceling carries both halves, and isFree judges pricing from currentprice and islimited. The
 * write and read orders of the Parcel must stay identical, because values are read back by
 * position.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One chapter (part) of a comic as the part list JSON gives it, plus the local download/selection
 * flags the download screen keeps on it. Passed between screens as a Parcelable ("partinfobean");
 * Serializable as part of the purchase dialog's part list.
 */
public class PartInfoBean implements Parcelable, Serializable {

    /**
     * A fixed serial version, so Java serialization does not derive one from the class shape and
     * compatible field changes keep old data readable.
     */
    private static final long serialVersionUID = 1L;

    public String part_id;
    public String name;
    public String partnumber;
    public String partsize;
    public String totalpage;
    public String sourceparturl;
    public String msourceparturl;
    public String partcoverurl;
    public String createtime;
    /** Price of the chapter; empty for a free chapter. */
    public String currentprice;
    public String sourceprice;
    /** "1": free for a limited time, "0": charged. */
    public String islimited;
    /** "1": monthly ticket accepted. */
    public String monthtype;
    /** "1": bought by the user. */
    public String buy;
    public String status;

    /** Local: id of the book this part belongs to. */
    public String bookId;
    /** Local: chosen on the download screen. */
    public boolean isCheck;
    /** Local: already downloaded. */
    public boolean isDown;

    /**
     * Kept because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public PartInfoBean() {
    }

    /** A chapter is free when it has no price or is free for a limited time. */
    public boolean isFree() {
        // Example: a currentprice of "" or null is free whatever islimited is; "5" with islimited
        // "1" is free; "5" with "0" or null is charged. TextUtils.equals is null-safe, so a
        // missing islimited counts as not limited.
        return TextUtils.isEmpty(currentprice) || TextUtils.equals(islimited, "1");
    }

    /** Takes the server data of a fresher copy of the same part; the local flags stay. */
    public void updateBy(PartInfoBean other) {
        // A null source changes nothing.
        if (other == null) {
            return;
        }
        // Every server field is copied, part_id included, so pass a copy of the same part. bookId,
        // isCheck and isDown are left alone, so the download screen's choices survive a refresh.
        part_id = other.part_id;
        name = other.name;
        partnumber = other.partnumber;
        partsize = other.partsize;
        totalpage = other.totalpage;
        sourceparturl = other.sourceparturl;
        msourceparturl = other.msourceparturl;
        partcoverurl = other.partcoverurl;
        createtime = other.createtime;
        currentprice = other.currentprice;
        sourceprice = other.sourceprice;
        islimited = other.islimited;
        monthtype = other.monthtype;
        buy = other.buy;
        status = other.status;
    }

    public String getPart_id() {
        return part_id;
    }

    public void setPart_id(String part_id) {
        this.part_id = part_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPartnumber() {
        return partnumber;
    }

    public void setPartnumber(String partnumber) {
        this.partnumber = partnumber;
    }

    public String getPartsize() {
        return partsize;
    }

    public void setPartsize(String partsize) {
        this.partsize = partsize;
    }

    public String getTotalpage() {
        return totalpage;
    }

    public String getSourceparturl() {
        return sourceparturl;
    }

    public String getMsourceparturl() {
        return msourceparturl;
    }

    public String getCurrentprice() {
        return currentprice;
    }

    public void setCurrentprice(String currentprice) {
        this.currentprice = currentprice;
    }

    public void setSourceprice(String sourceprice) {
        this.sourceprice = sourceprice;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout. Each write pairs with the read at the same
        // position in the Parcel constructor, so a new field must be added at the same place in
        // both.
        dest.writeString(part_id);
        dest.writeString(name);
        dest.writeString(partnumber);
        dest.writeString(partsize);
        dest.writeString(totalpage);
        dest.writeString(sourceparturl);
        dest.writeString(msourceparturl);
        dest.writeString(partcoverurl);
        dest.writeString(createtime);
        dest.writeString(currentprice);
        dest.writeString(sourceprice);
        dest.writeString(islimited);
        dest.writeString(monthtype);
        dest.writeString(buy);
        dest.writeString(status);
        dest.writeString(bookId);
        // Each boolean goes as one byte, 1 for true and 0 for false, and is read back as non-zero.
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (isDown ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A mismatch would shift every later value
     * into the wrong field.
     */
    protected PartInfoBean(Parcel in) {
        part_id = in.readString();
        name = in.readString();
        partnumber = in.readString();
        partsize = in.readString();
        totalpage = in.readString();
        sourceparturl = in.readString();
        msourceparturl = in.readString();
        partcoverurl = in.readString();
        createtime = in.readString();
        currentprice = in.readString();
        sourceprice = in.readString();
        islimited = in.readString();
        monthtype = in.readString();
        buy = in.readString();
        status = in.readString();
        bookId = in.readString();
        isCheck = in.readByte() != 0;
        isDown = in.readByte() != 0;
    }

    /**
     * Required by Parcelable: Android finds this static field by name to rebuild the bean and
     * arrays of it.
     */
    public static final Creator<PartInfoBean> CREATOR = new Creator<PartInfoBean>() {
        @Override
        public PartInfoBean createFromParcel(Parcel in) {
            return new PartInfoBean(in);
        }

        @Override
        public PartInfoBean[] newArray(int size) {
            return new PartInfoBean[size];
        }
    };
}
