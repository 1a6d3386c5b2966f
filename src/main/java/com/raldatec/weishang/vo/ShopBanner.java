/*
 * Shop cover image entry with an ID, name, image path, sort order, status and a selection flag.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 店铺封面图
 */
public class ShopBanner implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;//封面ID
	private String name;//名称
	private String image_path;//图片路径
	private int sort;//排序
	private int status;//状态
	/**
	 * Mutable selection flag, false by default. It is serialized along with the other fields, so a
	 * stored or passed copy keeps its selected state.
	 */
	private boolean choose = false;//是否选中

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
