/*
 * Shows the shop's agent goods in a pull-to-refresh list, with search, sort and status menus and
 * batch actions on chosen items. Every list load goes through requestData, which merges the global
 * agent filter into a POST request. Its callback parses the page into the staging list
 * m_llGoodsData4Add and posts a code to m_uiHandler, which copies the staged rows into the
 * adapter's list on the handler's thread. Loaded rows, page info and scroll position are saved to
 * GlobalCache in onStop and restored in onStart unless a reload flag is set. init must run before
 * initPopupWindow because updateBatch uses the batch views that init looks up.
 */
package com.raldatec.weishang.fragment.goods;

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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsFilterActivity;
import com.raldatec.weishang.activity.user.LoginActivity;
import com.raldatec.weishang.adapter.AgentGoodsAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsListItem;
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

public class AgentGoodsFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	
	/**
	 * Both popups are shown as drop-downs anchored under this bar, so they open directly below the
	 * top menu.
	 */
	private LinearLayout m_llTopMenu;
	
	private TextView m_tvMenuGeneral;
	private TextView m_tvMenuStatus;
	private TextView m_tvMenuFilter;
	
	private ImageView m_ivMenuGeneral;
	private ImageView m_ivMenuStatus;
	private ImageView m_ivMenuFilter;
	
	/**
	 * Built once in initPopupWindow; the click handlers check them for null, so a menu click
	 * before that point does nothing.
	 */
	private PopupWindow m_pwGeneral;
	private PopupWindow m_pwStatus;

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
	 * Row 1 selects goods status 1, row 2 selects status 7 and row 3 selects status 2;
	 * updateStatusSelection and initStatusPopup both depend on this order.
	 */
	private RelativeLayout m_rlTopStatus1;
	private RelativeLayout m_rlTopStatus2;
	private RelativeLayout m_rlTopStatus3;
	private ImageView m_ivTopStatus1;
	private ImageView m_ivTopStatus2;
	private ImageView m_ivTopStatus3;
	
	/**
	 * Backing list handed to the adapter, so it must only be changed in place and followed by
	 * notifyDataSetChanged; replacing the reference would detach it from the adapter.
	 */
	private ArrayList<GoodsListItem> m_llGoodsData;
	/**
	 * Staging list filled by decodeGoodsList and setChooseAllFlag and emptied by handler codes 0
	 * and 1; because both writers share it, each clears it before filling it.
	 */
	private ArrayList<GoodsListItem> m_llGoodsData4Add;
	/**
	 * Replaced with a new instance on forced reloads and saved to GlobalCache in onStop; its count
	 * feeds the search hint and its page fields drive getDataAfter.
	 */
	private PageInfo m_pageInfo;
	
	private AgentGoodsAdapter m_adapter;
	private XListView m_lvGoods;
	
	private EditText m_etSearch;
	private ImageView m_ivDelete;
	private RelativeLayout m_rlSearch;
	private RelativeLayout m_rlBatch;
	/**
	 * Used only to delay the refresh and load-more work by 500 ms; list updates go through
	 * m_uiHandler instead.
	 */
	private Handler mHandler;
	
	private LinearLayout m_llBatchChooseAll;
	private LinearLayout m_llBatchCancelAgent;
	private LinearLayout m_llBatchOnSale;
	private LinearLayout m_llBatchNotSale;
	
	private TextView m_tvBatchCancel;
	/**
	 * Its selected state is the only record of whether select-all is on; setChooseAllFlag flips
	 * chosen on every row based on it.
	 */
	private ImageView m_ivSelectAll;
	
	/**
	 * Bound to the looper of the thread that builds the fragment; the adapter also receives it, so
	 * the message codes below are shared with the adapter.
	 */
	private Handler m_uiHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			// Code 0 replaces the list. For example, staging holds 10 rows and the list holds 30;
			// after this step the list holds the 10 new rows and staging is empty.
			case 0:
				m_llGoodsData.clear();
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				m_llGoodsData4Add.clear();
				break;
			// Code 1 appends the staged page to what is already shown, which is how load-more
			// grows the list.
			case 1:
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				m_llGoodsData4Add.clear();
				break;
			// Code 2 only redraws, for example after the adapter's choose flag changes.
			case 2:
				m_adapter.notifyDataSetChanged();
				break;
			// Code 3 reloads from page 1; each batch action sends it after a successful server
			// reply.
			case 3:
				getDataBefore();
				break;
			// Code 4 restores the rows saved in onStop and scrolls back to the position the scroll
			// listener last recorded.
			case 4:
				m_llGoodsData.clear();
				m_llGoodsData.addAll(GlobalCache.g_l_agent_goods_cache);
				m_adapter.notifyDataSetChanged();
				m_lvGoods.setSelection(GlobalCache.g_i_agent_goods_list_pos);
				break;
			}
			// Runs after every code, so the hint always shows the latest count from m_pageInfo,
			// including 0 for a new PageInfo.
			m_etSearch.setHint("在"+String.valueOf(m_pageInfo.getCount())+"台设备中搜索");
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_agent, container, false);
	}

	/**
	 * Views must exist before the popups are built, because initStatusPopup ends in updateBatch,
	 * which touches the batch views found in init.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		initPopupWindow();
	}

	/**
	 * Runs before super.onStart so the reload or the restore is queued as the fragment becomes
	 * visible; only one of the three branches runs.
	 */
	@Override
	public void onStart() {
		// A forced reload clears its flag first, so a later onStart falls through to the cache
		// restore unless the flag is set again.
		if(GlobalCache.g_flag_reload_agent_goods)
		{
			GlobalCache.g_flag_reload_agent_goods=false;
			m_pageInfo = new PageInfo();// empty page info and reload
			requestData(1);
		}
		else if(GlobalCache.g_flag_goods_cache_clean)
		{
			// Cleans the shared goods cache and then reloads from page 1 with empty page info, so
			// no old count or page survives.
			GlobalCache.g_flag_goods_cache_clean=false;
			GlobalCache.cleanGoodsListCache();
			m_pageInfo = new PageInfo();// empty page info and reload
			requestData(1);
		}
		else
		{
			// Restore path: reuses the page info saved in onStop, so load-more continues from the
			// last page fetched before the fragment stopped.
			if(GlobalCache.g_page_agent_list!=null)
				m_pageInfo = GlobalCache.g_page_agent_list;
			else
				m_pageInfo = new PageInfo();
			// Queued rather than run directly, so the restore happens after onStart returns, on
			// the handler's thread.
			m_uiHandler.sendEmptyMessage(4);
		}
		super.onStart();
	}

	/**
	 * Ends the analytics session for the host activity while this fragment is paused.
	 */
	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	/**
	 * Starts the analytics session again when the fragment resumes.
	 */
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	/**
	 * Looks up every view in the inflated layout and wires the click, scroll and text listeners;
	 * it also creates the lists, the adapter and an empty PageInfo that onStart may later replace.
	 */
	private void init()
	{
		m_llTopMenu = (LinearLayout)getView().findViewById(R.id.ll_top_menu);
		
		m_tvMenuGeneral = (TextView)getView().findViewById(R.id.tv_menu_general);
		m_tvMenuGeneral.setOnClickListener(this);
		
		m_tvMenuStatus = (TextView)getView().findViewById(R.id.tv_menu_status);
		m_tvMenuStatus.setOnClickListener(this);
		
		m_tvMenuFilter = (TextView)getView().findViewById(R.id.tv_menu_filter);
		m_tvMenuFilter.setOnClickListener(this);
		
		m_ivMenuGeneral = (ImageView)getView().findViewById(R.id.iv_general_drop);
		m_ivMenuGeneral.setOnClickListener(this);
		
		m_ivMenuStatus = (ImageView)getView().findViewById(R.id.iv_status_drop);
		m_ivMenuStatus.setOnClickListener(this);
		
		m_ivMenuFilter = (ImageView)getView().findViewById(R.id.iv_filter_drop);
		m_ivMenuFilter.setOnClickListener(this);
		
		m_lvGoods = (XListView) getView().findViewById(R.id.xlv_content);
		// Enables the footer that triggers onLoadMore.
		m_lvGoods.setPullLoadEnable(true);
		
		m_llGoodsData = new ArrayList<GoodsListItem>();
		m_llGoodsData4Add = new ArrayList<GoodsListItem>();
		// The adapter keeps a reference to m_llGoodsData, so the handler's in-place edits are what
		// it displays.
		m_adapter = new AgentGoodsAdapter(getActivity(), m_llGoodsData,m_uiHandler);
		m_lvGoods.setAdapter(m_adapter);
		m_lvGoods.setXListViewListener(this);
		
		// Saves the position only when scrolling stops, so the value restored by handler code 4 is
		// the last resting position.
		m_lvGoods.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					GlobalCache.g_i_agent_goods_list_pos=m_lvGoods.getFirstVisiblePosition()+1;//+1是排除头部
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}});

		m_rlSearch=(RelativeLayout)getView().findViewById(R.id.rl_search);
		
		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		// Each edit, including clearing the field, sends a new page-1 request with the trimmed
		// text as keyword.
		m_etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon follows the raw length, so text made only of spaces still shows
				// it even though the keyword becomes null.
				if(s.length()==0)
					m_ivDelete.setVisibility(View.GONE);
				else
					m_ivDelete.setVisibility(View.VISIBLE);
				String strContent=s.toString().trim();
				keywordChanged(strContent);
			}
			
		});

		m_ivDelete=(ImageView)getView().findViewById(R.id.iv_delete);
		// Clearing the text triggers the watcher, which hides the icon and reloads without a
		// keyword.
		m_ivDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
			
		});
		
		m_rlBatch=(RelativeLayout)getView().findViewById(R.id.rl_batch);
		m_llBatchChooseAll=(LinearLayout)getView().findViewById(R.id.ll_batch_select_all);
		m_llBatchChooseAll.setOnClickListener(this);
		
		m_llBatchCancelAgent=(LinearLayout)getView().findViewById(R.id.ll_batch_cancel_agent);
		m_llBatchCancelAgent.setOnClickListener(this);
		
		m_llBatchOnSale=(LinearLayout)getView().findViewById(R.id.ll_batch_on_sale);
		m_llBatchOnSale.setOnClickListener(this);
		
		m_llBatchNotSale=(LinearLayout)getView().findViewById(R.id.ll_batch_not_sale);
		m_llBatchNotSale.setOnClickListener(this);
		
		m_ivSelectAll=(ImageView)getView().findViewById(R.id.iv_select_all);
		// Select-all always starts off whenever the view is rebuilt.
		m_ivSelectAll.setSelected(false);
		
		m_tvBatchCancel=(TextView)getView().findViewById(R.id.tv_batch_cancel);
		m_tvBatchCancel.setOnClickListener(this);
		
		mHandler=new Handler();
		m_pageInfo = new PageInfo();
	}
	
	/**
	 * An empty keyword is stored as null so the filter sends no keyword at all; either way the
	 * list reloads from page 1.
	 */
	private void keywordChanged(String keyword)
	{
		if(keyword!=null&&keyword.length()>0)
			GlobalCache.g_agent_goods_filter.setKeyword(keyword);
		else
			GlobalCache.g_agent_goods_filter.setKeyword(null);
		
		requestData(1);
	}
	
	/**
	 * Public toggle between the search bar and the batch bar: showing the batch bar turns on
	 * selection in the adapter, and hiding it turns selection off; code 2 then redraws the rows.
	 */
	public void clickOnBatch()
	{
		if(m_rlSearch.getVisibility()==View.VISIBLE)
		{
			m_rlSearch.setVisibility(View.GONE);
			m_rlBatch.setVisibility(View.VISIBLE);
			if(m_adapter!=null)
			{
				m_adapter.setChooseFlag(true);
				m_uiHandler.sendEmptyMessage(2);
			}
		}
		else
		{
			m_rlSearch.setVisibility(View.VISIBLE);
			m_rlBatch.setVisibility(View.GONE);
			if(m_adapter!=null)
			{
				m_adapter.setChooseFlag(false);
				m_uiHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/*
	 * 网络请求：获取商品列表
	 */
	private void requestData(final int page)
	{
		// Returns before any request when offline, so the list and page info stay as they are.
		if(!GlobalMethod.isNetworkAvailable(getActivity()))
		{
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		
		// Without shop info or with a negative shop id, the user is sent to LoginActivity and the
		// host activity is finished instead of loading.
		if(GlobalInfo.g_shop_info!=null&&GlobalInfo.g_shop_info.getShop_id()>=0)
		{
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			
			if(GlobalCache.g_agent_goods_filter!=null)
			{
				// Writes the requested page into the shared global filter before it is merged into
				// params, so the filter keeps the last page asked for.
				GlobalCache.g_agent_goods_filter.setP(page);
				params = GlobalCache.g_agent_goods_filter.combineParam(params);
			}
			
			params.addBodyParameter("shop_id", ""+GlobalInfo.g_shop_info.getShop_id());
			params.addBodyParameter("select_type", "2");//2：代理
			
			MyHttpTool http = new MyHttpTool();
			
			// Asynchronous; the callbacks below run later and do all list updates through
			// m_uiHandler.
			http.send(getActivity(),HttpRequest.HttpMethod.POST, 
					"https://api.shop.example/goods/getGoodsList", params, new RequestCallBack<String>(){

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Becomes true once a meta object with a status is read; if it stays
							// false, the generic load-error toast is shown.
							boolean bFlag=false;
							
							if(responseInfo!=null
									&&responseInfo.statusCode==200
									&&responseInfo.result!=null)
							{
								try
								{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);

									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if(jsonMeta!=null)
									{
										String strStatus = jsonMeta.optString("status");
										// org.json optString does not return null, so in practice
										// any meta object sets bFlag and an unknown status shows
										// the server's info text.
										if(strStatus!=null)
										{
											String strInfo = jsonMeta.optString("info");
											bFlag=true;
											// Status N000000 carries the page in data;
											// decodeGoodsList handles its own parse errors and
											// posts the replace or append code.
											if("N000000".equals(strStatus))
											{
												JSONObject jsonData = jsonResponse.optJSONObject("data");
												if(jsonData!=null)
													decodeGoodsList(jsonData);
											}
											else if("E009999".equals(strStatus))
											{
												// Status E009999 shows the no-data toast and posts
												// an empty stage, so page 1 clears the list while a
												// later page leaves it unchanged.
												Toast.makeText(getActivity(), 
														getActivity().getResources().getString(R.string.string_confirm_no_data),
														Toast.LENGTH_SHORT).show();
												
												m_llGoodsData4Add.clear();
												// The choice follows the page just requested,
												// not the page last decoded into m_pageInfo.
												if(page==1)
													m_uiHandler.sendEmptyMessage(0);
												else
													m_uiHandler.sendEmptyMessage(1);
											}
											else
											{
												// Any other status shows the server's info message
												// as the error.
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								}
								catch(Exception e)
								{
									
								}
							}
							// An exception thrown before bFlag is set, such as a body that is not
							// JSON, ends here with the generic error toast.
							if(!bFlag)
							{
								ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Transport failures show the same error as a bad reply and leave the
							// list unchanged.
							ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
						}
					});
		}
		else
		{
			// No request is sent on this path; the login screen replaces the host activity.
			Intent intent=new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	/**
	 * Parses one page into the staging list and updates m_pageInfo, then asks the handler to
	 * replace or append. Parse errors show an error toast, and then no message is sent.
	 */
	private void decodeGoodsList(JSONObject jsonData)
	{
		try
		{
			// Cleared first because setChooseAllFlag uses the same staging list.
			m_llGoodsData4Add.clear();
			
			// Missing page_info keeps the previous values, so the replace-or-append choice below
			// then uses the old P.
			JSONObject pageJson = jsonData.optJSONObject("page_info");
			if(pageJson!=null)
			{
				int p = pageJson.optInt("p");
				int size = pageJson.optInt("size");
				int count = pageJson.optInt("count");
				// optInt gives 0 for missing keys; with page 0, getDataAfter treats the list as
				// having no more pages.
				int page = pageJson.optInt("page");
				m_pageInfo.setP(p);
				m_pageInfo.setSize(size);
				m_pageInfo.setCount(count);
				m_pageInfo.setPage(page);
			}
			
			// An empty or missing list leaves the stage empty, and the message below still goes
			// out, so a first page with no rows clears the display.
			JSONArray goodsArray = jsonData.optJSONArray("list");
			if(goodsArray!=null&&goodsArray.length()>0)
			{
				int len = goodsArray.length();
				for(int i=0;i<len;i++)
				{
					JSONObject objGoods = goodsArray.getJSONObject(i);
					GoodsListItem item = new GoodsListItem(objGoods);
					if(item!=null)
						m_llGoodsData4Add.add(item);
				}
			}
			else
			{
				Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.string_confirm_no_data),
						Toast.LENGTH_SHORT).show();
			}
			
			// Replace or append follows P from the reply: P=1 posts code 0 and shows only this
			// page, while P=3 posts code 1 and adds it after pages 1 and 2.
			if(m_pageInfo.getP()==1)
				m_uiHandler.sendEmptyMessage(0);
			else
				m_uiHandler.sendEmptyMessage(1);
		}
		catch(Exception e)
		{
			// A JSON error mid-loop leaves part of a page staged without sending a message; the
			// next decode clears it.
			ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
		}
	}
	
	/**
	 * Sort popup first, then status popup, whose last step sets the batch buttons for the current
	 * status.
	 */
	private void initPopupWindow()
	{
		initSortPopup();
		initStatusPopup();
	}

	/**
	 * Builds the sort drop-down and marks the entry that matches the filter's current sort string.
	 */
	private void initSortPopup()
	{
		View vGeneral = getActivity().getLayoutInflater().inflate(R.layout.popup_agent_goods_general, null);
          
        // Spans the full screen width and wraps its height.
        m_pwGeneral = new PopupWindow(vGeneral, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT); 
        m_pwGeneral.setFocusable(true); 
        m_pwGeneral.setOutsideTouchable(true); 
        m_pwGeneral.update(); 
        // Transparent background plus focusable and outside-touchable lets taps outside and the
        // back key dismiss the popup.
        ColorDrawable dw = new ColorDrawable(0x0); 
        m_pwGeneral.setBackgroundDrawable(dw); 
        m_pwGeneral.setAnimationStyle(R.style.top_popup_window_animation);
        m_pwGeneral.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				// Dismiss can happen after detach, so the views and resources are only touched
				// while an activity is attached.
				if(getActivity()!=null)
				{
					// The header icon goes back to the drop arrow unless a price sort is active,
					// in which case it shows the matching price direction.
					m_ivMenuGeneral.setImageResource(R.drawable.ic_drop_down);
					if(GlobalCache.g_agent_goods_filter!=null)
					{
						String sort = GlobalCache.g_agent_goods_filter.getSort();
						if(sort!=null&&sort.length()>0)
						{
							if("price-ASC".equals(sort))
								m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
							else if("price-DESC".equals(sort))
								m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
						}
					}
					// Restores the normal text color that clickGeneralMenu turned red.
					m_tvMenuGeneral.setTextColor(getResources()
							.getColorStateList(R.color.text_color_normal));
				}
			}});
        
        m_rlTopGeneralDefault = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_default);
        m_rlTopGeneralPriceAsc = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_price_asc);
        m_rlTopGeneralPriceDesc = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_price_desc);
        m_rlTopGeneralYear = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_year);
        m_rlTopGeneralHour = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_hour);
        m_rlTopGeneralRead = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_read);
        m_rlTopGeneralRelease = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_release);
        
        m_ivTopGeneralDefault = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_default);
        m_ivTopGeneralPriceAsc = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_price_asc);
        m_ivTopGeneralPriceDesc = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_price_desc);
        m_ivTopGeneralYear = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_year);
        m_ivTopGeneralHour = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_hour);
        m_ivTopGeneralRead = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_read);
        m_ivTopGeneralRelease = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_release);
        
        m_rlTopGeneralDefault.setOnClickListener(this);
        m_rlTopGeneralPriceAsc.setOnClickListener(this);
        m_rlTopGeneralPriceDesc.setOnClickListener(this);
        m_rlTopGeneralYear.setOnClickListener(this);
        m_rlTopGeneralHour.setOnClickListener(this);
        m_rlTopGeneralRead.setOnClickListener(this);
        m_rlTopGeneralRelease.setOnClickListener(this);
        
        // With a filter present, all checks are hidden first, so at most one is visible; a sort
        // string matching no entry leaves none checked.
        if(GlobalCache.g_agent_goods_filter!=null)
        {
        	m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
        	m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
        	m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
        	m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
        	m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
        	m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
        	m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);
        	
        	String sort = GlobalCache.g_agent_goods_filter.getSort();
			if(sort!=null&&sort.length()>0)
			{
				if("release_time-DESC".equals(sort))
					m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
				else if("price-ASC".equals(sort))
					m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
				else if("price-DESC".equals(sort))
					m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
				else if("product_year-DESC".equals(sort))
					m_ivTopGeneralYear.setVisibility(View.VISIBLE);
				else if("hours-ASC".equals(sort))
					m_ivTopGeneralHour.setVisibility(View.VISIBLE);
				else if("pv-DESC".equals(sort))
					m_ivTopGeneralRead.setVisibility(View.VISIBLE);
				else if("release_time-ASC".equals(sort))
					m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
			}
        }
	}
	
	/**
	 * Maps menu rows 1 to 7 to sort strings, updates the label and the single check mark, and
	 * reloads page 1 only when the sort actually changes.
	 */
	private void updateGeneralSelection(int iSel)
	{
		m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
    	m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
    	m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
    	m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
    	m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
    	m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
    	m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);
    	switch(iSel)
    	{
    	// Row 1 sets release_time-DESC; picking the current sort again only closes the popup.
    	case 1:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_default));
    		m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("release_time-DESC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("release_time-DESC");
    			requestData(1);
    		}
    		break;
    	// Rows 2 and 3 share the price label and differ only in direction, price-ASC versus
    	// price-DESC.
    	case 2:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
    		m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("price-ASC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("price-ASC");
    			requestData(1);
    		}
    		break;
    	case 3:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
    		m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("price-DESC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("price-DESC");
    			requestData(1);
    		}
    		break;
    	// Rows 4 to 7 map to product_year-DESC, hours-ASC, pv-DESC and release_time-ASC.
    	case 4:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_year));
    		m_ivTopGeneralYear.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("product_year-DESC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("product_year-DESC");
    			requestData(1);
    		}
    		break;
    	case 5:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_hour));
    		m_ivTopGeneralHour.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("hours-ASC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("hours-ASC");
    			requestData(1);
    		}
    		break;
    	case 6:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_read));
    		m_ivTopGeneralRead.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("pv-DESC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("pv-DESC");
    			requestData(1);
    		}
    		break;
    	case 7:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_release));
    		m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&!GlobalCache.g_agent_goods_filter.getSort().equals("release_time-ASC"))
    		{
    			GlobalCache.g_agent_goods_filter.setSort("release_time-ASC");
    			requestData(1);
    		}
    		break;
    	}
    	// Dismissal also runs the dismiss listener, which resets the header icon and color.
    	m_pwGeneral.dismiss();
	}
	
	/**
	 * Builds the status drop-down and marks the current goods status; row positions 1, 2 and 3 map
	 * to status values 1, 7 and 2.
	 */
	private void initStatusPopup()
	{
		View vStatus = getActivity().getLayoutInflater().inflate(R.layout.popup_agent_goods_status, null);
          
        m_pwStatus = new PopupWindow(vStatus, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT); 
        m_pwStatus.setFocusable(true); 
        m_pwStatus.setOutsideTouchable(true); 
        m_pwStatus.update(); 
        ColorDrawable dw = new ColorDrawable(0x0); 
        m_pwStatus.setBackgroundDrawable(dw); 
        m_pwStatus.setAnimationStyle(R.style.top_popup_window_animation);
        m_pwStatus.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				if(getActivity()!=null)
				{
					m_ivMenuStatus.setImageResource(R.drawable.ic_drop_down);
					m_tvMenuStatus.setTextColor(getResources()
							.getColorStateList(R.color.text_color_normal));
				}
			}});
        
        m_rlTopStatus1 = (RelativeLayout)vStatus.findViewById(R.id.rl_menu_status_1);
        m_rlTopStatus2 = (RelativeLayout)vStatus.findViewById(R.id.rl_menu_status_2);
        m_rlTopStatus3 = (RelativeLayout)vStatus.findViewById(R.id.rl_menu_status_3);
        
        m_ivTopStatus1 = (ImageView)vStatus.findViewById(R.id.iv_menu_status_1);
        m_ivTopStatus2 = (ImageView)vStatus.findViewById(R.id.iv_menu_status_2);
        m_ivTopStatus3 = (ImageView)vStatus.findViewById(R.id.iv_menu_status_3);
        
        m_rlTopStatus1.setOnClickListener(this);
        m_rlTopStatus2.setOnClickListener(this);
        m_rlTopStatus3.setOnClickListener(this);
        
        if(GlobalCache.g_agent_goods_filter!=null)
        {
        	m_ivTopStatus1.setVisibility(View.INVISIBLE);
        	m_ivTopStatus2.setVisibility(View.INVISIBLE);
        	m_ivTopStatus3.setVisibility(View.INVISIBLE);
        	
        	// Status 2 marks the third row and status 7 the second, matching the row-to-status
        	// mapping in updateStatusSelection.
        	switch(GlobalCache.g_agent_goods_filter.getGoods_status())
			{
			case 1:
				m_ivTopStatus1.setVisibility(View.VISIBLE);
				m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_agent_status_1));
				break;
			case 2:
				m_ivTopStatus3.setVisibility(View.VISIBLE);
				m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_agent_status_3));
				break;
			case 7:
				m_ivTopStatus2.setVisibility(View.VISIBLE);
				m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_agent_status_2));
				break;
			}
        }
        // Sets the batch buttons to match the current status as soon as the popup is built.
        updateBatch();
	}
	
	/**
	 * Shows only the batch actions that fit the current status: 1 offers cancel-agent and
	 * not-sale, 2 offers cancel-agent and on-sale, and 7 offers only cancel-agent; any other value
	 * leaves visibility unchanged.
	 */
	private void updateBatch()
	{
		if(GlobalCache.g_agent_goods_filter!=null)
        {
			switch(GlobalCache.g_agent_goods_filter.getGoods_status())
			{
			case 1:
				m_llBatchCancelAgent.setVisibility(View.VISIBLE);
				m_llBatchOnSale.setVisibility(View.GONE);
				m_llBatchNotSale.setVisibility(View.VISIBLE);
				break;
			case 2:
				m_llBatchCancelAgent.setVisibility(View.VISIBLE);
				m_llBatchOnSale.setVisibility(View.VISIBLE);
				m_llBatchNotSale.setVisibility(View.GONE);
				break;
			case 7:
				m_llBatchCancelAgent.setVisibility(View.VISIBLE);
				m_llBatchOnSale.setVisibility(View.GONE);
				m_llBatchNotSale.setVisibility(View.GONE);
				break;
			}
        }
	}
	
	/**
	 * Same pattern as the sort menu: check the row, set the label, and reload page 1 only when the
	 * status value changes.
	 */
	private void updateStatusSelection(int iSel)
	{
		m_ivTopStatus1.setVisibility(View.INVISIBLE);
    	m_ivTopStatus2.setVisibility(View.INVISIBLE);
    	m_ivTopStatus3.setVisibility(View.INVISIBLE);
    	
    	switch(iSel)
    	{
    	case 1:
    		m_ivTopStatus1.setVisibility(View.VISIBLE);
    		m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_agent_status_1));
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&GlobalCache.g_agent_goods_filter.getGoods_status()!=1)
    		{
    			GlobalCache.g_agent_goods_filter.setGoods_status(1);
    			requestData(1);
    		}
    		break;
    	// The second row stores status 7, not 2.
    	case 2:
    		m_ivTopStatus2.setVisibility(View.VISIBLE);
    		m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_agent_status_2));
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&GlobalCache.g_agent_goods_filter.getGoods_status()!=7)
    		{
    			GlobalCache.g_agent_goods_filter.setGoods_status(7);
    			requestData(1);
    		}
    		break;
    	case 3:
    		m_ivTopStatus3.setVisibility(View.VISIBLE);
    		m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_agent_status_3));
    		if(GlobalCache.g_agent_goods_filter!=null
    				&&GlobalCache.g_agent_goods_filter.getGoods_status()!=2)
    		{
    			GlobalCache.g_agent_goods_filter.setGoods_status(2);
    			requestData(1);
    		}
    		break;
    	}
    	// Batch buttons are refreshed after every selection so they match the status just chosen.
    	m_pwStatus.dismiss();
    	
    	updateBatch();
	}
	
	/**
	 * Filtering happens in a separate activity; no result is read here.
	 */
	private void clickFilterMenu()
	{
		Intent intent=new Intent();
		intent.setClass(getActivity(), GoodsFilterActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Toggles the status popup; opening it flips the arrow up and turns the label red, and its
	 * dismiss listener undoes both.
	 */
	private void clickStatusMenu()
	{
		if(m_pwStatus!=null)
		{
			if(m_pwStatus.isShowing())
				m_pwStatus.dismiss();
			else
			{
				m_pwStatus.showAsDropDown(m_llTopMenu,0,0);
				m_ivMenuStatus.setImageResource(R.drawable.ic_pull_up);
				m_tvMenuStatus.setTextColor(getResources()
						.getColorStateList(R.color.main_red));
			}
		}
	}
	
	/**
	 * Same toggle as the status menu, except that an active price sort replaces the up arrow with
	 * its price-direction icon.
	 */
	private void clickGeneralMenu()
	{
		if(m_pwGeneral!=null)
		{
			if(m_pwGeneral.isShowing())
				m_pwGeneral.dismiss();
			else
			{
				m_pwGeneral.showAsDropDown(m_llTopMenu,0,0);
				m_ivMenuGeneral.setImageResource(R.drawable.ic_pull_up);
				
				if(GlobalCache.g_agent_goods_filter!=null)
				{
					String sort = GlobalCache.g_agent_goods_filter.getSort();
					if(sort!=null&&sort.length()>0)
					{
						if("price-ASC".equals(sort))
							m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
						else if("price-DESC".equals(sort))
							m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
					}
				}
				
				m_tvMenuGeneral.setTextColor(getResources()
						.getColorStateList(R.color.main_red));
			}
		}
	}

	/**
	 * Menu label and arrow icon share one action, so either is a valid tap target.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		// The batch cancel text leaves batch mode through the same toggle used from outside.
		case R.id.tv_batch_cancel:
			clickOnBatch();
			break;
		case R.id.ll_batch_select_all:
			setChooseAllFlag();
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
		case R.id.ll_batch_cancel_agent:
			cancelAgentBatch();
			break;
		case R.id.ll_batch_on_sale:
			setOnSaleBatch();
			break;
		case R.id.ll_batch_not_sale:
			setNotSaleBatch();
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
		case R.id.rl_menu_status_1:
			updateStatusSelection(1);
			break;
		case R.id.rl_menu_status_2:
			updateStatusSelection(2);
			break;
		case R.id.rl_menu_status_3:
			updateStatusSelection(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the ids of every chosen row to the unsale endpoint and reloads page 1 on success; with
	 * no rows loaded it does nothing, and with rows but none chosen it shows a no-selection error.
	 */
	private void setNotSaleBatch()
	{
		if(m_adapter!=null)
		{
			List<GoodsListItem> list = m_adapter.getAllData();
			if(list!=null&&list.size()>0)
			{
				// Joins ids with commas and no trailing separator; for example chosen ids 12 and
				// 40 become "12,40".
				StringBuffer buf=new StringBuffer();
				for(int i=0;i<list.size();i++)
				{
					GoodsListItem info = list.get(i);
					if(info.isChosen())
					{
						if(buf.length()>0)
							buf.append(",");
						buf.append(info.getGoods_id());
					}
				}
				String strGoodsIds = buf.toString();
				if(strGoodsIds.length()>0)
				{
					// The connection is checked only after a selection is found, so the
					// no-selection error wins when offline.
					if(!GlobalMethod.isNetworkAvailable(getActivity()))
					{
						ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
						return;
					}
					
					RequestParams params = HttpUtil.getHttpRequestBasicParam();
					params.addBodyParameter("goods_ids", strGoodsIds);
					
					MyHttpTool http = new MyHttpTool();
					
					http.send(getActivity(),HttpRequest.HttpMethod.POST, 
							"https://api.shop.example/goods/agentUnsale", params, new RequestCallBack<String>(){

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									boolean bFlag=false;
									
									if(responseInfo!=null
											&&responseInfo.statusCode==200
											&&responseInfo.result!=null)
									{
										try
										{
											JSONObject jsonResponse = new JSONObject(responseInfo.result);

											JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
											if(jsonMeta!=null)
											{
												String strStatus = jsonMeta.optString("status");
												if(strStatus!=null)
												{
													String strInfo = jsonMeta.optString("info");
													bFlag=true;
													// On success code 3 reloads from page 1, so the
													// changed rows are fetched again rather than edited
													// locally.
													if("N000000".equals(strStatus))
													{
														ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_sale);
														m_uiHandler.sendEmptyMessage(3);
													}
													else
													{
														ToastTool.showErrorTips(getActivity(), strInfo);
													}
												}
											}
										}
										catch(Exception e)
										{
											
										}
									}
									if(!bFlag)
									{
										ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
									}
									
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
								}
							});
				}
				else
				{
					ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_selected);
					return;
				}
			}
		}
	}
	
	/**
	 * Same steps as setNotSaleBatch, but posts the chosen ids to the agent sale endpoint with its
	 * own success and error messages.
	 */
	private void setOnSaleBatch()
	{
		if(m_adapter!=null)
		{
			List<GoodsListItem> list = m_adapter.getAllData();
			if(list!=null&&list.size()>0)
			{
				StringBuffer buf=new StringBuffer();
				for(int i=0;i<list.size();i++)
				{
					GoodsListItem info = list.get(i);
					if(info.isChosen())
					{
						if(buf.length()>0)
							buf.append(",");
						buf.append(info.getGoods_id());
					}
				}
				String strGoodsIds = buf.toString();
				if(strGoodsIds.length()>0)
				{
					if(!GlobalMethod.isNetworkAvailable(getActivity()))
					{
						ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
						return;
					}
					
					RequestParams params = HttpUtil.getHttpRequestBasicParam();
					params.addBodyParameter("goods_ids", strGoodsIds);
					
					MyHttpTool http = new MyHttpTool();
					
					http.send(getActivity(),HttpRequest.HttpMethod.POST, 
							"https://api.shop.example/goods/agentSale", params, new RequestCallBack<String>(){

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									boolean bFlag=false;
									if(responseInfo!=null
											&&responseInfo.statusCode==200
											&&responseInfo.result!=null)
									{
										try
										{
											JSONObject jsonResponse = new JSONObject(responseInfo.result);

											JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
											if(jsonMeta!=null)
											{
												String strStatus = jsonMeta.optString("status");
												if(strStatus!=null)
												{
													String strInfo = jsonMeta.optString("info");
													bFlag=true;
													if("N000000".equals(strStatus))
													{
														ToastTool.showSuccessTips(getActivity(), R.string.string_success_on_sale);
														m_uiHandler.sendEmptyMessage(3);
													}
													else
													{
														ToastTool.showErrorTips(getActivity(), strInfo);
													}
												}
											}
										}
										catch(Exception e)
										{
											
										}
									}
									if(!bFlag)
									{
										ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
								}
							});
				}
				else
				{
					ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_selected);
					return;
				}
			}
		}
	}
	
	/**
	 * Same steps again, posting to the cancel-agent endpoint; success reloads page 1 through code
	 * 3.
	 */
	private void cancelAgentBatch()
	{
		if(m_adapter!=null)
		{
			List<GoodsListItem> list = m_adapter.getAllData();
			if(list!=null&&list.size()>0)
			{
				StringBuffer buf=new StringBuffer();
				for(int i=0;i<list.size();i++)
				{
					GoodsListItem info = list.get(i);
					if(info.isChosen())
					{
						if(buf.length()>0)
							buf.append(",");
						buf.append(info.getGoods_id());
					}
				}
				String strGoodsIds = buf.toString();
				if(strGoodsIds.length()>0)
				{
					if(!GlobalMethod.isNetworkAvailable(getActivity()))
					{
						ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
						return;
					}
					
					RequestParams params = HttpUtil.getHttpRequestBasicParam();
					params.addBodyParameter("goods_ids", strGoodsIds);
					
					MyHttpTool http = new MyHttpTool();
					
					http.send(getActivity(),HttpRequest.HttpMethod.POST, 
							"https://api.shop.example/goods/cancelAgent", params, new RequestCallBack<String>(){

								@Override
								public void onStart() {
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									boolean bFlag=false;
									if(responseInfo!=null
											&&responseInfo.statusCode==200
											&&responseInfo.result!=null)
									{
										try
										{
											JSONObject jsonResponse = new JSONObject(responseInfo.result);

											JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
											if(jsonMeta!=null)
											{
												String strStatus = jsonMeta.optString("status");
												if(strStatus!=null)
												{
													String strInfo = jsonMeta.optString("info");
													bFlag=true;
													if("N000000".equals(strStatus))
													{
														ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_agent);
														m_uiHandler.sendEmptyMessage(3);
													}
													else
													{
														ToastTool.showErrorTips(getActivity(), strInfo);
													}
												}
											}
										}
										catch(Exception e)
										{
											
										}
									}
									if(!bFlag)
									{
										ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_agent_failed);
									}
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_agent_failed);
								}
							});
				}
				else
				{
					ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_selected);
					return;
				}
			}
		}
	}
	
	/**
	 * Stages every loaded row and flips chosen on all of them; since the lists hold the same item
	 * objects, the adapter's rows change too.
	 */
	private void setChooseAllFlag()
	{
		m_llGoodsData4Add.clear();
		m_llGoodsData4Add.addAll(m_llGoodsData);
		// With nothing loaded, the select-all icon keeps its state.
		if(m_llGoodsData4Add.size()>0)
		{
			if(m_ivSelectAll.isSelected())
			{
				for(int i=0;i<m_llGoodsData4Add.size();i++)
					m_llGoodsData4Add.get(i).setChosen(false);
				m_ivSelectAll.setSelected(false);
			}
			else
			{
				for(int i=0;i<m_llGoodsData4Add.size();i++)
					m_llGoodsData4Add.get(i).setChosen(true);
				m_ivSelectAll.setSelected(true);
			}
			// Code 0 replaces the list with the same items and clears the stage, which redraws the
			// changed check boxes.
			m_uiHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current time
	 * in GlobalInfo.g_dateFormat1.
	 */
	private void onFinishLoad()
	{
		m_lvGoods.stopRefresh();
		m_lvGoods.stopLoadMore();
		m_lvGoods.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
	}
	
	/**
	 * Refresh always restarts at page 1; handler code 3 uses it after batch actions.
	 */
	private void getDataBefore()
	{
		requestData(1);
	}
	
	/**
	 * Requests the next page while P is below the value from getPage; for example P=2 with page 5
	 * requests 3, while P=5 with page 5 only shows the no-more-data toast.
	 */
	private void getDataAfter()
	{
		if(m_pageInfo!=null)
		{
			if(m_pageInfo.getP()<m_pageInfo.getPage())
			{
				int page = m_pageInfo.getP()+1;
				requestData(page);
			}
			else
			{
				Toast.makeText(getActivity(), 
						getActivity().getResources().getString(R.string.string_confirm_no_more_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * After 500 ms it starts the page-1 request and stops the indicators at once; the request
	 * finishes on its own callback later.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				getDataBefore();
				onFinishLoad();
			}}, 500);
	}

	/**
	 * Same delay and order as onRefresh, but for the next page.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				getDataAfter();
				onFinishLoad();
			}}, 500);
	}

	/**
	 * Saves the rows for restore by handler code 4 and empties the live list; an empty list keeps
	 * the previous cache.
	 */
	@Override
	public void onStop() {
		if(m_llGoodsData!=null&&m_llGoodsData.size()>0)
		{
			GlobalCache.g_l_agent_goods_cache.clear();
			GlobalCache.g_l_agent_goods_cache.addAll(m_llGoodsData);
			m_llGoodsData.clear();
		}
		// Page info is stored even when no rows were saved, so onStart's restore path gets the
		// latest count and page.
		GlobalCache.g_page_agent_list = m_pageInfo;
		super.onStop();
	}
	
}
