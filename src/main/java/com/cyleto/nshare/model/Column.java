/*
 * Holds a tab's title and data type and lets them pass between Android components as a Parcelable:
 * writeToParcel writes the name and then the type, and CREATOR reads them back in that same order
 * to build a new Column.
 */
package com.cyleto.nshare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tab: its title and its data type (KeyConstants.DATATYPE_*).
 */
public class Column implements Parcelable {
    private String mName;
    private int mType;

    public Column(String name, int type) {
        this.mName = name;
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which reads the string before the int, or
        // the fields come back mixed up.
        dest.writeString(mName);
        dest.writeInt(mType);
    }

    public static final Creator<Column> CREATOR = new Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel in) {
            return new Column(in.readString(), in.readInt());
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };
}
