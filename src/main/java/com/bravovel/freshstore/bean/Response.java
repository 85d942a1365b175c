/*
 * Wraps a server reply as a numeric return code, a message and a typed payload. Success is judged
 * only by the return code equalling 200000.
 */
package com.bravovel.freshstore.bean;

public class Response<T> {

    /**
     * 不同返回码代表不同状态
     *
     * 200000 --> 成功
     */
    private int returnCode;

    /**
     * 返回信息说明
     */
    private String message;

    /**
     * 返回数据内容
     */
    private T dataInfo;

    public boolean isSuccess(){
        return returnCode == 200000;
    }

    /**
     * Writes the same field that getReturnCode reads; there is no separate error code.
     */
    public void setErrorCode(int errorCode) {
        this.returnCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.message = errorMsg;
    }

    public void setDataInfo(T dataInfo) {
        this.dataInfo = dataInfo;
    }

    public T getDataInfo() {
        return dataInfo;
    }

    public String getMessage() {
        return message;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
