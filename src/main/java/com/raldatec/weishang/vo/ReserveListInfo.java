/*
 * Pairs one trade goods record with the reservations made on it, parsed from a JSON response.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约审核列表
 * 
 *
 */
public class ReserveListInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private TradeGoodsInfo goods_info;
	private List<ReservationInfo> reserve_list;
	
	public ReserveListInfo(){}
	
	/**
	 * A null json, or any exception thrown from the nested constructors, is caught and leaves
	 * whatever was already set. For example, a failure on the third reservation keeps the first
	 * two in the list.
	 */
	public ReserveListInfo(JSONObject json){
		try {
			JSONObject objGoods = json.optJSONObject("goods_info");
			if (objGoods != null) {
				this.goods_info = new TradeGoodsInfo(objGoods);
			}
			
			JSONArray arrReserve = json.optJSONArray("reserve_list");
			// With no array or an empty one, reserve_list stays null rather than becoming an empty
			// list, so readers must check it for null.
			if (arrReserve != null && arrReserve.length() > 0) {
				this.reserve_list = new ArrayList<ReservationInfo>();
				for (int i = 0; i < arrReserve.length(); i++) {
					JSONObject objReserve = arrReserve.optJSONObject(i);
					ReservationInfo reservationInfo = new ReservationInfo(objReserve);
					this.reserve_list.add(reservationInfo);
				}
			}
		} catch (Exception e) {
			
		}
	}

	public TradeGoodsInfo getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(TradeGoodsInfo goods_info) {
		this.goods_info = goods_info;
	}

	public List<ReservationInfo> getReserve_list() {
		return reserve_list;
	}

	public void setReserve_list(List<ReservationInfo> reserve_list) {
		this.reserve_list = reserve_list;
	}
}
