/*
 * Wraps a list of GoodsInfo drafts in one serializable object, so the whole list can be stored or
 * passed as a single value.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 车源草稿列表
 */
public class GoodsInfoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GoodsInfo> list;

	public List<GoodsInfo> getList() {
		return list;
	}
	public void setList(List<GoodsInfo> list) {
		this.list = list;
	}
}
