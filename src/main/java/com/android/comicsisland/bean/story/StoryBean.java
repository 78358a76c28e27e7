/*
 * Holds one novel as the story API sends it, plus a local reading position, and moves between
 * screens as a Parcelable. updateSelf refreshes the server fields of a kept copy from a fresher
 * one, and clone gives a field-by-field copy. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A novel as the story API gives it (short keys: bid book id, bn name, au author, fm cover,
 * sm summary, bt type, es end state ("e" = ended), ibvo chapter count, lvct read count, ...),
 * plus the reading position kept with a collected novel (read_vid / read_vn / read_oid, readTime).
 */
public class StoryBean implements Parcelable, Cloneable {

    public String bid;
    public String bn;
    public String au;
    public String es;
    public int ws;
    public int bs;
    public String fm;
    public int chid;
    public String chn;
    public String bt;
    /** Charged novel. */
    public boolean isc;
    public boolean isor;
    public String vlut;
    public String sm;
    public String bton;
    public int lvct;
    /** 0: free for VIP members. */
    public int ivippay;
    public int iamtpay;
    public String uat;
    public int ut;
    public int dpot;
    public int ibvo;
    public String dput;
    public String max_order_filename;

    /** Local reading position of a collected novel. */
    public int read_vid;
    public String read_vn;
    public int read_oid;
    public String readTime;

    public StoryBean() {
    }

    /** Not charged. */
    public boolean isFree() {
        return !isc;
    }

    public boolean isVipFree() {
        // Only exactly 0 counts; 1 or any other value means VIP members still pay.
        return ivippay == 0;
    }

    /** Takes the novel info of a fresher copy; the reading position stays. */
    public void updateSelf(StoryBean other) {
        // A null copy leaves everything as it was.
        if (other == null) {
            return;
        }
        // bid is not copied either, so this copy keeps its own id whatever other holds.
        bn = other.bn;
        au = other.au;
        es = other.es;
        ws = other.ws;
        bs = other.bs;
        fm = other.fm;
        chid = other.chid;
        chn = other.chn;
        bt = other.bt;
        isc = other.isc;
        isor = other.isor;
        vlut = other.vlut;
        sm = other.sm;
        bton = other.bton;
        lvct = other.lvct;
        ivippay = other.ivippay;
        iamtpay = other.iamtpay;
        uat = other.uat;
        ut = other.ut;
        dpot = other.dpot;
        ibvo = other.ibvo;
        dput = other.dput;
        max_order_filename = other.max_order_filename;
    }

    @Override
    public StoryBean clone() {
        try {
            // super.clone copies every field. All fields are primitives or immutable Strings, so
            // changing a field of the clone never changes the original.
            return (StoryBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; the AssertionError surfaces it
            // if it ever does.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads in exactly writeToParcel's order. A field added to one must be added at the same place
     * in the other, or every later field is read wrong.
     */
    protected StoryBean(Parcel in) {
        bid = in.readString();
        bn = in.readString();
        au = in.readString();
        es = in.readString();
        ws = in.readInt();
        bs = in.readInt();
        fm = in.readString();
        chid = in.readInt();
        chn = in.readString();
        bt = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false.
        isc = in.readByte() != 0;
        isor = in.readByte() != 0;
        vlut = in.readString();
        sm = in.readString();
        bton = in.readString();
        lvct = in.readInt();
        ivippay = in.readInt();
        iamtpay = in.readInt();
        uat = in.readString();
        ut = in.readInt();
        dpot = in.readInt();
        ibvo = in.readInt();
        dput = in.readString();
        max_order_filename = in.readString();
        // Unlike updateSelf, parceling carries the reading position, so a novel handed to another
        // screen keeps its place.
        read_vid = in.readInt();
        read_vn = in.readString();
        read_oid = in.readInt();
        readTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(bn);
        dest.writeString(au);
        dest.writeString(es);
        dest.writeInt(ws);
        dest.writeInt(bs);
        dest.writeString(fm);
        dest.writeInt(chid);
        dest.writeString(chn);
        dest.writeString(bt);
        // Written as bytes to match the readByte calls on the reading side.
        dest.writeByte((byte) (isc ? 1 : 0));
        dest.writeByte((byte) (isor ? 1 : 0));
        dest.writeString(vlut);
        dest.writeString(sm);
        dest.writeString(bton);
        dest.writeInt(lvct);
        dest.writeInt(ivippay);
        dest.writeInt(iamtpay);
        dest.writeString(uat);
        dest.writeInt(ut);
        dest.writeInt(dpot);
        dest.writeInt(ibvo);
        dest.writeString(dput);
        dest.writeString(max_order_filename);
        dest.writeInt(read_vid);
        dest.writeString(read_vn);
        dest.writeInt(read_oid);
        dest.writeString(readTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild beans from a parcel, so it must
     * stay public, static and named so.
     */
    public static final Creator<StoryBean> CREATOR = new Creator<StoryBean>() {
        @Override
        public StoryBean createFromParcel(Parcel in) {
            return new StoryBean(in);
        }

        @Override
        public StoryBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the parcel to fill.
            return new StoryBean[size];
        }
    };
}
