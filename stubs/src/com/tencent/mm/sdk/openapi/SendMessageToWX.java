// 替代微信 SDK 的 SendMessageToWX：分享请求（消息和分享到好友/朋友圈）。
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;		// 微信好友
		public static final int WXSceneTimeline = 1;	// 朋友圈

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
