// 替代微信 SDK 的 WXAPIFactory：本机没有微信，发送的请求记在 sent 里并打印一行，便于查看会分享出什么。
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/*已发送的请求（按发送顺序）*/
	public static final List<SendMessageToWX.Req> sent =
			Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here, unlike the WeChat SDK, which reports whether WeChat is
				// actually installed on the device.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sent.add(req);
				WXMediaMessage m = req.message;
				System.out.println("[微信] " + (req.scene == SendMessageToWX.Req.WXSceneSession ? "好友" : "朋友圈") + " 标题=" + m.title + " 描述=" + m.description
						+ " 链接=" + m.mediaObject.webpageUrl + " 缩略图=" + (m.thumbData == null ? "无" : m.thumbData.length + "字节JPEG"));
				return true;
			}
		};
	}
}
