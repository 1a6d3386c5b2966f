/*
 * Builds a category browser for agents: a left column of categories, and on the right an ad
 * carousel, attribute tags, a brand grid and a shop list for the selected category. Once the host
 * activity exists, init wires the views and adapters, then getAgentCenterData(0) posts a request
 * and hands the JSON data object to decodeData, which fills each right-hand section from its array
 * and shows only the sections that have entries. The category-0 response also carries the left
 * list, which m_uiHandler swaps in with the first row selected; tapping a row reloads the right
 * side for that row's cate_id. Parsed data objects are kept in m_mapCache by cate_id, so a
 * category already seen is redrawn without a request. dlgHandler shows a loading dialog for each
 * request and closes it when the request ends, on pause and before every navigation.
 */
package com.raldatec.weishang.fragment.agent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cycleviewpager.lib.ADInfo;
import cn.cycleviewpager.lib.CycleViewPager;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.YijiADPageActivity;
import com.raldatec.weishang.activity.agent.AgentGoodsListActivity;
import com.raldatec.weishang.activity.agent.ShopGoodsListActivity;
import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.widget.MyGridView;
import com.raldatec.weishang.widget.MyListView;
import com.raldatec.weishang.widget.PredicateLayout;
import com.raldatec.weishang.widget.tips.LoadingDialog;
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

public class AgentCenterFragment extends Fragment implements View.OnClickListener{
	/**
	 * Keys for the extras Bundle stored under G_AGENT_CENTER_PARAM_BUNDLE: the search flag,
	 * attribute key/value, brand and category entries go to the goods list screen, and the two ad
	 * entries go to the ad page.
	 */
	public static final String G_AGENT_CENTER_PARAM_BUNDLE = "bundle_agent_center";
	public static final String G_AGENT_CENTER_PARAM_FLAG_SEARCH = "param_flag_search";
	public static final String G_AGENT_CENTER_PARAM_KEY = "param_key";
	public static final String G_AGENT_CENTER_PARAM_VALUE = "param_value";
	public static final String G_AGENT_CENTER_PARAM_BRAND_ID = "param_brand_id";
	public static final String G_AGENT_CENTER_PARAM_BRAND_NMAE = "param_brand_name";
	public static final String G_AGENT_CENTER_PARAM_CAT_ID = "param_cat_id";
	public static final String G_AGENT_CENTER_PARAM_SHOP_ID = "param_shop_id";
	public static final String G_AGENT_CENTER_PARAM_AD_TITLE = "param_ad_title";
	public static final String G_AGENT_CENTER_PARAM_AD_URL = "param_ad_url";
	
	private LinearLayout m_llTopSettings;
	
	private EditText m_etSearch;
	
	private TextView m_tvAll;
	
	private ListView m_lvLeft;
	private AgentLeftAdapter m_lAdapter;
	
	/**
	 * m_lLeft backs the left adapter; m_lLeft4Add is a staging list that decodeData fills and
	 * m_uiHandler copies into m_lLeft, so the adapter's list only changes inside a handler
	 * message.
	 */
	private List<ACCategory> m_lLeft;
	private List<ACCategory> m_lLeft4Add;
	
	private RelativeLayout m_rlTopImg;
	private ImageView m_ivTopDefault;
	
	/**
	 * Carousel child fragment declared in the layout; m_viewsAD holds its page views, which
	 * include one extra copy at each end, while m_lAD holds one record per real ad.
	 */
	private CycleViewPager m_adFragment;
	private List<ImageView> m_viewsAD;
	private List<ADInfo> m_lAD;
	
	private LinearLayout m_llCat;
	private PredicateLayout m_plCat;
	
	private LinearLayout m_llBrand;
	private MyGridView m_gvBrand;
	
	private LinearLayout m_llShop;
	private MyListView m_lvShop;
	
	/**
	 * Both lists are created once in init and refilled in place by decodeData; the item click
	 * handlers index into them by row position.
	 */
	private List<ACBrand> m_lBrand;
	private MyGridAdapter m_brandAdapter;
	private List<ACShop> m_lShop;
	private MyListAdapter m_shopAdapter;
	
	//缓存
	private Map<Integer, JSONObject> m_mapCache;
	
	/**
	 * Tap handler given to the carousel in decodeData. It reacts only in cycle mode, which
	 * decodeData turns on before setData. It closes the loading dialog and opens the ad page with
	 * the ad's url and title.
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (m_adFragment != null && m_adFragment.isCycle()) {
				//如果点击的ADInfo对象中没有设置跳转目标网址，则什么都不做
				if (info.getUrl() != null && info.getUrl().length() > 0) {
					dlgHandler.sendEmptyMessage(1);
					Intent i = new Intent();
					i.setClass(getActivity(), YijiADPageActivity.class);
					Bundle b = new Bundle();
					b.putString(G_AGENT_CENTER_PARAM_AD_URL, info.getUrl());
					b.putString(G_AGENT_CENTER_PARAM_AD_TITLE, info.getTitle());
					i.putExtra(G_AGENT_CENTER_PARAM_BUNDLE, b);
					startActivity(i);
				}
			}
		}
	};
	
	/**
	 * Posted by decodeData after the category list is parsed. It replaces m_lLeft only when staged
	 * rows exist and selects row 0, the category whose data is already cached. The Handler is
	 * created with no Looper argument, so it runs on the thread that created the fragment.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!m_lLeft4Add.isEmpty()) {
				m_lLeft.clear();
				m_lLeft.addAll(m_lLeft4Add);
				m_lLeft4Add.clear();
				m_lAdapter.setSelectedPosition(0);
				m_lAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_agent_center, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// init must come first: getAgentCenterData reads the views, lists and cache that it
		// creates.
		init();
		
		// Category id 0 asks for the default content; only that response is parsed for the left
		// category list.
		getAgentCenterData(0);
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Closes any loading dialog before the screen goes to the background.
		dlgHandler.sendEmptyMessage(1);
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// The carousel was looked up through getFragmentManager in init, so it is removed from
		// that same manager when this view is torn down; any exception from the transaction is
		// ignored.
		if (m_adFragment != null) {
			try {
				getFragmentManager().beginTransaction().remove(m_adFragment).commit();
			} catch (Exception e) {
			}
		}
		super.onDestroyView();
	}
	

	private void init() {
		m_llTopSettings = (LinearLayout) getView().findViewById(R.id.ll_top_setting);
		m_llTopSettings.setOnClickListener(this);
		
		m_tvAll = (TextView) getView().findViewById(R.id.tv_all);
		m_tvAll.setOnClickListener(this);
		
		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		// The search box never keeps focus. Gaining focus drops it at once and opens the goods
		// list with the search flag set, so the search itself happens on that screen.
		m_etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					m_etSearch.clearFocus();
					
					dlgHandler.sendEmptyMessage(1);
					
					Intent i = new Intent();
					i.setClass(getActivity(), AgentGoodsListActivity.class);
					Bundle b = new Bundle();
					b.putBoolean(G_AGENT_CENTER_PARAM_FLAG_SEARCH, true);
					i.putExtra(G_AGENT_CENTER_PARAM_BUNDLE, b);
					startActivity(i);
				}
			}
		});
		
		m_lLeft = new ArrayList<ACCategory>();
		m_lLeft4Add = new ArrayList<ACCategory>();
		
		m_lvLeft = (ListView) getView().findViewById(R.id.lv_left);
		// The adapter keeps a reference to m_lLeft, so later changes to that list appear after
		// notifyDataSetChanged.
		m_lAdapter = new AgentLeftAdapter(m_lLeft);
		m_lvLeft.setAdapter(m_lAdapter);
		m_lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseLeftList(position);
			}
		});
		
		m_rlTopImg = (RelativeLayout) getView().findViewById(R.id.rl_top_img);
		ViewGroup.LayoutParams layoutParams = m_rlTopImg.getLayoutParams();
		// Banner area is three quarters of the screen width wide and 0.42 of it tall; on a
		// 1080-pixel-wide screen that is 810 by 453 pixels.
		layoutParams.width = (int) (GlobalInfo.g_screen_width * 0.75);
		layoutParams.height = (int) (GlobalInfo.g_screen_width * 0.42);
		m_rlTopImg.setLayoutParams(layoutParams);
		m_ivTopDefault = (ImageView) getView().findViewById(R.id.iv_top_default);
		
		m_adFragment = (CycleViewPager)getFragmentManager().findFragmentById(R.id.fr_ad);
		
		// Until ads arrive, the carousel container stays hidden and the default image shows in its
		// place.
		m_rlTopImg.setVisibility(View.GONE);
		m_ivTopDefault.setVisibility(View.VISIBLE);
		m_lAD = new ArrayList<ADInfo>();
		m_viewsAD = new ArrayList<ImageView>();
		
		m_llCat = (LinearLayout) getView().findViewById(R.id.ll_category_module);
		m_plCat = (PredicateLayout) getView().findViewById(R.id.pl_category);
		m_llCat.setVisibility(View.GONE);
		
		m_llBrand = (LinearLayout) getView().findViewById(R.id.ll_brand_module);
		m_gvBrand = (MyGridView) getView().findViewById(R.id.gv_brand);
		m_gvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlgHandler.sendEmptyMessage(1);
				Intent i = new Intent();
				i.setClass(getActivity(), AgentGoodsListActivity.class);
				Bundle b = new Bundle();
				// The left selection, when it is in range, restricts the goods list to that
				// category. selectedPosition is -1 until the list loads, so no category is sent
				// before then.
				if (m_lAdapter != null) {
					int posLeft = m_lAdapter.getSelectedPosition();
					if (posLeft >= 0 && posLeft < m_lLeft.size()) {
						b.putInt(G_AGENT_CENTER_PARAM_CAT_ID, m_lLeft.get(posLeft).cate_id);
					}
				}
				// A position outside m_lBrand still opens the goods list, carrying only the
				// category if there is one.
				if (position < m_lBrand.size()) {
					b.putInt(G_AGENT_CENTER_PARAM_BRAND_ID, m_lBrand.get(position).brand_id);
					b.putString(G_AGENT_CENTER_PARAM_BRAND_NMAE, m_lBrand.get(position).brand_name);
				}
				i.putExtra(G_AGENT_CENTER_PARAM_BUNDLE, b);
				startActivity(i);
			}
		});
		m_lBrand = new ArrayList<ACBrand>();
		m_llBrand.setVisibility(View.GONE);
		
		m_llShop = (LinearLayout) getView().findViewById(R.id.ll_shop_module);
		m_lvShop = (MyListView) getView().findViewById(R.id.lv_shop);
		m_lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlgHandler.sendEmptyMessage(1);
				Intent i = new Intent();
				i.setClass(getActivity(), ShopGoodsListActivity.class);
				Bundle b = new Bundle();
				if (position < m_lShop.size()) {
					// The shop screen uses its own bundle and key names rather than the
					// G_AGENT_CENTER_PARAM constants.
					b.putInt("shop_goods_shop_id", m_lShop.get(position).shop_id);
				}
				i.putExtra("bundle_shop_goods", b);
				startActivity(i);
			}
		});
		m_lShop = new ArrayList<ACShop>();
		m_llShop.setVisibility(View.GONE);
		
		m_mapCache = new HashMap<Integer, JSONObject>();
	}

	/**
	 * Shows the sections for one category, taken from m_mapCache when present or else requested
	 * from the server. On a successful response, decodeData fills the sections and caches the
	 * data.
	 */
	private void getAgentCenterData(int cate_id) {
		// Every section is hidden first; decodeData shows again only those present in the new
		// data, so a category with no brands does not keep the previous brand grid.
		m_rlTopImg.setVisibility(View.GONE);
		m_llCat.setVisibility(View.GONE);
		m_llBrand.setVisibility(View.GONE);
		m_llShop.setVisibility(View.GONE);
		
		//检测缓存中是否有该项参数的缓存值
		if (m_mapCache.containsKey(cate_id)) decodeData(cate_id, m_mapCache.get(cate_id));
		else {
			//检测网络是否通畅
			if (!GlobalMethod.isNetworkAvailable(getActivity())) {
				// With no network, the sections stay hidden and only a warning appears.
				ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			} else {
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				params.addBodyParameter("cate_id", "" + cate_id);

				// Message 0 shows the loading dialog; onSuccess and onFailure each send 1 to close
				// it.
				dlgHandler.sendEmptyMessage(0);
				MyHttpTool http = new MyHttpTool();
				http.send(
						getActivity(),
						HttpRequest.HttpMethod.POST,
						"http://api.shop.example/distribution/agentCenter",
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
								dlgHandler.sendEmptyMessage(1);
								
								// bFlag records whether a well-formed reply arrived. It stays
								// false on a non-200 status, an empty body, a missing meta or any
								// exception, and then the generic error toast shows.
								boolean bFlag = false;
								if (responseInfo != null && responseInfo.statusCode == 200) {
									if (responseInfo.result != null) {
										try {
											JSONObject jsonResponse = new JSONObject(responseInfo.result);
											JSONObject jsonMeta = jsonResponse
													.optJSONObject("meta");
											if (jsonMeta != null) {
												{
													String strStatus = jsonMeta
															.optString("status");
													// optString returns an empty string rather than null
													// for a missing key, so this branch runs whenever
													// meta exists.
													if (strStatus != null) {
														String strInfo = jsonMeta
																.optString("info");
														bFlag = true;
														// Any other status shows the server's info text;
														// bFlag is already true, so the generic error does
														// not also appear.
														if ("N000000"
																.equals(strStatus)) {
															JSONObject jsonData = jsonResponse
																.optJSONObject("data");
															{
																if (jsonData != null) {
																	// decodeData runs inside the try, so an exception
																	// while building the sections also ends in the
																	// generic error toast.
																	decodeData(cate_id, jsonData);
																}
															}
														} else {
															ToastTool.showErrorTips(
																	getActivity(), strInfo);
														}
													}
												}
											}
										} catch (Exception e) {
											bFlag = false;
										}
									}
								}
								
								if (!bFlag) {
									ToastTool.showErrorTips(
											getActivity(), 
											R.string.string_error_get_data);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								dlgHandler.sendEmptyMessage(1);

								ToastTool.showErrorTips(getActivity(),
										R.string.string_error_get_data);
							}
						});
			}
		}
	}
	
	/**
	 * Fills the right-hand sections from a data object and, for id 0, the left list too. It is
	 * called for both network and cached data, so it must tolerate being called again with an
	 * object it has already cached.
	 */
	private void decodeData(int cate_id, JSONObject obj) {
		
		// Only the default response rebuilds the left list; per-category responses leave it alone.
		if (cate_id == 0) {
			JSONArray arrLeftCat = obj
					.optJSONArray("list_cate");
			if (arrLeftCat != null && arrLeftCat.length() > 0) {
				{
					m_lLeft4Add.clear();
					int iLen = arrLeftCat.length();
					for (int i = 0; i < iLen; i++) {
						JSONObject cat = arrLeftCat.optJSONObject(i);
						if (cat != null) {
							ACCategory acCat = new ACCategory();
							acCat.cate_id = cat
									.optInt("cate_id");
							acCat.cate_name = cat
									.optString("cate_name");
							acCat.sort = cat
									.optInt("sort");

							m_lLeft4Add.add(acCat);
							
							//只有展示对应的数据才进行缓存
							if (i == 0 && (!m_mapCache.containsKey(acCat.cate_id))) {
								// The default response is stored under the first category's id,
								// the row m_uiHandler selects, so tapping that row later redraws
								// from this object. Example: list_cate [{cate_id:7},{cate_id:9}]
								// caches obj under 7 only.
								m_mapCache.put(acCat.cate_id, obj);
							}
						}
					}
					
					//更新UI
					m_uiHandler.sendEmptyMessage(0);
				}
			}
		}

		// With no ads in the data, the carousel keeps its previous pages and stays hidden because
		// getAgentCenterData hid it.
		JSONArray arrAD = obj.optJSONArray("list_ad");
		if (arrAD != null && arrAD.length() > 0) {
			{
				m_rlTopImg.setVisibility(View.VISIBLE);
				m_ivTopDefault.setVisibility(View.GONE);
				
				m_lAD.clear();
				int iLen = arrAD.length();
				for (int i = 0; i < iLen; i++) {
					ADInfo info = new ADInfo();
					
					JSONObject ad = arrAD.optJSONObject(i);
					info.setImage_url(ad.optString("image_url"));
					info.setUrl(ad.optString("url"));
					info.setTitle(ad.optString("title"));
					m_lAD.add(info);
				}
				
				//清空原有缓存
				if (!m_viewsAD.isEmpty()) {
					// Views from the previous ad set are cleared through BitmapUtil before the
					// list is emptied.
					for (int i = 0; i < m_viewsAD.size(); i++) {
						BitmapUtil.cleanImageView(m_viewsAD.get(i));
					}
					m_viewsAD.clear();
				}
				
				// 在前面添加最后一张图
				m_viewsAD.add(getImageView(m_lAD.get(iLen - 1).getImage_url()));
				
				// 将所有的图片添加到views
				for (int i = 0; i < iLen; i++) {
					// With three ads a, b and c, the page list becomes c, a, b, c, a: five views
					// for three ads, with a copy of the last slide before the first and a copy of
					// the first after the last.
					m_viewsAD.add(getImageView(m_lAD.get(i).getImage_url()));
				}
				
				// 在后面加上第一张图
				m_viewsAD.add(getImageView(m_lAD.get(0).getImage_url()));
				
				//在加载数据前设置是否循环
				m_adFragment.setCycle(true);
				// The padded view list and the unpadded ad list are passed together.
				m_adFragment.setData(getActivity(), m_viewsAD, m_lAD, mAdCycleViewListener);
				//设置轮播
				m_adFragment.setWheel(true);
				
				// 设置轮播时间
				m_adFragment.setTime(2000);
				//设置圆点指示图标组居中显示
				m_adFragment.setIndicatorCenter();
			}
		}
		
		JSONArray arrAttr = obj
				.optJSONArray("list_attr");
		// Attribute tags are rebuilt from scratch: old tags are removed and one TextView is added
		// per entry, laid out by PredicateLayout.
		if (arrAttr != null && arrAttr.length() > 0) {
			{
				m_llCat.setVisibility(View.VISIBLE);
				m_plCat.removeAllViews();
				
				int iLen = arrAttr.length();
				for (int i = 0; i < iLen; i++) {
					JSONObject attr = arrAttr.optJSONObject(i);
					// Key and value are final so each tag's click listener keeps its own pair.
					final String attr_key = attr.optString("attr_key");
					final String attr_value = attr.optString("attr_value");
					String attr_title = attr.optString("attr_title");
					
					TextView t = new TextView(getActivity());
					t.setText(attr_title);
					t.setTextSize(12);
					t.setBackgroundResource(R.drawable.sel_text_solid_gray);
					t.setSingleLine(true);
					t.setTextColor(getResources().getColor(R.color.text_color_normal));
					t.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlgHandler.sendEmptyMessage(1);
							Intent i = new Intent();
							i.setClass(getActivity(), AgentGoodsListActivity.class);
							Bundle b = new Bundle();
							// The category comes from the left selection at click time, not at the
							// time the tag was built.
							if (m_lAdapter != null) {
								int posLeft = m_lAdapter.getSelectedPosition();
								if (posLeft >= 0 && posLeft < m_lLeft.size()) {
									b.putInt(G_AGENT_CENTER_PARAM_CAT_ID, m_lLeft.get(posLeft).cate_id);
								}
							}
							b.putString(G_AGENT_CENTER_PARAM_KEY, attr_key);
							b.putString(G_AGENT_CENTER_PARAM_VALUE, attr_value);
							i.putExtra(G_AGENT_CENTER_PARAM_BUNDLE, b);
							startActivity(i);
						}
					});
					
					m_plCat.addView(t);
				}
			}
		}
		
		{
			JSONArray arrBrand = obj
					.optJSONArray("list_brand");
			if (arrBrand != null && arrBrand.length() > 0) {
				{
					// A new adapter is set on every decode over the same m_lBrand list, which the
					// grid click handler also indexes.
					m_llBrand.setVisibility(View.VISIBLE);
					m_lBrand.clear();
					int iLen = arrBrand.length();
					for (int i = 0; i < iLen; i++) {
						JSONObject brand = arrBrand.optJSONObject(i);
						ACBrand acBrand = new ACBrand();
						acBrand.brand_id = brand
								.optInt("brand_id");
						acBrand.brand_name = brand
								.optString("brand_name");
						acBrand.brand_logo_path = brand
								.optString("brand_logo_path");
						m_lBrand.add(acBrand);
					}
					
					m_brandAdapter = new MyGridAdapter(getActivity(), m_lBrand);
					m_gvBrand.setAdapter(m_brandAdapter);
				}
			}
		}
		
		{
			JSONArray arrShop = obj
					.optJSONArray("list_shop");
			if (arrShop != null && arrShop.length() > 0) {
				{
					// Same pattern as the brand grid: m_lShop is refilled in place and wrapped in
					// a fresh adapter that the shop click handler's positions match.
					m_llShop.setVisibility(View.VISIBLE);
					m_lShop.clear();
					int iLen = arrShop.length();
					for (int i = 0; i < iLen; i++) {
						JSONObject shop = arrShop.optJSONObject(i);
						ACShop acShop = new ACShop();
						acShop.shop_id = shop.optInt("shop_id");
						acShop.shop_name = shop.optString("shop_name");
						acShop.shop_type_image = shop.optString("shop_type_image");
						acShop.pv = shop.optLong("pv");
						acShop.logo_path = shop.optString("logo_path");
						acShop.new_goods_count = shop.optLong("new_goods_count");
						acShop.my_goods_count = shop.optLong("my_goods_count");
						m_lShop.add(acShop);
					}
					
					m_shopAdapter = new MyListAdapter(getActivity(), m_lShop);
					m_lvShop.setAdapter(m_shopAdapter);
				}
			}
		}
		
		//cate_id > 0 的缓存项一定是加载全部信息后才发起的
		if (cate_id > 0 && (!m_mapCache.containsKey(cate_id))) {
			// Only ids above 0 are stored here; an id that is already present is not overwritten,
			// so a cached object passed back in does not replace itself.
			m_mapCache.put(cate_id, obj);
		}
	}
	
	/**
	 * Inflates one banner page with no parent and starts loading the large version of the image,
	 * with a placeholder until it arrives.
	 */
	private ImageView getImageView(String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(getActivity())
				.inflate(R.layout.view_banner_ad, null);
		UniversalImageLoadTool.display_default(BitmapUtil.getBigImageUrl(url),
				imageView, R.drawable.img_default_504);
		
		return imageView;
	}
	
	/**
	 * Highlights the tapped row, then reloads the right side for its cate_id, from the cache when
	 * present; a position past the end of m_lLeft does nothing.
	 */
	private void chooseLeftList(int pos) {
		if (pos < m_lLeft.size()) {
			m_lAdapter.setSelectedPosition(pos);
			m_lAdapter.notifyDataSetChanged();
			if (pos < m_lLeft.size()) {
				getAgentCenterData(m_lLeft.get(pos).cate_id);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The settings row forwards a button code to the host activity only if it implements
		// MainFragmentClickListener; the "all" entry opens the goods list with no extras.
		switch (v.getId()) {
		case R.id.ll_top_setting:
			if (getActivity() instanceof MainFragment.MainFragmentClickListener) {
				((MainFragment.MainFragmentClickListener) getActivity()).onButtonClick(MainFragment.MAIN_FRAGMENT_BUTTON_CODE_SETTINGS);
			}
			break;
		case R.id.tv_all:
			dlgHandler.sendEmptyMessage(1);
			Intent i = new Intent();
			i.setClass(getActivity(), AgentGoodsListActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The loading dialog currently shown, or null; only dlgHandler changes it.
	 */
	private LoadingDialog dlgWait;
	/**
	 * Overrides dispatchMessage, so messages are handled here directly. what 0 replaces any
	 * showing dialog with a new one, and 1 dismisses it; other codes are ignored.
	 */
	private Handler dlgHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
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
				if (dlgWait != null && dlgWait.isShowing()) {
					// The dialog is dismissed only while the activity exists and is not finishing;
					// otherwise the reference is kept.
					if (getActivity() != null
							&& (!getActivity().isFinishing())) {
						dlgWait.dismiss();
						dlgWait = null;
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Binds the brand grid: each cell shows a square logo and the brand name.
	 */
	private class MyGridAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		List<ACBrand> list;
		
		/**
		 * A single holder field, reassigned on every getView call, that points at the current
		 * row's views.
		 */
		GridViewHolder viewHolder;
		
		public MyGridAdapter(Context context, List<ACBrand> list) {
			mInflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				viewHolder = new GridViewHolder();
				convertView = mInflater.inflate(
						R.layout.grid_item_agent_center_brand, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.iv_main);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
				
				// Three square cells share the banner width less an eight-dp margin: on a
				// 1080-pixel-wide screen at density 3, (810 - 24) / 3 gives 262 pixels.
				int iDim = (int) ((GlobalInfo.g_screen_width * 0.75
						- 8 * GlobalInfo.g_screen_density) / 3);
				ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
				layoutParams.width = iDim;
				layoutParams.height = iDim;
				viewHolder.image.setLayoutParams(layoutParams);
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}

			ACBrand brand = list.get(position);
			
			if (brand.brand_logo_path != null && brand.brand_logo_path.startsWith("http://")) {
				UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(brand.brand_logo_path), viewHolder.image,
						R.drawable.img_default_220);
			} else {
				UniversalImageLoadTool.display_default(brand.brand_logo_path, viewHolder.image,
						R.drawable.img_default_220);
			}
			
			viewHolder.name.setText(brand.brand_name);

			return convertView;
		}
		
		private class GridViewHolder {
			public ImageView image;
			public TextView name;
		}
	}
	
	/**
	 * Binds the shop list: a logo, the name, a count line and a shop-type image for each row.
	 */
	private class MyListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		List<ACShop> list;

		ListViewHolder viewHolder;
		
		public MyListAdapter(Context context, List<ACShop> list) {
			mInflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				viewHolder = new ListViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_agent_center_shop, null);
				viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tvInfo1 = (TextView) convertView.findViewById(R.id.tv_info1);
				viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_1);
				convertView.setTag(viewHolder);

				// The logo is a square one sixth of the screen width, 180 pixels on a
				// 1080-pixel-wide screen.
				int iDim = GlobalInfo.g_screen_width / 6;
				ViewGroup.LayoutParams layoutParams = viewHolder.ivLogo.getLayoutParams();
				layoutParams.width = iDim;
				layoutParams.height = iDim;
				viewHolder.ivLogo.setLayoutParams(layoutParams);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			ACShop shop = list.get(position);
			if (shop != null) {
				if (shop.logo_path != null && shop.logo_path.startsWith("http://")) {
					UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(shop.logo_path), 
							viewHolder.ivLogo,
							R.drawable.img_default_220);
				} else {
					UniversalImageLoadTool.display_default(shop.logo_path, 
							viewHolder.ivLogo,
							R.drawable.img_default_220);
				}
				viewHolder.tvName.setText(shop.shop_name);
				
				// Builds "goods label:count read label:pv"; for my_goods_count 12 and pv 340 that
				// is the two labels with 12 and 340 after their colons.
				StringBuffer buf1 = new StringBuffer();
				buf1.append(getResources().getString(R.string.string_goods));
				buf1.append(":");
				buf1.append(shop.my_goods_count);
				buf1.append(" ");
				buf1.append(getResources().getString(R.string.string_goods_own_general_read));
				buf1.append(":");
				buf1.append(shop.pv);
				viewHolder.tvInfo1.setText(buf1.toString());
				
				UniversalImageLoadTool.display_default(shop.shop_type_image, viewHolder.iv1, R.drawable.ic_shop_auth_no);
			}

			return convertView;
		}
		
		private class ListViewHolder {
			public ImageView ivLogo;
			public TextView tvName;
			public TextView tvInfo1;
			public ImageView iv1;
		}
	}
	
	/**
	 * One parsed entry of list_cate; fields missing from the JSON become 0 or an empty string
	 * through optInt and optString.
	 */
	private class ACCategory {
		public int cate_id;
		public String cate_name;
		public int sort;
	}
	
	/**
	 * One parsed entry of list_brand, read by the brand grid and by its click handler.
	 */
	private class ACBrand {
		public int brand_id;
		public String brand_name;
		public String brand_logo_path;
	}
	
	/**
	 * One parsed entry of list_shop; the counts use optLong and become 0 when absent.
	 */
	private class ACShop {
		public int shop_id;
		public String shop_name;
		public String shop_type_image;
		public long pv;
		public String logo_path;
		public long new_goods_count;
		public long my_goods_count;
	}
	
	/**
	 * Draws the left column over m_lLeft and marks the row at selectedPosition. The constructor
	 * calls getActivity, so it must be created while the fragment is attached, as init is.
	 */
	private class AgentLeftAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ACCategory> list;

		/**
		 * -1 means no row is selected; click handlers check the range before using it.
		 */
		private int selectedPosition = -1;
		LeftViewHolder viewHolder;
		
		public AgentLeftAdapter(List<ACCategory> list) {
			this.list = list;
			inflater = LayoutInflater.from(getActivity());
		}
		
		public int getCount() {
			return list.size();
		}
		
		public Object getItem(int position) {
			return list.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new LeftViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_agent_center_left, null);
				viewHolder.rlContent = (RelativeLayout) convertView
						.findViewById(R.id.rl_content);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (LeftViewHolder) convertView.getTag();
			}

			// The background is set on every bind, because a recycled row still carries the color
			// of the row it last showed.
			if (selectedPosition == position)
				viewHolder.rlContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
			else
				viewHolder.rlContent.setBackgroundColor(Color.parseColor("#eff4f7"));

			viewHolder.tvName.setText(list.get(position).cate_name);
			
			return convertView;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}
		
		private class LeftViewHolder {
		public RelativeLayout rlContent;
		public TextView tvName;
		}
	}
}
