/*
 * Shows one message's page in a WebView. onCreate reads the page URL from a bundle in the hosting
 * activity's intent. After the activity is created, init wires the back button. Only when a URL
 * exists and the network is available does init enable JavaScript, load the URL and keep in-page
 * links inside the same WebView.
 */
package com.raldatec.weishang.fragment.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.message.MessageDetailActivity;
import com.raldatec.weishang.util.GlobalMethod;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息详情(显示消息页面)
 */
public class MessageDetailFragment extends Fragment {
	private String m_url;

	private LinearLayout llBack;
	private WebView wvPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getBundleExtra returns null when the extra is missing. m_url then stays null, and init
		// skips loading the page.
		Bundle bdl = getActivity().getIntent().getBundleExtra(
				MessageDetailActivity.G_MESSAGE_DETAIL_PARAM_BUNDLE);
		if (bdl != null) {
			m_url = bdl.getString(MessageDetailActivity.G_MESSAGE_DETAIL_PARAM_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message_detail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// On this early return, wvPage stays unassigned and the page area stays blank. Nothing
		// else in this class touches wvPage.
		if (m_url == null || !GlobalMethod.isNetworkAvailable(getActivity())) {
			return;
		}

		wvPage = (WebView) getView().findViewById(R.id.wv_page);
		wvPage.getSettings().setJavaScriptEnabled(true);
		wvPage.loadUrl(m_url);
		// 页面内的链接继续在本WebView中打开
		wvPage.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					wvPage.loadUrl(url);
				}
				// Returning true tells the WebView that navigation was handled here. The manual
				// loadUrl above keeps every followed link inside the app.
				return true;
			}
		});
	}
}
