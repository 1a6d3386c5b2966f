/*
 * Shows a shop's goods list, fetched page by page from the server with a POST request whose filter
 * lives in the shared GlobalCache.g_goods_review_filter. init creates that filter and onDestroy
 * sets it back to null. The sort popup, the tag popup and the search button each change the filter
 * and ask for page 1 again, and onResume does the same. Each reply is parsed into
 * m_llGoodsData4Add, and m_uiHandler then replaces or extends m_llGoodsData, the list the adapter
 * shows. The lifecycle fixes the call order: onCreate reads the preset tag, onActivityCreated runs
 * init before initPopupWindow (the popups need the filter and the views), and onResume loads data.
 */
package com.raldatec.weishang.fragment.goods;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.activity.goods.GoodsFilterActivity;
import com.raldatec.weishang.activity.user.LoginActivity;
import com.raldatec.weishang.adapter.GoodsReviewAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsFilter;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.vo.GoodsTagInfo;
import com.raldatec.weishang.vo.PageInfo;
import com.raldatec.weishang.widget.XListView;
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

// 待审核
public class GoodsListReviewFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener
{
	// UI对象
	private LinearLayout 						llBack;
	
	/**
	 * Row holding the three menus; both popups open as drop-downs anchored under it.
	 */
	private LinearLayout 						m_llTopMenu;
	private TextView 							m_tvMenuGeneral; 					// 综合
	private TextView 							m_tvMenuStatus; 					// 状态
	private TextView 							m_tvMenuFilter; 					// 筛选
	private ImageView 							m_ivMenuGeneral; 					// 综合
	private ImageView 							m_ivMenuStatus; 					// 状态
	private ImageView 							m_ivMenuFilter; 					// 筛选
	private PopupWindow 						m_pwGeneral;						// 综合栏
	private RelativeLayout 						m_rlTopGeneralDefault;				// 综合栏
	private RelativeLayout 						m_rlTopGeneralPriceAsc;				// 综合栏
	private RelativeLayout 						m_rlTopGeneralPriceDesc;			// 综合栏
	private RelativeLayout 						m_rlTopGeneralYear;					// 综合栏
	private RelativeLayout 						m_rlTopGeneralHour;					// 综合栏
	private RelativeLayout 						m_rlTopGeneralRead;					// 综合栏
	private RelativeLayout 						m_rlTopGeneralRelease;				// 综合栏
	private ImageView 							m_ivTopGeneralDefault;				// 综合栏
	private ImageView 							m_ivTopGeneralPriceAsc;				// 综合栏
	private ImageView 							m_ivTopGeneralPriceDesc;			// 综合栏
	private ImageView 							m_ivTopGeneralYear;					// 综合栏
	private ImageView 							m_ivTopGeneralHour;					// 综合栏
	private ImageView 							m_ivTopGeneralRead;					// 综合栏
	private ImageView 							m_ivTopGeneralRelease;				// 综合栏
	private PopupWindow 						m_pwTag;							// 状态栏
	private EditText 							m_etSearch;							// 搜索内容输入框
	private Button 								et_button;
	private ImageView 							m_ivDelete;

	/**
	 * Pull-to-refresh list; its refresh and load-more gestures come back through onRefresh and
	 * onLoadMore.
	 */
	private XListView 							m_lvGoods;							// 商品列表
	
	/**
	 * Built over the same m_llGoodsData instance, so that list must be changed in place and never
	 * reassigned, or the adapter stops seeing updates.
	 */
	private GoodsReviewAdapter 				m_adapter;							// 商品列表适配器
	
	// 数据源
	private ArrayList<GoodsListItem> 			m_llGoodsData;
	/**
	 * Staging list for one parsed reply. m_uiHandler copies it into m_llGoodsData and then clears
	 * it.
	 */
	private ArrayList<GoodsListItem> 			m_llGoodsData4Add;
	
	// 非UI对象
	private Handler 							mHandler;
	/**
	 * Paging values from the last reply's page_info. getDataAfter uses them to choose the next
	 * page and to stop at the last one.
	 */
	private PageInfo 							m_pageInfo;
	
	// 自定义参数
	private int m_tag_id = -1;
	
	/**
	 * Reads an optional preset tag from the host activity's intent under "bundle_goods_review". If
	 * the bundle or key is missing, m_tag_id stays -1 and no tag is preselected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bdl = getActivity().getIntent().getBundleExtra("bundle_goods_review");
		if ( bdl != null ) {
			m_tag_id = bdl.getInt("goods_review_tag_id", -1);
		}
	}

	/**
	 * Only inflates the layout. Views are looked up later in init, through getView(), once the
	 * activity is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_list_preview, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because initStatusPopup writes to the filter that init creates and
		// sets text on m_tvMenuStatus.
		init();
		initPopupWindow();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page 1 is requested on every resume, including a return from the detail or filter
		// screen, so the list is rebuilt from the first page each time and picks up any change
		// made to the shared filter meanwhile.
		requestData(1);
		
		// 页面统计
		MobclickAgent.onResume(getActivity());
	}
	
	/**
	 * Page statistics are reported before super.onPause, mirroring onResume, which reports them
	 * after super.
	 */
	@Override
	public void onPause() {
		// 页面统计
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	/**
	 * Looks up the views, wires the listeners, creates the data lists and adapter, and replaces
	 * the shared filter with a fresh one.
	 */
	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		m_llTopMenu = (LinearLayout) getView().findViewById(R.id.ll_top_menu);
		m_tvMenuGeneral = (TextView) getView().findViewById(R.id.tv_menu_general);
		m_tvMenuGeneral.setOnClickListener(this);
		m_tvMenuStatus = (TextView) getView().findViewById(R.id.tv_menu_status);
		m_tvMenuStatus.setOnClickListener(this);
		m_tvMenuFilter = (TextView) getView().findViewById(R.id.tv_menu_filter);
		m_tvMenuFilter.setOnClickListener(this);

		m_ivMenuGeneral = (ImageView) getView().findViewById(R.id.iv_general_drop);
		m_ivMenuGeneral.setOnClickListener(this);
		m_ivMenuStatus = (ImageView) getView().findViewById(R.id.iv_status_drop);
		m_ivMenuStatus.setOnClickListener(this);
		m_ivMenuFilter = (ImageView) getView().findViewById(R.id.iv_filter_drop);
		m_ivMenuFilter.setOnClickListener(this);
		
		m_lvGoods = (XListView) getView().findViewById(R.id.xlv_content);
		
		et_button = (Button)getView().findViewById(R.id.et_button);
		// The search button applies the trimmed text of the search box. Pressing it with an empty
		// box clears the keyword and reloads page 1.
		et_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.et_button:
					String strContent = m_etSearch.getText().toString().trim();
					keywordChanged(strContent);
					break;
				default:
					break;
				}
			}
		});

		
		// Load-more is turned on, so scrolling to the bottom reaches onLoadMore.
		m_lvGoods.setPullLoadEnable(true);
		
		m_llGoodsData = new ArrayList<GoodsListItem>();
		m_llGoodsData4Add = new ArrayList<GoodsListItem>();
		
		m_adapter = new GoodsReviewAdapter(getActivity(), m_llGoodsData);
		m_lvGoods.setAdapter(m_adapter);
		m_lvGoods.setXListViewListener(this);
		m_lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Subtracts one from the clicked position and clamps it at 0, treating the first
				// row as not part of m_llGoodsData. Position 3 opens index 2; positions 0 and 1
				// both open index 0.
				int pos = arg2 - 1;
				if ( pos < 0 ) {
					pos = 0;
				}
				// Positions past the end, such as a footer row, are ignored.
				if ( m_llGoodsData != null && pos < m_llGoodsData.size() ) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), GoodsDetailActivity.class);
					Bundle bdl = new Bundle();
					// Opens the detail screen in remote mode with only the goods id, so the detail
					// screen loads the goods by that id.
					bdl.putBoolean("goods_detail_flag_local", false);
					bdl.putInt("goods_detail_id", m_llGoodsData.get(pos).getGoods_id());
					intent.putExtra("bundle_goods_detail", bdl);
					startActivity(intent);
				}
			}
		});
		
		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		m_etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box has text. The watcher fires only
				// after init, by which time m_ivDelete has been assigned below.
				if ( s.length() == 0 ) {
					m_ivDelete.setVisibility(View.GONE);
				} else {
					m_ivDelete.setVisibility(View.VISIBLE);
				}
			}
		});
		m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
		});
		
		// Runs the delayed refresh and load-more work on the thread that created it.
		mHandler = new Handler();
		m_pageInfo = new PageInfo();
		
		// Each view creation starts from a new filter: sorted by release time, newest first, with
		// goods status 1. This default sort is what initSortPopup marks as selected.
		GlobalCache.g_goods_review_filter = new GoodsFilter();
		GlobalCache.g_goods_review_filter.setSort("release_time-DESC");
		GlobalCache.g_goods_review_filter.setGoods_status(1);
		GlobalCache.g_goods_list_filter_type = 3;
	}
	
	/**
	 * A null or empty keyword removes the keyword from the filter instead of sending an empty one.
	 * Either way page 1 is reloaded.
	 */
	private void keywordChanged(String keyword) {
		if ( keyword != null && keyword.length() > 0 ) {
			GlobalCache.g_goods_review_filter.setKeyword(keyword);
		} else {
			GlobalCache.g_goods_review_filter.setKeyword(null);
		}
		requestData(1);
	}
	
	// 请求数据
	private void requestData(final int page)
	{
		// With no network, only a warning is shown and the list keeps what it had.
		if ( GlobalMethod.isNetworkAvailable(getActivity()) == false ) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		// Without a shop id of 0 or more, the user is sent to login and the host activity closes,
		// because every request needs shop_id.
		if ( GlobalInfo.g_shop_info == null || GlobalInfo.g_shop_info.getShop_id() < 0 ) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
			return;
		}
		
		// 公共参数
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// 筛选参数
		if ( GlobalCache.g_goods_review_filter != null ) {
			// The page number is written into the shared filter before combineParam, so the
			// request carries it.
			GlobalCache.g_goods_review_filter.setP(page);
			params = GlobalCache.g_goods_review_filter.combineParam(params);
		}
		// shop_id and select_type are added after the filter's parameters, on every request.
		params.addBodyParameter("shop_id", "" + GlobalInfo.g_shop_info.getShop_id());
		params.addBodyParameter("select_type", "3");
		
		MyHttpTool http = new MyHttpTool();
		// Sends the POST asynchronously through a callback. This method returns before any reply
		// arrives.
		http.send(
				getActivity(),
				HttpRequest.HttpMethod.POST, 
				"https://api.shop.example/goods/getGoodsList", 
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
						// bFlag becomes true once a meta object is found, since org.json's
						// optString returns "" rather than null. The generic error toast below
						// shows only for a non-200 status, a null body, a missing meta object, or
						// a parse error before that point.
						boolean bFlag = false;
						if ( responseInfo != null && responseInfo.statusCode == 200 ) {
							if ( responseInfo.result != null ) {
								try {
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if ( jsonMeta != null ) {
										String strStatus = jsonMeta.optString("status");
										if ( strStatus != null ) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											// On success, parsing and the replace-or-append step
											// are left to decodeGoodsList.
											if ( "N000000".equals(strStatus) == true ) {
												JSONObject jsonData = jsonResponse.optJSONObject("data");
												if ( jsonData != null ) {
													decodeGoodsList(jsonData);
												}
											} else if ( "E009999".equals(strStatus) == true ) {
												// A no-data reply clears the staging list first, so
												// the handler message after it copies nothing.
												Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_data), Toast.LENGTH_SHORT).show();
												m_llGoodsData4Add.clear();
												// Replace or append is chosen from the page just
												// requested. After a load-more, a no-data reply
												// appends nothing and leaves the list as it was.
												if ( page == 1 ) {
													m_uiHandler.sendEmptyMessage(0);
												} else {
													m_uiHandler.sendEmptyMessage(1);
												}
											} else {
												// Any other status shows the server's info text as
												// the error.
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								} catch ( Exception e ) {
								}
							}
						}
						// Exceptions thrown while parsing are swallowed. If one comes after meta
						// was found, no toast is shown at all.
						if ( bFlag == false ) {
							ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows the generic error and leaves the list as it
						// was.
						ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
					}
				}
			);
	}
	
	/**
	 * The list and adapter are changed only through these messages. Message 0 replaces the list, 1
	 * appends to it, 2 only redraws, and 3 reloads page 1. The no-argument Handler binds to the
	 * looper of the thread that builds the fragment.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
			case 0:
				m_llGoodsData.clear();
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				// The staging list is cleared after copying, so a repeated message cannot add the
				// same items twice.
				m_llGoodsData4Add.clear();
				break;
			case 1:
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				m_llGoodsData4Add.clear();
				break;
			case 2:
				m_adapter.notifyDataSetChanged();
				break;
			case 3:
				getDataBefore();
				break;
			default:
				break;
			}
		}
	};
	
	// 解析并获取数据
	private void decodeGoodsList(JSONObject jsonData)
	{
		try {
			// Clearing first keeps items from an earlier reply out of this one.
			m_llGoodsData4Add.clear();
			
			// 页码
			JSONObject pageJson = jsonData.optJSONObject("page_info");
			// If page_info is missing, m_pageInfo keeps its previous values, and the
			// replace-or-append choice below follows the old page number.
			if ( pageJson != null ) {
				int p	= pageJson.optInt("p");
				int size= pageJson.optInt("size");
				int count= pageJson.optInt("count");
				int page= pageJson.optInt("page");
				m_pageInfo.setP(p);
				m_pageInfo.setSize(size);
				m_pageInfo.setCount(count);
				m_pageInfo.setPage(page);
			}
			
			// 数据
			JSONArray goodsArray = jsonData.optJSONArray("list");
			// If getJSONObject throws partway through, the catch skips the message below, and
			// m_llGoodsData is left unchanged.
			if ( goodsArray != null && goodsArray.length() > 0 ) {
				int len = goodsArray.length();
				for ( int i = 0 ; i < len ; i ++ ) {
					JSONObject objGoods = goodsArray.getJSONObject(i);
					GoodsListItem item = new GoodsListItem(objGoods);
					if ( item != null ) {
						m_llGoodsData4Add.add(item);
					}
				}
			} else {
				// An empty list only adds a toast. The message below is still sent, so on page 1
				// the shown list is emptied.
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_data), Toast.LENGTH_SHORT).show();
			}
			// Replace or append follows the page the server reports, not the page requested. A
			// reply with p=1 replaces the list; one with p=3 is appended after the items already
			// shown.
			if ( m_pageInfo.getP() == 1 ) {
				m_uiHandler.sendEmptyMessage(0);
			} else {
				m_uiHandler.sendEmptyMessage(1);
			}
		} catch ( Exception e ) {
		}
	}
	
	// 初始化各弹出列表
	private void initPopupWindow()
	{
		// 综合栏
		initSortPopup();
		// 状态栏
		initStatusPopup();
	}
	
	// 初始化综合栏
	private void initSortPopup()
	{
		// Builds the sort popup at screen width, with each option wired to onClick, and marks the
		// option that matches the filter's current sort.
		View vGeneral = getActivity().getLayoutInflater().inflate(R.layout.popup_goods_preview_general, null);
		m_pwGeneral = new PopupWindow(vGeneral, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_pwGeneral.setFocusable(true);
		m_pwGeneral.setOutsideTouchable(true);
		m_pwGeneral.update();
		// A transparent background is set so that touches outside close the popup, which older
		// Android versions need before setOutsideTouchable has any effect.
		ColorDrawable dw = new ColorDrawable(0);
		m_pwGeneral.setBackgroundDrawable(dw);
		m_pwGeneral.setAnimationStyle(R.style.top_popup_window_animation);
		// On close, the menu arrow points down again unless a price sort is active, in which case
		// the price direction icon is shown. The getActivity() check skips this work when the
		// popup closes after the fragment has detached.
		m_pwGeneral.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if ( getActivity() != null ) {
					// 改变图标
					m_ivMenuGeneral.setImageResource(R.drawable.ic_drop_down);
					if ( GlobalCache.g_goods_review_filter != null ) {
						String sort = GlobalCache.g_goods_review_filter.getSort();
						if ( sort != null && sort.length() > 0 ) {
							if ( "price-ASC".equals(sort) ) {
								m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
							} else if ( "price-DESC".equals(sort) ) {
								m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
							}
						}
					}
					// 改变字体颜色
					m_tvMenuGeneral.setTextColor(getResources().getColorStateList(R.color.text_color_normal));
				}
			}
		});
		// 子项
		m_rlTopGeneralDefault = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_default);
		m_rlTopGeneralPriceAsc = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_price_asc);
		m_rlTopGeneralPriceDesc = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_price_desc);
		m_rlTopGeneralYear = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_year);
		m_rlTopGeneralHour = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_hour);
		m_rlTopGeneralRead = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_read);
		m_rlTopGeneralRelease = (RelativeLayout) vGeneral.findViewById(R.id.rl_menu_general_release);
		m_ivTopGeneralDefault = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_default);
		m_ivTopGeneralPriceAsc = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_price_asc);
		m_ivTopGeneralPriceDesc = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_price_desc);
		m_ivTopGeneralYear = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_year);
		m_ivTopGeneralHour = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_hour);
		m_ivTopGeneralRead = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_read);
		m_ivTopGeneralRelease = (ImageView) vGeneral.findViewById(R.id.iv_menu_general_release);
		m_rlTopGeneralDefault.setOnClickListener(this);
		m_rlTopGeneralPriceAsc.setOnClickListener(this);
		m_rlTopGeneralPriceDesc.setOnClickListener(this);
		m_rlTopGeneralYear.setOnClickListener(this);
		m_rlTopGeneralHour.setOnClickListener(this);
		m_rlTopGeneralRead.setOnClickListener(this);
		m_rlTopGeneralRelease.setOnClickListener(this);
		// 初始选择
		if ( GlobalCache.g_goods_review_filter != null ) {
			// All check marks are hidden first, so at most one is visible. A sort string not in
			// the list leaves none marked.
			m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
			m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
			m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
			m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
			m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
			m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
			m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);
			String sort = GlobalCache.g_goods_review_filter.getSort();
			if ( sort != null && sort.length() > 0 ) {
				if ( "release_time-DESC".equals(sort) ) {
					m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
				} else if ( "price-ASC".equals(sort) ) {
					m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
				} else if ( "price-DESC".equals(sort) ) {
					m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
				} else if ( "product_year-DESC".equals(sort) ) {
					m_ivTopGeneralYear.setVisibility(View.VISIBLE);
				} else if ( "hours-ASC".equals(sort) ) {
					m_ivTopGeneralHour.setVisibility(View.VISIBLE);
				} else if ( "pv-DESC".equals(sort) ) {
					m_ivTopGeneralRead.setVisibility(View.VISIBLE);
				} else if ( "release_time-ASC".equals(sort) ) {
					m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	// 更新排序规则的选择
	private void updateGeneralSelection(int iSel)
	{
		// 全部不可见
		m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
		// All marks are cleared before the chosen one is shown, so the popup shows a single
		// selection.
		m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
		m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
		m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
		m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
		m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
		m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);
		// iSel runs from 1 to 7, the codes onClick passes for the seven popup rows. Choosing the
		// sort already in use changes only the label and mark and sends no request. For example,
		// picking 2 while the sort is "release_time-DESC" sets "price-ASC" and reloads page 1.
		switch ( iSel ) {
			case 1: // 默认
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_default));
				m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
				// Cases 2 and 3 use the same label text. The direction shows only through the
				// arrow icon that onDismiss sets.
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("release_time-DESC") ) {
						GlobalCache.g_goods_review_filter.setSort("release_time-DESC");
						requestData(1);
					}
				}
				break;
			case 2: // 价格升序
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
				m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("price-ASC") ) {
						GlobalCache.g_goods_review_filter.setSort("price-ASC");
						requestData(1);
					}
				}
				break;
			case 3: // 价格降序
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
				m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("price-DESC") ) {
						GlobalCache.g_goods_review_filter.setSort("price-DESC");
						requestData(1);
					}
				}
				break;
			case 4: // 年份
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_year));
				m_ivTopGeneralYear.setVisibility(View.VISIBLE);
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("product_year-DESC") ) {
						GlobalCache.g_goods_review_filter.setSort("product_year-DESC");
						requestData(1);
					}
				}
				break;
			case 5: // 小时数
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_hour));
				m_ivTopGeneralHour.setVisibility(View.VISIBLE);
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("hours-ASC") ) {
						GlobalCache.g_goods_review_filter.setSort("hours-ASC");
						requestData(1);
					}
				}
				break;
			case 6: // 阅读量
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_read));
				m_ivTopGeneralRead.setVisibility(View.VISIBLE);
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("pv-DESC") ) {
						GlobalCache.g_goods_review_filter.setSort("pv-DESC");
						requestData(1);
					}
				}
				break;
			case 7: // 上架时间
				m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_release));
				m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
				if ( GlobalCache.g_goods_review_filter != null ) {
					if ( !GlobalCache.g_goods_review_filter.getSort().equals("release_time-ASC") ) {
						GlobalCache.g_goods_review_filter.setSort("release_time-ASC");
						requestData(1);
					}
				}
				break;
		}
		// Closing the popup triggers its dismiss listener, which sets the arrow icon for the sort
		// just chosen.
		m_pwGeneral.dismiss();
	}
	
	/**
	 * Rows of the tag popup: an "all" entry with tag id -1 first, then the global tag list. Popup
	 * positions index it directly.
	 */
	List<GoodsTagInfo> listPopTag;
	// 初始化状态栏
	private void initStatusPopup()
	{
		// Rebuilds the tag list, applies a preset tag from the intent if one matches, and sets up
		// the popup and its click handling.
		View vTag = getActivity().getLayoutInflater().inflate(R.layout.popup_preview_goods_tag, null);
		ListView lvTag = (ListView) vTag.findViewById(R.id.lv_popup_content);
		if ( listPopTag != null ) {
			listPopTag.clear();
			listPopTag = null;
		}
		// A new list is made on each call, so the adapter created below always gets the current
		// global tags.
		listPopTag = new ArrayList<GoodsTagInfo>();
		GoodsTagInfo tagAll = new GoodsTagInfo();
		tagAll.setTag_id(-1);
		tagAll.setTag_name(getResources().getString(R.string.string_all));
		listPopTag.add(tagAll);
		if ( GlobalInfo.g_goodsTagInfo != null ) {
			if ( GlobalInfo.g_goodsTagInfo.getList() != null && GlobalInfo.g_goodsTagInfo.getList().size() > 0 ) {
				listPopTag.addAll(GlobalInfo.g_goodsTagInfo.getList());
			}
		}
		// A preset tag is applied only when it matches an id in the list. An unknown id leaves the
		// filter and label unchanged.
		if ( m_tag_id >= 0 ) {
			for ( GoodsTagInfo infoTemp : listPopTag ) {
				if ( infoTemp.getTag_id() == m_tag_id ) {
					GlobalCache.g_goods_review_filter.setTag_id(infoTemp.getTag_id());
					m_tvMenuStatus.setText(infoTemp.getTag_name());
					break;
				}
			}
		}
		lvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if ( GlobalCache.g_goods_review_filter != null ) {
					// Picking the tag already in the filter only closes the popup. A different tag
					// updates the filter and label and reloads page 1.
					if ( GlobalCache.g_goods_review_filter.getTag_id() != listPopTag.get(arg2).getTag_id() ) {
						GlobalCache.g_goods_review_filter.setTag_id(listPopTag.get(arg2).getTag_id());
						m_tvMenuStatus.setText(listPopTag.get(arg2).getTag_name());
						requestData(1);
					}
				}
				m_pwTag.dismiss();
			}
		});
		// The adapter draws its check marks from the filter's tag id, so the mark follows the most
		// recent choice each time the popup redraws.
		PopupAdapter adapter = new PopupAdapter(getActivity(), listPopTag);
		lvTag.setAdapter(adapter);
		// Configured like the sort popup. The transparent background lets an outside touch close
		// it.
		m_pwTag = new PopupWindow(vTag, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_pwTag.setFocusable(true);
		m_pwTag.setOutsideTouchable(true);
		m_pwTag.update();
		ColorDrawable dw = new ColorDrawable(0);
		m_pwTag.setBackgroundDrawable(dw);
		m_pwTag.setAnimationStyle(R.style.top_popup_window_animation);
		m_pwTag.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if ( getActivity() != null ) {
					m_ivMenuStatus.setImageResource(R.drawable.ic_drop_down);
					m_tvMenuStatus.setTextColor(getResources().getColorStateList(R.color.text_color_normal));
				}
			}
		});
	}
	
	/**
	 * Lists tag names and marks the row whose tag id equals the filter's. With no filter, no row
	 * is marked.
	 */
	private class PopupAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<GoodsTagInfo> list;
		public PopupAdapter(Context context, List<GoodsTagInfo> list){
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
			// Rows have no stable ids, so the position is used as the id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are inflated once and reused through the ViewHolder in their tag, avoiding
			// repeated findViewById calls while scrolling.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_filter_common, null);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GoodsTagInfo info = list.get(position);
			holder.tvContent.setText(info.getTag_name());
			if ( GlobalCache.g_goods_review_filter != null
					&& GlobalCache.g_goods_review_filter.getTag_id() == info.getTag_id() ) {
				holder.ivStatus.setVisibility(View.VISIBLE);
			} else {
				holder.ivStatus.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		private class ViewHolder
		{
			TextView tvContent;
			ImageView ivStatus;
		}
	}
	
	// 综合栏的点击事件
	private void clickGeneralMenu()
	{
		// Acts as a toggle. A tap while the popup is open closes it, and a tap while it is closed
		// opens it under the menu row.
		if ( m_pwGeneral != null ) {
			if ( m_pwGeneral.isShowing() ) {
				m_pwGeneral.dismiss();
			} else {
				m_pwGeneral.showAsDropDown(m_llTopMenu, 0, 0);
				m_ivMenuGeneral.setImageResource(R.drawable.ic_pull_up);
				// While open, the arrow points up, but a price sort keeps its price direction
				// icon.
				if ( GlobalCache.g_goods_review_filter != null ) {
					String sort = GlobalCache.g_goods_review_filter.getSort();
					if ( sort != null && sort.length() > 0 ) {
						if ( "price-ASC".equals(sort) ) {
							m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
						} else if ( "price-DESC".equals(sort) ) {
							m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
						}
					}
				}
				// Red text marks the open menu, and each popup's dismiss listener restores the
				// normal color.
				m_tvMenuGeneral.setTextColor(getResources().getColorStateList(R.color.main_red));
			}
		}
	}
	
	// 状态栏的点击事件
	private void clickStatusMenu()
	{
		// Same toggle as the sort menu, without sort-specific icons.
		if ( m_pwTag != null ) {
			if ( m_pwTag.isShowing() ) {
				m_pwTag.dismiss();
			} else {
				m_pwTag.showAsDropDown(m_llTopMenu, 0, 0);
				m_ivMenuStatus.setImageResource(R.drawable.ic_pull_up);
				m_tvMenuStatus.setTextColor(getResources().getColorStateList(R.color.main_red));
			}
		}
	}
	
	// 筛选栏的点击事件
	private void clickFilterMenu()
	{
		// Opens the filter screen with no extras. On return, onResume reloads page 1 with the
		// shared filter as it then stands.
		Intent intent = new Intent();
		intent.setClass(getActivity(), GoodsFilterActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v)
	{
		// The text and the arrow of each menu both lead to the same handler. The seven sort rows
		// pass codes 1 to 7 to updateGeneralSelection.
		switch ( v.getId() ) {
			case R.id.ll_back: // 返回
				getActivity().onBackPressed();
				break;
			case R.id.tv_menu_general: // 综合
				clickGeneralMenu();
				break;
			case R.id.iv_general_drop: // 综合
				clickGeneralMenu();
				break;
			case R.id.tv_menu_status: // 状态
				clickStatusMenu();
				break;
			case R.id.iv_status_drop: // 状态
				clickStatusMenu();
				break;
			case R.id.tv_menu_filter: // 筛选
				clickFilterMenu();
				break;
			case R.id.iv_filter_drop: // 筛选
				clickFilterMenu();
				break;
			case R.id.rl_menu_general_default: // 综合栏的默认
				updateGeneralSelection(1);
				break;
			case R.id.rl_menu_general_price_asc: // 综合栏的价格升序
				updateGeneralSelection(2);
				break;
			case R.id.rl_menu_general_price_desc: // 综合栏的价格降序
				updateGeneralSelection(3);
				break;
			case R.id.rl_menu_general_year: // 综合栏的年份
				updateGeneralSelection(4);
				break;
			case R.id.rl_menu_general_hour: // 综合栏的小时数
				updateGeneralSelection(5);
				break;
			case R.id.rl_menu_general_read: // 综合栏的阅读量
				updateGeneralSelection(6);
				break;
			case R.id.rl_menu_general_release: // 综合栏的上架时间
				updateGeneralSelection(7);
				break;
			default:
				break;
		}
	}

	// 停止刷新
	private void onFinishLoad() {
		// Stops both the refresh and load-more indicators and stamps the time. Callers run it
		// right after issuing the request, not when the reply arrives.
		m_lvGoods.stopRefresh();
		m_lvGoods.stopLoadMore();
		m_lvGoods.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
	}

	// 刷新操作
	private void getDataBefore()
	{
		// 获取最初的数据
		requestData(1);
	}
	// 加载更多操作
	private void getDataAfter()
	{
		// 获取更多的数据
		if ( m_pageInfo != null ) {
			// Loads the next page only while the last page number is below page_info's page value.
			// For example, p=2 and page=5 request page 3, while p=5 and page=5 show a no-more-data
			// toast.
			if ( m_pageInfo.getP() < m_pageInfo.getPage() ) {
				int page = m_pageInfo.getP() + 1;
				requestData(page);
			} else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms on mHandler, then reloads page 1 and stops the indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataBefore();
				onFinishLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Waits 500 ms, then asks for the next page if one remains, and stops the indicators
		// either way.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataAfter();
				onFinishLoad();
			}
		}, 500);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared filter. Code here checks it for null before use, and the next init
		// creates a new one.
		GlobalCache.g_goods_review_filter = null;
	}
}
