/*
 * Holds five shop counters read from a JSON object: agents, followers, followed shops, own goods
 * and new goods. ShopInfo builds one from its "shop_count" entry.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能：店铺商品、粉丝、代理商、关注人数统计
 */
public class ShopStatistics implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public ShopStatistics() {}
	
	/**
	 * Each missing or non-numeric key becomes 0 through optInt. The catch discards any exception,
	 * so a null jsonData gives all counts 0 instead of failing the caller.
	 */
	public ShopStatistics(JSONObject jsonData){
		try {
			this.agent_count = jsonData.optInt("agent_count");
			this.follow_count = jsonData.optInt("follow_count");
			this.follow_shop_count = jsonData.optInt("follow_shop_count");
			this.my_goods_count = jsonData.optInt("my_goods_count");
			this.new_goods_count = jsonData.optInt("new_goods_count");
		} catch(Exception e) {}
	}

	private int agent_count;
	private int follow_count;
	private int follow_shop_count;
	private int my_goods_count;
	private int new_goods_count;
	
	public int getAgent_count() {
		return agent_count;
	}
	public void setAgent_count(int agent_count) {
		this.agent_count = agent_count;
	}
	
	public int getFollow_count() {
		return follow_count;
	}
	public void setFollow_count(int follow_count) {
		this.follow_count = follow_count;
	}
	
	public int getFollow_shop_count() {
		return follow_shop_count;
	}
	public void setFollow_shop_count(int follow_shop_count) {
		this.follow_shop_count = follow_shop_count;
	}
	
	public int getMy_goods_count() {
		return my_goods_count;
	}
	public void setMy_goods_count(int my_goods_count) {
		this.my_goods_count = my_goods_count;
	}
	
	public int getNew_goods_count() {
		return new_goods_count;
	}
	public void setNew_goods_count(int new_goods_count) {
		this.new_goods_count = new_goods_count;
	}
	
}
