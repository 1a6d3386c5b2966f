/*
 * Shows an introduction web page in a WebView. Once the activity is created, init wires the back
 * row to the host activity's back handling and, when GlobalInfo.g_about_info holds a description
 * path and the network is up, loads that path with JavaScript enabled.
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

public class YijiIntroductionFragment extends Fragment {

    private LinearLayout llBack;
    private WebView wvPage;

    public YijiIntroductionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_yiji_introduction, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() is only available after onCreateView has returned the
        // inflated layout.
        init();
    }

    @Override
    public void onPause() {
        // umeng
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        // umeng
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    /**
     * 初始化
     */
    private void init() {
        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // With no about info, no path or no network, the WebView is left empty and wvPage stays
        // null, because it is only looked up inside this branch.
        if (GlobalInfo.g_about_info != null) {
            if (GlobalInfo.g_about_info.getDescpath() != null
                    && GlobalMethod.isNetworkAvailable(getActivity())) {
                wvPage = (WebView) getView().findViewById(R.id.wv_page);

                wvPage.getSettings().setJavaScriptEnabled(true);
                wvPage.loadUrl(GlobalInfo.g_about_info.getDescpath());
                // 再跳转, 还是在WebView页面显示网页
                wvPage.setWebViewClient(new WebViewClient() {
                    // Loading the url in wvPage and returning true keeps links and redirects
                    // inside this WebView instead of handing them to another app; a null url loads
                    // nothing but is still reported as handled.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        if (url != null) {
                            wvPage.loadUrl(url);
                        }

                        return true;
                    }
                });
            }
        }
    }
}
