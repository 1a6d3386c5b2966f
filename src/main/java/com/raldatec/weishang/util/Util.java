/*
 * Holds static values handed between screens and builds the share dialog. pid and brand_name are
 * plain static fields, so any screen can read or overwrite them at any time, and they last until
 * the process ends. showShareDlg shows a custom-styled dialog and wires four share rows to
 * ShareTool, plus a cancel row. Each share receives the same title, description and link.
 */
package com.raldatec.weishang.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;

import java.util.ArrayList;

/**
 * 页面间共用的临时数据及方法
 * 
 */
public class Util {

	/**
	 * 短信验证码标识(获取图形验证码时返回，获取短信验证码时回传)
	 */
	public static String pid = null;

	/**
	 * 代理商品列表按品牌进入时的品牌名(筛选页面显示)
	 */
	public static String brand_name = null;

	/**
	 * 分享链接对话框(微信好友、朋友圈、QQ、QQ空间)
	 * 
	 * @param act
	 * @param type
	 *            分享类型(1:邀请好友)
	 * @param title
	 *            标题
	 * @param desc
	 *            描述
	 * @param url
	 *            链接
	 */
	public static void showShareDlg(final Activity act, int type,
			final String title, final String desc, final String url) {
		final Dialog dialog = new Dialog(act, R.style.myCustomizedDialog);
		// The dialog is shown before its window gets the layout, and the findViewById calls below
		// only work once setContentView has run.
		dialog.show();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_share);

		//微信好友
		LinearLayout llWechatFriend = (LinearLayout) window.findViewById(R.id.ll_wechat_friend);
		llWechatFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No thumbnail is passed, and the dialog is dismissed after the share call
				// returns; every share row below follows this pattern.
				ShareTool.shareToWeChatContacts(act, title, desc, url, null);
				dialog.dismiss();
			}
		});

		//微信朋友圈
		LinearLayout llWechatCircle = (LinearLayout) window.findViewById(R.id.ll_wechat_circle);
		llWechatCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareTool.shareToWeChatMoments(act, title, desc, url, null);
				dialog.dismiss();
			}
		});

		//QQ好友
		LinearLayout llQQ = (LinearLayout) window.findViewById(R.id.ll_share_qq);
		llQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareTool.shareToQQ(act, title, desc, url, null);
				dialog.dismiss();
			}
		});

		//QQ空间
		LinearLayout llQZone = (LinearLayout) window.findViewById(R.id.ll_share_qzone);
		llQZone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Qzone receives an empty image list, never null.
				ShareTool.shareToQzone(act, title, desc, url, new ArrayList<String>());
				dialog.dismiss();
			}
		});

		//取消
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
