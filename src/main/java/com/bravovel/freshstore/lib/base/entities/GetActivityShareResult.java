/*
 * Share-activity result: DataInfo holds the texts and image shown for sharing, plus a nested
 * RedpacketInfo that describes the red packet being shared.
 */
package com.bravovel.freshstore.lib.base.entities;

public class GetActivityShareResult extends BaseResult {


    public DataInfo dataInfo;

    public static class DataInfo {
        public String activityId;
        public RedpacketInfo redpacketInfo;
        public String shareImageUrl;//活动图片
        /**
         * Primitive boolean, so a new DataInfo starts at false.
         */
        public boolean display;
        public String countTitle;//分享数量
        public String friendsTitle;//好友帮忙
        public String sharedTitle;//分享标题
        public String remindTitle;//点击打开拆红包
    }


    public static class RedpacketInfo {
        public String id;
        public String redpacketName;//分享名称
        public String sharedLanguage;//分享文案
        public String sharedPicture;

        public String sharingId;
    }
}
