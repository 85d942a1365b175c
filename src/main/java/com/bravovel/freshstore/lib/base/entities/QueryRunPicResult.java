/*
 * Wraps a single list of LayoutDetailBean items in one DataInfo, unlike the per-section list in
 * QueryRunPageResult.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

/**
 * 根据商户和类型信息,获取图片内容
 */
public class QueryRunPicResult extends BaseResult {

    public DataInfo dataInfo;

    public static class DataInfo {
        public List<LayoutDetailBean> layoutDetailBeans;
    }
}
