package com.bravovel.freshstore.bean;

import java.io.Serializable;

/** One product of an order as the product list page shows it: picture, name, how many and prices. */
public class CanBuyBean implements Serializable {
    private String id;
    private String picPath;
    private String productName;
    private Integer productNum;
    private int productTotalPrice;
    private Long salePrice;

    public String getId() { return id; }
    public String getPicPath() { return picPath; }
    public String getProductName() { return productName; }
    public Integer getProductNum() { return productNum; }
    public int getProductTotalPrice() { return productTotalPrice; }
    public void setProductTotalPrice(int productTotalPrice) { this.productTotalPrice = productTotalPrice; }
    public Long getSalePrice() { return salePrice; }
    public void setSalePrice(Long salePrice) { this.salePrice = salePrice; }
}
