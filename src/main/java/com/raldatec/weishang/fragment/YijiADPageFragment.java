/*
 * Shows a web page in a WebView under a title bar with a back link. The URL and title come from
 * the bundle "bundle_agent_center" in the host activity's intent; without that bundle the default
 * URL and an empty title are used.
 */
package com.raldatec.weishang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.GlobalMethod;
import com.umeng.analytics.MobclickAgent;

public class YijiADPageFragment extends Fragment {
	private LinearLayout llBack;
	private TextView tvTitle;
	private WebView wvPage;
	
	private String m_url = "http://www.vendor.example/";
	private String m_title = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_yiji_ad,container,false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
	    // Read in onCreate from the host activity's intent, so the values are set before init
	    // applies them.
	    Bundle bdl = getActivity().getIntent().getBundleExtra("bundle_agent_center");
		if(bdl != null) {
			m_url = bdl.getString("param_ad_url");
			m_title = bdl.getString("param_ad_title");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
	}
	
	@Override
	public void onPause() {
		/*
		 * 友盟-data
		 */
		MobclickAgent.onPause(getActivity());
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		/*
		 * 友盟-data
		 */
		MobclickAgent.onResume(getActivity());
		
		super.onResume();
	}
	
	private void init() {
		tvTitle = (TextView)(getView()).findViewById(R.id.tv_title);
		tvTitle.setText(m_title);
		
		llBack = (LinearLayout)(getView()).findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		// 检查网络是否连接
		if(GlobalMethod.isNetworkAvailable(getActivity())) {
			wvPage = (WebView)(getView()).findViewById(R.id.wv_page);
			wvPage.getSettings().setJavaScriptEnabled(true);
			wvPage.loadUrl(m_url);
			// Every link is loaded into this same WebView, and returning true stops the system
			// from handling it elsewhere.
			wvPage.setWebViewClient(new WebViewClient(){    
			    @Override  
			    public boolean shouldOverrideUrlLoading(WebView view, String url){
			        if(url!=null) {
			        	wvPage.loadUrl(url);
			        }
			        return true;  
			    }
			    
			});
		}
	}
}
