/*
 * Coupon entry for multi-type list adapters: most fields are plain data, and getItemType picks one
 * of two view types from value.
 */
package com.bravovel.freshstore.lib.base.entities;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 优惠劵
 */
public class Coupon implements MultiItemEntity {
    /**
     * The two view-type ids that getItemType returns.
     */
    public static final int DISCOUNT = 1;
    public static final int VALUE = 2;

    public String alias;
    public String availTerm;
    public String couponName;
    public String description;
    public int discount;
    public String discountThreshold;
    public String effectAfter;
    public int exclude;
    public long expireAt;

    public String groups;
    public long id;
    public String itemList;
    public String promotionDesc;
    public int quota;//每人限领张数

    public String randomTopValue;

    public String term;
    public int total;//发放总量
    public int useThreshold;
    public int userLevelRestrict;

    public int isShare;//0:不支持分享，1：支持分享
    public int otherRestrict;
    public int isRandom;

    public int value;
    public boolean isCollected;
    public boolean hideRange;
    public long startAt;
    public long sinceAt;
    public int rangeType;

    public int status;//0:未开始 1:有效的 2:已使用 3:已过期 4:暂未满足使用条件
    public int preferentialType;  //0优惠券类型-打折或抵扣券，2-代金券（满减券）满多少减多少

    @Override
    public int getItemType() {
        // A value of 0 gives DISCOUNT (1); any other value, for example 500 or a negative one,
        // gives VALUE (2); the discount field is not consulted.
        return value == 0 ? DISCOUNT : VALUE;
    }
}
