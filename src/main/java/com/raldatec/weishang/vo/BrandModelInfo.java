/*
 * Serializable model record tied to a brand through brand_id, with a name, first letter and a
 * frequently-used flag. deepClone copies it with an in-memory serialize-and-read round trip, so
 * the copy shares no state with the original.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 品牌型号信息
 */
public class BrandModelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int model_id;//型号ID
	private int brand_id;//品牌ID
	private String model_name;//型号名称
	private String first_letter;//首字母
	/**
	 * Starts false, so a new model counts as not frequently used until the setter changes it.
	 */
	private boolean frequently_used = false;//是否常用型号

	/*深拷贝*/
	public Object deepClone(){
		Object o = null;
		
		// Any failure is swallowed and null is returned. Callers must check for null and cast the
		// result back to BrandModelInfo.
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

	public int getModel_id() {
		return model_id;
	}
	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}
	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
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
