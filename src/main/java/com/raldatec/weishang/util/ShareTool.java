/*
 * Shares a web link to four targets by building the payload each SDK wrapper expects. WeChat
 * shares go through a WeChatWebInfo and a numeric scene argument; QQ and Qzone shares go through a
 * Bundle keyed by the constants below. Every share passes no result listener, so outcomes are not
 * seen here.
 */
package com.raldatec.weishang.util;

import android.app.Activity;
import android.os.Bundle;

import com.raldatec.util.tencent.TencentTool;
import com.raldatec.util.wechat.WeChatTool;
import com.raldatec.util.wechat.WeChatWebInfo;

import java.util.ArrayList;

/**
 * 分享工具类(微信好友、微信朋友圈、QQ好友、QQ空间)
 * 
 */
public class ShareTool {

	// QQ分享参数名(与QQ SDK的QQShare/QzoneShare一致)
	private static final String QQ_KEY_TYPE = "req_type";
	/**
	 * Value stored under QQ_KEY_TYPE for both QQ and Qzone shares.
	 */
	private static final int QQ_TYPE_DEFAULT = 1;			// 图文
	private static final String QQ_KEY_TITLE = "title";
	private static final String QQ_KEY_SUMMARY = "summary";
	private static final String QQ_KEY_TARGET_URL = "targetUrl";
	private static final String QQ_KEY_IMAGE_URL = "imageUrl";
	private static final String QQ_KEY_APP_NAME = "appName";

	/**
	 * 分享网页给微信好友
	 * 
	 * @param act
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param webUrl
	 *            网页链接
	 * @param thumbUrl
	 *            缩略图(可为null)
	 */
	public static void shareToWeChatContacts(Activity act, String title,
			String desc, String webUrl, String thumbUrl) {
		// The last argument is 0 here and 1 in shareToWeChatMoments; it is the only difference
		// between the two methods.
		WeChatTool.shareWebpage(act, getWebInfo(title, desc, webUrl, thumbUrl), 0);
	}

	/**
	 * 分享网页到微信朋友圈
	 */
	public static void shareToWeChatMoments(Activity act, String title,
			String desc, String webUrl, String thumbUrl) {
		WeChatTool.shareWebpage(act, getWebInfo(title, desc, webUrl, thumbUrl), 1);
	}

	/**
	 * 分享网页给QQ好友
	 * 
	 * @param thumbUrl
	 *            图片(可为null)
	 */
	public static void shareToQQ(Activity act, String title, String desc,
			String webUrl, String thumbUrl) {
		Bundle params = new Bundle();
		params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
		params.putString(QQ_KEY_TITLE, title);
		params.putString(QQ_KEY_SUMMARY, desc);
		params.putString(QQ_KEY_TARGET_URL, webUrl);
		// With no thumbnail the image key is left out entirely, not stored as null.
		if (thumbUrl != null) {
			params.putString(QQ_KEY_IMAGE_URL, thumbUrl);
		}
		// appName is read from GlobalInfo, so it has a value only after getBasicInfo has run;
		// Qzone shares do not send it.
		params.putString(QQ_KEY_APP_NAME, GlobalInfo.g_appName);
		TencentTool.shareToQQ(act, params, null);
	}

	/**
	 * 分享网页到QQ空间
	 * 
	 * @param imgUrls
	 *            图片列表(null项不分享)
	 */
	public static void shareToQzone(Activity act, String title, String desc,
			String webUrl, ArrayList<String> imgUrls) {
		// Qzone takes a list of image addresses under the same key QQ uses for a single one. Null
		// entries are dropped and a null list becomes an empty one.
		ArrayList<String> lUrl = new ArrayList<String>();
		if (imgUrls != null) {
			for (String strUrl : imgUrls) {
				if (strUrl != null) {
					lUrl.add(strUrl);
				}
			}
		}
		Bundle params = new Bundle();
		params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
		params.putString(QQ_KEY_TITLE, title);
		params.putString(QQ_KEY_SUMMARY, desc);
		params.putString(QQ_KEY_TARGET_URL, webUrl);
		params.putStringArrayList(QQ_KEY_IMAGE_URL, lUrl);
		TencentTool.shareToQzone(act, params, null);
	}

	private static WeChatWebInfo getWebInfo(String title, String desc,
			String webUrl, String thumbUrl) {
		// A null thumbUrl is passed straight into the info object.
		WeChatWebInfo info = new WeChatWebInfo();
		info.setTitle(title);
		info.setDescription(desc);
		info.setWebpageUrl(webUrl);
		info.setThumbUrl(thumbUrl);
		return info;
	}
}
