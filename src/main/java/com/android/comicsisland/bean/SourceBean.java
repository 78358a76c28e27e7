/*
 * Holder of a comic source with public string fields, made Parcelable so it can travel in intents.
 * writeToParcel writes the seven strings in a fixed order, the Parcel constructor reads them back
 * in the same order, and CREATOR gives the framework the factory that calls that constructor.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The source of a comic (the server's "comicssource" entry): the source book id, its latest
 * update and how it is viewed. Passed to screens as a Parcelable ("sourceBean").
 */
public class SourceBean implements Parcelable {

    public String book_id;
    public String sourceurl;
    public String totalpart;
    public String updatedate;
    public String updatemessage;
    public String progresstype;
    /** "3": read in the web view at sourceurl. */
    public String viewtype;

    public SourceBean() {
    }

    protected SourceBean(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. A new field has to
        // go in at the same position in both methods, or every later field gets the wrong value.
        book_id = in.readString();
        sourceurl = in.readString();
        totalpart = in.readString();
        updatedate = in.readString();
        updatemessage = in.readString();
        progresstype = in.readString();
        viewtype = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(book_id);
        dest.writeString(sourceurl);
        dest.writeString(totalpart);
        dest.writeString(updatedate);
        dest.writeString(updatemessage);
        dest.writeString(progresstype);
        dest.writeString(viewtype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SourceBean> CREATOR = new Creator<SourceBean>() {
        @Override
        public SourceBean createFromParcel(Parcel in) {
            return new SourceBean(in);
        }

        @Override
        public SourceBean[] newArray(int size) {
            return new SourceBean[size];
        }
    };
}
