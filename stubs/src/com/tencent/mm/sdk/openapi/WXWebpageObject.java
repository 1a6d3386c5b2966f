// 替代微信 SDK 的 WXWebpageObject：分享的网页地址。
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
