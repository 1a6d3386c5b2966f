/*
 * Serializable member record: the user ID can only be set, and the mobile number has a getter and
 * a setter.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 会员信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int user_id;//会员ID
	private String mobile;//手机号

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
