/*
 * Collects one address through setters before it is sent. Only latitude, longitude and status can
 * be read back here; the other private fields have setters alone. The coordinates are boxed
 * Doubles, so an address without a position can carry null rather than 0.
 */
package com.bravovel.freshstore.lib.base.entities;

/**
 * A delivery address as the address page sends it to be stored: the receiver, the region and
 * street, the position, the shop in use and status "1" for the default address.
 */
public class AddressBean {
    private String id;
    private String receiveName;
    private String receivePhone;
    private String province;
    private String city;
    private String area;
    private String street;
    private String addrDetail;
    private Double latitude;
    private Double longitude;
    /**
     * A string, not a boolean, so a status other than "1" just means not the default.
     */
    private String status;
    /**
     * Public and without accessors, unlike the other fields, so callers assign it directly.
     */
    public String shopId;

    public void setId(String id) { this.id = id; }
    public void setReceiveName(String receiveName) { this.receiveName = receiveName; }
    public void setReceivePhone(String receivePhone) { this.receivePhone = receivePhone; }
    public void setProvince(String province) { this.province = province; }
    public void setCity(String city) { this.city = city; }
    public void setArea(String area) { this.area = area; }
    public void setStreet(String street) { this.street = street; }
    public void setAddrDetail(String addrDetail) { this.addrDetail = addrDetail; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
