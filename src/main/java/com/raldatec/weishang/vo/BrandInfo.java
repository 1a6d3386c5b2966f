/*
 * Serializable brand record with id, name, sort value, first letter and a frequently-used flag.
 * deepClone returns a separate copy by serializing this object to bytes in memory and reading it
 * back, so changes to the copy never reach the original.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 品牌信息
 */
public class BrandInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int brand_id;//品牌ID
	private String brand_name;//品牌名称
	private int sort;//排序
	private String first_letter;//首字母
	/**
	 * Starts false, so a new brand counts as not frequently used until the setter changes it.
	 */
	private boolean frequently_used = false;//是否常用品牌

	/*深拷贝*/
	public Object deepClone(){
		Object o = null;
		
		// Any failure, such as a field that cannot be serialized, is swallowed and null is
		// returned. Callers must check for null and cast the result back to BrandInfo.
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
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getFirst_letter() {
		return first_letter;
	}
	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}
	public boolean isFrequently_used() {
		return frequently_used;
	}
	public void setFrequently_used(boolean frequently_used) {
		this.frequently_used = frequently_used;
	}
}
