/*
 * Serializable shop category with an ID, a name and a description; the description has only a
 * setter.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 微店分类
 */
public class ShopType implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type_id;//分类ID
	private String type_name;//分类名称
	private String type_desc;//分类说明

	public int getType_id() {
		return type_id;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public void setType_desc(String type_desc) {
		this.type_desc = type_desc;
	}
}
