/*
 * Serializable pair of a listing tag's ID and display name. It has setters for both, so instances
 * are filled field by field rather than from JSON.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 车源标签
 */
public class GoodsTagInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tag_id;//标签ID
	private String tag_name;//标签名称

	public int getTag_id() {
		return tag_id;
	}
	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}
	public String getTag_name() {
		return tag_name;
	}
	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}
}
