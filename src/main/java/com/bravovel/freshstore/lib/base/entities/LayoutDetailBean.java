/*
 * Layout item passed between Android components as a Parcelable: writeToParcel flattens its seven
 * fields, and the Parcel constructor, reached through CREATOR, rebuilds them in the same order.
 */
package com.bravovel.freshstore.lib.base.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class LayoutDetailBean implements Parcelable {

    public int type;
    public String imgUrl;

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and typed
     * arrays.
     */
    public static final Creator<LayoutDetailBean> CREATOR = new Creator<LayoutDetailBean>() {
        @Override
        public LayoutDetailBean createFromParcel(Parcel in) {
            return new LayoutDetailBean(in);
        }

        @Override
        public LayoutDetailBean[] newArray(int size) {
            return new LayoutDetailBean[size];
        }
    };
    public String jumpNo;
    public String jumpId;
    public int field01;
    public long field02;
    public String field03;

    /**
     * No-arg constructor for code that fills the public fields directly.
     */
    public LayoutDetailBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format: adding, removing or reordering a field here needs the
     * same change in the Parcel constructor, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.imgUrl);
        dest.writeString(this.jumpNo);
        dest.writeString(this.jumpId);
        dest.writeInt(this.field01);
        dest.writeLong(this.field02);
        dest.writeString(this.field03);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    public LayoutDetailBean(Parcel in) {
        this.type = in.readInt();
        this.imgUrl = in.readString();
        this.jumpNo = in.readString();
        this.jumpId = in.readString();
        this.field01 = in.readInt();
        this.field02 = in.readLong();
        this.field03 = in.readString();

    }
}
