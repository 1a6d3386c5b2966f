// 替代 QQ SDK 的 Tencent：本机没有 QQ，分享参数记在 sharedToQQ / sharedToQzone 里并直接回调完成。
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
		if (listener != null) {
			listener.onComplete(new JSONObject());
		}
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sharedToQzone.add(params);
		if (listener != null) {
			listener.onComplete(new JSONObject());
		}
	}
}
