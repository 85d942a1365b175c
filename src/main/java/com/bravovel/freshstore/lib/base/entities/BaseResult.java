/*
 * Base response holder shared by the result classes: public fields carry the call's status, and
 * isSuccessful turns the numeric code into a pass or fail check.
 */
package com.bravovel.freshstore.lib.base.entities;

/**
 * 基础返回结果,所有返回的数据类都需要继承
 */
public class BaseResult {

    public static final int CODE_OK = 200000;//调用成功

    private Object tag;
    public String chainId;
    public String message;
    public int returnCode;

    public Object getTag() {
        return tag;
    }

    /**
     * 是否调用成功
     * @return true 为调用成功
     */
    public boolean isSuccessful(){
        // Both 200000 and 404001 count as success; any other code, including the 0 of a result
        // whose returnCode was never set, gives false.
        return returnCode == CODE_OK || returnCode==404001;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
