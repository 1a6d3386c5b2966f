// 替代七牛上传 SDK 的 ResponseInfo：上传应答的 HTTP 状态码（连不上或未配置时为 -1）。
package com.qiniu.android.http;

public class ResponseInfo {

	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}
}
