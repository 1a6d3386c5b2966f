/*
 * Shares a web page to WeChat through a shared IWXAPI handle. shareWebpage creates and registers
 * the handle on first use, shows an error toast when the WeChat client is absent, and otherwise
 * builds and sends the message on a new thread so the thumbnail load stays off the caller's
 * thread.
 */
package com.raldatec.util.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeChatTool {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";	// 在微信开放平台申请的appid
	public static IWXAPI api = null;								// 微信API

	/**
	 * 初始化IWXAPI
	 * @param ctx
	 */
	public static void initAPI(Context ctx) {
		api = WXAPIFactory.createWXAPI(ctx, APP_ID, false);
        api.registerApp(APP_ID);
	}

	/**
	 * 分享网页
	 * @param info	网页
	 * @param shareType 分享类型(0:微信好友，1:微信朋友圈)
	 */
	public static void shareWebpage(Activity act, final WeChatWebInfo info, final int shareType) {
		if(api == null) {
			// api must be non-null before isWXAppInstalled is called below.
			initAPI(act);
		}
		// 检查是否安转微信客户端
		if (!api.isWXAppInstalled()) {
			ToastTool.showErrorTips(act, R.string.string_error_wechat_not_installed);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = info.getWebpageUrl();
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = info.getTitle();
					msg.description = info.getDescription();

					String thumb = info.getThumbUrl();
					if (null != thumb) {
						// Asks for a 200 by 200 crop of the thumbnail; if no bitmap comes back the
						// message is sent without one.
						String strURL = BitmapUtil.getImageCropUrl(thumb, 200, 200);
						Bitmap bmp = BitmapUtil.getBitmap(strURL);
						if (null != bmp) {
							msg.setThumbImage(bmp);
						}
					}

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// 0 goes to a chat session; any other value, such as 1 or 5, goes to the
					// timeline.
					req.scene = (shareType == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

					api.sendReq(req);
				}
			}).start();
		}
	}
}
