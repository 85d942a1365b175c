/*
 * Pairs an ordering key with an int sort type, and both fields are public and mutable.
 */
package com.bravovel.freshstore.lib.base.entities;

public class SortInfo {
    public String orderBy;
    public int sortType;

    public SortInfo(String orderBy, int sortType) {
        this.orderBy = orderBy;
        this.sortType = sortType;
    }
}
