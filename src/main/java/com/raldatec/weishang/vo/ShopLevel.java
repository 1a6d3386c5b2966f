/*
 * Holds a shop's current level, the experience range of that level from start to end, and the next
 * level's name and required experience. Values are set one by one through setters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 店铺当前等级和升级信息
 */
public class ShopLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;//等级
	private String name;//等级名称
	private String src;//等级图标
	/**
	 * start and end are stored as the caller gives them; the class does not check how they relate
	 * to each other.
	 */
	private int start;//本级起始经验
	private int end;//本级结束经验
	private String nextName;//下一级名称
	private int nextNeed;//升级还需经验
	private String level_type;//等级类型

	public void setLevel(int level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public void setNextName(String nextName) {
		this.nextName = nextName;
	}
	public void setNextNeed(int nextNeed) {
		this.nextNeed = nextNeed;
	}
	public void setLevel_type(String level_type) {
		this.level_type = level_type;
	}
}
