/*
 * Holds four strings that are set once through the constructor; every field is public and can be
 * changed later.
 */
package com.bravovel.freshstore.bean;

public class DateBean {

    public String week;
    public String YYMMDD;
    public String D;
    public String timeStamp;

    public DateBean(String week, String YYMMDD, String D, String timeStamp) {
        this.week = week;
        this.YYMMDD = YYMMDD;
        this.D = D;
        this.timeStamp = timeStamp;
    }
}
