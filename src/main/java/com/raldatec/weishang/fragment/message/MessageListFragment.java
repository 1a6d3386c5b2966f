package com.raldatec.weishang.fragment.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.adapter.MessageListAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.MessageInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends Fragment {
	private String m_type;

	private LinearLayout llBack;
	private TextView tvTitle;
	private ListView lvContent;

	private List<MessageInfo> lData;
	private List<MessageInfo> lData4Add;

	private MessageListAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bdl = getActivity().getIntent().getBundleExtra(
				"bundle_message_list");
		if (bdl != null) {
			m_type = bdl.getString("message_list_type");
		}

		if (m_type == null) {
			m_type = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_message_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
		requestMessageList();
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

		tvTitle = (TextView) getView().findViewById(R.id.tv_title);
		if ("sold".equals(m_type)) {
			tvTitle.setText(getResources().getString(
					R.string.string_message_trade));
		} else if ("follow".equals(m_type)) {
			tvTitle.setText(getResources()
					.getString(R.string.string_message_like));
		} else if ("agent".equals(m_type)) {
			tvTitle.setText(getResources().getString(
					R.string.string_message_agent));
		} else if ("activity".equals(m_type)) {
			tvTitle.setText(getResources()
					.getString(R.string.string_message_yiji));
		} else if ("message".equals(m_type)) {
			tvTitle.setText(getResources().getString(
					R.string.string_message_system));
		} else {
			tvTitle.setText("");
		}

		lData = new ArrayList<MessageInfo>();
		lData4Add = new ArrayList<MessageInfo>();

		lvContent = (ListView) getView().findViewById(R.id.lv_content);
		m_adapter = new MessageListAdapter(getActivity(), lData);
		lvContent.setAdapter(m_adapter);
	}

	private Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (lData4Add.size() > 0) {
				lData.clear();
				lData.addAll(lData4Add);
				m_adapter.notifyDataSetChanged();

				lData4Add.clear();
			}
		}
	};

	private void requestMessageList() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("type", m_type);
			MyHttpTool http = new MyHttpTool();
			http.send(
					getActivity(),
					HttpRequest.HttpMethod.POST,
					"http://api.store.example/message/getMessageList",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								try {
									// decode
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
												// 符合回调条件
												JSONArray jsonArr = jsonResponse
														.optJSONArray("data");
												if (jsonArr != null
														&& jsonArr.length() > 0) {
													lData4Add.clear();

													for (int i = 0; i < jsonArr
															.length(); i++) {
														JSONObject obj = jsonArr
																.optJSONObject(i);
														lData4Add
																.add(new MessageInfo(
																		obj));
													}

													if (lData4Add.size() > 0) {
														m_uiHandler
																.sendEmptyMessage(0);
													}
												}
											} else {
												ToastTool.showErrorTips(
														getActivity(), strInfo);
											}
										}
									}
								} catch (Exception ex) {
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
	}
}
