/*
 * Holds a user record as a Serializable bean whose accessors only store and return their fields.
 * Six fields are typed Object rather than String or a number. Their runtime type is whatever was
 * set, so callers must check it before casting.
 */
package com.bravovel.freshstore.lib.base.entities;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    /**
     * Typed Object, as are id, openId, unionId, updatedTime and userId. createdTime is a String,
     * so the two time fields can hold different types.
     */
    private Object birthday;
    private String createdTime;
    private Object id;
    private String nickName;
    private Object openId;
    /**
     * Kept as a String, so leading zeros and formatting symbols survive unchanged.
     */
    private String phoneNumber;
    private String portrait;
    /**
     * A String, not an enum or number, so any value set is accepted as it is.
     */
    private String sex;
    private Object unionId;
    private Object updatedTime;
    private Object userId;

    public Object getBirthday() {
        return birthday;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public Object getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public Object getOpenId() {
        return openId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSex() {
        return sex;
    }

    public Object getUnionId() {
        return unionId;
    }

    public Object getUpdatedTime() {
        return updatedTime;
    }

    public Object getUserId() {
        return userId;
    }

    public void setBirthday(Object birthday) {
        this.birthday = birthday;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(Object openId) {
        this.openId = openId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUnionId(Object unionId) {
        this.unionId = unionId;
    }

    public void setUpdatedTime(Object updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }
}
