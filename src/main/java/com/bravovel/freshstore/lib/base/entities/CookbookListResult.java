/*
 * Recipe list result; each Cookbook keeps every value, counts and flags included, as a String, so
 * callers parse them before doing arithmetic or comparison.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

public class CookbookListResult extends BaseResult {

    public List<Cookbook> dataInfo;

    public static class Cookbook{
        public String id;
        public String name;
        public String collectionNum;//关注数
        public String collectionStatus;//是否已收藏，1是，0否
        public String coverThumPicture;//封面缩略图
        public String coverVideo;//菜谱视频（微视屏）
        public String productionTime;//制作时间
    }
}
