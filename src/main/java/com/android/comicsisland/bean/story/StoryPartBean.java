/*
 * Describes one chapter of a novel and carries it between screens as a Parcelable. The pay checks
 * read only isc, ivippay and iamtpay, so a chapter from the API or from the local table answers
 * them the same way. The Parcel constructor and writeToParcel must keep the same field order;
 * adding a field means adding it at the same position in both.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter (volume) of a novel as the story API and the local chapter table give it: book id,
 * volume id (vid), name (vn), order (oid, from 1), word count (ws), byte size (bs), file name (fn)
 * and the pay flags: isc charged (0 = free), ivippay "1" VIP members pay too, iamtpay "1" award
 * coins accepted.
 * Sent to the reader as a Parcelable ("partBean").
 */
public class StoryPartBean implements Parcelable, Cloneable {
    private int bid;
    private int vid;
    private String vn;
    private int oid;
    private int ws;
    private long bs;
    private int isc;
    private String ext;
    private String status;
    private String update_user;
    private String creation_user;
    private String bvt;
    private String fn;
    private String da;
    private String ivippay;
    private String iamtpay;

    public StoryPartBean() {
    }

    /** A chapter that is not charged (isc 0). */
    public boolean isFree() {
        // Any nonzero isc counts as charged, so a negative value is also treated as not free.
        return isc == 0;
    }

    /** A chapter that VIP members read without paying (ivippay not "1"). */
    public boolean isVipFree() {
        // A null or missing ivippay counts as VIP-free, because only the exact string "1" makes
        // VIP members pay.
        return !"1".equals(ivippay);
    }

    /** A chapter that may also be paid with award coins (iamtpay "1"). */
    public boolean isSupportAwardCoin() {
        // A null iamtpay means award coins are not accepted.
        return "1".equals(iamtpay);
    }

    /**
     * The copy is shallow, but every field is a primitive or an immutable String, so setters
     * called on the copy never change the original.
     */
    @Override
    public StoryPartBean clone() {
        try {
            return (StoryPartBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; AssertionError marks that
            // as a broken invariant rather than a recoverable error.
            throw new AssertionError(e);
        }
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public int getWs() {
        return ws;
    }

    public void setWs(int ws) {
        this.ws = ws;
    }

    public long getBs() {
        return bs;
    }

    public void setBs(long bs) {
        this.bs = bs;
    }

    public int getIsc() {
        return isc;
    }

    public void setIsc(int isc) {
        this.isc = isc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdate_user() {
        return update_user;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public String getCreation_user() {
        return creation_user;
    }

    public void setCreation_user(String creation_user) {
        this.creation_user = creation_user;
    }

    public String getBvt() {
        return bvt;
    }

    public void setBvt(String bvt) {
        this.bvt = bvt;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public String getIvippay() {
        return ivippay;
    }

    public void setIvippay(String ivippay) {
        this.ivippay = ivippay;
    }

    public String getIamtpay() {
        return iamtpay;
    }

    public void setIamtpay(String iamtpay) {
        this.iamtpay = iamtpay;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them: bid, vid, vn, oid, ws,
     * bs (as a long), isc, then the nine strings. If one read is moved or its type changed, every
     * later field is decoded from the wrong bytes.
     */
    protected StoryPartBean(Parcel in) {
        bid = in.readInt();
        vid = in.readInt();
        vn = in.readString();
        oid = in.readInt();
        ws = in.readInt();
        bs = in.readLong();
        isc = in.readInt();
        ext = in.readString();
        status = in.readString();
        update_user = in.readString();
        creation_user = in.readString();
        bvt = in.readString();
        fn = in.readString();
        da = in.readString();
        ivippay = in.readString();
        iamtpay = in.readString();
    }

    /**
     * Keep the write order in step with the Parcel constructor above; nothing in the parcel names
     * the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bid);
        dest.writeInt(vid);
        dest.writeString(vn);
        dest.writeInt(oid);
        dest.writeInt(ws);
        dest.writeLong(bs);
        dest.writeInt(isc);
        dest.writeString(ext);
        dest.writeString(status);
        dest.writeString(update_user);
        dest.writeString(creation_user);
        dest.writeString(bvt);
        dest.writeString(fn);
        dest.writeString(da);
        dest.writeString(ivippay);
        dest.writeString(iamtpay);
    }

    @Override
    public int describeContents() {
        // The value 0 says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild the bean from an Intent extra and to build arrays of it.
     */
    public static final Creator<StoryPartBean> CREATOR = new Creator<StoryPartBean>() {
        @Override
        public StoryPartBean createFromParcel(Parcel in) {
            return new StoryPartBean(in);
        }

        @Override
        public StoryPartBean[] newArray(int size) {
            return new StoryPartBean[size];
        }
    };
}
