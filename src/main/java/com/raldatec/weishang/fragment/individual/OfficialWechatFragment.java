/*
 * Shows a back button and a web page whose address comes from GlobalInfo.g_about_info, which
 * IndividualCenterFragment requests. The page loads once, in init, and only when that address
 * exists and the network is available; links inside it keep opening in the same WebView.
 */
package com.raldatec.weishang.fragment.individual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.umeng.analytics.MobclickAgent;

/**
 * 官方微信
 */
public class OfficialWechatFragment extends Fragment {

	// 返回按钮
	private LinearLayout llBack;
	
	private WebView wvPage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_official_wechat, container,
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
		MobclickAgent.onResume(getActivity()); // 统计时长
		super.onResume();
	}
	
	private void init() {
		// 获取返回按钮
		this.llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		// Delegates to the host activity's back handling.
		this.llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		// Without the about info or its weixin path, the fragment returns early and leaves wvPage
		// unassigned, so the page stays blank.
		if(GlobalInfo.g_about_info == null || GlobalInfo.g_about_info.getWeixinpath() == null)
		{
			return;
		}
		if(!GlobalMethod.isNetworkAvailable(getActivity()))
		{
			return;
		}
		
		wvPage = (WebView) getView().findViewById(R.id.wv_page);
		wvPage.getSettings().setJavaScriptEnabled(true);
		wvPage.loadUrl(GlobalInfo.g_about_info.getWeixinpath());
		// 页面内的链接继续在本WebView中打开
		wvPage.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url != null)
				{
					wvPage.loadUrl(url);
				}
				return true;
			}
		});
		
	}
}
