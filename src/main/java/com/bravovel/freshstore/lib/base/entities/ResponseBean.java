/*
 * Getters only, no setters; an absent code or message stays null, and a null code is not "200000".
 */
package com.bravovel.freshstore.lib.base.entities;

/** A server answer read only for its code ("200000" on success) and message. */
public class ResponseBean {
    private String returnCode;
    private String message;

    public String getReturnCode() { return returnCode; }
    public String getMessage() { return message; }
}
