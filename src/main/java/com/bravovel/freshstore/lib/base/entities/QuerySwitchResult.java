/*
 * Carries a single switch record; phoneSwitch is an int code rather than a boolean.
 */
package com.bravovel.freshstore.lib.base.entities;

/**
 * 小程序开关内容
 */
public class QuerySwitchResult extends BaseResult {

    public DataInfo dataInfo;

    public static class DataInfo {
        public int phoneSwitch;//登陆是否需要验证码开关 1 关闭 2 开启
        public String remark;//描述
        public long id;
    }
}
