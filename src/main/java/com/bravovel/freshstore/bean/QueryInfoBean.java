/*
 * A mutable Java bean: most fields are public and assigned directly, while sellPrice and
 * marketPrice are private text read through getters only. The presell data reuses the Kotlin
 * details model's nested type.
 */
package com.bravovel.freshstore.bean;

import java.util.List;

/**
 * A product as the details page's info view shows it: pictures, name, sell point (HTML), prices,
 * discount, presell countdown, purchase quota, stock and spike progress, tags, delivery times and
 * the comments summary.
 */
public class QueryInfoBean {
    public String id;
    public String name;
    public String coverImage;
    public List<DetailImageDTO> productImageDtoList;
    /**
     * The same type as in the details query's reply, so a presell's sale end, texts and countdown
     * label carry over field for field.
     */
    public QueryInfoModel.PresellProductDTO presellProductDTO;
    public String sellPoint;
    public String discount;
    public String comment;
    public QuotaItemInfo quotaItemInfo;
    /**
     * An int, so the spike progress is 0 when nothing sets it.
     */
    public int stockProgress;
    public String sellNumberTag;
    public String stock;
    /**
     * Private with getters but no setters, so code outside the class cannot assign the prices.
     * They stay null unless set by reflection.
     */
    private String sellPrice;
    private String marketPrice;
    public ProductComments productComments;
    public List<String> listTagsUrl;
    public List<String> expressTimeTypes;

    public String getSellPrice() {
        return sellPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    /** A purchase limit: quota items per timeType ("0" per order, "1" day, "2" week, "3" month). */
    public static class QuotaItemInfo {
        public String timeType;
        /**
         * An int count per period: timeType "1" with quota 2 allows two per day.
         */
        public int quota;
    }

    /** The comments summary: average star level, count and the latest comments. */
    public static class ProductComments {
        /**
         * A float mean, so it can be fractional, such as 4.5.
         */
        public float productStarLevel;
        public int total;
        public List<CommentVos> commentVos;
    }
}
