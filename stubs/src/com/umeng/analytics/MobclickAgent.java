// 替代统计服务的 MobclickAgent：页面统计不上报，调用什么也不做。
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
