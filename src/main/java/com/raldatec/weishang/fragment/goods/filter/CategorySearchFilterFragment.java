/*
 * Lets the user search product categories by keyword and pick one for the goods filter. Each edit
 * of the search box that leaves non-blank text posts the keywords to the server. The callback
 * parses level-1 categories into a map keyed by id and their children into a flat list, then
 * signals the handler. The handler copies the children into the adapter's list and rebinds it, or
 * clears everything. Tapping a row writes clones of the parent and child into global filter state,
 * then pops this fragment off the back stack.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CategoryInfo;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品筛选中按关键字搜索类别的页面
 */
public class CategorySearchFilterFragment extends Fragment implements View.OnClickListener {

	// 控件
	private EditText m_etSearch;// 搜索框
	private TextView m_tvCancel;// 取消
	private ImageView m_ivDelete;// 删除搜索框中的内容

	private ListView m_lvCategory;// 类别lv
	/**
	 * Backing list of the adapter; only the handler replaces its contents, copying from
	 * m_lCategoryL2All.
	 */
	private List<CategoryInfo> m_lCategory;// 所有类别列表
	/**
	 * Level-1 categories from the latest response, keyed by category id; the adapter and the click
	 * listener look up each child's parent id here.
	 */
	private Map<Integer, CategoryInfo> m_mCategoryL1;// 所有一级类别列表

	private BaseAdapter m_adapter;

	// 变量

	protected int is_often;
	/**
	 * Every level-2 category parsed from the latest response, in response order; handler message 0
	 * copies it into m_lCategory.
	 */
	private List<CategoryInfo> m_lCategoryL2All;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_search_filter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init calls getView(), which is only set once onCreateView has returned.
		init();
	}

	@Override
	public void onPause() {
		// Page pause and resume are reported to the Umeng analytics agent with the host activity.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void init() {
		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		
		m_lvCategory = (ListView) getView().findViewById(R.id.lv_category);
		m_mCategoryL1 = new HashMap<Integer, CategoryInfo>();
		m_lCategoryL2All = new ArrayList<CategoryInfo>();
		m_lCategory = new ArrayList<CategoryInfo>();
		// The adapter keeps a reference to this same list instance rather than a copy.
		m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
		m_lvCategory.setAdapter(m_adapter);
		m_lvCategory.setOnItemClickListener(new CategoryItemClickListener());
		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		m_etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// The delete icon follows the raw length while the search uses trimmed text, so a box
			// holding only spaces shows the icon but clears results instead of searching.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					m_ivDelete.setVisibility(View.GONE);
				} else {
					m_ivDelete.setVisibility(View.VISIBLE);
				}

				String strContent = s.toString().trim();
				if (strContent.length() > 0) {
					// Each edit with non-blank text sends its own request; nothing here cancels an
					// earlier one still in flight.
					searchCategory(strContent);
				} else {
					// Clearing is skipped when nothing is shown, so emptying an already empty list
					// sends no message.
					if (m_lCategory.size() > 0) {
						m_uiHandler.sendEmptyMessage(1);
					}
				}
			}
		});
		// Looked up after the watcher is registered; the watcher first reads it on the first edit,
		// which comes after init has returned.
		m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides this icon and clears the
				// results.
				m_etSearch.setText("");
			}
		});
	}

	private void searchCategory(String keywords) {
		// Without a network only a warning is shown and the current list stays as it is.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			// Basic parameters come from HttpUtil; only the keywords field is added here.
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("keywords", keywords);
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.vendor.example/basic/searchCategorysByKeywords",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// bFlag becomes true once meta is found; if it is still false at the
							// end (null response, non-200 status, null body, missing meta or
							// unparsable JSON) the generic search-failed tip is shown.
							boolean bFlag = false;
							if (responseInfo != null) {
								if (responseInfo.statusCode == 200) {
									if (responseInfo.result != null) {
										try {
											JSONObject jsonResponse = new JSONObject(responseInfo.result);
											JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
											if (jsonMeta != null) {
												String strStatus = jsonMeta.optString("status");
												if (strStatus != null) {
													String strInfo = jsonMeta.optString("info");
													bFlag = true;
													// Only this status leads to parsing; any other
													// status shows the server's info text as an error
													// and leaves the list unchanged.
													if ("N000000".equals(strStatus)) {
														JSONObject jsonData = jsonResponse.optJSONObject("data");
														if (jsonData != null) {
															JSONArray dList = jsonData.optJSONArray("list");
															if (dList != null) {
																int i;
																JSONObject parent, child;
																int len = dList.length();
																// 解析添加一级类别信息
																if (len > 0) {

																	// Entries from the previous response are dropped
																	// before new ones are added; if an id repeats across
																	// entries, the map keeps only the last level-1
																	// object for it.
																	m_mCategoryL1.clear();
																	m_lCategoryL2All.clear();
																	CategoryInfo parentInfo;
																	int cate_id;
																	String cate_name;
																	String first_letter;
																	int is_often;
																	for (i = 0; i < len; i++) {
																		parent = dList.getJSONObject(i);
																		cate_id = parent.optInt("cate_id");
																		cate_name = parent.optString("cate_name");
																		first_letter = parent.optString("first_letter");
																		is_often = parent.optInt("is_often");
																		parentInfo = new CategoryInfo();
																		parentInfo.setCategory_id(cate_id);
																		parentInfo.setCategory_name(cate_name);
																		parentInfo.setFirst_letter(first_letter);
																		parentInfo.setFrequently_used(is_often);
																		m_mCategoryL1.put(cate_id, parentInfo);

																		// Children sit under the key "parent" of each
																		// level-1 entry. If an entry lacks that array,
																		// childArr is null and the exception reaches the
																		// catch below, which clears the lists and shows the
																		// search-failed tip.
																		JSONArray childArr = parent.optJSONArray("parent");
																		int len2 = childArr.length();
																		CategoryInfo childInfo;
																		int c_cate_id;
																		int c_parent_id;
																		String c_cate_name;
																		String c_first_letter;
																		int c_is_often;
																		for (int j = 0; j < len2; j++) {

																			child = childArr.getJSONObject(j);
																			c_cate_id = child.optInt("cate_id");
																			c_parent_id = child.optInt("parent_id");
																			c_cate_name = child.optString("cate_name");
																			c_first_letter = child.optString("first_letter");
																			c_is_often = child.optInt("is_often");
																			childInfo = new CategoryInfo();
																			childInfo.setCategory_id(c_cate_id);
																			// parent_id links the child to its entry in
																			// m_mCategoryL1, used for both the row label and the
																			// click handling.
																			childInfo.setParent_id(c_parent_id);
																			childInfo.setCategory_name(c_cate_name);
																			childInfo.setFirst_letter(c_first_letter);
																			childInfo.setFrequently_used(c_is_often);
																			m_lCategoryL2All.add(childInfo);

																		}
																	}
																	// Sent once after all entries are parsed; for
																	// example, three level-1 entries with 2, 0 and 4
																	// children yield 6 rows.
																	m_uiHandler.sendEmptyMessage(0);
																} else {
																	ToastTool.showWarningTips(getActivity(),
																			R.string.string_confirm_no_search_result);
																	m_uiHandler.sendEmptyMessage(1);
																}
															}
														}
													} else {// result is
															// failed
														ToastTool.showErrorTips(getActivity(), strInfo);
													}
												}
											}
										} catch (Exception e) {
											// A failure after meta was read clears any partly
											// filled lists through message 1; bFlag is reset so
											// the failed tip is shown too.
											if (bFlag) {
												m_uiHandler.sendEmptyMessage(1);
											}
											bFlag = false;
										}
									}
								}
							}
							if (!bFlag) {
								ToastTool.showErrorTips(getActivity(), R.string.string_error_search_failed);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network-level failure leaves the current results on screen.
							ToastTool.showErrorTips(getActivity(), R.string.string_error_search_failed);
						}
					});
		}
	}

	// control handler
	private Handler m_uiHandler = new Handler() {
		// All list and adapter changes go through this handler. Message 0 shows new results and
		// message 1 clears all three collections; both are skipped once the page has been left.
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:// 更新界面信息
				// If the response held no children, the previous results are removed, since their
				// level-1 labels were already replaced.
				if (m_lCategoryL2All.size() > 0) {
					m_lCategory.clear();
					m_lCategory.addAll(m_lCategoryL2All);
					// A fresh adapter is bound instead of notifying the old one, so the list is
					// redrawn from the top.
					m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
					m_lvCategory.setAdapter(m_adapter);
				} else {
					m_lCategory.clear();
					m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
					m_lvCategory.setAdapter(m_adapter);
				}
				break;
			case 1:// 清除所有已存在信息
				m_mCategoryL1.clear();
				m_lCategoryL2All.clear();
				m_lCategory.clear();
				m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
				m_lvCategory.setAdapter(m_adapter);
				break;
			}
		};
	};// end control handler

	/**
	 * Renders each category as "level-1 name -> own name" when its parent id is in m_mCategoryL1,
	 * and otherwise as its own name only.
	 */
	private class CategoryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<CategoryInfo> list;

		public CategoryAdapter(Context context, List<CategoryInfo> list) {
			this.inflater = LayoutInflater.from(context);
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
			// Row ids are positions, so they change whenever the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, avoiding another findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_category_search_filter, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			StringBuffer strContent = new StringBuffer();
			CategoryInfo info = list.get(position);
			// Example: a child with parent_id 12 named B, whose level-1 entry 12 is named A, shows
			// "A -> B"; if 12 is absent from the map it shows just "B".
			if (m_mCategoryL1.containsKey(info.getParent_id())) {
				strContent.append(m_mCategoryL1.get(info.getParent_id()).getCategory_name());
				strContent.append(" -> ");
			}
			strContent.append(info.getCategory_name());
			
			holder.name.setText(strContent.toString());
			return convertView;
		}

		private class ViewHolder {
			TextView name;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Cancel returns to the previous back-stack entry without changing any filter state.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
	
	private class CategoryItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			// pos indexes m_lCategory directly, which matches the rows because the bound adapter
			// reads that same list.
			CategoryInfo info = m_lCategory.get(pos);
			// Rows whose parent is not in the map change no filter state, but the page is still
			// closed below.
			if (info != null && m_mCategoryL1.containsKey(info.getParent_id())) {
				CategoryInfo infoParent = (CategoryInfo) m_mCategoryL1.get(info.getParent_id()).deepClone();
				CategoryInfo infoChild = (CategoryInfo) info.deepClone();
				
				// The selection replaces any earlier one: the temp level-1 category becomes a
				// clone of the parent, and the temp category list holds only this child.
				GlobalCache.g_filter_category_1_temp = (CategoryInfo) infoParent.deepClone();
				GlobalCache.g_l_filter_category_temp.clear();
				GlobalCache.g_l_filter_category_temp.add(infoChild);

				// The filter type chooses which temporary filter object receives the selection;
				// for a type outside 1 to 3, or a null object, only the global temp category
				// fields are updated.
				switch (GlobalCache.g_goods_list_filter_type) {
				case 1:// 我的微商城
					if (GlobalCache.g_goodsFilterSerializable_own_temp != null) {
						GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_category_1(GlobalCache.g_filter_category_1_temp);
						GlobalCache.g_goodsFilterSerializable_own_temp.setL_filter_category(GlobalCache.g_l_filter_category_temp);
					}
					break;
				case 2:// 厂商微商
					if (GlobalCache.g_goodsFilterSerializable_agent_temp != null) {
						GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_category_1(GlobalCache.g_filter_category_1_temp);
						GlobalCache.g_goodsFilterSerializable_agent_temp.setL_filter_category(GlobalCache.g_l_filter_category_temp);
					}
					break;
				case 3:// review
					if (GlobalCache.g_goodsFilterSerializable_review_temp != null) {
						GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_category_1(GlobalCache.g_filter_category_1_temp);
						GlobalCache.g_goodsFilterSerializable_review_temp.setL_filter_category(GlobalCache.g_l_filter_category_temp);
					}
					break;
				}
			}
			// Runs on every tap, so the user goes back to the previous page whether or not a
			// selection was stored.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}
}
