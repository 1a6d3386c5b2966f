// 替代 QQ SDK 的 Tencent：本机没有 QQ，分享参数记在 sharedToQQ / sharedToQzone 里、打印一行，并直接回调完成。
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	/*已分享的参数（按分享顺序）*/
	public static final List<Bundle> sharedToQQ = new ArrayList<Bundle>();
	public static final List<Bundle> sharedToQzone = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedToQQ.add(params);
		print("好友", params);
		// The listener completes at once, inside this call, with an empty JSON object; the QQ SDK
		// reports only after QQ hands control back to the app.
		if (listener != null) {
			listener.onComplete(new JSONObject());
		}
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sharedToQzone.add(params);
		print("空间", params);
		if (listener != null) {
			listener.onComplete(new JSONObject());
		}
	}

	private static void print(String target, Bundle p) {
		System.out.println("[QQ] " + target + " 标题=" + p.getString("title") + " 描述=" + p.getString("summary") + " 链接=" + p.getString("targetUrl") + " 图片=" + p.get("imageUrl"));
	}
}
