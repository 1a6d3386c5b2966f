/*
 * Read-only message holding a title, content and creation time, built from a server JSON object.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;//标题
	private String content;//内容
	private long create_time;//时间

	/*从服务器返回的消息读取*/
	public MessageInfo(JSONObject obj) {
		// Missing keys leave an empty string for the texts and 0 for create_time, which is read as
		// a long.
		try {
			this.title = obj.optString("title");
			this.content = obj.optString("content");
			this.create_time = obj.optLong("create_time");
		} catch (Exception e) {}
	}

	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public long getCreate_time() {
		return create_time;
	}
}
