/*
 * Shows the first-level goods categories for a goods-list filter and stores the tapped row as a
 * deep-cloned copy in GlobalCache.g_filter_category_1_temp, then asks the host activity to open
 * the second-level step. GlobalCache.g_goods_list_filter_type (1, 2 or 3) picks which temporary
 * GoodsFilterSerializable is read on entry and cleared by the "all" row. Rows come from the cached
 * GlobalInfo.g_categoryInfo_1 when it is present. Otherwise a POST fetches them, saves them to a
 * file and hands them to m_uiHandler, which refills the shared list and rebuilds the adapter.
 * Building a CategoryAdapter also fills m_alphaIndexer, which the side letter bar uses to jump the
 * list.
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
import android.widget.EditText;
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
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CategoryInfo;
import com.raldatec.weishang.vo.CategoryInfoSerializable;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.widget.LetterListView;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CategoryFilterFragment1 extends Fragment implements
		View.OnClickListener {

	private TextView m_tvCancel;
	private TextView m_tvOK;
	private RelativeLayout m_llAll;
	private ImageView m_ivAllSelected;
	private ListView m_lvCategory;
	private LetterListView m_lvLetter;
	private EditText m_etSearch;

	/**
	 * Rows shown by the adapter and read by position in the item click listener. It is refilled in
	 * place rather than replaced, so both keep pointing at the same list.
	 */
	private List<CategoryInfo> m_lCategory;
	private List<CategoryInfo> m_lCategory4Add;// 在线刷新时用
	private BaseAdapter m_adapter;

	private HashMap<String, Integer> m_alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_filter_1, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init runs here rather than in onCreateView because it finds its views through getView(),
		// which returns the inflated layout only after onCreateView has returned.
		init();
	}

	@Override
	public void onPause() {
		// Pauses the analytics page session, which onResume below starts again, so the two calls
		// stay paired over the fragment's visible time.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void init() {
		// Makes sure the temporary filter object for the current list type exists, because the
		// second switch below calls getFilter_category_1 on it without a null check. A type
		// outside 1 to 3 creates nothing and leaves the selection null.
		switch (GlobalCache.g_goods_list_filter_type) {
		case 1:
			if (GlobalCache.g_goodsFilterSerializable_own_temp == null) {
				GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
			}
			break;
		case 2:
			if (GlobalCache.g_goodsFilterSerializable_agent_temp == null) {
				GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
			}
			break;
		case 3:
			if (GlobalCache.g_goodsFilterSerializable_review_temp == null) {
				GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
			}
			break;
		}

		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		m_tvOK = (TextView) getView().findViewById(R.id.tv_ok);
		m_tvOK.setOnClickListener(this);

		m_llAll = (RelativeLayout) getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);

		m_ivAllSelected = (ImageView) getView().findViewById(
				R.id.iv_all_selected);

		m_lvCategory = (ListView) getView().findViewById(R.id.lv_category);
		// A filter without a category leaves no pick from an earlier visit or list type.
		GlobalCache.g_filter_category_1_temp = null;
		switch (GlobalCache.g_goods_list_filter_type) {
		case 1:
			if (GlobalCache.g_goodsFilterSerializable_own_temp
					.getFilter_category_1() != null) {
				GlobalCache.g_filter_category_1_temp = (CategoryInfo) GlobalCache.g_goodsFilterSerializable_own_temp
						.getFilter_category_1().deepClone();
			}
			break;
		case 2:
			if (GlobalCache.g_goodsFilterSerializable_agent_temp
					.getFilter_category_1() != null) {
				GlobalCache.g_filter_category_1_temp = (CategoryInfo) GlobalCache.g_goodsFilterSerializable_agent_temp
						.getFilter_category_1().deepClone();
			}
			break;
		case 3:
			if (GlobalCache.g_goodsFilterSerializable_review_temp
					.getFilter_category_1() != null) {
				GlobalCache.g_filter_category_1_temp = (CategoryInfo) GlobalCache.g_goodsFilterSerializable_review_temp
						.getFilter_category_1().deepClone();
			}
			break;
		}
		// This reads the temp selection after it is overwritten from the filter object above. A
		// category id of 0 or more means a concrete category is chosen, so the "all" tick is
		// hidden.
		if (GlobalCache.g_filter_category_1_temp != null
				&& GlobalCache.g_filter_category_1_temp.getCategory_id() >= 0) {
			m_ivAllSelected.setVisibility(View.INVISIBLE);
		} else {
			m_ivAllSelected.setVisibility(View.VISIBLE);
		}
		m_lCategory = new ArrayList<CategoryInfo>();
		m_lCategory4Add = new ArrayList<CategoryInfo>();
		// Only entries with frequently_used 0 are shown. With no cached data the list starts
		// empty, and requestCategoryInfo fills it later through m_uiHandler. When a cache is
		// present, no request is made.
		if (GlobalInfo.g_categoryInfo_1 != null) {
			List<CategoryInfo> lData = GlobalInfo.g_categoryInfo_1.getList();
			if (lData != null && lData.size() > 0) {
				for (CategoryInfo info : lData) {
					if (info.getFrequently_used() == 0) {
						m_lCategory.add(info);
					}
				}
			}
		} else {
			requestCategoryInfo();
		}
		m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
		m_lvCategory.setAdapter(m_adapter);
		m_lvCategory
				.setOnItemClickListener(new CategoryFilterItemClickListener());

		m_lvLetter = (LetterListView) getView().findViewById(R.id.lv_letter);
		// Touching a letter on the side bar scrolls the list to that letter's first row, looked up
		// in m_alphaIndexer.
		m_lvLetter
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		// Focusing the search box does not filter this list. If the host activity implements
		// MainFilterClickListener, it is asked to switch to the category search step.
		m_etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus
						&& getActivity() instanceof MainFilterFragment.MainFilterClickListener) {
					((MainFilterFragment.MainFilterClickListener) getActivity()).onFilterClick(MainFilterFragment.GOODS_MAIN_FILTER_CODE_CATEGORY_SEARCH);
				}
			}
		});

	}

	/**
	 * Fills the fragment's m_alphaIndexer as a side effect of construction. Each row it renders
	 * has an optional letter header and a tick for the current selection.
	 */
	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CategoryInfo> list;

		public CategoryAdapter(Context context, List<CategoryInfo> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			m_alphaIndexer = new HashMap<String, Integer>();
			int iCount = 0; // 统计列表前端已经显示的常用分类
			// Records where each run of a first letter starts. For letters A, A, B: i=0 compares
			// with " " and stores A→0, i=1 matches the previous A, and i=2 differs and stores B→2,
			// giving {A:0, B:2}. A letter that appears again after a different one is overwritten
			// with the later run's start.
			for (int i = 0; i < list.size(); i++) {
				CategoryInfo info = list.get(i);
				// The lists this fragment passes in hold only entries with frequently_used 0, so
				// iCount stays 0 and i-1-iCount is negative only for the first row.
				if (info.getFrequently_used() == 1) {
					iCount++;
					continue;
				}

				// 当前汉语拼音首字母
				String currentStr = info.getFirst_letter();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = (i - 1 - iCount) >= 0 ? list.get(
						i - 1).getFirst_letter() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = list.get(i).getFirst_letter();
					m_alphaIndexer.put(name, i);
				}
			}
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
			// Reuses the recycled row and its ViewHolder when one is given, so findViewById runs
			// only for newly inflated rows.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_category_filter, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).getCategory_name());

			int iCount = 0; // 列表前端显示的常用分类
			// This count is recomputed on every call, walking the whole list once for each row
			// that is bound.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFrequently_used() == 1) {
					iCount++;
				}
			}
			String currentStr = list.get(position).getFirst_letter();
			String previewStr = (position - 1 - iCount) >= 0 ? list.get(
					position - 1).getFirst_letter() : " ";
			// The header shows only on the first row of each letter run, which matches the
			// positions stored in m_alphaIndexer. Rows in a leading frequently used block
			// (position below iCount) never show one.
			if ((position - iCount) < 0 || previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.GONE);
			} else {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			}

			// The selection is matched by category id rather than by object, because the stored
			// selection is a deep clone.
			if (GlobalCache.g_filter_category_1_temp != null
					&& GlobalCache.g_filter_category_1_temp.getCategory_id() == list
							.get(position).getCategory_id()) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			ImageView selected;
		}

	}

	// 分类列表条目点击事件监听
	private class CategoryFilterItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			try {
				// Reads from m_lCategory, the same list the adapter holds, so pos maps to the
				// tapped row.
				CategoryInfo info = m_lCategory.get(pos);
				if (info != null) {
					// Picking a different category, or the first one, replaces the clone and
					// clears g_l_filter_category_temp, which drops second-level picks made under
					// the old category. Tapping the already selected category keeps them.
					if (GlobalCache.g_filter_category_1_temp != null) {
						if (GlobalCache.g_filter_category_1_temp
								.getCategory_id() != info.getCategory_id()) {
							GlobalCache.g_filter_category_1_temp = (CategoryInfo) info.deepClone();
							GlobalCache.g_l_filter_category_temp.clear();
						}
					} else {
						GlobalCache.g_filter_category_1_temp = (CategoryInfo) info.deepClone();
						GlobalCache.g_l_filter_category_temp.clear();
					}

					// The host then moves to the second-level category step. This fragment does
					// not write the selection into the filter object itself.
					if (getActivity() instanceof MainFilterFragment.MainFilterClickListener) {
						((MainFilterFragment.MainFilterClickListener) getActivity()).onFilterClick(MainFilterFragment.GOODS_MAIN_FILTER_CODE_CATEGORY_2);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// 字母列表监听器
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no category are ignored, so touching them leaves the scroll position
			// unchanged.
			if (m_alphaIndexer.get(s) != null) {
				int position = m_alphaIndexer.get(s);
				m_lvCategory.setSelection(position);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and OK both only pop the back stack. Neither copies g_filter_category_1_temp into
		// the filter object here.
		case R.id.tv_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.tv_ok:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// Choosing "all" removes the first-level category from the temporary filter for the
		// current list type and then closes the screen. For a type outside 1 to 3, only the pop
		// happens.
		case R.id.rl_all:
			switch (GlobalCache.g_goods_list_filter_type) {
			case 1:
				GlobalCache.g_goodsFilterSerializable_own_temp
						.setFilter_category_1(null);
				break;
			case 2:
				GlobalCache.g_goodsFilterSerializable_agent_temp
						.setFilter_category_1(null);
				break;
			case 3:
				GlobalCache.g_goodsFilterSerializable_review_temp
						.setFilter_category_1(null);
				break;
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}

	private void requestCategoryInfo() {
		// Without a network the user gets a warning and the list stays as it is, which is empty
		// when this is called from init.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// The local version is sent as "v" so the server's version can be compared with it. It
		// stays empty when no cached data or version exists.
		String strVer = "";
		if (GlobalInfo.g_categoryInfo_1 != null
				&& GlobalInfo.g_categoryInfo_1.getVersion() != null) {
			strVer = GlobalInfo.g_categoryInfo_1.getVersion();
		}
		params.addBodyParameter("v", strVer);

		// Copied into a final local so the anonymous callback can compare against it.
		final String local_ver = strVer;

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.shop.example/basic/getNewCategorysList", params,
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
						// Responses other than HTTP 200 are ignored, as are calls to onFailure,
						// and both leave the list unchanged.
						if (responseInfo == null
								|| responseInfo.statusCode != 200) {
							return;
						}
						Object result = responseInfo.result;
						try {
							if (result != null) {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									// Only a meta status of "N000000" counts as success. Any other
									// value leaves the cached data and the list untouched.
									if (strStatus != null
											&& "N000000".equals(strStatus)) {
										JSONObject jsonData = jsonResponse
												.optJSONObject("data");
										if (jsonData != null) {
											String server_ver = jsonData
													.optString("v");
											// Data is replaced only when the server's version
											// differs from the one sent, so an equal version keeps
											// the current cache.
											if (server_ver != null
													&& !local_ver
															.equals(server_ver)) {
												GlobalInfo.g_categoryInfo_1 = new CategoryInfoSerializable(
														jsonData);
												if (GlobalInfo.g_categoryInfo_1 != null) {
													// The new data is written to the category file so
													// that later runs can load it without a request.
													String strPath = FilePathUtil
															.getGoodsCategoryInfoFilePath_1(getActivity());
													FileIOUtil
															.saveObject(
																	strPath,
																	GlobalInfo.g_categoryInfo_1);
												}

												List<CategoryInfo> lData = GlobalInfo.g_categoryInfo_1
														.getList();
												if (lData != null
														&& lData.size() > 0) {
													// Builds the staging list with the same
													// frequently_used filter as init and leaves the
													// visible list alone. The swap happens in
													// m_uiHandler's handleMessage.
													m_lCategory4Add.clear();
													for (CategoryInfo info : lData) {
														if (info.getFrequently_used() == 0) {
															m_lCategory4Add
																	.add(info);
														}
													}
													m_uiHandler
															.sendEmptyMessage(0);
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							// Parsing or file errors are logged and leave the visible list
							// unchanged.
							Log.e("CategoryFilterFragment1", "getNewCategorysList response handling failed", e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment. Message 0 from requestCategoryInfo triggers the swap.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty staging list leaves the shown rows as they are. Otherwise the visible list
			// is cleared and refilled in place, so the item click listener keeps reading the same
			// list object.
			if (!m_lCategory4Add.isEmpty()) {
				m_lCategory.clear();
				m_lCategory.addAll(m_lCategory4Add);
				m_lCategory4Add.clear();
				// A new adapter rebuilds the letter index for the refilled list.
				m_adapter = new CategoryAdapter(m_lvCategory.getContext(), m_lCategory);
				m_lvCategory.setAdapter(m_adapter);
			}
		}
	};

}
