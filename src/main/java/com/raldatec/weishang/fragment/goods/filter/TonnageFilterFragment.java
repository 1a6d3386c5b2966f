/*
 * Lets the user pick one tonnage value, or no limit, for whichever of three goods lists
 * GlobalCache.g_goods_list_filter_type names, and stores the pick in that list's temporary filter
 * in GlobalCache. init reads the current pick and wires the cancel row, the no-limit row and the
 * option list. It then fills the list from the tonnage options cached in GlobalInfo, or requests
 * them from the server when none are cached. Both paths stage the options in m_lData4Add and
 * message m_uiHandler, which moves them into the adapter's list.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.vo.FilterItem;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.RoutineFilterSerializable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 产品吨位筛选现实界面
 */
public class TonnageFilterFragment extends Fragment implements View.OnClickListener {
	// 取消按钮
	private TextView m_tvCancel;

	// 不限界面
	private RelativeLayout m_llAll;
	// 全部选中状态
	private ImageView m_ivAllSelected;
	// 筛选内容显现列表
	private ListView m_lvContent;
	// 筛选数据源
	private List<FilterItem> m_lData;
	// 用于更新的数据源
	private List<FilterItem> m_lData4Add;
	// 适配器
	private BaseAdapter m_adapter;
	// 已选中的项目
	private FilterItem m_selectedItem;

	/**
	 * Only inflates the layout; the view lookups wait for onActivityCreated, when getView() and
	 * getActivity() are both usable by init.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tonnage_filter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	@Override
	public void onPause() {
		// The analytics pause and resume calls are paired so the agent can time this screen.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 获取当前选中的项目
		switch (GlobalCache.g_goods_list_filter_type) {
		// For list types 1 to 3 the temp filter is created when missing, so the click handlers
		// below can call its setter directly; any other type leaves m_selectedItem null.
		case 1:
			if (GlobalCache.g_goodsFilterSerializable_own_temp == null) {
				GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
			}
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_tonnage();
			break;
		case 2:
			if (GlobalCache.g_goodsFilterSerializable_agent_temp == null) {
				GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
			}
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_tonnage();
			break;
		case 3:
			if (GlobalCache.g_goodsFilterSerializable_review_temp == null) {
				GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
			}
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_tonnage();
			break;
		default:
			break;
		}

		// 取消按钮
		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);

		// 不限界面
		m_llAll = (RelativeLayout) getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);

		// 不限界面的全部选中标志
		m_ivAllSelected = (ImageView) getView().findViewById(R.id.iv_all_selected);
		// A null selection means no tonnage limit, so the no-limit row shows the tick and no list
		// row matches.
		if (m_selectedItem == null) {
			m_ivAllSelected.setVisibility(ImageView.VISIBLE);
		} else {
			m_ivAllSelected.setVisibility(ImageView.INVISIBLE);
		}

		// 内容
		m_lvContent = (ListView) getView().findViewById(R.id.lv_content);
		// The adapter holds m_lData by reference, so m_lData is only refilled in place;
		// m_lData4Add is the staging list the handler copies from.
		m_lData = new ArrayList<FilterItem>();
		m_lData4Add = new ArrayList<FilterItem>();

		m_adapter = new FilterAdapter(getActivity(), m_lData);
		m_lvContent.setAdapter(m_adapter);
		m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取当前选中的项目
				switch (GlobalCache.g_goods_list_filter_type) {
				case 1:
					// The tapped row's own FilterItem becomes the tonnage filter, and the picker
					// closes at once, so each tap is final.
					GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_tonnage(m_lData.get(position));
					break;
				case 2:
					GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_tonnage(m_lData.get(position));
					break;
				case 3:
					GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_tonnage(m_lData.get(position));
					break;
				default:
					break;
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// The cached options are used with no network call when the tonnage list is present and
		// non-empty; otherwise, even if the cache holds other options, the server is asked.
		if (GlobalInfo.g_goodsFilterInfo != null && GlobalInfo.g_goodsFilterInfo.getTonnage() != null
				&& GlobalInfo.g_goodsFilterInfo.getTonnage().size() > 0) {
			m_lData4Add.clear();
			m_lData4Add.addAll(GlobalInfo.g_goodsFilterInfo.getTonnage());
			m_uiHandler.sendEmptyMessage(0);
		} else {
			getGoodsFilterList();
		}
	}

	/**
	 * 获取货物筛选列表
	 */
	private void getGoodsFilterList() {
		// Sends the cached filter version as v, or an empty string when nothing is cached, so the
		// reply can be checked against it.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		String strVer = "";
		if (GlobalInfo.g_goodsFilterInfo != null && GlobalInfo.g_goodsFilterInfo.getVersion() != null) {
			strVer = GlobalInfo.g_goodsFilterInfo.getVersion();
		}
		params.addBodyParameter("v", strVer);

		final String local_ver = strVer;

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.shop.example/basic/getRoutineSearch", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					// Start, progress and failure do nothing, so a failed request leaves the list
					// as it is.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
							try {
								JSONObject jsonResponse = new JSONObject(responseInfo.result);// 申明响应
																								// JSON
																								// 对象
								JSONObject jsonMeta = jsonResponse.optJSONObject("meta");// 获取
																							// meta
																							// 节点
								if (jsonMeta != null) {
									String strStatus = jsonMeta.optString("status");// 获取
																					// status
																					// 节点
									if (strStatus != null && "N000000".equals(strStatus)) {
										JSONObject jsonData = jsonResponse.optJSONObject("data");// 获取
																									// data
																									// 节点
										if (jsonData != null) {
											String server_ver = jsonData.optString("v");
											// The cache is rebuilt only when the server's v
											// differs from the version sent: with local "5" and
											// server "6", GlobalInfo and the file are replaced and
											// the list is refilled; with "5" and "5" nothing
											// changes.
											if (server_ver != null && !local_ver.equals(server_ver)) {
												// 将筛选信息缓存到全局变量和文件
												RoutineFilterSerializable obj = new RoutineFilterSerializable(jsonData);
												if (obj != null) {
													// Replaces the shared GlobalInfo filter info and
													// also writes the object to the goods filter list
													// path from FilePathUtil.
													GlobalInfo.g_goodsFilterInfo = obj;
													String strPath = FilePathUtil.getGoodsFilterListFilePath(getActivity());
													FileIOUtil.saveObject(strPath, obj);
													m_lData4Add.clear();
													m_lData4Add.addAll(GlobalInfo.g_goodsFilterInfo.getTonnage());
													m_uiHandler.sendEmptyMessage(0);
												}
											}
										}
									}
								}
							} catch (Exception e) {
								// Any exception while parsing, building or saving is logged, and
								// the list keeps its current rows.
								Log.e("TonnageFilterFragment", "getRoutineSearch response handling failed", e);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Cancel closes the picker without touching the temp filter, so the earlier tonnage
			// choice stays.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// Null is how no limit is stored; init reads it back as the no-limit state.
		case R.id.rl_all:
			// 清除当前选中的项目
			switch (GlobalCache.g_goods_list_filter_type) {
			case 1:
				GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_tonnage(null);
				break;
			case 2:
				GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_tonnage(null);
				break;
			case 3:
				GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_tonnage(null);
				break;
			default:
				break;
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * 筛选列表适配器
	 */
	private class FilterAdapter extends BaseAdapter {
		private List<FilterItem> list;
		private LayoutInflater inflater;

		/**
		 * Keeps the caller's list rather than a copy, so refilling m_lData and calling
		 * notifyDataSetChanged is what updates the rows.
		 */
		public FilterAdapter(Context context, List<FilterItem> list) {
			super();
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
			// A row is inflated and its two child views cached in a ViewHolder tag only once;
			// recycled rows just read the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_filter_common, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FilterItem item = list.get(position);
			holder.name.setText(item.getDesc());

			// 是否选中
			if (null != m_selectedItem && m_selectedItem.getValue().equals(item.getValue())) {
				holder.selected.setVisibility(ImageView.VISIBLE);
			} else {
				holder.selected.setVisibility(ImageView.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * 优化内存效率
		 */
		private class ViewHolder {
			TextView name;
			ImageView selected;
		}
	}

	/**
	 * Built with the default constructor, the handler runs on the looper of the thread that
	 * creates the fragment; both data paths send message 0 so the swap and redraw happen there.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty staging list is skipped, so a reply without tonnage options never clears
			// rows already shown.
			if (!m_lData4Add.isEmpty()) {
				m_lData.clear();
				m_lData.addAll(m_lData4Add);
				m_adapter.notifyDataSetChanged();
			}
		}
	};
}
