/*
 * Read-only summary of a listing that a customer reserved. It is filled once from a server JSON
 * object and exposed only through getters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 客户预约的车源信息
 */
public class GoodsReserveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goods_name;//车源标题
	private int hours;//小时
	private int product_year;//出厂年份
	private double price;//车源价格
	private double special_price;//特定价格
	private long release_time;//车源发布时间
	private String region_name;//地区
	private String image_url;//车源图片
	private int tag_id;//车源标签

	/*从服务器返回的车源信息读取*/
	public GoodsReserveInfo(JSONObject obj) {
		// Missing keys give 0, NaN for the two prices, or an empty string. If an exception
		// escapes, the later fields keep their Java defaults.
		try {
			this.goods_name = obj.optString("goods_name");
			this.hours = obj.optInt("hours");
			this.product_year = obj.optInt("product_year");
			this.price = obj.optDouble("price");
			this.special_price = obj.optDouble("special_price");
			this.release_time = obj.optLong("release_time");
			this.region_name = obj.optString("region_name");
			// The image key here is image_url, unlike the img_url key read by GoodsInfo.
			this.image_url = obj.optString("image_url");
			this.tag_id = obj.optInt("tag_id");
		} catch (Exception e) {}
	}

	public String getGoods_name() {
		return goods_name;
	}
	public int getHours() {
		return hours;
	}
	public int getProduct_year() {
		return product_year;
	}
	public double getPrice() {
		return price;
	}
	public double getSpecial_price() {
		return special_price;
	}
	public long getRelease_time() {
		return release_time;
	}
	public String getRegion_name() {
		return region_name;
	}
	public String getImage_url() {
		return image_url;
	}
	public int getTag_id() {
		return tag_id;
	}
}
