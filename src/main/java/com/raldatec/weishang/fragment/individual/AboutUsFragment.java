/*
 * Shows the "about us" screen: the app version, a marker when the server offers a newer build, and
 * rows that open the official WeChat page and the company introduction. After the activity is
 * created, init binds the views and reads shared GlobalInfo state: the local version name and
 * code, and the server app info. If the about info is not yet cached, init starts a request for
 * it. Tapping the version row offers an update dialog only when a newer version code and a
 * download URL both exist; otherwise a toast reports no new version. Analytics sessions pause and
 * resume with the fragment.
 */
package com.raldatec.weishang.fragment.individual;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.individual.OfficialWechatActivity;
import com.raldatec.weishang.activity.individual.YijiIntroductionActivity;
import com.raldatec.weishang.http.HttpRequestTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们(版本号、官方公众号、公司介绍)
 */
public class AboutUsFragment extends Fragment implements View.OnClickListener {

	private LinearLayout llBack;
	private RelativeLayout rlVersion;
	private RelativeLayout rlWechat;
	private RelativeLayout rlIntroduction;
	private ImageView ivNew;
	private TextView tvVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last argument is false because the fragment manager attaches the returned view to
		// the container itself.
		return inflater.inflate(R.layout.fragment_about_us, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup runs here rather than in onCreateView because init calls getView(), which is only
		// non-null once onCreateView has returned.
		init();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);

		// 版本号
		rlVersion = (RelativeLayout) getView().findViewById(R.id.rl_version);
		rlVersion.setOnClickListener(this);
		tvVersion = (TextView) getView().findViewById(R.id.tv_version);
		// When the version name is unknown, the text set in the layout stays as it is.
		if (GlobalInfo.g_appVerName != null) {
			tvVersion.setText(GlobalInfo.g_appVerName);
		}
		ivNew = (ImageView) getView().findViewById(R.id.iv_new);
		// GONE also removes the marker's space from the row, not just its image.
		ivNew.setVisibility(hasNewVersion() ? View.VISIBLE : View.GONE);

		// 官方公众号
		rlWechat = (RelativeLayout) getView().findViewById(R.id.rl_wechat);
		rlWechat.setOnClickListener(this);

		// 公司介绍
		rlIntroduction = (RelativeLayout) getView().findViewById(
				R.id.rl_introduction);
		rlIntroduction.setOnClickListener(this);

		// 两个页面的地址来自关于信息
		if (GlobalInfo.g_about_info == null) {
			// The request is started and not awaited; nothing in this fragment reads its result.
			HttpRequestTool.getAboutInfo(getActivity());
		}
	}

	/*服务器版本号高于当前版本时返回true*/
	private boolean hasNewVersion() {
		// The null checks short-circuit before parseInt, so a missing local code never reaches it.
		// Example: server code 12 and local "11" give 12 > 11, which is true. A local code that is
		// not numeric makes parseInt throw NumberFormatException.
		return GlobalInfo.g_app_info != null && GlobalInfo.g_appVerCode != null
				&& GlobalInfo.g_app_info.getVersion_code() > Integer
						.parseInt(GlobalInfo.g_appVerCode);
	}

	/*询问是否更新，确定时用浏览器打开下载地址*/
	private void showUpdateDlg() {
		// The dialog is shown first, and its window content is then replaced with the yes/no
		// layout. The views below are looked up in that window.
		final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);
		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(getResources().getString(
				R.string.string_notice_new_version_exist));
		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// g_app_info is read again at tap time. The caller only opens this dialog after
				// checking that getApp_url() is non-null.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(GlobalInfo.g_app_info.getApp_url()));
				startActivity(intent);
			}
		});
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.rl_version:
			// hasNewVersion() being true guarantees that g_app_info is non-null, so getApp_url()
			// can be called safely after it in this condition.
			if (hasNewVersion() && GlobalInfo.g_app_info.getApp_url() != null) {
				showUpdateDlg();
			} else {
				ToastTool.showSuccessTips(getActivity(),
						R.string.string_notice_no_new_version);
			}
			break;
		case R.id.rl_wechat:
			intent = new Intent();
			intent.setClass(getActivity(), OfficialWechatActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_introduction:
			intent = new Intent();
			intent.setClass(getActivity(), YijiIntroductionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
