/*
 * Lists goods tags and returns the one the user taps to the calling activity as a result. Tags
 * come from the GlobalInfo cache when it holds any; otherwise requestGoodsTag posts the cached
 * version to the server. On a newer version it replaces the cache, saves it to a file and passes
 * the list through lData4Add to m_uiHandler, which refills the adapter's list. dlgHandler shows a
 * loading dialog before the request and hides it on each response. Cancel returns RESULT_OK with a
 * null tag.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsTagInfo;
import com.raldatec.weishang.vo.GoodsTagInfoSerializable;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodsTagFragment extends Fragment {
	/**
	 * Intent extra key under which the result holds the tapped GoodsTagInfo, or null after cancel.
	 */
	public static final String kSelectedTag = "selected_tag";// 选择的标签
	private TextView m_tvCancel;
	private ListView lvContent;
	private GoodsTagAdapter m_adapter;
	/**
	 * The adapter shows this same list instance; lData4Add is filled by the network callback and
	 * copied into lData by m_uiHandler.
	 */
	private List<GoodsTagInfo> lData;
	private List<GoodsTagInfo> lData4Add;
	private LoadingDialog dlgWait;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_tag, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bdl = new Bundle();
				// Cancel still reports RESULT_OK, with null under the key, so callers must check
				// the value rather than the result code.
				bdl.putSerializable(kSelectedTag, null);// 选择的标签
				intent.putExtras(bdl);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		lvContent = (ListView) getView().findViewById(R.id.lv_content);
		lData = new ArrayList<GoodsTagInfo>();
		lData4Add = new ArrayList<GoodsTagInfo>();
		// Cached tags are shown at once; the server is asked only when the cache is missing or
		// empty, and the list fills in later through m_uiHandler.
		if (GlobalInfo.g_goodsTagInfo != null && GlobalInfo.g_goodsTagInfo.getList() != null && GlobalInfo.g_goodsTagInfo.getList().size() > 0) {
			lData.addAll(GlobalInfo.g_goodsTagInfo.getList());
		} else {
			requestGoodsTag();
		}

		m_adapter = new GoodsTagAdapter(getActivity(), lData);
		lvContent.setAdapter(m_adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, which indexes lData directly because the adapter wraps
				// that same list.
				GoodsTagInfo info = lData.get(arg2);
				Intent intent = new Intent();
				Bundle bdl = new Bundle();
				bdl.putSerializable(kSelectedTag, info);// 选择的标签
				intent.putExtras(bdl);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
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
	 * 请求标签数组
	 */
	private void requestGoodsTag() {
		// With no network the request is skipped after a warning, so the list stays empty.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {// 检查网络连接状态
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}

		// what 0 shows the loading dialog; both onSuccess and onFailure send what 1 to hide it.
		dlgHandler.sendEmptyMessage(0);

		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		String strVer = "";
		if (GlobalInfo.g_goodsTagInfo != null && GlobalInfo.g_goodsTagInfo.getVersion() != null)
			strVer = GlobalInfo.g_goodsTagInfo.getVersion();
		// Sends the cached version, or an empty string when there is none, for the server to
		// compare against.
		params.addBodyParameter("v", strVer);
		final String local_ver = strVer;

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.shop.example/basic/getTagList", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dlgHandler.sendEmptyMessage(1);
				if (responseInfo != null && responseInfo.statusCode == 200) {
					if (responseInfo.result != null) {
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if (jsonMeta != null) {
								String strStatus = jsonMeta.optString("status");
								// Only status N000000 counts as success; other statuses or missing
								// fields are dropped silently, while a JSON parse error shows an
								// error toast.
								if (strStatus != null && "N000000".equals(strStatus)) {
									JSONObject jsonData = jsonResponse.optJSONObject("data");
									if (jsonData != null) {
										String server_ver = jsonData.optString("v");
										// The cache is replaced and written to file only when the
										// server version differs from the local one; an equal
										// version leaves the list unchanged.
										if (server_ver != null && !local_ver.equals(server_ver)) {// 本地版本与服务器版本不一致，需要更新数据
											GlobalInfo.g_goodsTagInfo = new GoodsTagInfoSerializable(jsonData);
											if (GlobalInfo.g_goodsTagInfo != null) {
												String strPath = FilePathUtil.getGoodsTagInfoFilePath(getActivity());
												FileIOUtil.saveObject(strPath, GlobalInfo.g_goodsTagInfo);

												if (GlobalInfo.g_goodsTagInfo.getList() != null && GlobalInfo.g_goodsTagInfo.getList().size() > 0) {
													// Staging the tags in lData4Add and sending what 0
													// lets m_uiHandler change lData on the handler's
													// thread rather than inside the callback.
													lData4Add.clear();
													lData4Add.addAll(GlobalInfo.g_goodsTagInfo.getList());
													m_uiHandler.sendEmptyMessage(0);
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dlgHandler.sendEmptyMessage(1);
				ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
			}
		});
	}

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment; it replaces lData wholesale, so repeated refreshes never duplicate rows.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!lData4Add.isEmpty()) {
				lData.clear();
				lData.addAll(lData4Add);
				lData4Add.clear();

				m_adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Overrides dispatchMessage instead of handleMessage, so each message goes straight to this
	 * switch.
	 */
	private Handler dlgHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A dialog that is already showing is dismissed first, so at most one stays open.
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				break;
			case 1:
				// Dismissal is skipped when the activity is gone or finishing; onDestroy then
				// dismisses the dialog if it is still showing.
				if (dlgWait != null && dlgWait.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Dismisses a dialog still on screen before the fragment is destroyed.
		if (dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}

	private class GoodsTagAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<GoodsTagInfo> list;

		/**
		 * Holds the caller's list reference, so changes made to lData show up after
		 * notifyDataSetChanged.
		 */
		public GoodsTagAdapter(Context context, List<GoodsTagInfo> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag
			// only when no reusable view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_goods_tag, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getTag_name());
			return convertView;
		}

		private class ViewHolder {
			TextView name;
		}
	}
}
