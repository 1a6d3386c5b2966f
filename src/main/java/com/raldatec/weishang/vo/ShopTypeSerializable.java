/*
 * Wraps a list of ShopType in one serializable object, so the category list can be passed or
 * stored as one value.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 微店分类列表
 */
public class ShopTypeSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ShopType> list;

	public List<ShopType> getList() {
		return list;
	}
	public void setList(List<ShopType> list) {
		this.list = list;
	}
}
