/*
 * Page layout result: a list of sections, each with a type number and its LayoutDetailBean items.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.util.List;

public class QueryRunPageResult extends BaseResult {

    public List<DataInfo> dataInfo;

    public static class DataInfo {

        public List<LayoutDetailBean> layoutDetailBeans;
        public int typeNo;

    }
}
