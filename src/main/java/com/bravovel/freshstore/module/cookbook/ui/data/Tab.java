/*
 * Tab entry with an id and a title; currentPage starts at zero.
 */
package com.bravovel.freshstore.module.cookbook.ui.data;

/**
 * Tab数据实体
 */
public class Tab {
    public String id;
    public String title;
    public int currentPage;

    public Tab(String id, String title) {
        this.id = id;
        this.title=title;
    }
}
