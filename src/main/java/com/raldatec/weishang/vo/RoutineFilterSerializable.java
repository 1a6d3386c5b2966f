/*
 * Turns a filter-options JSON payload into a version string plus six lists of value/description
 * pairs, so they can be kept or passed around as one Serializable object. The JSON constructor
 * reads "v" first. It then reads six arrays from the nested "list" object: hours, price,
 * commission_fix, tonnage, product_year and release_time. For each array element it copies "value"
 * and "desc" into a FilterItem. The no-arg constructor leaves every field null for callers to fill
 * through the setters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：筛选项实体类
 */
public class RoutineFilterSerializable implements Serializable {
	private static final long serialVersionUID = 1L;

	public RoutineFilterSerializable() {}
	
	/**
	 * All parsing sits in one try block whose catch discards the exception, so a failure part-way
	 * keeps the lists already set and leaves the rest null. For example, if the third hours
	 * element is a number rather than an object, getJSONObject throws: hours stays null and price
	 * through release_time are never read. A null jsonData likewise yields an object whose fields
	 * are all null.
	 */
	public RoutineFilterSerializable(JSONObject jsonData){
		try {
			// optString gives an empty string, not null, when "v" is absent, so version becomes ""
			// for a payload without it.
			String version = jsonData.optString("v");
			JSONObject jsonList = jsonData.optJSONObject("list");
			setVersion(version);
			
			// A missing or non-object "list" skips all six sections, leaving only version set.
			if(jsonList != null){
				//筛选小时
				JSONArray arrHours = jsonList.optJSONArray("hours");
				// An absent or empty array leaves the field null rather than an empty list, so
				// readers must null-check each getter; the same rule holds for the five sections
				// below.
				if(arrHours != null && arrHours.length() > 0){
					List<FilterItem> hoursTemp = new ArrayList<FilterItem>();
					
					int lenHours = arrHours.length();
					for(int i=0; i<lenHours; i++){
						JSONObject objHours = arrHours.getJSONObject(i);
						// Missing "value" or "desc" keys become empty strings, so an element like
						// {"value":"2"} yields a FilterItem whose desc is "" rather than being
						// skipped; items keep the array's order.
						String strValue = objHours.optString("value");
						String strDesc = objHours.optString("desc");
						
						FilterItem item = new FilterItem();
						item.setValue(strValue);
						item.setDesc(strDesc);
						hoursTemp.add(item);
					}
					
					// The list is assigned only after every element has parsed, so a throw inside
					// the loop never leaves a half-filled list in this field.
					setHours(hoursTemp);
				}
				
				//筛选预估价格
				JSONArray arrPrice = jsonList.optJSONArray("price");
				if(arrPrice != null && arrPrice.length() > 0){
					List<FilterItem> priceTemp = new ArrayList<FilterItem>();
					
					int lenPrice = arrPrice.length();
					for(int i=0; i<lenPrice; i++){
						JSONObject objPrice = arrPrice.getJSONObject(i);
						String strValue = objPrice.optString("value");
						String strDesc = objPrice.optString("desc");
						
						FilterItem item = new FilterItem();
						item.setValue(strValue);
						item.setDesc(strDesc);
						priceTemp.add(item);
					}
					
					setPrice(priceTemp);
				}
				
				//筛选佣金
				JSONArray arrCommission = jsonList.optJSONArray("commission_fix");
				if(arrCommission != null && arrCommission.length() > 0){
					List<FilterItem> commissionTemp = new ArrayList<FilterItem>();
					
					int lenCommission = arrCommission.length();
					for(int i=0; i<lenCommission; i++){
						JSONObject objCommission = arrCommission.getJSONObject(i);
						String strValue = objCommission.optString("value");
						String strDesc = objCommission.optString("desc");
						
						FilterItem item = new FilterItem();
						item.setValue(strValue);
						item.setDesc(strDesc);
						commissionTemp.add(item);
					}
					
					setCommission_fix(commissionTemp);
				}
				
				//筛选吨位
				JSONArray arrTonnage = jsonList.optJSONArray("tonnage");
				if(arrTonnage != null && arrTonnage.length() > 0){
					List<FilterItem> tonnageTemp = new ArrayList<FilterItem>();
					
					int lenTonnage = arrTonnage.length();
					for(int i=0; i<lenTonnage; i++){
						JSONObject objTonnage = arrTonnage.getJSONObject(i);
						String strValue = objTonnage.optString("value");
						String strDesc = objTonnage.optString("desc");
						
						FilterItem item = new FilterItem();
						item.setValue(strValue);
						item.setDesc(strDesc);
						tonnageTemp.add(item);
					}
					
					setTonnage(tonnageTemp);
				}
				
				//筛选出厂年份
				JSONArray arrYear = jsonList.optJSONArray("product_year");
				if(arrYear != null && arrYear.length() > 0){
					List<FilterItem> yearTemp = new ArrayList<FilterItem>();
					
					int lenYear = arrYear.length();
					for(int i=0; i<lenYear; i++){
						JSONObject objYear = arrYear.getJSONObject(i);
						String strValue = objYear.optString("value");
						String strDesc = objYear.optString("desc");
						
						FilterItem item = new FilterItem();
						item.setValue(strValue);
						item.setDesc(strDesc);
						yearTemp.add(item);
					}
					
					setProduct_year(yearTemp);
				}
				
				//筛选上架时间
				JSONArray arrRelease = jsonList.optJSONArray("release_time");
				if(arrRelease != null && arrRelease.length() > 0){
					List<FilterItem> releaseTemp = new ArrayList<FilterItem>();
					
					int lenRelease = arrRelease.length();
					for(int i=0; i<lenRelease; i++){
						JSONObject objRelease = arrRelease.getJSONObject(i);
						String strValue = objRelease.optString("value");
						String strDesc = objRelease.optString("desc");
						
						FilterItem item = new FilterItem();
						item.setValue(strValue);
						item.setDesc(strDesc);
						releaseTemp.add(item);
					}
					
					setRelease_time(releaseTemp);
				}
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Each list below is null until its section of the JSON constructor completes or a setter
	 * assigns it.
	 */
	private String version;
	private List<FilterItem> hours;
	private List<FilterItem> price;
	private List<FilterItem> commission_fix;
	private List<FilterItem> tonnage;
	private List<FilterItem> product_year;
	private List<FilterItem> release_time;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public List<FilterItem> getHours() {
		return hours;
	}
	public void setHours(List<FilterItem> hours) {
		this.hours = hours;
	}

	public List<FilterItem> getPrice() {
		return price;
	}
	public void setPrice(List<FilterItem> price) {
		this.price = price;
	}

	public List<FilterItem> getCommission_fix() {
		return commission_fix;
	}
	public void setCommission_fix(List<FilterItem> commission_fix) {
		this.commission_fix = commission_fix;
	}

	public List<FilterItem> getTonnage() {
		return tonnage;
	}
	public void setTonnage(List<FilterItem> tonnage) {
		this.tonnage = tonnage;
	}

	public List<FilterItem> getProduct_year() {
		return product_year;
	}
	public void setProduct_year(List<FilterItem> product_year) {
		this.product_year = product_year;
	}

	public List<FilterItem> getRelease_time() {
		return release_time;
	}
	public void setRelease_time(List<FilterItem> release_time) {
		this.release_time = release_time;
	}
	
}
