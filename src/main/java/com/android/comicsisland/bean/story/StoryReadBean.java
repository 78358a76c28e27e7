/*
 * Carries the reader's start state in one Parcelable: the book, which chapter to open, a
 * StoryBean, the nearby chapters and the account. partList is optional and travels behind a
 * presence flag. The account is a Serializable, so it is written with Java serialization rather
 * than as a parcelable.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.comicsisland.bean.UserAccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the novel reader is opened with ("storyReadBean"): the book, the chapter to open
 * (cid volume id, oid order), a copy of the novel, the chapters around it and the user's account.
 */
public class StoryReadBean implements Parcelable {

    public String bid;
    public String bn;
    public String cid;
    /**
     * oid is the chapter's order number and is sent separately from cid, which is a string.
     */
    public int oid;
    public StoryBean story;
    public List<StoryPartBean> partList;
    public UserAccountBean userAccount;

    public StoryReadBean() {
    }

    protected StoryReadBean(Parcel in) {
        bid = in.readString();
        bn = in.readString();
        cid = in.readString();
        oid = in.readInt();
        // StoryBean's class loader lets readParcelable resolve the nested object's class.
        story = in.readParcelable(StoryBean.class.getClassLoader());
        // A presence byte is read first so that a null partList comes back as null, not as an
        // empty list; writeToParcel writes this flag.
        if (in.readByte() != 0) {
            partList = new ArrayList<StoryPartBean>();
            in.readTypedList(partList, StoryPartBean.CREATOR);
        }
        // readSerializable returns Object, hence the cast. A null account written by
        // writeSerializable reads back as null.
        userAccount = (UserAccountBean) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(bn);
        dest.writeString(cid);
        dest.writeInt(oid);
        dest.writeParcelable(story, flags);
        // The flag must be written before the list, and the list only when the flag is 1, to match
        // the read side.
        dest.writeByte((byte) (partList != null ? 1 : 0));
        if (partList != null) {
            dest.writeTypedList(partList);
        }
        dest.writeSerializable(userAccount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoryReadBean> CREATOR = new Creator<StoryReadBean>() {
        @Override
        public StoryReadBean createFromParcel(Parcel in) {
            return new StoryReadBean(in);
        }

        @Override
        public StoryReadBean[] newArray(int size) {
            return new StoryReadBean[size];
        }
    };
}
