/*
 * Province with its ID, name, initial letter and list of CityInfo children, which can be copied
 * through Java serialization.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 省份信息
 */
public class ProvinceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int province_id;//省份ID
	private String province_name;//省份名称
	private String first_letter;//首字母
	/**
	 * getlCity and setlCity hand out and store this list reference directly; deepClone gives a
	 * copy that does not share it.
	 */
	private List<CityInfo> lCity;//下属城市

	/*深拷贝*/
	public Object deepClone(){
		// null is returned if any step throws.
		Object o = null;
		
		try{
			// Serialization also writes the nested city list and each CityInfo in it, so the clone
			// gets its own list and its own city objects.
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
	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}
	public List<CityInfo> getlCity() {
		return lCity;
	}
	public void setlCity(List<CityInfo> lCity) {
		this.lCity = lCity;
	}
}
