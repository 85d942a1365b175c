/*
 * Shop-entry coupon result whose DataInfo and nested Coupon are both Parcelable, so the payload
 * can be written to a Parcel. DataInfo writes desc first and then hands the coupon list to
 * writeTypedList, which calls each Coupon's writeToParcel. Reading mirrors this through
 * createTypedArrayList and Coupon.CREATOR. The outer result is not Parcelable itself, so only
 * dataInfo can travel this way.
 */
package com.bravovel.freshstore.lib.base.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QueryCouponWhenEnterShopResult extends BaseResult {

    public DataInfo dataInfo;

    public static class DataInfo implements Parcelable {
        public String desc;//描述，如:领取成功
        /**
         * Coupon here resolves to the nested QueryCouponWhenEnterShopResult.Coupon, not the
         * package-level Coupon class, because the nested name shadows it.
         */
        public List<Coupon> coupons;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.desc);
            // A null list is written as a marker, and createTypedArrayList then returns null, so
            // null survives the round trip.
            dest.writeTypedList(this.coupons);
        }

        public DataInfo() {
        }

        /**
         * Must read desc before the list, matching the write order.
         */
        public DataInfo(Parcel in) {
            this.desc = in.readString();
            this.coupons = in.createTypedArrayList(Coupon.CREATOR);
        }

        public static final Parcelable.Creator<DataInfo> CREATOR = new Parcelable.Creator<DataInfo>() {
            @Override
            public DataInfo createFromParcel(Parcel source) {
                return new DataInfo(source);
            }

            @Override
            public DataInfo[] newArray(int size) {
                return new DataInfo[size];
            }
        };
    }

    public static class Coupon implements Parcelable {
        public String id;

        public String description;
        public long expireAt;
        public int isRandom;
        public int otherRestrict;
        public int preferentialType;
        public String promotionDesc;
        public long sinceAt;
        public String couponName;
        public String usable;//是否可用，1是，0否
        public int promotionValue;
        public int useThreshold;
        public String reason;

        /**
         * Empty constructor for filling the fields directly.
         */
        public Coupon() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in a fixed order that differs from their declaration order; the
         * Parcel constructor depends on this exact sequence, so both must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.couponName);
            dest.writeInt(this.preferentialType);
            dest.writeInt(this.promotionValue);
            dest.writeString(this.promotionDesc);
            dest.writeLong(this.sinceAt);
            dest.writeLong(this.expireAt);
            dest.writeInt(this.useThreshold);
            dest.writeInt(this.isRandom);
            dest.writeString(this.description);
            dest.writeInt(this.otherRestrict);
            dest.writeString(this.reason);
            dest.writeString(this.usable);
        }

        /**
         * Mirrors writeToParcel field for field: all 13 fields are restored, with each string, int
         * and long read by the matching call.
         */
        public Coupon(Parcel in) {
            this.id = in.readString();
            this.couponName = in.readString();
            this.preferentialType = in.readInt();
            this.promotionValue = in.readInt();
            this.promotionDesc = in.readString();
            this.sinceAt = in.readLong();
            this.expireAt = in.readLong();
            this.useThreshold = in.readInt();
            this.isRandom = in.readInt();
            this.description = in.readString();
            this.otherRestrict = in.readInt();
            this.reason = in.readString();
            this.usable = in.readString();
        }

        public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
            @Override
            public Coupon createFromParcel(Parcel source) {
                return new Coupon(source);
            }

            @Override
            public Coupon[] newArray(int size) {
                return new Coupon[size];
            }
        };
    }
}
