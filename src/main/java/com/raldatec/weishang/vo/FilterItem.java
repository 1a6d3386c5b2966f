/*
 * Pairs a filter value with the text shown for it, as a plain serializable object with a getter
 * and setter for each field.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 筛选项
 */
public class FilterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;//筛选值
	private String desc;//显示文字

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
