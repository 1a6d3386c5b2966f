/*
 * Holds every field of a vehicle listing, either created empty as a new local draft or filled from
 * a server JSON detail object. A draft is identified by local_id, its creation time in
 * milliseconds, and isSameGoods compares objects by that value alone. The JSON constructor reads
 * each field with the org.json opt accessors, copies the image array into a new list and builds a
 * nested GoodsAgentInfo when an agent object is present. Instances are Serializable, and
 * GoodsInfoSerializable holds a list of them.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车源详细信息(也用于本地草稿)
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the no-argument constructor; objects built from JSON keep the default 0.
	 */
	private long local_id;//本地草稿标识(新建时的毫秒时间)
	private int goods_id;
	private int shop_id;//商户id
	private int parent_id;//父分类
	private int cate_id;//机器类型
	private String cate_parent_name;//父分类名称
	private String cate_name;//分类名称
	private int brand_id;//品牌ID
	private String brand_name;//品牌名称
	private int model_id;//机器型号
	private String model_name;//型号名称
	private int goods_status;//车源状态(0:未发布)
	/**
	 * These defaults only hold for drafts made with the no-argument constructor; the JSON
	 * constructor always overwrites them, and optInt yields 0 when the key is missing.
	 */
	private int is_allow_agent = 2;//是否允许分销(1:允许,2:不允许)
	private int is_display_price = 2;//是否显示价格(1:显示,2:不显示)
	private String goods_name;//车源标题
	private int hours;//小时
	private double tonage;//吨位
	private int pv;//浏览
	private int follow_count;//关注
	private int pc;
	private int product_year;//出厂年份
	private double price;//车源价格
	private double special_price;//特定价格
	private double commission_rate;//佣金比例
	private double commission_fix;//佣金金额
	/**
	 * Starts at -1 for new drafts, as does city_id; the JSON constructor replaces both with the
	 * server value, or 0 if the key is absent.
	 */
	private int province_id = -1;//省
	private String province_name;//省名称
	private int city_id = -1;//城市
	private String city_name;//城市名称
	private String region_name;//地区
	private String description;//车源描述
	private long release_time;//车源发布时间
	private String img_url;//主图
	private List<String> img_list;//车源图片
	private int tag_id;//车源标签
	private String tag_name;//车源标签名称
	private String tag_logo_path;//车源标签图片
	private int is_follow;//是否关注
	private int goods_flag;//车源标志
	private String goods_share;//车源分享地址
	private GoodsAgentInfo goods_agent_info;//分销信息

	/*新建车源,用创建时间标识本地草稿*/
	public GoodsInfo() {
		// Milliseconds since the epoch. Two drafts created in the same millisecond get the same
		// local_id and isSameGoods treats them as one draft.
		this.local_id = System.currentTimeMillis();
	}

	/*从服务器返回的车源详情读取*/
	public GoodsInfo(JSONObject obj) {
		// With the opt accessors, a missing or non-convertible key gives 0 for ints and longs, NaN
		// for doubles and an empty string for strings instead of throwing. If an exception still
		// escapes, filling stops there and the remaining fields keep their defaults.
		try {
			this.goods_id = obj.optInt("goods_id");
			this.shop_id = obj.optInt("shop_id");
			this.parent_id = obj.optInt("parent_id");
			this.cate_id = obj.optInt("cate_id");
			this.cate_parent_name = obj.optString("cate_parent_name");
			this.cate_name = obj.optString("cate_name");
			this.brand_id = obj.optInt("brand_id");
			this.brand_name = obj.optString("brand_name");
			this.model_id = obj.optInt("model_id");
			this.model_name = obj.optString("model_name");
			this.goods_status = obj.optInt("goods_status");
			this.is_allow_agent = obj.optInt("is_allow_agent");
			this.is_display_price = obj.optInt("is_display_price");
			this.goods_name = obj.optString("goods_name");
			this.hours = obj.optInt("hours");
			// The JSON key is spelled tonnage while the field is tonage.
			this.tonage = obj.optDouble("tonnage");
			this.pv = obj.optInt("pv");
			this.follow_count = obj.optInt("follow_count");
			this.pc = obj.optInt("pc");
			this.product_year = obj.optInt("product_year");
			// A missing price, special_price or commission_fix becomes NaN, not 0, so display or
			// comparison code has to handle NaN.
			this.price = obj.optDouble("price");
			this.special_price = obj.optDouble("special_price");
			this.commission_fix = obj.optDouble("commission_fix");
			this.province_id = obj.optInt("province_id");
			this.province_name = obj.optString("province_name");
			this.city_id = obj.optInt("city_id");
			this.city_name = obj.optString("city_name");
			this.region_name = obj.optString("region_name");
			this.description = obj.optString("description");
			this.release_time = obj.optLong("release_time");
			this.img_url = obj.optString("img_url");
			this.tag_id = obj.optInt("tag_id");
			this.tag_name = obj.optString("tag_name");
			this.tag_logo_path = obj.optString("tag_logo_path");
			this.is_follow = obj.optInt("is_follow");
			this.goods_flag = obj.optInt("goods_flag");
			this.goods_share = obj.optString("goods_share");

			// img_list stays null when the response has no img_list array, while an empty array
			// gives an empty list. Each element is read with optString, so non-string entries
			// become their string form.
			JSONArray arrImg = obj.optJSONArray("img_list");
			if (arrImg != null) {
				this.img_list = new ArrayList<String>();
				for (int i = 0; i < arrImg.length(); i++) {
					this.img_list.add(arrImg.optString(i));
				}
			}

			// goods_agent_info stays null when the response has no goods_agent_info object.
			JSONObject objAgent = obj.optJSONObject("goods_agent_info");
			if (objAgent != null) {
				this.goods_agent_info = new GoodsAgentInfo(objAgent);
			}
		} catch (Exception e) {}
	}

	/*是否同一个车源草稿*/
	public boolean isSameGoods(GoodsInfo info) {
		// Only local_id is compared, and a null argument returns false. Two objects built from
		// JSON both have local_id 0, so they compare as the same.
		return info != null && this.local_id == info.local_id;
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
	public int getParent_id() {
		return parent_id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public String getCate_parent_name() {
		return cate_parent_name;
	}
	public void setCate_parent_name(String cate_parent_name) {
		this.cate_parent_name = cate_parent_name;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public int getBrand_id() {
		return brand_id;
	}
	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public int getModel_id() {
		return model_id;
	}
	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
	public int getGoods_status() {
		return goods_status;
	}
	public void setGoods_status(int goods_status) {
		this.goods_status = goods_status;
	}
	public int getIs_allow_agent() {
		return is_allow_agent;
	}
	public void setIs_allow_agent(int is_allow_agent) {
		this.is_allow_agent = is_allow_agent;
	}
	public int getIs_display_price() {
		return is_display_price;
	}
	public void setIs_display_price(int is_display_price) {
		this.is_display_price = is_display_price;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public double getTonage() {
		return tonage;
	}
	public int getPv() {
		return pv;
	}
	public int getFollow_count() {
		return follow_count;
	}
	public int getPc() {
		return pc;
	}
	public int getProduct_year() {
		return product_year;
	}
	public void setProduct_year(int product_year) {
		this.product_year = product_year;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getSpecial_price() {
		return special_price;
	}
	public void setSpecial_price(double special_price) {
		this.special_price = special_price;
	}
	/**
	 * The JSON constructor does not read a commission rate, so in this class only this setter
	 * gives the field a value.
	 */
	public void setCommission_rate(double commission_rate) {
		this.commission_rate = commission_rate;
	}
	public double getCommission_fix() {
		return commission_fix;
	}
	public void setCommission_fix(double commission_fix) {
		this.commission_fix = commission_fix;
	}
	public int getProvince_id() {
		return province_id;
	}
	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getRegion_name() {
		return region_name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getRelease_time() {
		return release_time;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<String> getImg_list() {
		return img_list;
	}
	/**
	 * Stores the given reference as is; null is accepted.
	 */
	public void setImg_list(List<String> img_list) {
		this.img_list = img_list;
	}
	public int getTag_id() {
		return tag_id;
	}
	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}
	public String getTag_name() {
		return tag_name;
	}
	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
	public String getTag_logo_path() {
		return tag_logo_path;
	}
	public int getIs_follow() {
		return is_follow;
	}
	public int getGoods_flag() {
		return goods_flag;
	}
	public String getGoods_share() {
		return goods_share;
	}
	public GoodsAgentInfo getGoods_agent_info() {
		return goods_agent_info;
	}
}
