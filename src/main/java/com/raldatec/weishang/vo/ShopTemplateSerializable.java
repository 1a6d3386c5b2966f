/*
 * Wraps a list of ShopTemplate objects so they can be serialized as one value; the list is null
 * until setList is called.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.List;

public class ShopTemplateSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<ShopTemplate> list;

	public List<ShopTemplate> getList() {
		return list;
	}
	public void setList(List<ShopTemplate> list) {
		this.list = list;
	}
	
}
