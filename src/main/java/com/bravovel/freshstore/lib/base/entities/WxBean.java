/*
 * Holds account token and profile values as public, mutable String fields, except expires_in,
 * which is an int that defaults to 0.
 */
package com.bravovel.freshstore.lib.base.entities;

public class WxBean {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public String nickname;
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;

    /**
     * Lists every field by name. String values are wrapped in single quotes, null fields print as
     * null, and expires_in prints without quotes.
     */
    @Override
    public String toString() {
        return "WxBean{" +
                "access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                '}';
    }
}
