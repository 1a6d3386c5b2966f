// 替代 xUtils 的 HttpRequest：只保留应用用到的请求方式枚举。
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/*请求方式*/
	public enum HttpMethod {
		GET, POST
	}
}
