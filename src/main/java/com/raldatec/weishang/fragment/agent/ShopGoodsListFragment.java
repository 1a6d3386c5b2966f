/*
 * Shows one shop's header and a paged, filterable goods list for that shop, with a batch mode to
 * follow or agent several goods at once. The lifecycle sets things up in order: onCreate reads the
 * shop id, onActivityCreated builds the views and a fresh global review filter and then the two
 * popups, and onResume fetches shop info, whose success loads page 1 of the goods. Every list
 * request reads GlobalCache.g_goods_review_filter, which the search box, the sort popup and the
 * tag popup change before asking for page 1 again. Network callbacks fill a staging list and post
 * a message to m_uiHandler, which moves the staged items into the list the adapter shows. The
 * filter that was global before this screen opened is saved in init and put back in onPause once
 * the activity is finishing.
 */
package com.raldatec.weishang.fragment.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.activity.goods.GoodsFilterActivity;
import com.raldatec.weishang.adapter.DistributionGoodsAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsFilter;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.vo.GoodsTagInfo;
import com.raldatec.weishang.vo.PageInfo;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.widget.MyXListView;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and popup rows, and as the pull-to-refresh and
 * load-more listener of the goods list.
 */
public class ShopGoodsListFragment extends Fragment implements View.OnClickListener,
		MyXListView.IXListViewListener {
	/**
	 * Stays -1 when the launching intent carries no "bundle_shop_goods" bundle or that bundle has
	 * no shop id; requestData then sends select_type "4" and no shop_id.
	 */
	private int m_shop_id = -1;
	private GoodsFilter m_prevFilter; // 外层列表的筛选, 本页关闭时还原
	/**
	 * Saved in init along with m_prevFilter and written back to GlobalCache in onPause, because
	 * init sets the global serializable filter to null.
	 */
	private GoodsFilterSerializable m_prevFilterSerializable;
	/**
	 * Replaced on each successful getShopInfo response; setShopInfo only fills the header when its
	 * shop id is zero or more.
	 */
	private ShopInfo m_shopInfo = null;

	private ScrollView m_svContent;
	private TextView m_tvShopName;
	private TextView m_tvShopSlogon;
	private ImageView m_ivLogo;
	private ImageView m_ivAuth;
	private ImageView m_ivShopType;
	private ImageView m_ivShopLevel;
	private TextView m_tvShopLevel;
	private ImageView m_ivTopBanner;
	private LinearLayout llBack;
	private LinearLayout m_llBatch;
	private LinearLayout m_llWholeShop;
	private RelativeLayout m_rlBatch;
	private LinearLayout m_llBatchChooseAll;
	private LinearLayout m_llBatchLike;
	private LinearLayout m_llBatchAgent;
	private ImageView m_ivSelectAll;
	private TextView m_tvBatchCancel;
	private LinearLayout m_llTopMenu;
	private TextView m_tvMenuGeneral;
	private TextView m_tvMenuStatus;
	private TextView m_tvMenuFilter;
	private ImageView m_ivMenuGeneral;
	private ImageView m_ivMenuStatus;
	private ImageView m_ivMenuFilter;
	private MyXListView m_lvGoods;

	private EditText m_etSearch;
	private ImageView m_ivDelete;
	/**
	 * Holds the page_info from the latest goods response; getDataAfter compares its p against its
	 * page count to decide whether another page exists.
	 */
	private PageInfo m_pageInfo;
	/**
	 * Backing list shared with m_adapter; only m_uiHandler and setChooseAllFlag change it, so the
	 * adapter is notified after each change.
	 */
	private ArrayList<GoodsListItem> m_llGoodsData;
	/**
	 * Staging buffer filled by network callbacks and emptied by m_uiHandler after its items are
	 * moved into m_llGoodsData.
	 */
	private ArrayList<GoodsListItem> m_llGoodsData4Add;
	private DistributionGoodsAdapter m_adapter;
	/**
	 * Used only to delay refresh and load-more work by 500 ms; messages that change list data go
	 * through m_uiHandler.
	 */
	private Handler mHandler;

	private PopupWindow m_pwGeneral;
	private PopupWindow m_pwTag;
	private RelativeLayout m_rlTopGeneralDefault;
	private RelativeLayout m_rlTopGeneralPriceAsc;
	private RelativeLayout m_rlTopGeneralPriceDesc;
	private RelativeLayout m_rlTopGeneralYear;
	private RelativeLayout m_rlTopGeneralHour;
	private RelativeLayout m_rlTopGeneralRead;
	private RelativeLayout m_rlTopGeneralRelease;
	private ImageView m_ivTopGeneralDefault;
	private ImageView m_ivTopGeneralPriceAsc;
	private ImageView m_ivTopGeneralPriceDesc;
	private ImageView m_ivTopGeneralYear;
	private ImageView m_ivTopGeneralHour;
	private ImageView m_ivTopGeneralRead;
	private ImageView m_ivTopGeneralRelease;

	/**
	 * Rows of the tag popup: a built-in "all" entry with tag id -1 first, then any tags from
	 * GlobalInfo.g_goodsTagInfo.
	 */
	List<GoodsTagInfo> listPopTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bdl = getActivity().getIntent().getBundleExtra(
				"bundle_shop_goods");
		if (bdl != null) {
			m_shop_id = bdl.getInt("shop_goods_shop_id", -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop_goods_list, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init must run before initPopupWindow, because init installs the fresh global filter
		// whose sort value initSortPopup reads to place the first checkmark.
		super.onActivityCreated(savedInstanceState);
		init();
		initPopupWindow();
	}

	@Override
	public void onResume() {
		super.onResume();
		getShopInfo();
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		// The restore runs only when the activity is finishing. A plain pause, such as opening
		// goods detail, keeps this screen's filter global so the list stays consistent on return.
		MobclickAgent.onPause(getActivity());
		if (getActivity().isFinishing()) { // 关闭时还原外层列表的筛选
			GlobalCache.g_goods_review_filter = m_prevFilter;
			GlobalCache.g_goodsFilterSerializable_review = m_prevFilterSerializable;
		}
		super.onPause();
	}

	/**
	 * Finds and wires every view in the layout, creates the list data and adapter, and replaces
	 * the global review filter. Nothing is requested yet.
	 */
	private void init() {
		m_tvShopName = (TextView) getView().findViewById(R.id.tv_shop_name);
		m_tvShopSlogon = (TextView) getView()
				.findViewById(R.id.tv_shop_slogon);
		m_ivAuth = (ImageView) getView().findViewById(
				R.id.iv_shop_authentication);
		m_ivShopType = (ImageView) getView().findViewById(R.id.iv_shop_type);
		m_ivShopLevel = (ImageView) getView().findViewById(R.id.iv_shop_level);
		m_ivLogo = (ImageView) getView().findViewById(R.id.iv_shop_logo);
		m_tvShopLevel = (TextView) getView().findViewById(R.id.tv_shop_level);
		m_ivTopBanner = (ImageView) getView().findViewById(R.id.iv_top_baner);
		// Sizes the banner at full screen width and half that height. For example, a screen width
		// of 1080 gives a 1080 by 540 banner.
		ViewGroup.LayoutParams layoutParams = m_ivTopBanner.getLayoutParams();
		layoutParams.width = GlobalInfo.g_screen_width;
		layoutParams.height = GlobalInfo.g_screen_width / 2;
		m_ivTopBanner.setLayoutParams(layoutParams);

		m_svContent = (ScrollView) getView().findViewById(R.id.sv_content);
		// Scrolls the content back to the top when the views are built.
		m_svContent.smoothScrollTo(0, 0);

		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);

		m_llBatch = (LinearLayout) getView().findViewById(R.id.ll_top_batch);
		m_llBatch.setOnClickListener(this);

		m_llWholeShop = (LinearLayout) getView().findViewById(
				R.id.ll_top_whole_shop);
		m_llWholeShop.setOnClickListener(this);

		m_rlBatch = (RelativeLayout) getView().findViewById(R.id.rl_batch);

		m_llBatchChooseAll = (LinearLayout) getView().findViewById(
				R.id.ll_batch_select_all);
		m_llBatchChooseAll.setOnClickListener(this);

		m_llBatchLike = (LinearLayout) getView().findViewById(R.id.ll_batch_like);
		m_llBatchLike.setOnClickListener(this);
		
		m_llBatchAgent = (LinearLayout) getView().findViewById(R.id.ll_batch_agent);
		m_llBatchAgent.setOnClickListener(this);

		m_ivSelectAll = (ImageView) getView().findViewById(R.id.iv_select_all);
		// Batch mode starts with nothing selected. setChooseAllFlag reads this selected state to
		// decide whether the next tap selects or clears all items.
		m_ivSelectAll.setSelected(false);

		m_tvBatchCancel = (TextView) getView()
				.findViewById(R.id.tv_batch_cancel);
		m_tvBatchCancel.setOnClickListener(this);

		m_llTopMenu = (LinearLayout) getView().findViewById(R.id.ll_top_menu);
		m_tvMenuGeneral = (TextView) getView()
				.findViewById(R.id.tv_menu_general);
		m_tvMenuGeneral.setOnClickListener(this);
		m_tvMenuStatus = (TextView) getView().findViewById(R.id.tv_menu_status);
		m_tvMenuStatus.setOnClickListener(this);
		m_tvMenuFilter = (TextView) getView().findViewById(R.id.tv_menu_filter);
		m_tvMenuFilter.setOnClickListener(this);
		m_ivMenuGeneral = (ImageView) getView()
				.findViewById(R.id.iv_general_drop);
		m_ivMenuGeneral.setOnClickListener(this);
		m_ivMenuStatus = (ImageView) getView().findViewById(R.id.iv_status_drop);
		m_ivMenuStatus.setOnClickListener(this);
		m_ivMenuFilter = (ImageView) getView().findViewById(R.id.iv_filter_drop);
		m_ivMenuFilter.setOnClickListener(this);

		m_lvGoods = (MyXListView) getView().findViewById(R.id.xlv_content);
		// Enables the list's load-more, which calls onLoadMore below.
		m_lvGoods.setPullLoadEnable(true);
		m_llGoodsData = new ArrayList<GoodsListItem>();
		m_llGoodsData4Add = new ArrayList<GoodsListItem>();
		// The adapter gets m_llGoodsData itself and m_uiHandler, so changes made through the
		// handler reach it.
		m_adapter = new DistributionGoodsAdapter(getActivity(), m_llGoodsData,
				m_uiHandler);
		m_lvGoods.setAdapter(m_adapter);
		m_lvGoods.setXListViewListener(this);
		m_lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row positions are offset by one from m_llGoodsData indexes. Position 3 opens
				// index 2, and position 0 is clamped to index 0.
				int pos = arg2 - 1;
				if (pos < 0) {
					pos = 0;
				}
				// Ignores taps past the end of the data, such as a footer row, instead of indexing
				// out of range.
				if (m_llGoodsData == null || pos >= m_llGoodsData.size()) {
					return;
				}

				Intent intent = new Intent();
				intent.setClass(getActivity(), GoodsDetailActivity.class);
				Bundle bdl = new Bundle();
				bdl.putBoolean("goods_detail_flag_local", false);
				bdl.putInt("goods_detail_id", m_llGoodsData.get(pos)
						.getGoods_id());
				intent.putExtra("bundle_goods_detail", bdl);
				startActivity(intent);
			}
		});

		m_etSearch = (EditText) getView().findViewById(R.id.et_top_search);
		m_etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box holds text; tapping it sets the text
				// to "", which fires this watcher again.
				if (s.length() == 0) {
					m_ivDelete.setVisibility(View.GONE);
				} else {
					m_ivDelete.setVisibility(View.VISIBLE);
				}
				// Runs after every edit, so each keystroke sends a new page-1 request with the
				// trimmed text.
				String strContent = s.toString().trim();
				keywordChanged(strContent);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		m_ivDelete = (ImageView) getView().findViewById(R.id.iv_top_delete);
		m_ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
		});

		// From here on, the previous global filter is saved and then replaced with a new filter
		// that sorts by "release_time-DESC" with goods status 1 and filter type 3. These are the
		// defaults every request from this screen starts from.
		mHandler = new Handler();
		m_pageInfo = new PageInfo();
		m_prevFilter = GlobalCache.g_goods_review_filter;
		m_prevFilterSerializable = GlobalCache.g_goodsFilterSerializable_review;
		GlobalCache.g_goodsFilterSerializable_review = null;
		GlobalCache.g_goods_review_filter = new GoodsFilter();
		GlobalCache.g_goods_review_filter.setSort("release_time-DESC");
		GlobalCache.g_goods_review_filter.setGoods_status(1);
		GlobalCache.g_goods_list_filter_type = 3;
	}

	/**
	 * Posts the shop id to the shop info endpoint. On a "N000000" status with a data object it
	 * builds m_shopInfo and, if its id is zero or more, calls setShopInfo, which starts the goods
	 * request.
	 */
	private void getShopInfo() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// Sends the id as text, so a missing id goes out as "-1".
		params.addBodyParameter("shop_id", "" + m_shop_id);

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.vendor.example/shop/getShopInfo", params,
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
						// bFlag marks that a toast has already been chosen. It stays false for a
						// non-200 status, a null body, or a body without a "meta" object, and
						// those cases fall through to the generic shop-info error below.
						boolean bFlag = false;
						if (responseInfo != null
								&& responseInfo.statusCode == 200
								&& responseInfo.result != null) {
							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									if (strStatus != null) {
										String strInfo = jsonMeta.optString("info");
										// From here any server status counts as handled: "N000000"
										// is success, and any other status shows the server's
										// "info" text.
										bFlag = true;

										if ("N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											if (jsonData != null) {
												m_shopInfo = new ShopInfo(
														jsonData);
												// A shop id below zero is treated as no shop, so the
												// header is not filled and no goods request is made.
												if (m_shopInfo != null
														&& m_shopInfo
																.getShop_id() >= 0) {
													setShopInfo();
												}
											}
										} else {
											ToastTool.showErrorTips(getActivity(),
													strInfo);
										}
									}
								}
							} catch (Exception e) {
								// Parsing errors set bFlag themselves, so the generic error toast
								// below is not shown a second time.
								bFlag = true;
								ToastTool
										.showErrorTips(getActivity(),
												R.string.string_error_get_shop_info);
							}
						}
						// Reached when the response was missing or malformed before a status could
						// be read.
						if (!bFlag) {
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_get_shop_info);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_get_shop_info);
					}
				});
	}

	/**
	 * Fills the header from m_shopInfo and then requests page 1 of the goods. That request is
	 * always made here, even when the shop id check fails.
	 */
	private void setShopInfo() {
		if (m_shopInfo != null && m_shopInfo.getShop_id() >= 0) {
			if (m_shopInfo.getShop_name() != null) {
				m_tvShopName.setText(m_shopInfo.getShop_name());
			}
			if (m_shopInfo.getShop_desc() != null) {
				m_tvShopSlogon.setText(m_shopInfo.getShop_desc());
			}
			UniversalImageLoadTool.display_default(
					m_shopInfo.getCover_images(), m_ivTopBanner,
					R.drawable.img_ad_default);

			if (m_shopInfo.getLogo_path() != null
					&& m_shopInfo.getLogo_path().startsWith("http://")) {
				UniversalImageLoadTool.display_default(
						BitmapUtil.getSmallImageUrl(m_shopInfo.getLogo_path()),
						m_ivLogo, R.drawable.img_shop_logo_default);
			} else {
				UniversalImageLoadTool.display_default(
						m_shopInfo.getLogo_path(), m_ivLogo,
						R.drawable.img_shop_logo_default);
			}
			UniversalImageLoadTool.display_default(
					m_shopInfo.getAuth_images(), m_ivAuth,
					R.drawable.ic_shop_auth_no);

			// The type badge is hidden when no type image is given, so an empty value does not
			// leave a blank space.
			if (m_shopInfo.getType_images() != null
					&& m_shopInfo.getType_images().length() > 0) {
				m_ivShopType.setVisibility(View.VISIBLE);
				UniversalImageLoadTool.display_default(
						m_shopInfo.getType_images(), m_ivShopType,
						R.drawable.ic_shop_type);
			} else {
				m_ivShopType.setVisibility(View.GONE);
			}

			// Shows the credit score followed by the localized integral label, for example a score
			// of 120 followed by that label.
			if (m_shopInfo.getShopCredit() != null) {
				m_tvShopLevel.setText(""
						+ m_shopInfo.getShopCredit().getScore()
						+ getResources().getString(R.string.string_integral));
			}
		}
		requestData(1);
	}

	/**
	 * An empty or blank search term clears the keyword from the filter rather than storing "".
	 * Either way the list restarts at page 1.
	 */
	private void keywordChanged(String keyword) {
		if (keyword != null && keyword.length() > 0) {
			GlobalCache.g_goods_review_filter.setKeyword(keyword);
		} else {
			GlobalCache.g_goods_review_filter.setKeyword(null);
		}
		requestData(1);
	}

	/**
	 * Builds the list request from basic params plus the global filter, then parses the response.
	 * Success goes to decodeGoodsList. "E009999" is a no-data reply that empties the list on page
	 * 1 or appends nothing on later pages. Other statuses show the server's "info" text.
	 */
	private void requestData(final int page) {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		RequestParams params = HttpUtil.getHttpRequestBasicParam();

		if (GlobalCache.g_goods_review_filter != null) {
			// The page number is written into the shared filter before combineParam, so it travels
			// with the other filter fields.
			GlobalCache.g_goods_review_filter.setP(page);
			params = GlobalCache.g_goods_review_filter.combineParam(params);
		}

		// With a shop id the request is limited to that shop and uses select_type "5"; without one
		// it sends select_type "4" and no shop id.
		if (m_shop_id >= 0) {
			params.addBodyParameter("shop_id", "" + m_shop_id);
			params.addBodyParameter("select_type", "5");
		} else {
			params.addBodyParameter("select_type", "4");
		}

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.vendor.example/goods/getGoodsList", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean bFlag = false;
				if (responseInfo != null && responseInfo.statusCode == 200
						&& responseInfo.result != null) {
					try {
						JSONObject jsonResponse = new JSONObject(
								responseInfo.result);
						JSONObject jsonMeta = jsonResponse
								.optJSONObject("meta");
						if (jsonMeta != null) {
							String strStatus = jsonMeta.optString("status");
							if (strStatus != null) {
								String strInfo = jsonMeta.optString("info");
								bFlag = true;

								if ("N000000".equals(strStatus)) {
									JSONObject jsonData = jsonResponse
											.optJSONObject("data");
									if (jsonData != null) {
										decodeGoodsList(jsonData);
									}
								} else if ("E009999".equals(strStatus)) {
									// This branch fixes replace or append from the requested page,
									// whereas decodeGoodsList decides it from the page number the
									// server returns.
									Toast.makeText(
											getActivity(),
											getActivity()
													.getResources()
													.getString(
															R.string.string_confirm_no_data),
											Toast.LENGTH_SHORT).show();
									// Clears the staging list so the handler message below moves
									// nothing in: message 0 leaves the list empty, and message 1
									// leaves it unchanged.
									m_llGoodsData4Add.clear();
									if (page == 1) {
										m_uiHandler.sendEmptyMessage(0);
									} else {
										m_uiHandler.sendEmptyMessage(1);
									}
								} else {
									ToastTool.showErrorTips(getActivity(),
											strInfo);
								}
							}
						}
					} catch (Exception e) {
					}
				}
				// A parsing exception leaves bFlag false unless the status had already been read,
				// so a failure before that point falls back to the generic list error.
				if (!bFlag) {
					ToastTool.showErrorTips(getActivity(),
							R.string.string_error_get_goods_list);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastTool.showErrorTips(getActivity(),
						R.string.string_error_get_goods_list);
			}
		});
	}

	/**
	 * Copies page_info into m_pageInfo, turns each entry of "list" into a GoodsListItem in the
	 * staging buffer, and asks m_uiHandler to replace or append.
	 */
	private void decodeGoodsList(JSONObject jsonData) {
		try {
			// Clears the staging buffer first so items left from an earlier response are not shown
			// twice.
			m_llGoodsData4Add.clear();
			// Without a page_info object, m_pageInfo keeps its old values, and those still decide
			// replace or append below.
			JSONObject pageJson = jsonData.optJSONObject("page_info");
			if (pageJson != null) {
				int p = pageJson.optInt("p");
				int size = pageJson.optInt("size");
				int count = pageJson.optInt("count");
				int page = pageJson.optInt("page");
				m_pageInfo.setP(p);
				m_pageInfo.setSize(size);
				m_pageInfo.setCount(count);
				m_pageInfo.setPage(page);
			}

			JSONArray goodsArray = jsonData.optJSONArray("list");
			if (goodsArray != null && goodsArray.length() > 0) {
				int len = goodsArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject objGoods = goodsArray.getJSONObject(i);
					GoodsListItem item = new GoodsListItem(objGoods);
					if (item != null) {
						m_llGoodsData4Add.add(item);
					}
				}
			} else {
				// An empty or missing list still sends a message below, so a first page with no
				// items clears what was shown.
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.string_confirm_no_data),
						Toast.LENGTH_SHORT).show();
			}

			// A server page of 1 replaces the whole list (message 0). Any other page appends
			// (message 1). For example, p=3 adds the new items after the existing ones.
			if (m_pageInfo.getP() == 1) {
				m_uiHandler.sendEmptyMessage(0);
			} else {
				m_uiHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_get_goods_list);
		}
	}

	private void initPopupWindow() {
		initSortPopup();
		initStatusPopup();
	}

	/**
	 * Builds the sort dropdown. Each row routes through onClick to updateGeneralSelection, and the
	 * current sort value decides which row shows a checkmark.
	 */
	private void initSortPopup() {
		View vGeneral = getActivity().getLayoutInflater().inflate(
				R.layout.popup_agent_goods_general, null);
		m_pwGeneral = new PopupWindow(vGeneral, GlobalInfo.g_screen_width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, with a transparent background drawable, so a tap
		// outside the popup or the back key dismisses it.
		m_pwGeneral.setFocusable(true);
		m_pwGeneral.setOutsideTouchable(true);
		m_pwGeneral.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		m_pwGeneral.setBackgroundDrawable(dw);
		m_pwGeneral.setAnimationStyle(R.style.top_popup_window_animation);
		// When the popup closes, the menu arrow is restored and the label goes back to its normal
		// color. A price sort shows its price-direction icon instead of the plain arrow. The null
		// activity check skips this if the fragment is no longer attached.
		m_pwGeneral.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (getActivity() != null) {
					m_ivMenuGeneral.setImageResource(R.drawable.ic_drop_down);
					if (GlobalCache.g_goods_review_filter != null) {
						String sort = GlobalCache.g_goods_review_filter
								.getSort();
						if (sort != null && sort.length() > 0) {
							if ("price-ASC".equals(sort)) {
								m_ivMenuGeneral
										.setImageResource(R.drawable.ic_price_asc);
							} else if ("price-DESC".equals(sort)) {
								m_ivMenuGeneral
										.setImageResource(R.drawable.ic_price_desc);
							}
						}
					}
					m_tvMenuGeneral.setTextColor(getResources()
							.getColorStateList(R.color.text_color_normal));
				}
			}
		});
		m_rlTopGeneralDefault = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_default);
		m_rlTopGeneralPriceAsc = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_price_asc);
		m_rlTopGeneralPriceDesc = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_price_desc);
		m_rlTopGeneralYear = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_year);
		m_rlTopGeneralHour = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_hour);
		m_rlTopGeneralRead = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_read);
		m_rlTopGeneralRelease = (RelativeLayout) vGeneral
				.findViewById(R.id.rl_menu_general_release);

		m_ivTopGeneralDefault = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_default);
		m_ivTopGeneralPriceAsc = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_price_asc);
		m_ivTopGeneralPriceDesc = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_price_desc);
		m_ivTopGeneralYear = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_year);
		m_ivTopGeneralHour = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_hour);
		m_ivTopGeneralRead = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_read);
		m_ivTopGeneralRelease = (ImageView) vGeneral
				.findViewById(R.id.iv_menu_general_release);

		m_rlTopGeneralDefault.setOnClickListener(this);
		m_rlTopGeneralPriceAsc.setOnClickListener(this);
		m_rlTopGeneralPriceDesc.setOnClickListener(this);
		m_rlTopGeneralYear.setOnClickListener(this);
		m_rlTopGeneralHour.setOnClickListener(this);
		m_rlTopGeneralRead.setOnClickListener(this);
		m_rlTopGeneralRelease.setOnClickListener(this);

		// Hides every checkmark, then shows the one whose sort string matches exactly. A sort
		// value outside these seven strings leaves no row checked.
		if (GlobalCache.g_goods_review_filter != null) {
			m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
			m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
			m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
			m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
			m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
			m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
			m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);

			String sort = GlobalCache.g_goods_review_filter.getSort();
			if (sort != null && sort.length() > 0) {
				if ("release_time-DESC".equals(sort)) {
					m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
				} else if ("price-ASC".equals(sort)) {
					m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
				} else if ("price-DESC".equals(sort)) {
					m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
				} else if ("product_year-DESC".equals(sort)) {
					m_ivTopGeneralYear.setVisibility(View.VISIBLE);
				} else if ("hours-ASC".equals(sort)) {
					m_ivTopGeneralHour.setVisibility(View.VISIBLE);
				} else if ("pv-DESC".equals(sort)) {
					m_ivTopGeneralRead.setVisibility(View.VISIBLE);
				} else if ("release_time-ASC".equals(sort)) {
					m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Maps a row number to a label, a checkmark and a sort string: 1 "release_time-DESC", 2
	 * "price-ASC", 3 "price-DESC", 4 "product_year-DESC", 5 "hours-ASC", 6 "pv-DESC", 7
	 * "release_time-ASC". Page 1 is requested only when the sort actually changes.
	 */
	private void updateGeneralSelection(int iSel) {
		m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
		m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
		m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
		m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
		m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
		m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
		m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);

		switch (iSel) {
		case 1:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_default));
			m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
			// Picking the sort that is already active just updates the label and closes the popup,
			// with no new request.
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"release_time-DESC")) {
				GlobalCache.g_goods_review_filter.setSort("release_time-DESC");
				requestData(1);
			}
			break;
		case 2:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_price));
			m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"price-ASC")) {
				GlobalCache.g_goods_review_filter.setSort("price-ASC");
				requestData(1);
			}
			break;
		case 3:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_price));
			m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"price-DESC")) {
				GlobalCache.g_goods_review_filter.setSort("price-DESC");
				requestData(1);
			}
			break;
		case 4:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_year));
			m_ivTopGeneralYear.setVisibility(View.VISIBLE);
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"product_year-DESC")) {
				GlobalCache.g_goods_review_filter.setSort("product_year-DESC");
				requestData(1);
			}
			break;
		case 5:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_hour));
			m_ivTopGeneralHour.setVisibility(View.VISIBLE);
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"hours-ASC")) {
				GlobalCache.g_goods_review_filter.setSort("hours-ASC");
				requestData(1);
			}
			break;
		case 6:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_read));
			m_ivTopGeneralRead.setVisibility(View.VISIBLE);
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"pv-DESC")) {
				GlobalCache.g_goods_review_filter.setSort("pv-DESC");
				requestData(1);
			}
			break;
		case 7:
			m_tvMenuGeneral.setText(getResources().getString(
					R.string.string_goods_own_general_release));
			m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
			if (GlobalCache.g_goods_review_filter != null
					&& !GlobalCache.g_goods_review_filter.getSort().equals(
							"release_time-ASC")) {
				GlobalCache.g_goods_review_filter.setSort("release_time-ASC");
				requestData(1);
			}
			break;
		}

		// Runs for every row, so the popup closes even when the sort did not change. Its dismiss
		// listener then resets the menu arrow.
		m_pwGeneral.dismiss();
	}

	/**
	 * Builds the tag dropdown from listPopTag. Tapping a row with a different tag id stores that
	 * id in the global filter, shows the tag's name and reloads page 1.
	 */
	private void initStatusPopup() {
		View vTag = getActivity().getLayoutInflater().inflate(
				R.layout.popup_agent_goods_tag, null);
		ListView lvTag = (ListView) vTag.findViewById(R.id.lv_popup_content);

		// Drops any list from an earlier call so the popup always starts again from the "all"
		// entry.
		if (listPopTag != null) {
			listPopTag.clear();
			listPopTag = null;
		}
		listPopTag = new ArrayList<GoodsTagInfo>();
		// The "all" entry uses tag id -1, so choosing it stores -1 in the filter as the no-tag
		// value.
		GoodsTagInfo tagAll = new GoodsTagInfo();
		tagAll.setTag_id(-1);
		tagAll.setTag_name(getResources().getString(R.string.string_all));
		listPopTag.add(tagAll);
		if (GlobalInfo.g_goodsTagInfo != null
				&& GlobalInfo.g_goodsTagInfo.getList() != null
				&& GlobalInfo.g_goodsTagInfo.getList().size() > 0) {
			listPopTag.addAll(GlobalInfo.g_goodsTagInfo.getList());
		}
		lvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (GlobalCache.g_goods_review_filter != null) {
					// Compares tag ids rather than names, so tapping the active tag again closes
					// the popup without a request.
					if (GlobalCache.g_goods_review_filter.getTag_id() != listPopTag
							.get(arg2).getTag_id()) {
						GlobalCache.g_goods_review_filter.setTag_id(listPopTag
								.get(arg2).getTag_id());
						m_tvMenuStatus.setText(listPopTag.get(arg2)
								.getTag_name());
						// 刷新数据
						requestData(1);
					}
				}
				m_pwTag.dismiss();
			}
		});
		// The adapter holds listPopTag itself and reads the global filter's tag id on each row
		// bind to place the checkmark.
		PopupAdapter adapter = new PopupAdapter(getActivity(), listPopTag);
		lvTag.setAdapter(adapter);
		m_pwTag = new PopupWindow(vTag, GlobalInfo.g_screen_width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		m_pwTag.setFocusable(true);
		m_pwTag.setOutsideTouchable(true);
		m_pwTag.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		m_pwTag.setBackgroundDrawable(dw);
		m_pwTag.setAnimationStyle(R.style.top_popup_window_animation);
		m_pwTag.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (getActivity() != null) {
					m_ivMenuStatus.setImageResource(R.drawable.ic_drop_down);
					m_tvMenuStatus.setTextColor(getResources()
							.getColorStateList(R.color.text_color_normal));
				}
			}
		});
	}

	/**
	 * Toggles the chosen flag on every item shown. If select-all is currently on, every flag is
	 * cleared; otherwise every flag is set. The icon then flips. With an empty list nothing
	 * happens and the icon keeps its state.
	 */
	private void setChooseAllFlag() {
		m_llGoodsData4Add.clear();
		m_llGoodsData4Add.addAll(m_llGoodsData);
		// The staging list now holds the same item objects as m_llGoodsData, so the flags set here
		// are the ones the adapter renders.
		if (m_llGoodsData4Add != null && m_llGoodsData4Add.size() > 0) {
			if (m_ivSelectAll.isSelected()) {
				for (int i = 0; i < m_llGoodsData4Add.size(); i++) {
					m_llGoodsData4Add.get(i).setChosen(false);
				}
				m_ivSelectAll.setSelected(false);
			} else {
				for (int i = 0; i < m_llGoodsData4Add.size(); i++) {
					m_llGoodsData4Add.get(i).setChosen(true);
				}
				m_ivSelectAll.setSelected(true);
			}
			// Message 0 moves those same objects back into m_llGoodsData and notifies the adapter,
			// which redraws the rows with their new flags.
			m_uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Switches between the batch bar and the top sort menu. It also tells the adapter whether rows
	 * show selection state, then posts message 2 to redraw.
	 */
	public void clickOnBatch() {
		if (m_rlBatch.getVisibility() == View.VISIBLE) {
			m_rlBatch.setVisibility(View.GONE);
			m_llTopMenu.setVisibility(View.VISIBLE);
			if (m_adapter != null) {
				m_adapter.setChooseFlag(false);
				m_uiHandler.sendEmptyMessage(2);
			}
		} else {
			m_rlBatch.setVisibility(View.VISIBLE);
			m_llTopMenu.setVisibility(View.GONE);
			if (m_adapter != null) {
				m_adapter.setChooseFlag(true);
				m_uiHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Toggles the sort popup below the top menu. While it is open, the label turns red and the
	 * arrow points up, unless a price sort shows its direction icon.
	 */
	private void clickGeneralMenu() {
		if (m_pwGeneral != null) {
			if (m_pwGeneral.isShowing()) {
				m_pwGeneral.dismiss();
			} else {
				m_pwGeneral.showAsDropDown(m_llTopMenu, 0, 0);
				m_ivMenuGeneral.setImageResource(R.drawable.ic_pull_up);
				if (GlobalCache.g_goods_review_filter != null) {
					String sort = GlobalCache.g_goods_review_filter.getSort();
					if (sort != null && sort.length() > 0) {
						if ("price-ASC".equals(sort)) {
							m_ivMenuGeneral
									.setImageResource(R.drawable.ic_price_asc);
						} else if ("price-DESC".equals(sort)) {
							m_ivMenuGeneral
									.setImageResource(R.drawable.ic_price_desc);
						}
					}
				}
				m_tvMenuGeneral.setTextColor(getResources().getColorStateList(
						R.color.main_red));
			}
		}
	}

	/**
	 * Toggles the tag popup below the top menu the same way. The tag menu has no icon that depends
	 * on the sort.
	 */
	private void clickStatusMenu() {
		if (m_pwTag != null) {
			if (m_pwTag.isShowing()) {
				m_pwTag.dismiss();
			} else {
				m_pwTag.showAsDropDown(m_llTopMenu, 0, 0);
				m_ivMenuStatus.setImageResource(R.drawable.ic_pull_up);
				m_tvMenuStatus.setTextColor(getResources().getColorStateList(
						R.color.main_red));
			}
		}
	}
	
	/**
	 * Opens the filter screen without extras. The new filter takes effect through the page-1
	 * reload that onResume starts on return.
	 */
	private void clickFilterMenu() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), GoodsFilterActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each text label and its drop icon run the same handler, and the seven sort rows map to
		// updateGeneralSelection(1) through (7) in the order listed there.
		switch (v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.ll_top_batch:
			clickOnBatch();
			break;
		case R.id.tv_batch_cancel:
			clickOnBatch();
			break;
		case R.id.ll_batch_select_all:
			setChooseAllFlag();
			break;
		case R.id.ll_batch_like:
			followSelectedGoods();
			break;
		case R.id.ll_batch_agent:
			setSelectedGoodsAgent();
			break;
		case R.id.tv_menu_general:
			clickGeneralMenu();
			break;
		case R.id.iv_general_drop:
			clickGeneralMenu();
			break;
		case R.id.tv_menu_status:
			clickStatusMenu();
			break;
		case R.id.iv_status_drop:
			clickStatusMenu();
			break;
		case R.id.tv_menu_filter:
			clickFilterMenu();
			break;
		case R.id.iv_filter_drop:
			clickFilterMenu();
			break;
		case R.id.rl_menu_general_default:
			updateGeneralSelection(1);
			break;
		case R.id.rl_menu_general_price_asc:
			updateGeneralSelection(2);
			break;
		case R.id.rl_menu_general_price_desc:
			updateGeneralSelection(3);
			break;
		case R.id.rl_menu_general_year:
			updateGeneralSelection(4);
			break;
		case R.id.rl_menu_general_hour:
			updateGeneralSelection(5);
			break;
		case R.id.rl_menu_general_read:
			updateGeneralSelection(6);
			break;
		case R.id.rl_menu_general_release:
			updateGeneralSelection(7);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Joins the ids of chosen items into a comma-separated list and posts it to the follow
	 * endpoint. Success shows a toast and reloads page 1 through message 3.
	 */
	private void followSelectedGoods() {
		if (m_adapter != null) {
			List<GoodsListItem> list = m_adapter.getAllData();
			if (list != null && list.size() > 0) {
				// Only items flagged chosen are added, separated by commas. Chosen ids 12 and 40
				// give "12,40".
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					GoodsListItem info = list.get(i);
					if (info.isChosen() == true) {
						if (buf.length() > 0) {
							buf.append(",");
						}
						buf.append(info.getGoods_id());
					}
				}
				String strGoodsIds = buf.toString();
				// Stops before any network check or request when nothing is chosen.
				if (strGoodsIds.length() <= 0) {
					ToastTool.showErrorTips(getActivity(),
							R.string.string_error_no_item_selected);
					return;
				}
				
				if (!GlobalMethod.isNetworkAvailable(getActivity())) {
					ToastTool.showWarningTips(getActivity(),
							R.string.string_error_no_network);
					return;
				}
				
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_ids", strGoodsIds);
				
				MyHttpTool http = new MyHttpTool();
				http.send(getActivity(), HttpRequest.HttpMethod.POST,
						"http://api.vendor.example/distribution/follow", params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
							
							}
							
							@Override
							public void onLoading(long total, long current,	boolean isUploading) {
							
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								boolean bFlag = false;
								if (responseInfo != null
										&& responseInfo.statusCode == 200
										&& responseInfo.result != null) {
									try {
										JSONObject jsonResponse = new JSONObject(responseInfo.result);
										JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
										if (jsonMeta != null) {
											String strStatus = jsonMeta.optString("status");
											if (strStatus != null) {
												String strInfo = jsonMeta.optString("info");
												bFlag = true;

												if ("N000000".equals(strStatus)) {
													ToastTool.showSuccessTips(getActivity(), 
														R.string.string_success_set_like);
													// Page 1 is reloaded after a success, so the rows
													// the adapter shows come from a fresh response.
													m_uiHandler.sendEmptyMessage(3);
												} else {
													ToastTool.showErrorTips(getActivity(),
															strInfo);
												}
											}
										}
									} catch (Exception e) {
									}
								}
								// Reached when the response was missing or malformed, or parsing
								// failed before the status was read; that parse exception is
								// otherwise dropped.
								if (!bFlag) {
									ToastTool.showErrorTips(getActivity(),
											R.string.string_error_set_like_failed);
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								ToastTool.showErrorTips(getActivity(),
										R.string.string_error_set_like_failed);
							}
						});
			}
		}
	}
	
	/**
	 * Works like followSelectedGoods but posts the chosen ids to the agent endpoint and uses the
	 * agent success and failure messages.
	 */
	private void setSelectedGoodsAgent() {
		if (m_adapter != null) {
			List<GoodsListItem> list = m_adapter.getAllData();
			if (list != null && list.size() > 0) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					GoodsListItem info = list.get(i);
					if (info.isChosen() == true) {
						if (buf.length() > 0) {
							buf.append(",");
						}
						buf.append(info.getGoods_id());
					}
				}
				String strGoodsIds = buf.toString();
				if (strGoodsIds.length() <= 0) {
					ToastTool.showErrorTips(getActivity(),
							R.string.string_error_no_item_selected);
					return;
				}
				
				if (!GlobalMethod.isNetworkAvailable(getActivity())) {
					ToastTool.showWarningTips(getActivity(),
							R.string.string_error_no_network);
					return;
				}
				
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("goods_ids", strGoodsIds);
				
				MyHttpTool http = new MyHttpTool();
				http.send(getActivity(), HttpRequest.HttpMethod.POST,
						"http://api.vendor.example/goods/agent", params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
							
							}
							
							@Override
							public void onLoading(long total, long current,	boolean isUploading) {
							
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								boolean bFlag = false;
								if (responseInfo != null
										&& responseInfo.statusCode == 200
										&& responseInfo.result != null) {
									try {
										JSONObject jsonResponse = new JSONObject(responseInfo.result);
										JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
										if (jsonMeta != null) {
											String strStatus = jsonMeta.optString("status");
											if (strStatus != null) {
												String strInfo = jsonMeta.optString("info");
												bFlag = true;

												if ("N000000".equals(strStatus)) {
													ToastTool.showSuccessTips(getActivity(), 
														R.string.string_success_set_agent);
													// On success, page 1 is reloaded through message 3.
													m_uiHandler.sendEmptyMessage(3);
												} else {
													ToastTool.showErrorTips(getActivity(),
															strInfo);
												}
											}
										}
									} catch (Exception e) {
									}
								}
								if (!bFlag) {
									ToastTool.showErrorTips(getActivity(),
											R.string.string_error_set_agent_failed);
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								ToastTool.showErrorTips(getActivity(),
										R.string.string_error_set_agent_failed);
							}
						});
			}
		}
	}

	/**
	 * After 500 ms it asks for page 1. The refresh indicator stops as soon as that request is
	 * sent, not when its response arrives.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataBefore();
				// Clears both the refresh and load-more indicators and stamps the current time as
				// the refresh time.
				onFinishLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataAfter();
				onFinishLoad();
			}
		}, 500);
	}

	/**
	 * Stops both indicators whichever gesture started the load, and formats the current time with
	 * GlobalInfo.g_dateFormat1.
	 */
	private void onFinishLoad() {
		m_lvGoods.stopRefresh();
		m_lvGoods.stopLoadMore();
		m_lvGoods.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System
				.currentTimeMillis())));
	}

	/**
	 * A refresh always restarts at page 1, and a first page replaces the list.
	 */
	private void getDataBefore() {
		requestData(1);
	}

	/**
	 * Requests the page after the last one received, but only while more pages exist.
	 */
	private void getDataAfter() {
		if (m_pageInfo != null) {
			// With p=2 of 5 pages, page 3 is requested. With p=5 of 5, a no-more-data toast is
			// shown and nothing is sent.
			if (m_pageInfo.getP() < m_pageInfo.getPage()) {
				int page = m_pageInfo.getP() + 1;
				requestData(page);
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.string_confirm_no_more_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Every change to the displayed list is made here, on the looper of the thread that created
	 * the fragment, and then the adapter is notified. The staging list is cleared after each move
	 * so its items are not added twice.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Replace: shows exactly the staged items.
			case 0:
				m_llGoodsData.clear();
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				m_llGoodsData4Add.clear();
				break;
			// Append: adds the staged items after the current ones, for a later page.
			case 1:
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				m_llGoodsData4Add.clear();
				break;
			// Redraw only; the data lists are unchanged, for example after batch mode is switched
			// on or off.
			case 2:
				m_adapter.notifyDataSetChanged();
				break;
			// Reload page 1 after a batch follow or agent request succeeds.
			case 3:
				getDataBefore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapter for the tag popup rows. It shows each tag's name and a checkmark on the row whose
	 * tag id matches the global filter.
	 */
	private class PopupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<GoodsTagInfo> list;

		public PopupAdapter(Context context, List<GoodsTagInfo> list) {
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
			// Uses the row position as the item id; the tag id lives only in the item itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its two child views in a ViewHolder tag on first use.
			// Recycled rows reuse the cached views instead of searching again.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_item_filter_common, null);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.ivStatus = (ImageView) convertView
						.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GoodsTagInfo info = list.get(position);
			holder.tvContent.setText(info.getTag_name());
			// The check is made on every bind, so after the filter's tag changes, rebuilt rows
			// show the new selection.
			if (GlobalCache.g_goods_review_filter != null
					&& GlobalCache.g_goods_review_filter.getTag_id() == info
							.getTag_id()) {
				holder.ivStatus.setVisibility(View.VISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView tvContent;
			ImageView ivStatus;
		}
	}
}
