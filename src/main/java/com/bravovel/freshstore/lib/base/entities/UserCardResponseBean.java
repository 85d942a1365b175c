/*
 * Holds a response with a return code, a message and a nested DataInfoBean carrying two strings,
 * cinfo and key. Both classes are Serializable and only store and return their fields without
 * checking them.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.io.Serializable;

public class UserCardResponseBean implements Serializable {

    private DataInfoBean dataInfo;
    private String message;
    private String returnCode;

    public DataInfoBean getDataInfo() {
        return dataInfo;
    }

    public String getMessage() {
        return message;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setDataInfo(DataInfoBean dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Serializable so that serializing the outer bean also writes this part. Either string is null
     * if its setter was never called.
     */
    public static class DataInfoBean implements Serializable {

        private String cinfo;
        private String key;

        public String getCinfo() {
            return cinfo;
        }

        public String getKey() {
            return key;
        }

        public void setCinfo(String cinfo) {
            this.cinfo = cinfo;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
