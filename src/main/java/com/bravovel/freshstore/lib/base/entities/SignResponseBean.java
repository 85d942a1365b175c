/*
 * Serializable envelope for a sign-in call, built like SignGiftResponseBean: private fields with
 * getter and setter pairs, a String returnCode, an Object chainId, and no BaseResult success
 * check. Its DataInfoBean reports the fetch outcome through fetchMsg, fetchResCode and hit, and
 * may carry one CouponBean that describes the coupon. All nested classes are static and
 * Serializable, so the tree serializes as one.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.io.Serializable;

public class SignResponseBean implements Serializable{

    /**
     * Object-typed, so any value is kept as given, and callers must check its type.
     */
    private Object chainId;
    private DataInfoBean dataInfo;
    private String message;
    /**
     * A String code, so comparing it with BaseResult.CODE_OK needs a conversion first.
     */
    private String returnCode;

    public Object getChainId() {
        return chainId;
    }

    public DataInfoBean getDataInfo() {
        return dataInfo;
    }

    public String getMessage() {
        return message;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setChainId(Object chainId) {
        this.chainId = chainId;
    }

    public void setDataInfo(DataInfoBean dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public static class DataInfoBean implements Serializable {

        private CouponBean coupon;
        private String fetchMsg;
        /**
         * An int result code for the fetch itself, separate from the String returnCode of the
         * whole call.
         */
        private int fetchResCode;
        /**
         * A String, not a boolean, so checks compare text.
         */
        private String hit;

        /**
         * On a new instance this is null, so callers check it before reading coupon fields.
         */
        public CouponBean getCoupon() {
            return coupon;
        }

        public String getFetchMsg() {
            return fetchMsg;
        }

        public int getFetchResCode() {
            return fetchResCode;
        }

        public String getHit() {
            return hit;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }

        public void setFetchMsg(String fetchMsg) {
            this.fetchMsg = fetchMsg;
        }

        public void setFetchResCode(int fetchResCode) {
            this.fetchResCode = fetchResCode;
        }

        public void setHit(String hit) {
            this.hit = hit;
        }

        /**
         * Coupon record with fewer fields than SignGiftResponseBean.DataInfoBean; it uses sinceAt
         * and promotionValue where that class has startAt and value.
         */
        public static class CouponBean implements Serializable {

            private String couponName;
            private String description;
            private int discount;
            private long expireAt;
            /**
             * Object-typed id, unlike the int and long ids elsewhere; callers must check its
             * runtime type.
             */
            private Object id;
            private int isRandom;
            private int otherRestrict;
            /**
             * A String, so matching it against an int preferentialType elsewhere requires parsing.
             */
            private String preferentialType;
            private String promotionDesc;
            /**
             * A double, so fractional amounts survive; rounding is left to the caller.
             */
            private double promotionValue;
            private long sinceAt;
            private int useThreshold;

            public String getCouponName() {
                return couponName;
            }

            public String getDescription() {
                return description;
            }

            public int getDiscount() {
                return discount;
            }

            public long getExpireAt() {
                return expireAt;
            }

            /**
             * Returns the stored Object unchanged; no conversion happens here.
             */
            public Object getId() {
                return id;
            }

            public int getIsRandom() {
                return isRandom;
            }

            public int getOtherRestrict() {
                return otherRestrict;
            }

            public String getPreferentialType() {
                return preferentialType;
            }

            public String getPromotionDesc() {
                return promotionDesc;
            }

            public double getPromotionValue() {
                return promotionValue;
            }

            public long getSinceAt() {
                return sinceAt;
            }

            public int getUseThreshold() {
                return useThreshold;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setDiscount(int discount) {
                this.discount = discount;
            }

            public void setExpireAt(long expireAt) {
                this.expireAt = expireAt;
            }

            /**
             * Accepts any Object, so either a String or a number can be stored here.
             */
            public void setId(Object id) {
                this.id = id;
            }

            public void setIsRandom(int isRandom) {
                this.isRandom = isRandom;
            }

            public void setOtherRestrict(int otherRestrict) {
                this.otherRestrict = otherRestrict;
            }

            public void setPreferentialType(String preferentialType) {
                this.preferentialType = preferentialType;
            }

            public void setPromotionDesc(String promotionDesc) {
                this.promotionDesc = promotionDesc;
            }

            /**
             * int amounts widen to double without a cast.
             */
            public void setPromotionValue(double promotionValue) {
                this.promotionValue = promotionValue;
            }

            public void setSinceAt(long sinceAt) {
                this.sinceAt = sinceAt;
            }

            public void setUseThreshold(int useThreshold) {
                this.useThreshold = useThreshold;
            }
        }
    }
}
