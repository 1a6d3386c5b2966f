/*
 * Holds the goods search filter the user has picked: single choices for category, province, tag
 * and several ranged items, plus lists of categories, cities and brands. cleanGoodsFilterList
 * resets every criterion, and isEmpty then reports true. deepClone gives a separate copy through
 * Java serialization, so the copy can be edited or discarded without touching this filter.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class GoodsFilterSerializable implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * A single-choice field counts as unset when it is null, and a list field counts as unset when
	 * it is null or empty. cleanGoodsFilterList and isEmpty both follow this rule.
	 */
	private CategoryInfo filter_category_1 = null;//类型分类1
	private List<CategoryInfo> l_filter_category;//类型分类

	private ProvinceInfo filter_province;//地址分类省份
	private List<CityInfo> l_filter_city;//地址分类省份下的城市

	private List<BrandInfo> l_filter_brand;//品牌信息

	private FilterItem filter_year;//使用年限
	private FilterItem filter_hour;//小时数
	private FilterItem filter_price;//价格
	private FilterItem filter_bonus;//佣金
	private FilterItem filter_tonnage;//吨位
	private FilterItem filter_release;//挖机信息更新日期

	private GoodsTagInfo filter_tag;//车源标签
	
	/**
	 * Lists are emptied in place rather than set to null, so the same list objects stay attached.
	 * Any caller holding one of them, such as a list passed to setL_filter_city, sees it empty
	 * too. Null lists stay null.
	 */
	public void cleanGoodsFilterList(){
		/******************** 类型分类 ********************/
		filter_category_1 = null;
		if(l_filter_category != null)l_filter_category.clear();
		
		/******************** 地址分类 ********************/
		filter_province = null;
		if(l_filter_city != null)l_filter_city.clear();
		
		/******************** 品牌信息 ********************/
		if(l_filter_brand != null)l_filter_brand.clear();
		
		/******************** 使用年限 ********************/
		filter_year = null;
		
		/******************** 小时数 ********************/
		filter_hour = null;
		
		/******************** 价格/佣金/吨位 ********************/
		filter_price = null;
		filter_bonus = null;
		filter_tonnage = null;
		
		/******************** 时间 ********************/
		filter_release = null;
		
		/******************** 车源标签 ********************/
		filter_tag = null;
	}
	
	/**
	 * Returns true only when no criterion is set. For example, a filter whose only content is an
	 * empty city list is still empty, while a filter with one selected province is not.
	 */
	public boolean isEmpty(){
		if(filter_category_1 == null 
				&& (l_filter_category == null || l_filter_category.size() <= 0)
				&& filter_province == null 
				&& (l_filter_city == null || l_filter_city.size() <= 0) 
				&& (l_filter_brand == null ||l_filter_brand.size() <= 0) 
				&& filter_year == null 
				&& filter_hour == null 
				&& filter_price == null 
				&& filter_bonus == null 
				&& filter_tonnage == null
				&& filter_release == null
				&& filter_tag == null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Copies by writing this object and everything it references into a byte array and reading it
	 * back, so the result shares no mutable objects with the original. Every referenced object
	 * must be serializable for this to succeed. The result is typed Object, so the caller has to
	 * cast it.
	 */
	public Object deepClone() {

        Object o = null;
        try{
            //将对象写入流中
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            //将对象从流中取出
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);

            //关闭输出流
            oo.close();

            //返回生成的新对象
            o= oi.readObject();

        }catch(Exception e){
        }
        // This is null when any step threw, for example a NotSerializableException from a
        // referenced object, because the catch above drops the exception.
        return o;
    }
	
	public CategoryInfo getFilter_category_1() {
		return filter_category_1;
	}

	public void setFilter_category_1(CategoryInfo filter_category_1) {
		this.filter_category_1 = filter_category_1;
	}

	public List<CategoryInfo> getL_filter_category() {
		return l_filter_category;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setL_filter_category(List<CategoryInfo> l_filter_category) {
		this.l_filter_category = l_filter_category;
	}

	public List<BrandInfo> getL_filter_brand() {
		return l_filter_brand;
	}

	public void setL_filter_brand(List<BrandInfo> l_filter_brand) {
		this.l_filter_brand = l_filter_brand;
	}

	public ProvinceInfo getFilter_province() {
		return filter_province;
	}

	public void setFilter_province(ProvinceInfo filter_province) {
		this.filter_province = filter_province;
	}

	public List<CityInfo> getL_filter_city() {
		return l_filter_city;
	}

	public void setL_filter_city(List<CityInfo> l_filter_city) {
		this.l_filter_city = l_filter_city;
	}

	public FilterItem getFilter_year() {
		return filter_year;
	}

	public void setFilter_year(FilterItem filter_year) {
		this.filter_year = filter_year;
	}

	public FilterItem getFilter_hour() {
		return filter_hour;
	}

	public void setFilter_hour(FilterItem filter_hour) {
		this.filter_hour = filter_hour;
	}

	public FilterItem getFilter_price() {
		return filter_price;
	}

	public void setFilter_price(FilterItem filter_price) {
		this.filter_price = filter_price;
	}

	public FilterItem getFilter_bonus() {
		return filter_bonus;
	}

	public void setFilter_bonus(FilterItem filter_bonus) {
		this.filter_bonus = filter_bonus;
	}
	
	public FilterItem getFilter_tonnage() {
		return filter_tonnage;
	}

	public void setFilter_tonnage(FilterItem filter_tonnage) {
		this.filter_tonnage = filter_tonnage;
	}

	public FilterItem getFilter_release() {
		return filter_release;
	}

	public void setFilter_release(FilterItem filter_release) {
		this.filter_release = filter_release;
	}

	public GoodsTagInfo getFilter_tag() {
		return filter_tag;
	}

	public void setFilter_tag(GoodsTagInfo filter_tag) {
		this.filter_tag = filter_tag;
	}
}
