/*
 * Read-only summary of a listing in a trade, built once from a server JSON object and exposed only
 * through getters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 交易中的车源信息
 */
public class TradeGoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int goods_id;
	private int shop_id;//商户id
	private String goods_name;//车源标题
	private int hours;//小时
	private int product_year;//出厂年份
	private double price;//车源价格
	private double special_price;//特定价格
	private int pv;//浏览
	/**
	 * Filled from the server key pc. The comment calls it follows, while GoodsInfo reads follows
	 * from follow_count and keeps pc separately.
	 */
	private int pc;//关注
	private long release_time;//车源发布时间
	private String region_name;//地区
	private String image_url;//车源图片
	private int tag_id;//车源标签
	private String tag_logo_path;//车源标签图片

	/*从服务器返回的车源信息读取*/
	public TradeGoodsInfo(JSONObject obj) {
		// The opt accessors turn missing keys into 0, NaN for the two prices, or an empty string.
		// If an exception escapes, the remaining fields stay at their Java defaults.
		try {
			this.goods_id = obj.optInt("goods_id");
			this.shop_id = obj.optInt("shop_id");
			this.goods_name = obj.optString("goods_name");
			this.hours = obj.optInt("hours");
			this.product_year = obj.optInt("product_year");
			this.price = obj.optDouble("price");
			this.special_price = obj.optDouble("special_price");
			this.pv = obj.optInt("pv");
			this.pc = obj.optInt("pc");
			this.release_time = obj.optLong("release_time");
			this.region_name = obj.optString("region_name");
			// The image comes from image_url, not the img_url key that GoodsInfo reads.
			this.image_url = obj.optString("image_url");
			this.tag_id = obj.optInt("tag_id");
			this.tag_logo_path = obj.optString("tag_logo_path");
		} catch (Exception e) {}
	}

	public int getGoods_id() {
		return goods_id;
	}
	public int getShop_id() {
		return shop_id;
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
	public int getPv() {
		return pv;
	}
	public int getPc() {
		return pc;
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
	public String getTag_logo_path() {
		return tag_logo_path;
	}
}
