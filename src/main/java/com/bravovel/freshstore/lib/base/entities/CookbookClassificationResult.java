/*
 * Two-level recipe category tree: each DataInfo is a first-level category, and its
 * secondaryClassificationDTOS list holds the second-level entries under it.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

/**
 * 菜谱分类数据结构
 */
public class CookbookClassificationResult extends BaseResult {

    public List<DataInfo> dataInfo;

    public static class DataInfo{
        public String id;
        public String primaryName;//一级分类名称
        public List<SecondaryClassification> secondaryClassificationDTOS;//二级分类
    }

    public static class SecondaryClassification{
        public String id;
        public String picture;//二级分类图片url
        public String primaryId;//一级分类id
        public String secondaryName;//二级分类名称

    }
}
