/*
 * Holds a version response: a status, tip code, tip message and path at the top level, plus a
 * DataBean with fields for the version record. It can be built empty and filled through setters,
 * or filled at once by the five-argument constructor. Unlike SignResponseHistoryBean and
 * UserInfoBean, neither class is Serializable, and no field is checked or parsed.
 */
package com.bravovel.freshstore.lib.base.entities;

public class VersionBean {
    private String status;
    private String tipCode;
    private String tipMsg;
    private String path;
    private DataBean data;

    /**
     * Leaves every field null, so getData returns null until setData or the full constructor
     * supplies a DataBean.
     */
    public VersionBean() {
    }

    public DataBean getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }

    public String getTipCode() {
        return tipCode;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTipCode(String tipCode) {
        this.tipCode = tipCode;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    /**
     * Assigns the five arguments to the fields of the same name without checking them. Passing
     * null for data leaves getData returning null.
     */
    public VersionBean(String status, String tipCode, String tipMsg, String path, DataBean data) {
        this.status = status;
        this.tipCode = tipCode;
        this.tipMsg = tipMsg;
        this.path = path;
        this.data = data;
    }

    /**
     * Every field is a String except updatetime, which is Object. Version fields such as
     * versioncode and versionmini are kept as text, so comparing them needs parsing first, because
     * string order puts "10" before "9".
     */
    public static class DataBean {

        private String apkurl;
        private String appid;
        private String createtime;
        private String id;
        /**
         * Separate from the outer VersionBean status; the two are set independently and may
         * differ.
         */
        private String status;
        private String type;
        private Object updatetime;
        private String upgradepoint;
        private String versionbase;
        private String versioncode;
        private String versionid;
        private String versionmini;

        public String getApkurl() {
            return apkurl;
        }

        public String getAppid() {
            return appid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public Object getUpdatetime() {
            return updatetime;
        }

        public String getUpgradepoint() {
            return upgradepoint;
        }

        public String getVersionbase() {
            return versionbase;
        }

        public String getVersioncode() {
            return versioncode;
        }

        public String getVersionid() {
            return versionid;
        }

        public String getVersionmini() {
            return versionmini;
        }

        public void setApkurl(String apkurl) {
            this.apkurl = apkurl;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpdatetime(Object updatetime) {
            this.updatetime = updatetime;
        }

        public void setUpgradepoint(String upgradepoint) {
            this.upgradepoint = upgradepoint;
        }

        public void setVersionbase(String versionbase) {
            this.versionbase = versionbase;
        }

        public void setVersioncode(String versioncode) {
            this.versioncode = versioncode;
        }

        public void setVersionid(String versionid) {
            this.versionid = versionid;
        }

        public void setVersionmini(String versionmini) {
            this.versionmini = versionmini;
        }
    }
}
