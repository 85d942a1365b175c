/*
 * Getters only, no setters. Any field absent from the answer stays null, dataInfo included, so
 * nothing here ties a success code to an address being present.
 */
package com.bravovel.freshstore.lib.base.entities;

import com.bravovel.freshstore.bean.AddressListDataInfo;

/** A server answer with the delivery address it stored: its code ("200000" on success), message and the address. */
public class ResponseBean2 {
    private String returnCode;
    private String message;
    private AddressListDataInfo dataInfo;

    public String getReturnCode() { return returnCode; }
    public String getMessage() { return message; }
    public AddressListDataInfo getDataInfo() { return dataInfo; }
}
