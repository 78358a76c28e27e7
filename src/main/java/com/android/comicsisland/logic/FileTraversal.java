/*
 * Carries one folder name and the image file paths found in it, and lets that pair travel in a
 * Parcel. writeToParcel writes path first and then the list, and createFromParcel reads them back
 * in that same order.
 */
package com.android.comicsisland.logic;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParcelCreator")
public class FileTraversal implements Parcelable {

    /**
     * This holds the bare folder name from ImageFileLoader.getParentFolderName, not a full
     * directory path.
     */
    public String path;
    public List<String> filePaths = new ArrayList<String>();
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeList(filePaths);
    }

    public static final Parcelable.Creator<FileTraversal> CREATOR = new Creator() {

        @Override
        public FileTraversal createFromParcel(Parcel source) {
            FileTraversal mFileTraversal = new FileTraversal();
            mFileTraversal.path = source.readString();
            // The list elements are resolved with this class's loader.
            mFileTraversal.filePaths = source.readArrayList(FileTraversal.class.getClassLoader());
            return mFileTraversal;
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return null;
        }

    };

}
