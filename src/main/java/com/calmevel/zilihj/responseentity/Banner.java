/*
 * A banner entry that Android can pass between components as a Parcel, with its six strings
 * written and read in one fixed order.
 */
package com.calmevel.zilihj.responseentity;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {
    public String bannerId;
    public String name;
    public String desc;
    public String image;
    public String img;
    public String url;

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping two lines would put
     * the image value into img. Null strings come back as null.
     */
    protected Banner(Parcel in) {
        bannerId = in.readString();
        name = in.readString();
        desc = in.readString();
        image = in.readString();
        img = in.readString();
        url = in.readString();
    }

    /**
     * Android looks up this public static final field by name when it rebuilds Banner objects from
     * a Parcel.
     */
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bannerId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(image);
        dest.writeString(img);
        dest.writeString(url);
    }
}
