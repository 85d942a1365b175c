/*
 * Carries a share request through plain getters and setters. The nested CutInfo and PriceProgress
 * are reached only through cutInfo, and they expose public fields instead of accessors.
 */
package com.bravovel.freshstore.bean;

import java.util.List;

/**
 * What a page asks to share: the text, the image, where the share comes from and, for a bargain
 * (cut-price) order, its progress card.
 */
public class ShareDataBean {
    private String shareContent;
    private String shareImageUrl;
    private String sourceType;
    private CutInfo cutInfo;

    public String getShareContent() { return shareContent; }
    public void setShareContent(String shareContent) { this.shareContent = shareContent; }
    public String getShareImageUrl() { return shareImageUrl; }
    public void setShareImageUrl(String shareImageUrl) { this.shareImageUrl = shareImageUrl; }
    public String getSourceType() { return sourceType; }
    public void setSourceType(String sourceType) { this.sourceType = sourceType; }
    public CutInfo getCutInfo() { return cutInfo; }
    public void setCutInfo(CutInfo cutInfo) { this.cutInfo = cutInfo; }

    /** A bargain order: the product, its prices and how many helpers have cut it so far. */
    public static class CutInfo {
        public String productName;
        public String productPhoto;
        /**
         * The prices are kept as text, as received; nothing here parses or compares them.
         */
        public String orginPrice;
        public String subPrice;
        public String subPriceNeedNewUser;
        public String newUserCutPrice;
        public String olcUserCutPrice;
        /**
         * Both counts are ints, so they are 0 when never set, while every text field is null.
         */
        public int oldUserJoinMaxNum;
        public int helpedOldUserCount;
        public PriceProgress priceProgress;
    }

    /** How far the price is cut, in percent, and the steps on the way. */
    public static class PriceProgress {
        public String showProgress;
        public List<PriceSegments> priceSegments;
    }
}
