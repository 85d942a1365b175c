/*
 * Plain holder for one promotion entry; all five fields are strings, type included.
 */
package com.bravovel.freshstore.lib.base.entities;

public class Discount{
    public String desc;
    public String img;
    public String promotionId;
    public String tagName;
    public String type;
}
