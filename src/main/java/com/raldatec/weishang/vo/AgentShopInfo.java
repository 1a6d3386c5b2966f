/*
 * Holds one shop entry, filled either through setters or from a JSON object whose keys match the
 * field names one for one.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class AgentShopInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    /**店铺id*/
    private int shop_id;
    /**分类*/
    private int type_id;
    /**是否火爆*/
    private int is_hot;
    /**排序*/
    private int sort;
    /**商品总数*/
    private long total;
    /**经销数量*/
    private long agent_num;
    /**店铺名*/
    private String shop_name;
    /**店铺logo*/
    private String logo_path;
    /**首字母*/
    private String first_letter;
    
    public AgentShopInfo(){
    }
    
    /**
     * Every key is read with an org.json opt method, so a missing or non-numeric number gives 0
     * and a missing string gives an empty string. If json is null, the NullPointerException is
     * caught and all fields keep their defaults of 0 or null.
     */
    public AgentShopInfo(JSONObject json){
        try {
            shop_id = json.optInt("shop_id");
            type_id = json.optInt("type_id");
            is_hot = json.optInt("is_hot");
            sort = json.optInt("sort");
            // total and agent_num are long fields, but they are read with optInt and widened, so
            // any value parsed here lies within the int range.
            total = json.optInt("total");
            agent_num = json.optInt("agent_num");
            shop_name = json.optString("shop_name");
            logo_path = json.optString("logo_path");
            first_letter = json.optString("first_letter");
        } catch (Exception e) {
        }
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getFirst_letter() {
        return first_letter;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    /**
     * Holds whatever was last assigned. From the JSON constructor that is the optInt result, or 0
     * when "total" is absent.
     */
    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Like total, this is 0 when "agent_num" is missing from the JSON.
     */
    public long getAgent_num() {
        return agent_num;
    }

    public void setAgent_num(long agent_num) {
        this.agent_num = agent_num;
    }
    
    
}
