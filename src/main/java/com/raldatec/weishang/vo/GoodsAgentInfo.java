/*
 * Holds one distribution record for a goods item: the applicant's shop and user, the owner's shop,
 * status codes, a price, a display flag and times. The JSON constructor maps each key to the field
 * of the same name, and the rest is plain getters and setters. Its first fields match ApplyInfo,
 * but it has ba_create_time in place of ba_release_time and no message, handler or nested goods.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Description: 经销商品实体类 <br/>
 */
public class GoodsAgentInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * 申请人店铺的ID
     */
    private int shop_id;
    /**
     * 申请人ID
     */
    private int user_id;
    /**
     * 经销货品ID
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
     * 是否展示明细 1能展示，0否
     */
    private int is_display_price;
    /**
     * 经销创建时间
     */
    private String ba_create_time;
    /**
     * 货品创建时间
     */
    private long create_time;
    /**
     * 经销处理时间
     */
    private long do_application_time;
    
    public GoodsAgentInfo(){
    }
    
    /**
     * If json is null, the NullPointerException is caught and every field stays 0, 0.0 or null.
     * Otherwise the opt calls do not throw, so every key is read, and missing ones fall back to
     * defaults.
     */
    public GoodsAgentInfo(JSONObject json){
        try {
            shop_id = json.optInt("shop_id");
            user_id = json.optInt("user_id");
            goods_id = json.optInt("goods_id");
            self_shop_id = json.optInt("self_shop_id");
            agent_goods_status = json.optInt("agent_goods_status");
            // optDouble yields NaN when agent_deal_price is missing or not numeric, so a missing
            // price is NaN rather than 0.0.
            agent_deal_price = json.optDouble("agent_deal_price");
            // A missing status yields 0, the not-applied code in the field comment.
            sale_application_status = json.optInt("sale_application_status");
            is_display_price = json.optInt("is_display_price");
            // ba_create_time is kept as the raw string and becomes an empty string when missing.
            // The long create_time on the next line becomes 0 instead.
            ba_create_time = json.optString("ba_create_time");
            create_time = json.optLong("create_time");
            // optLong gives 0 when the key is absent, so a stored 0 cannot be told apart from a
            // missing processing time.
            do_application_time = json.optLong("do_application_time");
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

    /**
     * Returns NaN for a record parsed from JSON without a numeric agent_deal_price.
     */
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

    public int getIs_display_price() {
        return is_display_price;
    }

    public void setIs_display_price(int is_display_price) {
        this.is_display_price = is_display_price;
    }

    public String getBa_create_time() {
        return ba_create_time;
    }

    public void setBa_create_time(String ba_create_time) {
        this.ba_create_time = ba_create_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * 0 when absent from the JSON; see the constructor.
     */
    public long getDo_application_time() {
        return do_application_time;
    }

    public void setDo_application_time(long do_application_time) {
        this.do_application_time = do_application_time;
    }
    
    
}
