/*
 * Holds one shop's profile, built from a server JSON object: identity, owner, contact, images,
 * commission figures, location ids, display flags and counters. The JSON constructor copies flat
 * keys with org.json opt methods. It then builds ShopCredit, ShopLevel and ShopStatistics from the
 * "credit", "level" and "shop_count" sub-objects when they are present. deepClone gives an
 * independent copy by running the whole object graph through Java serialization, so every nested
 * object's class must be Serializable for it to succeed.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class ShopInfo implements Serializable {
	/**
	 * Writes this object to an in-memory byte array with ObjectOutputStream and reads it back, so
	 * the copy and its nested credit, level and statistics objects are new instances. The byte
	 * array snapshot is taken before the output stream is closed, and the input stream reads from
	 * that snapshot. Any exception, such as a nested field whose class is not Serializable, is
	 * swallowed and null is returned, so callers must check for null before casting the result to
	 * ShopInfo.
	 */
	public Object deepClone(){
		Object o = null;
		
		try{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(this);
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			oo.close();
			o = oi.readObject();
		} catch(Exception e){}
		
		return o;
	}
	
	private static final long serialVersionUID = 1L;
	
	public ShopInfo() {}
	
	/**
	 * Each key is read with an opt method, so a missing key yields 0 for ints and longs, NaN for
	 * doubles and an empty string for strings. This overwrites the -1 and 1 field defaults: JSON
	 * without "province_id" gives 0 here, while the no-arg constructor leaves -1. The catch
	 * discards any exception; with a null jsonData the first read throws and every field keeps its
	 * declared default.
	 */
	public ShopInfo(JSONObject jsonData){
		try {
			this.shop_id = jsonData.optInt("shop_id");
			this.category_id = jsonData.optInt("category_id");
			this.type_id = jsonData.optInt("type_id");
			this.template_id = jsonData.optInt("template_id");
			this.template_json_attr = jsonData.optString("template_json_attr");
			this.user_id = jsonData.optInt("user_id");
			this.shop_name = jsonData.optString("shop_name");
			this.shop_desc = jsonData.optString("shop_desc");
			this.service_phone = jsonData.optString("service_phone");
			this.shop_url = jsonData.optString("shop_url");
			this.goods_category_ids = jsonData.optString("goods_category_ids");
			this.logo_path = jsonData.optString("logo_path");
			this.cover_images = jsonData.optString("cover_images");
			this.default_img = jsonData.optString("default_img");
			this.create_time = jsonData.optLong("create_time");
			this.ba_create_time = jsonData.optString("ba_create_time");
			// optDouble returns NaN when the key is missing, and NaN spreads through arithmetic,
			// so a figure such as price times this proportion would also come out NaN.
			this.commission_proportion = jsonData.optDouble("commission_proportion");
			this.commission_money = jsonData.optDouble("commission_money");
			this.first_letter = jsonData.optString("first_letter");
			this.sort = jsonData.optInt("sort");
			this.is_hot = jsonData.optInt("is_hot");
			this.status = jsonData.optInt("status");
			this.province_id = jsonData.optInt("province_id");
			this.city_id = jsonData.optInt("city_id");
			this.area_id = jsonData.optInt("area_id");
			this.type_images = jsonData.optString("type_images");
			this.auth_images = jsonData.optString("auth_images");
			this.cert_status = jsonData.optInt("cert_status");
			// The field names differ from the JSON keys here: user_name comes from "truename" and
			// user_id_num from "idcard".
			this.user_name = jsonData.optString("truename");
			this.user_id_num = jsonData.optString("idcard");
			// These two use an explicit fallback of 1, so a payload without the keys turns both
			// displays on. The no-arg constructor leaves them at 0 instead.
			this.share_display_price = jsonData.optInt("share_display_price", 1);
			this.display_reserve = jsonData.optInt("display_reserve", 1);
			this.pv = jsonData.optInt("pv");
			this.pc = jsonData.optInt("pc");
			this.share = jsonData.optString("share");
			
			//信用分数和经验值
			JSONObject jsonCredit = jsonData.optJSONObject("credit");
			if(jsonCredit != null){
				JSONObject jsonScore = jsonCredit.optJSONObject("score");
				JSONObject jsonExperience = jsonCredit.optJSONObject("experience");
				// A ShopCredit is built only when both the score and experience objects exist; if
				// either is missing, shopCredit stays null even if the other was sent. Each number
				// is taken from that object's "value" key, and is 0 if absent.
				if(jsonScore != null && jsonExperience != null){
					ShopCredit creditObj = new ShopCredit();
					int t_score = jsonScore.optInt("value");
					int t_experience = jsonExperience.optInt("value");
					creditObj.setScore(t_score);
					creditObj.setExperience(t_experience);
					this.setShopCredit(creditObj);
				}
			}
			
			//当前等级和升级信息
			JSONObject jsonLevel = jsonData.optJSONObject("level");
			// Any "level" object yields a ShopLevel, with absent keys becoming 0 or empty strings.
			// nextName and nextNeed are read in camel case while level_type uses an underscore,
			// matching the JSON keys exactly.
			if(jsonLevel != null){
				ShopLevel levelObj = new ShopLevel();
				levelObj.setLevel(jsonLevel.optInt("level"));
				levelObj.setName(jsonLevel.optString("name"));
				levelObj.setSrc(jsonLevel.optString("src"));
				levelObj.setStart(jsonLevel.optInt("start"));
				levelObj.setEnd(jsonLevel.optInt("end"));
				levelObj.setNextName(jsonLevel.optString("nextName"));
				levelObj.setNextNeed(jsonLevel.optInt("nextNeed"));
				levelObj.setLevel_type(jsonLevel.optString("level_type"));
				this.setShopLevel(levelObj);
			}
			
			//店铺商品、粉丝、代理商、关注人数统计
			JSONObject jsonStatistics = jsonData.optJSONObject("shop_count");
			// Parsing of the counters is left to ShopStatistics, whose own catch keeps a bad
			// sub-object from aborting the rest of this constructor.
			if(jsonStatistics != null){
				ShopStatistics statisticsObj = new ShopStatistics(jsonStatistics);
				this.setShopStatistics(statisticsObj);
			}
		} catch(Exception e) {}
	}
	
	private int shop_id = -1; //商铺ID
	private int category_id;  //分类ID
	private int type_id = 1;  //商铺类型(1:普通商铺,2:认证商铺),默认为1
	private int template_id = -1;  //当前选择的模板ID(-1就是没有选择)
	private String template_json_attr;  //模板信息
	private int user_id;  //用户ID
	private String shop_name;  //商铺名称
	private String shop_desc; //商铺简介
	private String service_phone;  //联系电话
	private String shop_url; //商铺连接
	private String goods_category_ids;  //商所类别id串
	private String logo_path; //logo图片
	private String cover_images; //宣传图片
	private String default_img; //默认主图
	private long create_time; //创建时间
	/**
	 * Kept as the server's string form, separate from the numeric create_time above.
	 */
	private String ba_create_time; //创建时间
	private double commission_proportion; //佣金比例
	private double commission_money; //佣金金额
	private String first_letter; //分类首字母
	private int sort; //排序
	private int is_hot; //是否热门(0:非热门,1:热门)
	private int status; //状态(0:待审核,1:通过,2:拒绝)
	private int province_id = -1; //省
	private int city_id = -1; //市
	private int area_id = -1; //区
	/**
	 * shopCredit, shopLevel and shopStatistics stay null unless the constructor found their
	 * sub-objects or a setter assigned them, so readers must null-check them.
	 */
	private ShopCredit shopCredit;
	private ShopLevel shopLevel;
	private String type_images;
	private String auth_images;
	private int cert_status;  //认证状态
	private String user_name;  //营业执照真实姓名
	private String user_id_num;  //身份证号码
	private int share_display_price; //显示价格(0:不显示,1:显示)
	private int display_reserve; //显示已预约(0:不显示,1:显示)
	private ShopStatistics shopStatistics;
	private int pv;
	private int pc;
	private String share;
	
	public int getShop_id() {
		return shop_id;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getType_id() {
		return type_id;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public int getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(int template_id) {
		this.template_id = template_id;
	}

	public String getTemplate_json_attr() {
		return template_json_attr;
	}
	public void setTemplate_json_attr(String template_json_attr) {
		this.template_json_attr = template_json_attr;
	}

	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_id_num() {
		return user_id_num;
	}
	public void setUser_id_num(String user_id_num) {
		this.user_id_num = user_id_num;
	}

	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getShop_desc() {
		return shop_desc;
	}
	public void setShop_desc(String shop_desc) {
		this.shop_desc = shop_desc;
	}

	public String getService_phone() {
		return service_phone;
	}
	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public String getShop_url() {
		return shop_url;
	}
	public void setShop_url(String shop_url) {
		this.shop_url = shop_url;
	}

	public String getGoods_category_ids() {
		return goods_category_ids;
	}
	public void setGoods_category_ids(String goods_category_ids) {
		this.goods_category_ids = goods_category_ids;
	}

	public String getLogo_path() {
		return logo_path;
	}
	public void setLogo_path(String logo_path) {
		this.logo_path = logo_path;
	}

	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getFirst_letter() {
		return first_letter;
	}
	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public String getCover_images() {
		return cover_images;
	}
	public void setCover_images(String cover_images) {
		this.cover_images = cover_images;
	}
	
	public String getBa_create_time() {
		return ba_create_time;
	}
	public void setBa_create_time(String ba_create_time) {
		this.ba_create_time = ba_create_time;
	}

	public double getCommission_proportion() {
		return commission_proportion;
	}
	public void setCommission_proportion(double commission_proportion) {
		this.commission_proportion = commission_proportion;
	}

	public double getCommission_money() {
		return commission_money;
	}
	public void setCommission_money(double commission_money) {
		this.commission_money = commission_money;
	}

	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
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
	public int getArea_id() {
		return area_id;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public String getDefault_img() {
		return default_img;
	}
	public void setDefault_img(String default_img) {
		this.default_img = default_img;
	}

	public ShopCredit getShopCredit() {
		return shopCredit;
	}
	public void setShopCredit(ShopCredit shopCredit) {
		this.shopCredit = shopCredit;
	}
	public ShopLevel getShopLevel() {
		return shopLevel;
	}
	public void setShopLevel(ShopLevel shopLevel) {
		this.shopLevel = shopLevel;
	}

	public String getType_images() {
		return type_images;
	}
	public void setType_images(String type_images) {
		this.type_images = type_images;
	}
	public String getAuth_images() {
		return auth_images;
	}
	public void setAuth_images(String auth_images) {
		this.auth_images = auth_images;
	}
	public ShopStatistics getShopStatistics() {
		return shopStatistics;
	}
	public void setShopStatistics(ShopStatistics shopStatistics) {
		this.shopStatistics = shopStatistics;
	}
	
	public int getPv() {
		return pv;
	}
	public void setPv(int pv) {
		this.pv = pv;
	}
	public int getPc() {
		return pc;
	}
	public void setPc(int pc) {
		this.pc = pc;
	}
	public String getShare() {
		return share;
	}
	public void setShare(String share) {
		this.share = share;
	}
	
	public int getCert_status() {
		return cert_status;
	}
	public void setCert_status(int cert_status) {
		this.cert_status = cert_status;
	}
	public int getShare_display_price() {
		return share_display_price;
	}
	public void setShare_display_price(int share_display_price) {
		this.share_display_price = share_display_price;
	}
	public int getDisplay_reserve() {
		return display_reserve;
	}
	public void setDisplay_reserve(int display_reserve) {
		this.display_reserve = display_reserve;
	}
	
}
