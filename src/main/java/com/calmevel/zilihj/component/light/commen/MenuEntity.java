/*
 * Holds a menu label and its colour int, and makes the pair Parcelable so it can travel in Intents
 * or Bundles.
 */
package com.calmevel.zilihj.component.light.commen;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

public class MenuEntity implements Parcelable {
    public String text;

    @ColorInt
    public int textColor;

    public MenuEntity(String text, @ColorInt int textColor) {
        this.text = text;
        this.textColor = textColor;
    }

    /**
     * Reads in the same order that writeToParcel writes, string then int; changing one order
     * without the other mixes up the fields.
     */
    protected MenuEntity(Parcel in) {
        this.text = in.readString();
        this.textColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.text);
        parcel.writeInt(this.textColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays when unparceling.
     */
    public static final Creator<MenuEntity> CREATOR = new Creator<MenuEntity>() {
        @Override
        public MenuEntity createFromParcel(Parcel in) {
            return new MenuEntity(in);
        }

        @Override
        public MenuEntity[] newArray(int size) {
            return new MenuEntity[size];
        }
    };
}
