/*
 * Maps a shop's certification record from JSON into plain fields: ids, certification status and
 * description, personal-certification status, real name, ID card number, an update timestamp and
 * image references. The JSON constructor reads the top-level keys first and then five image paths
 * from a nested "cert_images" object. The no-arg constructor plus the setters let callers build
 * the object by hand.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopAuthenticateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public ShopAuthenticateInfo() {}
	
	/**
	 * Missing numeric keys become 0 and missing string keys become empty strings through the opt
	 * methods. The catch discards any exception, so a null json leaves the ints at 0 and the
	 * strings null.
	 */
	public ShopAuthenticateInfo(JSONObject json) {
		try {
			this.shop_id = json.optInt("shop_id");
			this.user_id = json.optInt("user_id");
			this.cert_status = json.optInt("cert_status");
			this.cert_desc = json.optString("cert_desc");
			this.person_cert_status = json.optInt("person_cert_status");
			this.truename = json.optString("truename");
			this.idcard = json.optString("idcard");
			// Read with optLong rather than optInt so values beyond the int range are kept whole.
			this.update_time = json.optLong("update_time");
			// Kept as the raw string from the server; nothing here splits or parses it.
			this.auth_images = json.optString("auth_images");
			
			// The five image fields are filled only when cert_images is a JSON object. If it is
			// absent or of another type they stay null, unlike the top-level strings, which become
			// empty strings when missing.
			JSONObject cert_images = json.optJSONObject("cert_images");
			if(cert_images != null){
				this.front_side_img = cert_images.optString("front_side_img");
				this.reverse_side_img = cert_images.optString("reverse_side_img");
				this.business_licence_img = cert_images.optString("business_licence_img");
				this.inspection_img = cert_images.optString("inspection_img");
				this.organization_img = cert_images.optString("organization_img");
			}
		} catch(Exception e) {}
	}
	
	private int shop_id;
	private int user_id;
	private int cert_status;
	private String cert_desc;
	private int person_cert_status;
	private String truename;
	private String idcard;
	private long update_time;
	private String auth_images;
	private String front_side_img; //正面
	private String reverse_side_img; //反面
	private String business_licence_img; //营业执照
	private String inspection_img; //检验报告
	private String organization_img; //组织机构代码证
	
	public int getShop_id() {
		return shop_id;
	}
	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getCert_status() {
		return cert_status;
	}
	public void setCert_status(int cert_status) {
		this.cert_status = cert_status;
	}

	public String getCert_desc() {
		return cert_desc;
	}
	public void setCert_desc(String cert_desc) {
		this.cert_desc = cert_desc;
	}

	public int getPerson_cert_status() {
		return person_cert_status;
	}
	public void setPerson_cert_status(int person_cert_status) {
		this.person_cert_status = person_cert_status;
	}

	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public long getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public String getAuth_images() {
		return auth_images;
	}
	public void setAuth_images(String auth_images) {
		this.auth_images = auth_images;
	}

	public String getFront_side_img() {
		return front_side_img;
	}
	public void setFront_side_img(String front_side_img) {
		this.front_side_img = front_side_img;
	}

	public String getReverse_side_img() {
		return reverse_side_img;
	}
	public void setReverse_side_img(String reverse_side_img) {
		this.reverse_side_img = reverse_side_img;
	}
	
	public String getBusiness_licence_img() {
		return business_licence_img;
	}
	public void setBusiness_licence_img(String business_licence_img) {
		this.business_licence_img = business_licence_img;
	}

	public String getInspection_img() {
		return inspection_img;
	}
	public void setInspection_img(String inspection_img) {
		this.inspection_img = inspection_img;
	}

	public String getOrganization_img() {
		return organization_img;
	}
	public void setOrganization_img(String organization_img) {
		this.organization_img = organization_img;
	}
	
}
