/*
 * Shows the invitation page in a WebView and lets the user share the invitation link. Once the
 * activity exists, init wires the back button, the share button and the WebView. requestInviteUrl
 * then posts to the server. When the status is "N000000", data.url is stored in m_url, and an
 * empty message to m_uiHandler loads that link into the WebView. The share button uses m_url when
 * it is non-empty and otherwise fetches the link again. Failed requests and errors reported by the
 * server show error toasts.
 */
package com.raldatec.weishang.fragment.individual;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 邀请好友(显示邀请页面并分享邀请链接)
 */
public class InviteFriendsFragment extends Fragment implements
		View.OnClickListener {

	private LinearLayout llBack;
	private WebView wvPage;
	private Button btnShare;

	// 邀请链接
	private String m_url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invite_friends, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
		// This call must follow init, because a successful reply loads the page into wvPage
		// through the handler.
		requestInviteUrl();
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

		btnShare = (Button) getView().findViewById(R.id.btn_submit);
		btnShare.setOnClickListener(this);

		wvPage = (WebView) getView().findViewById(R.id.wv_page);
		// JavaScript is enabled so the invitation page's scripts can run.
		wvPage.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接继续在本WebView中打开
		wvPage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					wvPage.loadUrl(url);
				}
				// Returning true cancels the default handling. The page is loaded manually above
				// instead, and a null URL is simply dropped.
				return true;
			}
		});
	}

	/**
	 * The Handler binds to the looper of the thread that constructs the fragment. Page loads are
	 * routed through it from the network callback. The message contents are ignored; only m_url
	 * decides what is loaded.
	 */
	private Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (m_url != null) {
				wvPage.loadUrl(m_url);
			}
		}
	};

	/*获取邀请链接*/
	private void requestInviteUrl() {
		// Without a network, only a warning is shown and no request is sent.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				HttpUtil.G_SERVER_URL_GET_INVITATION_CONNECTION, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// bFlag becomes true once a meta block with a status has been read. The
						// generic error toast below appears only while it is still false. Example:
						// status "E1" with info "x" shows the toast "x" and sets bFlag, so the
						// generic toast is skipped.
						boolean bFlag = false;
						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
							// Any JSON parsing exception is swallowed here. bFlag stays false, so
							// the generic error toast follows.
							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									if (strStatus != null) {
										String strInfo = jsonMeta
												.optString("info");
										bFlag = true;
										if ("N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											if (jsonData != null) {
												// optString returns "" when "url" is absent, so
												// m_url can become empty. The share button treats an
												// empty link the same as a missing one.
												m_url = jsonData.optString("url");
												m_uiHandler.sendEmptyMessage(0);
											}
										} else {
											ToastTool.showErrorTips(
													getActivity(), strInfo);
										}
									}
								}
							} catch (Exception e) {
							}
						}
						if (!bFlag) {
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_get_data);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_get_data);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.btn_submit:
			// 还没取到链接时重新获取
			if (m_url != null && m_url.length() > 0) {
				// The sharing dialog receives two invitation text strings and the fetched link.
				Util.showShareDlg(getActivity(), 1, getResources()
						.getString(R.string.string_invitation_1),
						getResources().getString(R.string.string_invitation_2),
						m_url);
			} else {
				// The page is not reloaded here. A new request loads the page again only if it
				// succeeds.
				requestInviteUrl();
			}
			break;
		default:
			break;
		}
	}
}
