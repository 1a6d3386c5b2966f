/*
 * Flattened record for one goods entry in a list, built either from a GoodsInfo or from a JSON
 * object. The GoodsInfo path derives a few values (category, region text, image), while the JSON
 * path copies keys one to one and takes org.json defaults for missing keys. Both constructors
 * catch every exception, so a failure part-way leaves the remaining fields at their defaults
 * instead of reaching the caller. Neither constructor sets the chosen flag, so it stays false
 * until setChosen is called.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 车源展示信息
 *
 */
public class GoodsListItem implements Serializable{
	/**
	 * 车源展示信息
	 */
	private static final long serialVersionUID = 1L;
	
	private int goods_id;
	private int shop_id;//商户id
	private int cate_id;//机器类型
	private int brand_id;//品牌ID
	private int model_id;//机器型号
	private int goods_status;//车源状态
	/**
	 * Both fields start at 2, but each constructor overwrites them. The 2 survives only with the
	 * no-argument constructor, a null JSON object, or a GoodsInfo copy that fails before reaching
	 * these fields. A JSON object lacking the key yields 0, not 2.
	 */
	private int is_allow_agent = 2;//是否允许分销
	private int is_display_price = 2;//是否显示价格
	private String goods_name;//车源标题
	private int hours;//小时
	private double tonage;//吨位
	private int pv;//浏览
	private int follow_count;//关注
	private int pc;
	private int product_year;//出厂年份
	private double price;//车源价格
	private double special_price;//特定价格
	private double commission_fix;//佣金金额
	private int province_id;//省
	private int city_id;//城市
	private String description;//车源描述
	private long release_time;//车源发布时间
	private String ba_release_time;
	private String brand_name;
	private String model_name;
	private String region_name;
	private String image_url;//车源图片
	private GoodsAgentInfo goodsAgentInfo;//分销信息
	private int tag_id;//车源标签
	private String tag_name;//车源标签名称
	private String tag_logo_path;//车源标签图片
	/**
	 * Set by neither constructor, so only setChosen changes it.
	 */
	private boolean chosen = false;
	private int is_follow;//是否关注
	/**
	 * Filled only by the JSON constructor; the GoodsInfo constructor leaves it at 0.
	 */
	private int agent_count;
	private int goods_flag;//车源标志
	private String goods_share;//车源分享地址
	
	public GoodsListItem(){}
	
	/**
	 * A null info throws a NullPointerException on the first getter call. The catch absorbs it,
	 * which leaves an item with every field at its default.
	 */
	public GoodsListItem(GoodsInfo info){
		try {
			this.goods_id = info.getGoods_id();
			this.shop_id = info.getShop_id();
			// A category id of zero or below falls back to the parent id. For example, cate_id 0
			// with parent_id 12 stores 12, while cate_id 7 stores 7.
			if(info.getCate_id() > 0){
				this.cate_id = info.getCate_id();
			}else{
				this.cate_id = info.getParent_id();
			}
			this.brand_id = info.getBrand_id();
			this.model_id = info.getModel_id();
			this.goods_status = info.getGoods_status();
			this.is_allow_agent = info.getIs_allow_agent();
			this.is_display_price = info.getIs_display_price();
			this.goods_name = info.getGoods_name();
			this.hours = info.getHours();
			this.tonage = info.getTonage();
			this.pv = info.getPv();
			this.follow_count = info.getFollow_count();
			this.pc = info.getPc();
			this.product_year = info.getProduct_year();
			this.price = info.getPrice();
			this.special_price = info.getSpecial_price();
			this.commission_fix = info.getCommission_fix();
			this.province_id = info.getProvince_id();
			this.city_id = info.getCity_id();
			this.description = info.getDescription();
			this.release_time = info.getRelease_time();
			// This path always stores an empty string here, whereas the JSON path reads the value
			// from its key.
			this.ba_release_time = "";
			
			this.brand_name = info.getBrand_name();
			this.model_name = info.getModel_name();
			// Province and city names are joined with no separator, and a null part is skipped.
			// For example, province "P" and city "C" give "PC", and both null give "".
			String regionName = "";
			if (info.getProvince_name() != null) {
				regionName += info.getProvince_name();
			}
			if (info.getCity_name() != null) {
				regionName += info.getCity_name();
			}
			this.region_name = regionName;
				
			
			// An explicit image URL wins; otherwise the first entry of the image list is used.
			// With neither, the field stays null.
			if(info.getImg_url() != null){
				this.image_url = info.getImg_url();
			}else if(info.getImg_list() != null && info.getImg_list().size() > 0){
				this.image_url = info.getImg_list().get(0);
			}
			this.tag_id = info.getTag_id();
			this.tag_name = info.getTag_name();
			this.tag_logo_path = info.getTag_logo_path();
			this.is_follow = info.getIs_follow();
			this.goods_flag = info.getGoods_flag();
			this.goods_share = info.getGoods_share();
			this.goodsAgentInfo = info.getGoods_agent_info();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Missing keys take the org.json opt defaults: 0 for ints and longs, NaN for doubles and an
	 * empty string for strings. A null argument skips every assignment, so all fields keep their
	 * declared defaults.
	 */
	public GoodsListItem(JSONObject jsonData){
		try {
			JSONObject obj = jsonData;
			if(obj != null){
				this.goods_id = obj.optInt("goods_id");
				this.shop_id = obj.optInt("shop_id");
				this.cate_id = obj.optInt("cate_id");
				this.brand_id = obj.optInt("brand_id");
				this.model_id = obj.optInt("model_id");
				this.goods_status = obj.optInt("goods_status");
				this.is_allow_agent = obj.optInt("is_allow_agent");
				this.is_display_price = obj.optInt("is_display_price");
				this.goods_name = obj.optString("goods_name");
				this.hours = obj.optInt("hours");
				// The JSON key is spelled "tonnage", while the field is named tonage.
				this.tonage = obj.optDouble("tonnage");
				this.pv = obj.optInt("pv");
				this.follow_count = obj.optInt("follow_count");
				this.agent_count = obj.optInt("agent_count");
				this.pc = obj.optInt("pc");
				this.product_year = obj.optInt("product_year");
				this.price = obj.optDouble("price");
				this.special_price = obj.optDouble("special_price");
				this.commission_fix = obj.optDouble("commission_fix");
				this.province_id = obj.optInt("province_id");
				this.city_id = obj.optInt("city_id");
				this.description = obj.optString("description");
				this.release_time = obj.optLong("release_time");
				this.ba_release_time = obj.optString("ba_release_time");
				
				this.brand_name = obj.optString("brand_name");
				this.model_name = obj.optString("model_name");
				this.region_name = obj.optString("region_name");
				this.image_url = obj.optString("image_url");
				this.tag_id = obj.optInt("tag_id");
				this.tag_name = obj.optString("tag_name");
				this.tag_logo_path = obj.optString("tag_logo_path");
				this.is_follow = obj.optInt("is_follow");
				this.goods_flag = obj.optInt("goods_flag");
				this.goods_share = obj.optString("goods_share");
				
				// The agent info is built only when the key holds an object; otherwise
				// goodsAgentInfo stays null.
				JSONObject objAgent = obj.optJSONObject("goods_agent_info");
				if (objAgent != null) {
					this.goodsAgentInfo = new GoodsAgentInfo(objAgent);
				}
			}
		} catch (Exception e) {
			
		}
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

	public int getCate_id() {
		return cate_id;
	}

	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}

	public int getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public int getModel_id() {
		return model_id;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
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

	public void setTonage(double tonage) {
		this.tonage = tonage;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}
	
	public int getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}

	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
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

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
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

	public void setRelease_time(long release_time) {
		this.release_time = release_time;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	
	public GoodsAgentInfo getGoodsAgentInfo() {
		return goodsAgentInfo;
	}

	public void setGoodsAgentInfo(GoodsAgentInfo goodsAgentInfo) {
		this.goodsAgentInfo = goodsAgentInfo;
	}
	
	public String getBa_release_time() {
		return ba_release_time;
	}

	public void setBa_release_time(String ba_release_time) {
		this.ba_release_time = ba_release_time;
	}

	public int getProduct_year() {
		return product_year;
	}

	public void setProduct_year(int product_year) {
		this.product_year = product_year;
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

	public void setTag_logo_path(String tag_logo_path) {
		this.tag_logo_path = tag_logo_path;
	}

	public boolean isChosen() {
		return chosen;
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

	public int getGoods_flag() {
		return goods_flag;
	}

	public void setGoods_flag(int goods_flag) {
		this.goods_flag = goods_flag;
	}
	
	public String getGoods_share() {
		return goods_share;
	}

	public void setGoods_share(String goods_share) {
		this.goods_share = goods_share;
	}

	public int getAgent_count() {
		return agent_count;
	}

	public void setAgent_count(int agent_count) {
		this.agent_count = agent_count;
	}

}
