/*
 * Shop template with an ID, name, thumbnail, creation time and selection flag, plus a deep copy
 * made through serialization.
 */
package com.raldatec.weishang.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 店铺模板
 */
public class ShopTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int template_id;//模板ID
	private String template_name;//模板名称
	private String thumb_path;//缩略图
	private long create_time;//创建时间
	/**
	 * deepClone copies this flag too, so a clone keeps the selected state of the original.
	 */
	private boolean choose = false;//是否选中

	/*深拷贝*/
	public Object deepClone(){
		// Returns null when any stream step throws. On success the result is a new ShopTemplate
		// that the caller must cast.
		Object o = null;
		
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

	public int getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(int template_id) {
		this.template_id = template_id;
	}
	public void setTemplate_name(String template_name) {
		this.template_name = template_name;
	}
	public String getThumb_path() {
		return thumb_path;
	}
	public void setThumb_path(String thumb_path) {
		this.thumb_path = thumb_path;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
