/*
 * Public fields with no getters, so parsers and callers read and write them directly; pageData
 * holds the products of the page.
 */
package com.bravovel.freshstore.bean;

import java.util.List;

/**
 * A page of a promotion's products: pageData on page pageNumber of pageCount, and chainId, the
 * promotion's time left in milliseconds ("0" or empty when it has none).
 */
public class CollectBillsBean {
    public String chainId;
    public int pageCount;
    public List<ProductListDTOs> pageData;
}
