/*
 * Serializable value holder for one type's agent count and total, filled and read through its
 * setters and getters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 代理数量统计项
 */
public class AgentNumItem implements Serializable {

	/**
	 * Fixed at 1 so serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int type_id;//类型ID
	private String type_name;//类型名称
	private long agent_num;//已代理数
	private long total;//总数

	public int getType_id() {
		return type_id;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public long getAgent_num() {
		return agent_num;
	}
	public void setAgent_num(long agent_num) {
		this.agent_num = agent_num;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
}
