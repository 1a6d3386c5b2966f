/*
 * Holds five string fields of about-page information, each described by its own field comment, set
 * and read through a matching getter and setter. It implements Serializable with a fixed
 * serialVersionUID. No constructor is declared, so every field starts as null until its setter
 * runs.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * Description: 与微商帮有关信息的实体类 <br/>
 */
public class AboutInfo implements Serializable{
    /**版本id*/
    private static final long serialVersionUID = 1L;
    /**微信路径*/
    private String weixinpath;
    /**简版描述*/
    private String descpath;
    /**使用协议*/
    private String agreementpath;
    /**使用条款*/
    private String shopmentpath;
    /**分享描述*/
    private String sharepath;

    /**
     * Each getter returns its field as stored. Each setter overwrites it with no check, so null or
     * empty strings go in and come back out unchanged.
     */
    public String getWeixinpath() {
        return weixinpath;
    }

    public void setWeixinpath(String weixinpath) {
        this.weixinpath = weixinpath;
    }

    public String getDescpath() {
        return descpath;
    }

    public void setDescpath(String descpath) {
        this.descpath = descpath;
    }

    public String getAgreementpath() {
        return agreementpath;
    }

    public void setAgreementpath(String agreementpath) {
        this.agreementpath = agreementpath;
    }

    public String getShopmentpath() {
        return shopmentpath;
    }

    public void setShopmentpath(String shopmentpath) {
        this.shopmentpath = shopmentpath;
    }

    public String getSharepath() {
        return sharepath;
    }

    public void setSharepath(String sharepath) {
        this.sharepath = sharepath;
    }
}
