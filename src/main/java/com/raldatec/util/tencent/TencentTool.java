/*
 * Shares content to QQ or Qzone through one lazily created Tencent instance that both methods use.
 * Each call posts its work to the main thread's handler, where the instance is created on first
 * use with the calling activity and reused afterwards.
 */
package com.raldatec.util.tencent;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class TencentTool {

	private static final String mAppid = "YOUR_QQ_APP_ID";// qq分享对应的id
	private static Tencent mTencent = null;

	public static void shareToQQ(final Activity act, final Bundle params, final IUiListener qqShareListener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mTencent == null) {
					mTencent = Tencent.createInstance(mAppid, act);
				}
				// Skips the share if creation returned null.
				if(mTencent != null) {
					mTencent.shareToQQ(act, params, qqShareListener);
				}
			}
		});
	}

	public static void shareToQzone(final Activity act, final Bundle params, final IUiListener qqShareListener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mTencent == null) {
					mTencent = Tencent.createInstance(mAppid, act);
				}
				if(mTencent != null) {
					mTencent.shareToQzone(act, params, qqShareListener);
				}
			}
		});
	}
}
