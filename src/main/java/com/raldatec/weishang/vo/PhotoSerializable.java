/*
 * Wraps a list of PhotoInfo in one serializable object, so a selected-image list can be passed as
 * a single value.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 选中图片列表
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}
	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}
}
