/*
 * Wraps a list of strings, such as image paths, in one serializable object; the getter returns the
 * stored reference.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 字符串列表(图片路径等)
 */
public class StringListSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<String> list;

	public List<String> getList() {
		return list;
	}
	public void setList(List<String> list) {
		this.list = list;
	}
}
