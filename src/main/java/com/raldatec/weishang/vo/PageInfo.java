/*
 * Paging state: current page number, page size, total item count and total page count.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 分页信息
 */
public class PageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A new instance starts on page 1. size, count and page start at 0 until a setter fills them.
	 */
	private int p = 1;//当前页
	private int size;//每页条数
	private int count;//总条数
	private int page;//总页数

	public int getP() {
		return p;
	}
	public void setP(int p) {
		this.p = p;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
}
