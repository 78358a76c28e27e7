/*
 * Carries one comic between screens as a Parcelable. writeToParcel and the Parcel constructor move
 * the same fields in the same order, ending with source as a nested Parcelable, so any field added
 * or moved must be changed in both places. hasNewSource compares the sources of two replies to
 * tell whether anything about the source changed.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A comic ("big book") as comicsdetail and the book lists give it, with its current source
 * (comicssource, set after parsing). Passed to the reader and download screens as a Parcelable
 * ("bigBookBean"). extension is a JSON text with extra display keys (e.g. "xqytt").
 */
public class BigBookBean implements Parcelable {

    /**
     * Every field except source is a raw String from the server, the numeric ones included.
     */
    public String bigbook_id;
    public String bigbook_name;
    public String bigbook_author;
    public String bigbook_brief;
    public String coverurl;
    public String subject_name;
    public String gradescore;
    public String superscript;
    public String progresstype;
    public String status;
    public String booklevel;
    public String buytype;
    public String chargetype;
    public String monthtype;
    public String currentprice;
    public String communitysectionid;
    public String authoruserid;
    public String vedioid;
    public String bigbookview;
    public String discusscount;
    public String wonderfuldiscusscount;
    public String updatedetail;
    public String extension;
    public SourceBean source;

    public BigBookBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. readString gives back null for a null
     * written string, so null fields survive the round trip.
     */
    protected BigBookBean(Parcel in) {
        bigbook_id = in.readString();
        bigbook_name = in.readString();
        bigbook_author = in.readString();
        bigbook_brief = in.readString();
        coverurl = in.readString();
        subject_name = in.readString();
        gradescore = in.readString();
        superscript = in.readString();
        progresstype = in.readString();
        status = in.readString();
        booklevel = in.readString();
        buytype = in.readString();
        chargetype = in.readString();
        monthtype = in.readString();
        currentprice = in.readString();
        communitysectionid = in.readString();
        authoruserid = in.readString();
        vedioid = in.readString();
        bigbookview = in.readString();
        discusscount = in.readString();
        wonderfuldiscusscount = in.readString();
        updatedetail = in.readString();
        extension = in.readString();
        // SourceBean's class loader is passed so the nested Parcelable's class can be found. A
        // null source written by writeParcelable reads back as null.
        source = in.readParcelable(SourceBean.class.getClassLoader());
    }

    /**
     * Whether other (a newer reply for the same comic) carries a source that differs from this
     * one: another source book, or a source updated since.
     */
    public boolean hasNewSource(BigBookBean other) {
        // A missing reply counts as no change.
        if (other == null) {
            return false;
        }
        SourceBean mine = source;
        SourceBean theirs = other.source;
        // When either side has no source, the answer is true only if exactly one of them is null.
        // For example, both null gives false, while mine null and theirs set gives true.
        if (mine == null || theirs == null) {
            return mine != theirs;
        }
        // A difference in any of the four fields counts. TextUtils.equals treats two nulls as
        // equal, so a key absent from both replies is no change. Example: the same book_id and
        // updatedate, but totalpart "20" against "21", returns true.
        return !TextUtils.equals(mine.book_id, theirs.book_id)
                || !TextUtils.equals(mine.updatedate, theirs.updatedate)
                || !TextUtils.equals(mine.totalpart, theirs.totalpart)
                || !TextUtils.equals(mine.updatemessage, theirs.updatemessage);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel's wire format and must match the constructor field for field.
        dest.writeString(bigbook_id);
        dest.writeString(bigbook_name);
        dest.writeString(bigbook_author);
        dest.writeString(bigbook_brief);
        dest.writeString(coverurl);
        dest.writeString(subject_name);
        dest.writeString(gradescore);
        dest.writeString(superscript);
        dest.writeString(progresstype);
        dest.writeString(status);
        dest.writeString(booklevel);
        dest.writeString(buytype);
        dest.writeString(chargetype);
        dest.writeString(monthtype);
        dest.writeString(currentprice);
        dest.writeString(communitysectionid);
        dest.writeString(authoruserid);
        dest.writeString(vedioid);
        dest.writeString(bigbookview);
        dest.writeString(discusscount);
        dest.writeString(wonderfuldiscusscount);
        dest.writeString(updatedetail);
        dest.writeString(extension);
        // flags are handed on unchanged to the nested source.
        dest.writeParcelable(source, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /**
     * The Parcelable contract needs this CREATOR. The reading side finds it by reflection to
     * rebuild beans, and newArray serves typed arrays.
     */
    public static final Creator<BigBookBean> CREATOR = new Creator<BigBookBean>() {
        @Override
        public BigBookBean createFromParcel(Parcel in) {
            return new BigBookBean(in);
        }

        @Override
        public BigBookBean[] newArray(int size) {
            return new BigBookBean[size];
        }
    };
}
