// Stand-in for the picture selector's ImageEntity (net.arvin.pictureselector.entities): one picked picture,
// handed back as a Parcelable list under "key2".
package net.arvin.pictureselector.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageEntity implements Parcelable {

    private final String path;

    public ImageEntity(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source.readString());
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
