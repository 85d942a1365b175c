/*
 * Holds a nested response as plain Serializable beans. The outer object carries a return code, a
 * message and a chain id, and wraps a DataInfoBean whose signInfos list holds one SignInfosBean
 * per entry. Every class only stores and returns its fields without checks, so callers must handle
 * a null dataInfo or signInfos themselves.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.io.Serializable;
import java.util.List;

public class SignResponseHistoryBean implements Serializable {

    /**
     * Typed as Object, so callers must check the runtime type before casting it.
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
     * Serializable like the outer class, because Java serialization of the outer bean also writes
     * this field. hit is kept as a String and is not parsed.
     */
    public static class DataInfoBean implements Serializable {

        private String hit;
        private List<SignInfosBean> signInfos;

        public String getHit() {
            return hit;
        }

        public List<SignInfosBean> getSignInfos() {
            return signInfos;
        }

        public void setHit(String hit) {
            this.hit = hit;
        }

        public void setSignInfos(List<SignInfosBean> signInfos) {
            this.signInfos = signInfos;
        }

        /**
         * One list entry. giftId is 0 and both flags are false until their setters are called.
         */
        public static class SignInfosBean implements Serializable {

            private long giftId;
            private boolean signed;
            private boolean gifted;

            public long getGiftId() {
                return giftId;
            }

            public boolean isSigned() {
                return signed;
            }

            public boolean isGifted() {
                return gifted;
            }

            public void setGiftId(long giftId) {
                this.giftId = giftId;
            }

            public void setSigned(boolean signed) {
                this.signed = signed;
            }

            public void setGifted(boolean gifted) {
                this.gifted = gifted;
            }
        }
    }
}
