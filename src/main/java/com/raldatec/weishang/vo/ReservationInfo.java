/*
 * Read-only reservation record holding a name, phone number, expected price and time, built from a
 * server JSON object.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 车源预约记录
 */
public class ReservationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String truename;//预约人
	private String mobile;//联系电话
	private double expect_price;//意向价格
	private long create_time;//预约时间

	/*从服务器返回的预约记录读取*/
	public ReservationInfo(JSONObject obj) {
		// A missing expect_price becomes NaN, missing strings become empty and a missing
		// create_time becomes 0.
		try {
			this.truename = obj.optString("truename");
			this.mobile = obj.optString("mobile");
			this.expect_price = obj.optDouble("expect_price");
			this.create_time = obj.optLong("create_time");
		} catch (Exception e) {}
	}

	public String getTruename() {
		return truename;
	}
	public String getMobile() {
		return mobile;
	}
	public double getExpect_price() {
		return expect_price;
	}
	public long getCreate_time() {
		return create_time;
	}
}
