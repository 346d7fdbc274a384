/*
 * A category record that can travel in an Android Parcel. The constructor and writeToParcel must
 * handle the fifteen fields in the same order and with matching types, and CREATOR rebuilds
 * instances from that stream. toString lists every field for logs.
 */
package com.calmevel.zilihj.responseentity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Category implements Parcelable {
    public String id;
    public String createTime;
    public String updateTime;
    public int order;
    public String description;
    public String name;
    public String treePath;
    public int grade;
    public int type;
    public String icon;
    public int delTag;
    public boolean recommend;
    public ArrayList<String> parentIds;
    public String englishName;
    public int count;

    /**
     * Each read mirrors a write in writeToParcel: readString for strings, readInt for ints, one
     * byte for the boolean and a string list for parentIds. A single mismatch shifts every later
     * field.
     */
    protected Category(Parcel in) {
        id = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        order = in.readInt();
        description = in.readString();
        name = in.readString();
        treePath = in.readString();
        grade = in.readInt();
        type = in.readInt();
        icon = in.readString();
        delTag = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        recommend = in.readByte() != 0;
        // A list that was written as null comes back as null rather than as an empty list.
        parentIds = in.createStringArrayList();
        englishName = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeInt(order);
        dest.writeString(description);
        dest.writeString(name);
        dest.writeString(treePath);
        dest.writeInt(grade);
        dest.writeInt(type);
        dest.writeString(icon);
        dest.writeInt(delTag);
        // Stored as one byte, 1 for true and 0 for false, and read back by the non-zero test in
        // the constructor.
        dest.writeByte((byte) (recommend ? 1 : 0));
        dest.writeStringList(parentIds);
        dest.writeString(englishName);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static final field by name when unparcelling a Category; newArray
     * builds typed arrays of the requested size.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public String toString() {
        return "Category{" +
                "id='" + id + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", order=" + order +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", treePath='" + treePath + '\'' +
                ", grade=" + grade +
                ", type=" + type +
                ", icon='" + icon + '\'' +
                ", delTag=" + delTag +
                ", recommend=" + recommend +
                ", parentIds=" + parentIds +
                ", englishName='" + englishName + '\'' +
                ", count=" + count +
                '}';
    }
}
