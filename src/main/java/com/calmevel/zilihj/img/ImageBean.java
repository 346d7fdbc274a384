package com.calmevel.zilihj.img;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image to choose: a local file (path, with its MediaStore id and folder) or a network image
 * (url). It travels back from the image screens in the "bean" extra.
 */
public class ImageBean implements Parcelable {
    public String id;
    public String path;
    public String url;
    public String folderId;
    public String folderName;
    /**
     * True while the image is shown selected (expanded) in the grid.
     */
    public boolean isScaled;

    public ImageBean() {
    }

    protected ImageBean(Parcel in) {
        id = in.readString();
        path = in.readString();
        url = in.readString();
        folderId = in.readString();
        folderName = in.readString();
        isScaled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(folderId);
        dest.writeString(folderName);
        dest.writeByte((byte) (isScaled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };
}
