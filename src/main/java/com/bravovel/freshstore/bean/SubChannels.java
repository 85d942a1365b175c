/*
 * A channel record that can only be read, except for its tick: only check has a setter. no is 0
 * when never set, and the texts are null.
 */
package com.bravovel.freshstore.bean;

import java.io.Serializable;

/**
 * One payment channel: its number (0 cash on delivery), the method and organisation the payment
 * goes through, its icon, the fee note, "0" (or null) when it may be chosen, and its tick.
 */
public class SubChannels implements Serializable {
    private int no;
    private String channel;
    private String paymentMethod;
    private String targetOrg;
    private String icon;
    private String serviceCharge;
    private String show;
    private boolean check;

    public int getNo() { return no; }
    public String getChannel() { return channel; }
    public String getPaymentMethod() { return paymentMethod; }
    public String getTargetOrg() { return targetOrg; }
    public String getIcon() { return icon; }
    public String getServiceCharge() { return serviceCharge; }
    /**
     * Returns the show text as it is, not a boolean.
     */
    public String isShow() { return show; }
    public boolean isCheck() { return check; }
    /**
     * Reads the same field as isCheck, so either accessor name finds the tick.
     */
    public boolean getCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
