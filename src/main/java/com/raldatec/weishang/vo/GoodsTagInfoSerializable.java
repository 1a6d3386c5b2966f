/*
 * Parses a tag list payload into GoodsTagInfo objects plus a version string, keeping only each
 * tag's id and name.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车源标签列表
 * 
 *
 */
public class GoodsTagInfoSerializable implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<GoodsTagInfo> list;
	private String version;
	
	public GoodsTagInfoSerializable (){}
	
	/**
	 * Reads "v" as the version and each element of "list" as a tag; a missing or empty list gives
	 * an empty list. If any element is not a JSON object, getJSONObject throws and the catch skips
	 * both setters, so version and list stay null. They also stay null for a null argument.
	 */
	public GoodsTagInfoSerializable (JSONObject jsonData){
		
		try {
			JSONObject obj = jsonData;
			String version = obj.optString("v");
			JSONArray arrJson = obj.optJSONArray("list");
			ArrayList<GoodsTagInfo> arr = new ArrayList<GoodsTagInfo>();
			 if(arrJson != null && arrJson.length() > 0){
				 int len = arrJson.length();
				 for (int i = 0; i < len; i++) {
					 JSONObject objTag = arrJson.getJSONObject(i);
					 int tag_id = objTag.optInt("tag_id");
					 String tag_name = objTag.optString("tag_name");
					 GoodsTagInfo info = new GoodsTagInfo();
					 info.setTag_id(tag_id);
					 info.setTag_name(tag_name);
					 arr.add(info);
				}
			 }
			 setVersion(version);
			 setList(arr);
		} catch (Exception e) {
		}
	}
	
	public List<GoodsTagInfo> getList() {
		return list;
	}
	public void setList(List<GoodsTagInfo> list) {
		this.list = list;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
