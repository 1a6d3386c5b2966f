// 替代 xUtils 的 RequestParams：按顺序保存表单参数，编码为 UTF-8 的 name=value&... 形式。
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> m_lParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		m_lParams.add(new String[] { name, value });
	}

	/*编码后的参数串，POST 作表单体，GET 接在地址后*/
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : m_lParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				if (p[1] != null) {
					sb.append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
