/*
 * Holds one sold-order record read from a JSON object, with an optional nested goods record and an
 * optional list of reservation records. The JSON constructor reads each scalar with org.json opt
 * getters, so a missing key leaves a default (0, an empty string, or NaN for the price) instead of
 * throwing. Nested objects are handed to the TradeGoodsInfo and ReservationInfo constructors.
 * Getters return the stored references, including the reservation list itself.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoldListInfo implements Serializable {
	/** 序列化序号，是为了提示编译器，说明这个类的不同版本间的兼容性*/  
	private static final long serialVersionUID = 1L;
	
	private int order_id;
	private String order_title;
	private String order_sn;
	private int goods_id;
	private int shop_id;
	private int sale_shop_id;
	private int order_status;
	private double deal_price;
	private String deal_user;
	private String ba_create_time;
	private long create_time;
	
	private TradeGoodsInfo goods_info;
	private List<ReservationInfo> reserve_list;
	
	public SoldListInfo () {
		
	}
	
	/**
	 * Any exception during parsing is swallowed, so fields read before the failure keep their
	 * values and the rest stay at defaults; a null obj fails on the first read and yields an
	 * all-default object.
	 */
	public SoldListInfo (JSONObject obj) {
		try {
			this.order_id = obj.optInt("order_id");
			this.order_title = obj.optString("order_title");
			this.order_sn = obj.optString("order_sn");
			this.goods_id = obj.optInt("goods_id");
			this.shop_id = obj.optInt("shop_id");
			this.sale_shop_id = obj.optInt("sale_shop_id");
			this.order_status = obj.optInt("order_status");
			// optDouble yields NaN, not 0, when deal_price is missing or not numeric.
			this.deal_price = obj.optDouble("deal_price");
			this.deal_user = obj.optString("deal_user");
			this.ba_create_time = obj.optString("ba_create_time");
			this.create_time = obj.optLong("create_time");
			
			JSONObject objGoods = obj.optJSONObject("goods_info");
			// goods_info stays null when the key is absent or not a JSON object.
			if (objGoods != null) {
				this.goods_info = new TradeGoodsInfo(objGoods);
			}
			
			JSONArray arrReserve = obj.optJSONArray("reserve_list");
			// reserve_list stays null, not empty, when the array is missing or has no elements, so
			// callers must null-check it.
			if (arrReserve != null && arrReserve.length() > 0) {
				reserve_list = new ArrayList<ReservationInfo>();
				for (int i=0;i<arrReserve.length();i++){
					// optJSONObject returns null for a non-object element, and that null is passed
					// to ReservationInfo as is.
					JSONObject objReserve = arrReserve.optJSONObject(i);
					reserve_list.add(new ReservationInfo(objReserve));
				}
			}
		} catch (Exception e) {}
	}
	
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public String getOrder_title() {
		return order_title;
	}
	public void setOrder_title(String order_title) {
		this.order_title = order_title;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getShop_id() {
		return shop_id;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}
	public int getSale_shop_id() {
		return sale_shop_id;
	}
	public void setSale_shop_id(int sale_shop_id) {
		this.sale_shop_id = sale_shop_id;
	}
	public int getOrder_status() {
		return order_status;
	}
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}
	public double getDeal_price() {
		return deal_price;
	}
	public void setDeal_price(double deal_price) {
		this.deal_price = deal_price;
	}
	public String getDeal_user() {
		return deal_user;
	}
	public void setDeal_user(String deal_user) {
		this.deal_user = deal_user;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public String getBa_create_time() {
		return ba_create_time;
	}
	public void setBa_create_time(String ba_create_time) {
		this.ba_create_time = ba_create_time;
	}
	public TradeGoodsInfo getGoods_info() {
		return goods_info;
	}
	public void setGoods_info(TradeGoodsInfo goods_info) {
		this.goods_info = goods_info;
	}
	public List<ReservationInfo> getReserve_list() {
		return reserve_list;
	}
	public void setReserve_list(List<ReservationInfo> reserve_list) {
		this.reserve_list = reserve_list;
	}
}
