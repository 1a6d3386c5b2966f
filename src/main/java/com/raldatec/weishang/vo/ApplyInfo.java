/*
 * Holds one application record for distributing a goods item. It carries shop, user and goods ids,
 * the owning shop's id, status codes, a price, times, a message, a handler name and a nested
 * TradeGoodsInfo. The JSON constructor copies each key into the field of the same name, except
 * that "goods_info" becomes goodsinfo. Every other member is a plain getter or setter.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class ApplyInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 店铺id
     */
    private int shop_id;
    /**
     * 用户id
     */
    private int user_id;
    /**
     * 货品ID
     */
    private int goods_id;
    /**
     * 经销货品所有者的店铺ID
     */
    private int self_shop_id;
    /**
     * 经销商品的状态
     */
    private int agent_goods_status;
    /**
     * 经销的销售价格
     */
    private double agent_deal_price;
    /**
     * 0未申请，1待审核，2审核未通过，3审核已通过，4禁止申请
     */
    private int sale_application_status;
    /**
     * 审核未通过的理由
     */
    private String rejection_content;
    /*1能:0否*/
    private int is_display_price;
    /*经销创建时间*/
    private String ba_release_time;
    /*货品创建时间*/
    private long release_time;
    /*经销创建时间*/
    private long create_time;
    /*申请处理时间*/
    private long do_application_time;
    /*内容*/
    private String message;
    /*交易商品信息*/
    private TradeGoodsInfo goodsinfo;
    /*处理人*/
    private String deal_user;
    
    public ApplyInfo(){
    }
    
    /**
     * If json is null, the caught NullPointerException leaves every field at 0, 0.0 or null. The
     * opt calls do not throw on missing keys. An exception from the TradeGoodsInfo constructor is
     * also swallowed, leaving goodsinfo null while every field above it is already set.
     */
    public ApplyInfo(JSONObject json){
        try {
            shop_id = json.optInt("shop_id");
            user_id = json.optInt("user_id");
            goods_id = json.optInt("goods_id");
            self_shop_id = json.optInt("self_shop_id");
            agent_goods_status = json.optInt("agent_goods_status");
            // deal_user is read as a string, so an absent key gives an empty string rather than
            // null.
            deal_user = json.optString("deal_user");
            // optDouble returns NaN, not 0, when agent_deal_price is missing or not a number, so a
            // missing price reads back as NaN.
            agent_deal_price = json.optDouble("agent_deal_price");
            // A missing key yields 0, which the field comment maps to not yet applied. With code
            // 2, rejection_content carries the text read on the next line.
            sale_application_status = json.optInt("sale_application_status");
            rejection_content = json.optString("rejection_content");
            is_display_price = json.optInt("is_display_price");
            // ba_release_time is kept as the raw string. release_time, create_time and
            // do_application_time are read as longs that become 0 when missing.
            ba_release_time = json.optString("ba_release_time");
            release_time = json.optLong("release_time");
            create_time = json.optLong("create_time");
            do_application_time = json.optLong("do_application_time");
            message = json.optString("message");
            // optJSONObject returns null when goods_info is absent or not an object. In that case
            // goodsinfo is never assigned and stays null.
            JSONObject objGoods = json.optJSONObject("goods_info");
            if (objGoods != null) {
                goodsinfo = new TradeGoodsInfo(objGoods);
            }
        } catch (Exception e) {
        }
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getSelf_shop_id() {
        return self_shop_id;
    }

    public void setSelf_shop_id(int self_shop_id) {
        this.self_shop_id = self_shop_id;
    }

    public int getAgent_goods_status() {
        return agent_goods_status;
    }

    public void setAgent_goods_status(int agent_goods_status) {
        this.agent_goods_status = agent_goods_status;
    }

    public double getAgent_deal_price() {
        return agent_deal_price;
    }

    public void setAgent_deal_price(double agent_deal_price) {
        this.agent_deal_price = agent_deal_price;
    }

    public int getSale_application_status() {
        return sale_application_status;
    }

    public void setSale_application_status(int sale_application_status) {
        this.sale_application_status = sale_application_status;
    }

    public String getRejection_content() {
        return rejection_content;
    }

    public void setRejection_content(String rejection_content) {
        this.rejection_content = rejection_content;
    }

    public int getIs_display_price() {
        return is_display_price;
    }

    public void setIs_display_price(int is_display_price) {
        this.is_display_price = is_display_price;
    }

    public String getBa_release_time() {
        return ba_release_time;
    }

    public void setBa_release_time(String ba_release_time) {
        this.ba_release_time = ba_release_time;
    }

    public long getRelease_time() {
        return release_time;
    }

    public void setRelease_time(long release_time) {
        this.release_time = release_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDo_application_time() {
        return do_application_time;
    }

    public void setDo_application_time(long do_application_time) {
        this.do_application_time = do_application_time;
    }

    /**
     * Null unless the JSON held a goods_info object, or a value was set through setGoodsinfo.
     */
    public TradeGoodsInfo getGoodsinfo() {
        return goodsinfo;
    }

    public void setGoodsinfo(TradeGoodsInfo goodsinfo) {
        this.goodsinfo = goodsinfo;
    }

    public String getDeal_user() {
        return deal_user;
    }

    public void setDeal_user(String deal_user) {
        this.deal_user = deal_user;
    }
    
}
