/*
 * Holds one category's IDs, names, initial letter and frequently-used flag as a serializable value
 * object. It can also make an independent copy of itself by writing itself to a byte stream and
 * reading that stream back.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 品类信息
 */
public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int category_id;//品类ID
	private int parent_id;//父品类ID
	private String category_name;//品类名称
	private String parent_name;//父品类名称
	private String first_letter;//首字母
	private int frequently_used;//是否常用(0:否,1:是)

	/*深拷贝*/
	public Object deepClone(){
		// Stays null and is returned as null when any stream step throws, so callers must check
		// for null before casting the result to CategoryInfo.
		Object o = null;
		
		try{
			// Writes the whole object to an in-memory buffer and deserializes it again, so the
			// copy shares no instance with this one; every field is a primitive or String, so all
			// of them pass through the stream.
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(this);
			ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
			ObjectInputStream oi = new ObjectInputStream(bi);
			// The input stream already reads from the snapshot taken by toByteArray, so closing
			// the output stream here does not affect the read that follows.
			oo.close();
			o = oi.readObject();
		} catch(Exception e){}
		
		return o;
	}

	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getParent_id() {
		return parent_id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getParent_name() {
		return parent_name;
	}
	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}
	public String getFirst_letter() {
		return first_letter;
	}
	public void setFirst_letter(String first_letter) {
		this.first_letter = first_letter;
	}
	public int getFrequently_used() {
		return frequently_used;
	}
	public void setFrequently_used(int frequently_used) {
		this.frequently_used = frequently_used;
	}
}
