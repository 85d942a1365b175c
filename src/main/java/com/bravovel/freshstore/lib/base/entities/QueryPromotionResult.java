/*
 * Promotion result that combines several widgets: coupons of the package-level Coupon type, which
 * can feed multi-type lists, single-item Discount entries, a combine widget of product groups, and
 * a countdown with a title and an expiry.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

/**
 *  获取满减分享活动信息
 */
public class QueryPromotionResult extends BaseResult {


    public DataInfo dataInfo;

    public static class DataInfo {
        public List<Coupon> coupons;
        public List<Discount> singlePromotion;
        public CombineWidget combineWidget;
        public CountDownWidget countDownWidget;
    }

    public static class CombineWidget {
        public List<ProductList> products;
    }

    public static class CountDownWidget {
        public String title;
        public long expireAt;
    }

    public static class ProductList {
        public String desc;
        public String id;
        public List<Product> productList;
    }

    public static class Product {

        public String columnName;
        public String onShelfStatus;

        public long id;
        public String name;
        public String code;
        public String description;
        /**
         * Market and sell prices each appear twice, with and without the Covert suffix, all as
         * float; nothing here links the two forms.
         */
        public float marketPriceCovert;
        public float sellPriceCovert;
        public String sellPoint;
        public float amount;
        public String coverImage;
        public float marketPrice;
        public float sellPrice;
        public int sellNumber;//库存
        public int status;
        public String firstAppCategoryId;
        public String firstAppCategoryName;
        public String secondAppCategoryId;
        public String secondAppCategoryName;
        public List<String> productLabels;

        /**
         * Starts at 0 on a new instance, which falls into the first group of the scheme in that
         * comment.
         */
        public int field20;//手动补充上的字段，方便显示界面手动赋值,0 购物车满足活动需求的商品，1：已经满足活动或优惠的商品

    }
}
