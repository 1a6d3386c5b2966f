/*
 * Holds one customer record tied to a shop and goods item. It carries mobile, truename and
 * address, the ints is_collect and is_handle, a reserve count, an expected price and an optional
 * nested GoodsReserveInfo. The JSON constructor copies each key into the field of the same name,
 * except that "goods_info" becomes goods_reserve_info. The remaining members are plain getters and
 * setters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class CustomerInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    private int shop_id;
    private String mobile;
    private String truename;
    private String address;
    private int is_collect;
    private long create_time;
    private int is_handle;
    private int goods_id;
    private int sale_shop_id;
    private int reserve_count;
    /**
     * Filled by optDouble, which gives NaN rather than 0 when expect_price is missing or not
     * numeric.
     */
    private double expect_price;
    /**
     * Stays null unless the JSON carries a goods_info object or a value is set through the setter.
     */
    private GoodsReserveInfo goods_reserve_info;
    
    public CustomerInfo(){
    }
    
    /**
     * A null json throws inside the try and is swallowed, so every field keeps its default. A
     * failure in the GoodsReserveInfo constructor leaves only goods_reserve_info null, because all
     * other fields are assigned before it.
     */
    public CustomerInfo(JSONObject json){
        try {
            shop_id = json.optInt("shop_id");
            // optString gives an empty string for a missing mobile, truename or address. Callers
            // see "" rather than null for records parsed from JSON.
            mobile = json.optString("mobile");
            truename = json.optString("truename");
            address = json.optString("address");
            is_collect = json.optInt("is_collect");
            // optLong and optInt give 0 for a missing key, so create_time, is_handle,
            // reserve_count and the ids are 0 when absent.
            create_time = json.optLong("create_time");
            is_handle = json.optInt("is_handle");
            goods_id = json.optInt("goods_id");
            sale_shop_id = json.optInt("sale_shop_id");
            reserve_count = json.optInt("reserve_count");
            expect_price = json.optDouble("expect_price");
            // optJSONObject returns null when goods_info is absent or is not an object, and the
            // nested object is then not built.
            JSONObject jsonGoodsInfo = json.optJSONObject("goods_info");
            if (jsonGoodsInfo != null) {
                goods_reserve_info = new GoodsReserveInfo(jsonGoodsInfo);
            }
        } catch (Exception e) {
        }
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_handle() {
        return is_handle;
    }

    public void setIs_handle(int is_handle) {
        this.is_handle = is_handle;
    }

    public double getExpect_price() {
        return expect_price;
    }

    public void setExpect_price(double expect_price) {
        this.expect_price = expect_price;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getSale_shop_id() {
        return sale_shop_id;
    }

    public void setSale_shop_id(int sale_shop_id) {
        this.sale_shop_id = sale_shop_id;
    }

    public int getReserve_count() {
        return reserve_count;
    }

    public void setReserve_count(int reserve_count) {
        this.reserve_count = reserve_count;
    }

    /**
     * May return null; see the JSON constructor for when it stays unset.
     */
    public GoodsReserveInfo getGoods_reserve_info() {
        return goods_reserve_info;
    }

    public void setGoods_reserve_info(GoodsReserveInfo goods_reserve_info) {
        this.goods_reserve_info = goods_reserve_info;
    }
}
