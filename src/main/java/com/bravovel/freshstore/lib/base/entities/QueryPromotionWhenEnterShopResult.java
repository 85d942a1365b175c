/*
 * Shop-entry promotion result: one DataInfo with an image, a validity window and display flags,
 * plus a list of HotSpot regions that each carry their own jump target.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

public class QueryPromotionWhenEnterShopResult extends BaseResult {

    public DataInfo dataInfo;

    public static class DataInfo {

        public long id;
        public String jumpId;
        /**
         * jumpNo is an int here but a String in HotSpot, so the same code is compared differently
         * at the two levels.
         */
        public int jumpNo;
        public String imgUrl;
        public String name;
        public long validStartAt;
        public long validEndAt;
        public int status;
        public int showType;
        public int isLoginShow;
        public List<HotSpot> hotspot;
    }

    public static class HotSpot {
        public String jumpId;//热点跳转目标id
        public String jumpNo;//热点跳转编号 （1首页,2搜索,3商品,4分类,5活动,6公告,7单品分享,8领劵,9会员中心,10,长图,11H5,12商品列表，13优惠券列表,14其他商城商品,15中奖页,16抽奖页,21视频)
        public float leftPer;//热点区域左坐标点百分比(x/100)
        public float topPer;
        public float widthPer;
        public float heightPer;
    }
}
