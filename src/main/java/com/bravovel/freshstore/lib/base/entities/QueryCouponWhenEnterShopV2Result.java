/*
 * Second form of the shop-entry coupon result: coupons come in two CouponList groups, normal and
 * register, each with its own desc text. Unlike the first form, none of these classes is
 * Parcelable.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

public class QueryCouponWhenEnterShopV2Result extends BaseResult {

    public QueryCouponShopV2ResultDataInfo dataInfo;

    public static class QueryCouponShopV2ResultDataInfo{
        public CouponList normalCoupon;
        public CouponList registerCoupon;
    }

    public static class CouponList{
        public String desc;
        public List<Coupon> couponRes;

    }

    public static class Coupon{
        /**
         * Both id and couponId are carried; the code here does not tie one to the other.
         */
        public long id;

        public long couponId;
        public String couponName;
        public int preferentialType;
        public int promotionValue;
        public String promotionDesc;
        public long sinceAt;//优惠券生效时间，时间戳，单位：毫秒
        public long expireAt;//优惠券过期时间，时间戳，单位：毫秒
        public int useThreshold;//使用门槛
        public int isRandom;//是否有随机优惠券
        public String description;//优惠券描述
        public int otherRestrict;//是否与其他优惠券共用，0否，1是
        public String usable;//是否可用，1是，0否
        public String reason;//不可用原因
        public int rangeType;
    }
}
