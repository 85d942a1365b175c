/*
 * Serializable envelope for a sign-in gift call, with private fields and getter and setter pairs.
 * It does not extend BaseResult: returnCode is a String and chainId an untyped Object, so the
 * caller checks success on the code text. DataInfoBean describes one coupon and holds an
 * ItemListBean list. Every nested class is static and Serializable, so the whole tree can be
 * serialized together.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.io.Serializable;
import java.util.List;

public class SignGiftResponseBean implements Serializable {

    /**
     * Typed as Object, so the value is kept without conversion, and callers must check its type
     * before use.
     */
    private Object chainId;
    private DataInfoBean dataInfo;
    private String message;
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

    /**
     * Coupon record whose types differ from the package-level Coupon class in several places:
     * String for preferentialType and rangeType, double for value, and int for id and
     * randomTopValue.
     */
    public static class DataInfoBean implements Serializable {

        private String alias;
        private String couponName;
        /**
         * creatAt, discountThreshold, effectAfter and term are typed Object, so their getters
         * return untyped values that callers must inspect or cast.
         */
        private Object creatAt;
        private String description;
        private int discount;
        private Object discountThreshold;
        private Object effectAfter;
        private int exclude;
        private long expireAt;
        private String groups;
        /**
         * An int here, while Coupon.id is a long, so copying a Coupon id into this field needs a
         * narrowing cast.
         */
        private int id;
        private int isRandom;
        private int isShare;
        private int otherRestrict;
        private String preferentialType;
        private String promotionDesc;
        private int quota;
        private int randomTopValue;
        private String rangeType;
        private long startAt;
        private int status;
        private Object term;
        private int total;
        private int useThreshold;
        private int userLevelRestrict;
        /**
         * Held as a double, so fractional amounts are kept as they come.
         */
        private double value;
        /**
         * Must hold a serializable List implementation for the bean to serialize; a null list is
         * serialized as null.
         */
        private List<ItemListBean> itemList;

        public String getAlias() {
            return alias;
        }

        public String getCouponName() {
            return couponName;
        }

        /**
         * Returns the untyped creation value as stored; nothing is parsed here.
         */
        public Object getCreatAt() {
            return creatAt;
        }

        public String getDescription() {
            return description;
        }

        public int getDiscount() {
            return discount;
        }

        /**
         * Returns Object, so a numeric threshold must be cast or parsed by the caller.
         */
        public Object getDiscountThreshold() {
            return discountThreshold;
        }

        public Object getEffectAfter() {
            return effectAfter;
        }

        public int getExclude() {
            return exclude;
        }

        public long getExpireAt() {
            return expireAt;
        }

        public String getGroups() {
            return groups;
        }

        public int getId() {
            return id;
        }

        public int getIsRandom() {
            return isRandom;
        }

        public int getIsShare() {
            return isShare;
        }

        public int getOtherRestrict() {
            return otherRestrict;
        }

        /**
         * A String here, unlike the int preferentialType on Coupon, so comparisons use equals
         * rather than ==.
         */
        public String getPreferentialType() {
            return preferentialType;
        }

        public String getPromotionDesc() {
            return promotionDesc;
        }

        public int getQuota() {
            return quota;
        }

        public int getRandomTopValue() {
            return randomTopValue;
        }

        /**
         * Also a String, unlike Coupon.rangeType, which is an int.
         */
        public String getRangeType() {
            return rangeType;
        }

        public long getStartAt() {
            return startAt;
        }

        public int getStatus() {
            return status;
        }

        public Object getTerm() {
            return term;
        }

        public int getTotal() {
            return total;
        }

        public int getUseThreshold() {
            return useThreshold;
        }

        public int getUserLevelRestrict() {
            return userLevelRestrict;
        }

        /**
         * Returns a double; any rounding for display is left to the caller.
         */
        public double getValue() {
            return value;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public void setCreatAt(Object creatAt) {
            this.creatAt = creatAt;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setDiscountThreshold(Object discountThreshold) {
            this.discountThreshold = discountThreshold;
        }

        public void setEffectAfter(Object effectAfter) {
            this.effectAfter = effectAfter;
        }

        public void setExclude(int exclude) {
            this.exclude = exclude;
        }

        public void setExpireAt(long expireAt) {
            this.expireAt = expireAt;
        }

        public void setGroups(String groups) {
            this.groups = groups;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsRandom(int isRandom) {
            this.isRandom = isRandom;
        }

        public void setIsShare(int isShare) {
            this.isShare = isShare;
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

        public void setQuota(int quota) {
            this.quota = quota;
        }

        public void setRandomTopValue(int randomTopValue) {
            this.randomTopValue = randomTopValue;
        }

        public void setRangeType(String rangeType) {
            this.rangeType = rangeType;
        }

        public void setStartAt(long startAt) {
            this.startAt = startAt;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTerm(Object term) {
            this.term = term;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setUseThreshold(int useThreshold) {
            this.useThreshold = useThreshold;
        }

        public void setUserLevelRestrict(int userLevelRestrict) {
            this.userLevelRestrict = userLevelRestrict;
        }

        /**
         * Takes a double, so an int amount widens without a cast.
         */
        public void setValue(double value) {
            this.value = value;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this bean.
         */
        public List<ItemListBean> getItemList() {
            return itemList;
        }

        /**
         * Stores the given reference without copying it, so later changes to the caller's list
         * show up here.
         */
        public void setItemList(List<ItemListBean> itemList) {
            this.itemList = itemList;
        }

        /**
         * Holds couponId, productId and its own id as ints, with isExclude left as an untyped
         * Object.
         */
        public static class ItemListBean implements Serializable {

            private int couponId;
            private int id;
            private Object isExclude;
            private int productId;

            public int getCouponId() {
                return couponId;
            }

            public int getId() {
                return id;
            }

            /**
             * Returns the Object as stored; the caller must check its runtime type before casting.
             */
            public Object getIsExclude() {
                return isExclude;
            }

            public int getProductId() {
                return productId;
            }

            public void setCouponId(int couponId) {
                this.couponId = couponId;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIsExclude(Object isExclude) {
                this.isExclude = isExclude;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }
        }
    }
}
