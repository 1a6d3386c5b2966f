/*
 * Serializable value object for one city (ID, name, initial letter), with a deep copy made through
 * Java serialization.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 城市信息
 */
public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int city_id;//城市ID
	private String city_name;//城市名称
	private String first_letter;//首字母

	/*深拷贝*/
	public Object deepClone(){
		// Returned as null if writing or reading the stream throws; otherwise the result is a new
		// CityInfo with the same field values.
		Object o = null;
		
		try{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			// The object is round-tripped through an in-memory byte array, and the reader works on
			// a snapshot of it, so closing the writer afterwards does not change the result.
			oo.writeObject(this);
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			oo.close();
			o = oi.readObject();
		} catch(Exception e){}
		
		return o;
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
	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}
}
