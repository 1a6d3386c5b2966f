/*
 * Shows one customer's reservation details, found by the mobile number the hosting activity passes
 * in its intent bundle. Once the view exists, init wires the back button and list, then
 * requestData posts the number to the server and shows a wait dialog. The network callback parses
 * the reply into a staging list and signals m_uiHandler, which copies those rows into the
 * adapter's list on the main thread. A message with what 3 on m_uiHandler reloads the data, and
 * dlgHandler opens and closes the dialog.
 */
package com.raldatec.weishang.fragment.customer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.adapter.CustomerDetailAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CustomerInfo;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetailFragment extends Fragment {

	private ListView lvContent;					//客户详情列表
	private LinearLayout llBack;
	/**
	 * m_lCustomer is the list the adapter shows; m_lCustomer4Add is filled in the network callback
	 * and copied into it only by m_uiHandler.
	 */
	private ArrayList<CustomerInfo> m_lCustomer,m_lCustomer4Add;		//数据结果集的集合
	private CustomerDetailAdapter m_adapter;
	
	private LoadingDialog dlgWait;				//请求网络时的等待提示对话框

	
	/**
	 * Stays null when the intent has no bundle, and then no request is sent; a bundle without the
	 * key gives an empty string, which is still sent.
	 */
	private String 	m_mobile			= null;//客户手机号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bdl	= getActivity().getIntent().getBundleExtra("bundle_customer_detail");
		
		if(bdl != null){
			m_mobile	= bdl.getString("customer_detail_mobile","");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customer_detail, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// init calls getView(), so it must run after onCreateView has returned the layout.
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
	/**
	 * 界面初始化
	 */
	private void init() {
		
		llBack	= (LinearLayout)getView().findViewById(R.id.ll_back);
		
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		lvContent = (ListView) getView().findViewById(R.id.lv_content);

		m_lCustomer	= new ArrayList<CustomerInfo>();
		m_lCustomer4Add=new ArrayList<CustomerInfo>();
		// The adapter gets m_uiHandler, so it can post what 3 to trigger a reload.
		m_adapter = new CustomerDetailAdapter(getActivity(), m_lCustomer,m_uiHandler);

		lvContent.setAdapter(m_adapter);
		
		requestData();						//获取数据并刷新界面
	}

	// 等待对话框的显示与关闭
	private Handler dlgHandler = new Handler() {
		// what 0 dismisses any dialog already showing and opens a new one; what 1 only closes it.
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}

				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				break;
			case 1:
				// Skips dismissal once the activity is gone or finishing, so the dialog is never
				// dismissed on a dead window.
				if (dlgWait != null && dlgWait.isShowing()
						&& getActivity()!=null&&!getActivity().isFinishing()){
					dlgWait.dismiss();
					dlgWait = null;
				}
				break;
			}
		};
	};

	
	// 用于用户刷新
	private Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://请求数据完成，更新界面完成
			{	
				// Replaces the shown rows in one step on the main thread, right before
				// notifyDataSetChanged, so the adapter never sees a half-filled list.
				m_lCustomer.clear();	
				m_lCustomer.addAll(m_lCustomer4Add);
				
				m_adapter.notifyDataSetChanged();			
				
				//清空数据集，以便后面的增加功能
				m_lCustomer4Add.clear();
				break;
			}
			// Reload request: sends the request again with the same mobile number.
			case 3:
				requestData();
				break;
			}
		}

		

	};
	/**
	 * 请求客户预约详情数据并刷新界面
	 */
	private void requestData() {
		
		// Without a network only a warning toast is shown; no dialog is opened and the list keeps
		// its rows.
		if(!GlobalMethod.isNetworkAvailable(getActivity())){
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		
		if(m_mobile==null)return;
		
		// Opens the wait dialog before sending; onSuccess and onFailure both post what 1 to close
		// it again.
		dlgHandler.sendEmptyMessage(0);
		
		RequestParams params =HttpUtil.getHttpRequestBasicParam();
		params.addBodyParameter("mobile", m_mobile);
		MyHttpTool http = new MyHttpTool();
		
		http.send(getActivity(),
				HttpRequest.HttpMethod.POST,
				"http://api.example/customer/customerReserveDetail",
				params,
        new RequestCallBack<String>() {
		@Override
		public void onStart() {
			
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			
		}
		
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Closes the dialog first, so it is closed whatever the reply contains.
			dlgHandler.sendEmptyMessage(1);

			if(responseInfo==null||responseInfo.statusCode!=200) 						//访问网络失败
				return;
			
			Object result	= responseInfo.result;
			try {
				if(result!=null){
					JSONObject jsonResponse	= new JSONObject(responseInfo.result);
					JSONObject jsonMeta		= jsonResponse.optJSONObject("meta");

					if(jsonMeta!=null)
					{
						String strStatus	= jsonMeta.optString("status");
						
						// Only the status "N000000" counts as success; any other status leaves the
						// shown list unchanged.
						if(strStatus!=null&&("N000000".equals(strStatus)))
						{
							JSONArray arrData	= jsonResponse.optJSONArray("data");
							if(arrData!=null){
								//清空临时数据集
								m_lCustomer4Add.clear();
								int len	= arrData.length();
								for(int i=0;i<len;++i){
									// Each element of the data array becomes one CustomerInfo, in
									// array order.
									JSONObject objGoods	= arrData.optJSONObject(i);

									CustomerInfo info	= new  CustomerInfo(objGoods);
									m_lCustomer4Add.add(info);
								}
								// Hand the staged rows to the main thread, where an empty data
								// array empties the list; a missing one, another status or a parse
								// error leaves the shown list unchanged.
								m_uiHandler.sendEmptyMessage(1);
								
								return;
							}
						}
					}
				}
			}catch (Exception e) {}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the dialog is closed and the list keeps its previous rows; no message is
			// shown.
			dlgHandler.sendEmptyMessage(1);

		}
		
		
	});

	}
	
	
	@Override
	public void onDestroy() {
		// Dismisses a dialog still open when the fragment is destroyed, so it does not stay
		// attached to the window.
		if (dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		
		
		super.onDestroy();
	}

	
	
	
}
