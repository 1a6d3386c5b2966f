// 替代 xUtils 的 HttpException：请求失败时交给 onFailure 的异常。
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detail, Throwable cause) {
		super(detail, cause);
	}
}
