/*
 * Serializable so lists of it can pass between screens. Fields are private and read through
 * getters; only the two price fields have setters.
 */
package com.bravovel.freshstore.bean;

import java.io.Serializable;

/** One product of an order as the product list page shows it: picture, name, how many and prices. */
public class CanBuyBean implements Serializable {
    private String id;
    private String productId;
    private String picPath;
    private String coverImage;
    private String skuName;
    /** "N" a bought product, "Y" a gift, "Z" an exchange. */
    private String gifts;
    /** "2" or "3" a pre-sale product. */
    private String isPresell;
    private String productName;
    /**
     * Integer rather than int, so productNum may be null; unboxing it without a check would throw.
     */
    private Integer productNum;
    /**
     * A plain int, so a missing total reads as 0.
     */
    private int productTotalPrice;
    private Long salePrice;

    public String getId() { return id; }
    /** The product (or SKU) of the line. */
    public String getProductId() { return productId; }
    public String getPicPath() { return picPath; }
    /** The product's picture: coverImage where the server sends one, else the order line's picPath. */
    public String getCoverImage() { return coverImage != null ? coverImage : picPath; }
    public String getProductName() { return productName; }
    public String getSkuName() { return skuName; }
    public String getGifts() { return gifts; }
    public String getIsPresell() { return isPresell; }
    public Integer getProductNum() { return productNum; }
    public int getProductTotalPrice() { return productTotalPrice; }
    public void setProductTotalPrice(int productTotalPrice) { this.productTotalPrice = productTotalPrice; }
    public Long getSalePrice() { return salePrice; }
    public void setSalePrice(Long salePrice) { this.salePrice = salePrice; }
}
