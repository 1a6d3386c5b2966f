package com.raldatec.weishang.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.message.MessageListActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MessageCenterFragment extends Fragment implements View.OnClickListener {
	private LinearLayout llBack;
	private RelativeLayout rl_trade, rl_like, rl_agent, rl_yiji, rl_system;
	private TextView tv_trade, tv_like, tv_agent, tv_yiji, tv_system;
	private int trade_count, like_count, agent_count, yiji_count, system_count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message_center, container,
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
		m_uiHandler.sendEmptyMessage(0);
		requestMessageCount();
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (trade_count > 0) {
					String strTips = trade_count + "";
					if (trade_count > 99) {
						strTips = "...";
					}
					tv_trade.setVisibility(View.VISIBLE);
					tv_trade.setText(strTips);
				} else {
					tv_trade.setVisibility(View.INVISIBLE);
					tv_trade.setText("");
				}

				if (like_count > 0) {
					String strTips = like_count + "";
					if (like_count > 99) {
						strTips = "...";
					}
					tv_like.setVisibility(View.VISIBLE);
					tv_like.setText(strTips);
				} else {
					tv_like.setVisibility(View.INVISIBLE);
					tv_like.setText("");
				}

				if (agent_count > 0) {
					String strTips = agent_count + "";
					if (agent_count > 99) {
						strTips = "...";
					}
					tv_agent.setVisibility(View.VISIBLE);
					tv_agent.setText(strTips);
				} else {
					tv_agent.setVisibility(View.INVISIBLE);
					tv_agent.setText("");
				}

				if (yiji_count > 0) {
					String strTips = yiji_count + "";
					if (yiji_count > 99) {
						strTips = "...";
					}
					tv_yiji.setVisibility(View.VISIBLE);
					tv_yiji.setText(strTips);
				} else {
					tv_yiji.setVisibility(View.INVISIBLE);
					tv_yiji.setText("");
				}

				if (system_count > 0) {
					String strTips = system_count + "";
					if (system_count > 99) {
						strTips = "...";
					}
					tv_system.setVisibility(View.VISIBLE);
					tv_system.setText(strTips);
				} else {
					tv_system.setVisibility(View.INVISIBLE);
					tv_system.setText("");
				}
			default:
				break;
			}
		}
	};

	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);

		rl_trade = (RelativeLayout) getView().findViewById(R.id.rl_trade);
		rl_trade.setOnClickListener(this);

		rl_like = (RelativeLayout) getView().findViewById(R.id.rl_like);
		rl_like.setOnClickListener(this);

		rl_agent = (RelativeLayout) getView().findViewById(R.id.rl_agent);
		rl_agent.setOnClickListener(this);

		rl_yiji = (RelativeLayout) getView().findViewById(R.id.rl_yiji);
		rl_yiji.setOnClickListener(this);

		rl_system = (RelativeLayout) getView().findViewById(R.id.rl_system);
		rl_system.setOnClickListener(this);

		tv_trade = (TextView) getView().findViewById(R.id.tv_trade);
		tv_like = (TextView) getView().findViewById(R.id.tv_like);
		tv_agent = (TextView) getView().findViewById(R.id.tv_agent);
		tv_yiji = (TextView) getView().findViewById(R.id.tv_yiji);
		tv_system = (TextView) getView().findViewById(R.id.tv_system);

		trade_count = 0;
		like_count = 0;
		agent_count = 0;
		yiji_count = 0;
		system_count = 0;
	}

	private void requestMessageCount() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			MyHttpTool http = new MyHttpTool();
			http.send(
					getActivity(),
					HttpRequest.HttpMethod.POST,
					"http://api.store.example/message/getMessageCount",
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
							if (responseInfo != null
									&& responseInfo.statusCode == 200
									&& responseInfo.result != null) {
								Log.e("返回数据====", responseInfo.result);
								try {
									// decode
									JSONObject jsonResponse = new JSONObject(
											responseInfo.result);

									JSONObject jsonMeta = jsonResponse
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");
										if (strStatus != null
												&& "N000000".equals(strStatus)) {
											// 符合回调条件
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											if (jsonData != null) {
												JSONObject objTrade = jsonData.optJSONObject("sold");
												if(objTrade != null){
													trade_count = objTrade.optInt("count");
												}
												
												JSONObject objFollow = jsonData.optJSONObject("follow");
												if(objFollow != null){
													like_count = objFollow.optInt("count");
												}
												
												JSONObject objAgent = jsonData.optJSONObject("agent");
												if(objAgent != null){
													agent_count = objAgent.optInt("count");
												}
												
												JSONObject objYiji = jsonData.optJSONObject("activity");
												if(objYiji != null){
													yiji_count = objYiji.optInt("count");
												}
												
												JSONObject objMessage = jsonData.optJSONObject("message");
												if(objMessage != null){
													system_count = objMessage.optInt("count");
												}
												
												m_uiHandler.sendEmptyMessage(0);
											}
										}
									}
								} catch (Exception ex) {
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.rl_trade:{
			Intent intent = new Intent();
			intent.setClass(getActivity(), MessageListActivity.class);
			Bundle bdl = new Bundle();
			bdl.putString("message_list_type", "sold");
			intent.putExtra("bundle_message_list", bdl);
			startActivity(intent);
		}
			break;
		case R.id.rl_like:{
			Intent intent = new Intent();
			intent.setClass(getActivity(), MessageListActivity.class);
			Bundle bdl = new Bundle();
			bdl.putString("message_list_type", "follow");
			intent.putExtra("bundle_message_list", bdl);
			startActivity(intent);
		}
			break;
		case R.id.rl_agent:{
			Intent intent = new Intent();
			intent.setClass(getActivity(), MessageListActivity.class);
			Bundle bdl = new Bundle();
			bdl.putString("message_list_type", "agent");
			intent.putExtra("bundle_message_list", bdl);
			startActivity(intent);
		}
			break;
		case R.id.rl_yiji:{
			Intent intent = new Intent();
			intent.setClass(getActivity(), MessageListActivity.class);
			Bundle bdl = new Bundle();
			bdl.putString("message_list_type", "activity");
			intent.putExtra("bundle_message_list", bdl);
			startActivity(intent);
		}
			break;
		case R.id.rl_system:{
			Intent intent = new Intent();
			intent.setClass(getActivity(), MessageListActivity.class);
			Bundle bdl = new Bundle();
			bdl.putString("message_list_type", "message");
			intent.putExtra("bundle_message_list", bdl);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
}
