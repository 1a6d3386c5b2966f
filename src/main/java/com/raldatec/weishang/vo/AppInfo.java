/*
 * Serializable holder for one app release: version code and name, description, download address
 * and publish time. Fields are set one by one through setters, and only the version code and
 * download address can be read back through getters.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 应用版本信息
 */
public class AppInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int version_code;//版本号
	private String version_name;//版本名称
	private String version_desc;//版本说明
	private String app_url;//下载地址
	private long create_time;//发布时间

	public int getVersion_code() {
		return version_code;
	}
	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
	public void setVersion_desc(String version_desc) {
		this.version_desc = version_desc;
	}
	public String getApp_url() {
		return app_url;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
