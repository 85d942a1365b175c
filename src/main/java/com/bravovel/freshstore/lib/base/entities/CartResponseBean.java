/*
 * Serializable envelope for a cart call with getter and setter pairs; unlike BaseResult it keeps
 * returnCode as a String and has no success check, so callers compare the code text themselves.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.io.Serializable;

public class CartResponseBean implements Serializable {

    private String chainId;
    private String message;
    private String returnCode;
    /**
     * The payload stays an unparsed string; any structure inside it is left to the caller.
     */
    private String dataInfo;

    public String getChainId() {
        return chainId;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public String getMessage() {
        return message;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }


}
