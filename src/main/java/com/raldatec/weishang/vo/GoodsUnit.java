/*
 * Serializable record describing one goods listing in detail: identifiers, sale state, commission
 * figures, condition flags, timestamps and images. It has no constructor logic and no derived
 * values; every field is filled through setters or by deserialization. Until a field is set, ints,
 * doubles and longs read as 0, while strings and the image list read as null.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.List;

/**
* 车源信息
*/
public class GoodsUnit implements Serializable{

	/**
	 * 车源信息
	 */
	private static final long serialVersionUID = 1L;
	private int goods_id;
	private int shop_id;//商户id
	private int cate_id;//机器类型
	private int brand_id;//品牌
	private int model_id;//机器型号
	private int province_id;//省
	private int city_id;//城市
	private int goods_status;//车源状态
	private int goods_sale_status;//车源销售状态
	/**
	 * Held alongside shop_id, but nothing in this class relates or checks the two ids.
	 */
	private int sale_shop_id;//销售商户id
	private int is_allow_agent;//是否允许分销
	private String goods_name;//车源标题
	private int hours;//累计工时
	private int product_year;//出厂年份
	private double price;//车源价格
	/**
	 * Both a rate and a fixed amount are held. The class computes nothing from either, so which
	 * one applies is decided wherever they are read.
	 */
	private double commission_rate;//佣金比例
	private double commission_fix;//佣金定额
	private String nameplate;//铭牌
	private String description;//车源描述
	/**
	 * The dates and times here are longs, while declaration_date is a String, so the two kinds
	 * need different handling when parsed or shown.
	 */
	private long create_time;//创建时间
	private long update_time;//最后更新时间
	/**
	 * These condition values are ints, not booleans, and the class places no restriction on their
	 * values.
	 */
	private int is_import;//是否进口
	private int original_invoice;//是否用原厂发票
	private int certificate;//是否有质保证书
	/**
	 * source and nature hold free text, kept apart from the int is_import with no check that the
	 * two agree.
	 */
	private String source;//国产||进口
	private String nature;//业主｜经纪人
	private String declaration_date;//购进报关日期
	private long buy_date;//购进时间
	private int repack;//翻新否
	private int is_original_paint;//原漆否
	private int is_heavy_repair;//重修否
	private String device_status;//设备状态
	private long release_time;//车源发布时间
	/**
	 * Each GoodsImage carries its own first-image flag. The class neither orders the list nor
	 * checks that only one entry is flagged.
	 */
	private List<GoodsImage> img_list;//车源图片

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

	public int getGoods_status() {
		return goods_status;
	}

	public void setGoods_status(int goods_status) {
		this.goods_status = goods_status;
	}

	public int getGoods_sale_status() {
		return goods_sale_status;
	}

	public void setGoods_sale_status(int goods_sale_status) {
		this.goods_sale_status = goods_sale_status;
	}

	public int getSale_shop_id() {
		return sale_shop_id;
	}

	public void setSale_shop_id(int sale_shop_id) {
		this.sale_shop_id = sale_shop_id;
	}

	public int getIs_allow_agent() {
		return is_allow_agent;
	}

	public void setIs_allow_agent(int is_allow_agent) {
		this.is_allow_agent = is_allow_agent;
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
	public double getCommission_rate() {
		return commission_rate;
	}
	public void setCommission_rate(double commission_rate) {
		this.commission_rate = commission_rate;
	}
	public double getCommission_fix() {
		return commission_fix;
	}
	public void setCommission_fix(double commission_fix) {
		this.commission_fix = commission_fix;
	}
	public String getNameplate() {
		return nameplate;
	}
	public void setNameplate(String nameplate) {
		this.nameplate = nameplate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public long getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	public int getIs_import() {
		return is_import;
	}
	public void setIs_import(int is_import) {
		this.is_import = is_import;
	}
	public int getOriginal_invoice() {
		return original_invoice;
	}
	public void setOriginal_invoice(int original_invoice) {
		this.original_invoice = original_invoice;
	}
	public int getCertificate() {
		return certificate;
	}
	public void setCertificate(int certificate) {
		this.certificate = certificate;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getNature() {
		return nature;
	}
	public void setNature(String nature) {
		this.nature = nature;
	}
	public String getDeclaration_date() {
		return declaration_date;
	}
	public void setDeclaration_date(String declaration_date) {
		this.declaration_date = declaration_date;
	}
	public long getBuy_date() {
		return buy_date;
	}
	public void setBuy_date(long buy_date) {
		this.buy_date = buy_date;
	}
	public int getRepack() {
		return repack;
	}
	public void setRepack(int repack) {
		this.repack = repack;
	}
	public int getIs_original_paint() {
		return is_original_paint;
	}
	public void setIs_original_paint(int is_original_paint) {
		this.is_original_paint = is_original_paint;
	}
	public int getIs_heavy_repair() {
		return is_heavy_repair;
	}
	public void setIs_heavy_repair(int is_heavy_repair) {
		this.is_heavy_repair = is_heavy_repair;
	}
	public String getDevice_status() {
		return device_status;
	}
	public void setDevice_status(String device_status) {
		this.device_status = device_status;
	}
	public long getRelease_time() {
		return release_time;
	}
	public void setRelease_time(long release_time) {
		this.release_time = release_time;
	}
	public List<GoodsImage> getImg_list() {
		return img_list;
	}
	/**
	 * Stores the given list itself, not a copy, so later changes to that list show through
	 * getImg_list.
	 */
	public void setImg_list(List<GoodsImage> img_list) {
		this.img_list = img_list;
	}
}
