/*
 * Shows customers in three tabs of a ViewPager: to be reminded, contacted and collected. Each tab
 * is a pull-to-refresh XListView backed by its own display list, staging list and PageInfo.
 * getCustomerList posts filter and paging fields, parses the JSON reply into the tab's staging
 * list, and sends a code to m_uiHandler. The handler then replaces or appends the tab's display
 * list and notifies its adapter. currentItem is the shared state that picks which tab the refresh,
 * load-more and finish steps act on. init needs both the view and the activity, so it runs from
 * onActivityCreated.
 */
package com.raldatec.weishang.fragment.customer;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.adapter.CustomerListAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CustomerInfo;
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

//Tab切换管理  第一个Tab  待提醒列表
//第二个Tab  已联系列表
//第三个Tab  已收藏列表
public class CustomerManagementFragment extends Fragment implements XListView.IXListViewListener {
	
	/******************************* 控件 *********************************/
	//返回按钮
	private LinearLayout llBack;
	
	/**
	 * Underline image below the tab labels, moved sideways by onPageSelected.
	 */
	private ImageView iv_cursor;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	
	private ViewPager vp_content;
	
	/**
	 * The three page views in tab order; a page's position is its index here, and ViewPagerAdapter
	 * holds this same list.
	 */
	private List<View> lView = new ArrayList<View>();
	
	/********************************* 变量 *******************************/	
	private CustomerListAdapter m_adapter1;
	private CustomerListAdapter m_adapter2;
	private CustomerListAdapter m_adapter3;
	
	/**
	 * Paging state the server returns for each tab: P is the last page loaded and Page is the
	 * total page count, both read by getDataAfter.
	 */
	private PageInfo m_pageInfo1;
	private PageInfo m_pageInfo2;
	private PageInfo m_pageInfo3;
	
	private XListView m_lvCustomer1;
	private XListView m_lvCustomer2;
	private XListView m_lvCustomer3;
	private Handler mHandler;
	
	/**
	 * Selected tab, 0 to 2; set to 0 by initCursor and to the new page by onPageSelected.
	 */
	private int currentItem;
	/**
	 * Left margin that centres the cursor bitmap within one third of the screen width; computed in
	 * initCursor.
	 */
	private int offSet;
	private int bmWidth;
	
	private ViewPagerAdapter m_adapter;
	
	/**
	 * These lists are handed to the adapters, so they are changed in place and never reassigned.
	 */
	private ArrayList<CustomerInfo> m_lCustomer1;
	private ArrayList<CustomerInfo> m_lCustomer2;
	private ArrayList<CustomerInfo> m_lCustomer3;
	
	/**
	 * Staging lists that the HTTP callback fills; m_uiHandler copies them into the display lists
	 * and empties them.
	 */
	private ArrayList<CustomerInfo> m_lCustomer4Add1;
	private ArrayList<CustomerInfo> m_lCustomer4Add2;
	private ArrayList<CustomerInfo> m_lCustomer4Add3;
	
	/********************************* UI Handler *******************************/
	private Handler m_uiHandler = new Handler(){
    	// Codes 1/11/21 replace a tab's list with a first page and 2/12/22 append a later page.
    	// Code 3 reloads the first tab's first page. This handler is also passed to each
    	// CustomerListAdapter.
    	public void handleMessage(Message msg){
            switch (msg.what){
            	case 1: //获取待提醒列表成功
            		m_lCustomer1.clear();
            		m_lCustomer1.addAll(m_lCustomer4Add1);
            		m_adapter1.notifyDataSetChanged();
            		// Empties the staging list so the next reply starts from nothing.
            		m_lCustomer4Add1.clear();
            		break;
            	case 2: //获取更多待提醒列表成功
            		m_lCustomer1.addAll(m_lCustomer4Add1);
            		m_adapter1.notifyDataSetChanged();
            		m_lCustomer4Add1.clear();
            		break;
            	case 11: //获取已联系列表成功
            		m_lCustomer2.clear();
            		m_lCustomer2.addAll(m_lCustomer4Add2);
            		m_adapter2.notifyDataSetChanged();
            		m_lCustomer4Add2.clear();
            		break;
            	case 12: //获取更多已联系列表成功
            		m_lCustomer2.addAll(m_lCustomer4Add2);
            		m_adapter2.notifyDataSetChanged();
            		m_lCustomer4Add2.clear();
            		break;
            	case 21: //获取已收藏列表成功
            		m_lCustomer3.clear();
            		m_lCustomer3.addAll(m_lCustomer4Add3);
            		m_adapter3.notifyDataSetChanged();
            		m_lCustomer4Add3.clear();
            		break;
            	case 22: //获取更多已收藏列表成功
            		m_lCustomer3.addAll(m_lCustomer4Add3);
            		m_adapter3.notifyDataSetChanged();
            		m_lCustomer4Add3.clear();
            		break;
            	case 3: //更新用户资料之后需重新获取待提醒列表  
            		// Same arguments the first tab uses for its first load: is_handle=2, page 1,
            		// size 5.
            		getCustomerList(2, 0, 1, 5);
            		break;
        	}
        }  
    };
	
	//切换Tab时若当前列表为空则加载第一页数据
	private class switchPageThread extends Thread{
		/**
		 * Called through run(), never start(), so this body runs on the caller's thread, not a new
		 * one.
		 */
		public void run(){
			// Tab filters: tab 0 sends is_handle=2, tab 1 sends is_handle=1, tab 2 sends
			// is_collect=1, each asking for page 1 with 5 rows.
			switch(currentItem){
	    	case 0: //待提醒
	    		if(m_lCustomer1.isEmpty()){
	        		getCustomerList(2, 0, 1, 5);
	    		}
	    		break;
	    	case 1: //已联系
	    		if(m_lCustomer2.isEmpty()){
	        		getCustomerList(1, 0, 1, 5);
	    		}
	    		break;
	    	case 2: //已收藏
	    		if(m_lCustomer3.isEmpty()){
	        		getCustomerList(0, 1, 1, 5);
	    		}
	    		break;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; init looks up the children through getView().
		return inflater.inflate(R.layout.fragment_customer_management, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    
		// getView() and getActivity() are both available from this point.
		init();
	}
	
	@Override
	public void onPause() {
		// Umeng session tracking; paired with the onResume call below.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	//初始化
	private void init(){
		//返回按钮
		llBack = (LinearLayout)getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back is handled by the host activity.
				getActivity().onBackPressed();
			}
		});
		
		//ViewPager控件
		//光标
		iv_cursor = (ImageView)getView().findViewById(R.id.iv_cursor);
		textView1 = (TextView)getView().findViewById(R.id.textView1);
		textView2 = (TextView)getView().findViewById(R.id.textView2);
		textView3 = (TextView)getView().findViewById(R.id.textView3);
				
		//Tab切换
		View view1 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_customer_1, null);  
		lView.add(view1);
		View view2 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_customer_2, null);  
		lView.add(view2);
		View view3 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_customer_3, null);  
		lView.add(view3);
				
		// Must come before the page listener is created, because that listener reads offSet and
		// bmWidth once, when it is built.
		initCursor();
		
		vp_content = (ViewPager)getView().findViewById(R.id.vp_content);
		m_adapter = new ViewPagerAdapter(lView);
		vp_content.setAdapter(m_adapter);
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			// Distance between cursor positions of adjacent tabs. With screen width 720 and
			// bmWidth 160: offSet=(240-160)/2=40, one=40*2+160=240, two=480.
			int one = offSet*2 + bmWidth;
			int two = one*2;
					
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int arg0) {
				// Slides from the old tab's x to the new one's. It stays null when the page equals
				// currentItem, so the cursor does not move.
				Animation animation = null;  
				switch (arg0) {  
				case 0:  
					if(currentItem == 1){  
						animation = new TranslateAnimation(one, 0, 0, 0);  
					}else if(currentItem == 2){  
						animation = new TranslateAnimation(two, 0, 0, 0);  
					}  
					break;  
				case 1:  
					if(currentItem == 0){  
						animation = new TranslateAnimation(0, one, 0, 0);  
					}else if(currentItem == 2){  
						animation = new TranslateAnimation(two, one, 0, 0);  
					}   
					break;  
				case 2:  
					if(currentItem == 0){  
						animation = new TranslateAnimation(0, two, 0, 0);  
					}else if(currentItem == 1){  
						animation = new TranslateAnimation(one, two, 0, 0);  
					}   
					break;     
				}  
						
				// Updated before switchPageThread runs so the newly selected tab is the one
				// loaded.
				currentItem = arg0;  
				if(animation != null){
					// Fill-after keeps the cursor at its end point. Each animation starts from the
					// previous tab's offset, so the image matrix itself stays at offSet.
					animation.setFillAfter(true);
					animation.setDuration(150);  
					iv_cursor.startAnimation(animation);  
				}
				
				new switchPageThread().run();
			}
		});
		
		// Setting the page fires onPageSelected, which moves the cursor and loads an empty tab.
		textView1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(0);
			}
		});
		textView2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(1);
			}
		});
		textView3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(2);
			}
		});
		
		m_lvCustomer1 = (XListView)view1.findViewById(R.id.xlv_1);
		// Turns on pull-up to load more, handled by onLoadMore.
		m_lvCustomer1.setPullLoadEnable(true);
		
		m_lCustomer1 = new ArrayList<CustomerInfo>();
		m_lCustomer4Add1 = new ArrayList<CustomerInfo>();
		m_adapter1 = new CustomerListAdapter(getActivity(), m_lCustomer1, m_uiHandler);
		m_lvCustomer1.setAdapter(m_adapter1);
		
		// The fragment listens to all three lists. onRefresh and onLoadMore act on currentItem,
		// taking the visible tab as the one that fired the event.
		m_lvCustomer1.setXListViewListener(this);
		
		m_lvCustomer2 = (XListView)view2.findViewById(R.id.xlv_2);
		m_lvCustomer2.setPullLoadEnable(true);
		
		m_lCustomer2 = new ArrayList<CustomerInfo>();
		m_lCustomer4Add2 = new ArrayList<CustomerInfo>();
		m_adapter2 = new CustomerListAdapter(getActivity(), m_lCustomer2, m_uiHandler);
		m_lvCustomer2.setAdapter(m_adapter2);
		
		m_lvCustomer2.setXListViewListener(this);
		
		m_lvCustomer3 = (XListView)view3.findViewById(R.id.xlv_3);
		m_lvCustomer3.setPullLoadEnable(true);
		
		m_lCustomer3 = new ArrayList<CustomerInfo>();
		m_lCustomer4Add3 = new ArrayList<CustomerInfo>();
		m_adapter3 = new CustomerListAdapter(getActivity(), m_lCustomer3, m_uiHandler);
		m_lvCustomer3.setAdapter(m_adapter3);
		
		m_lvCustomer3.setXListViewListener(this);
		
		// Used only to delay refresh and load-more by 500 ms.
		mHandler = new Handler();
		
		m_pageInfo1 = new PageInfo();
		m_pageInfo2 = new PageInfo();
		m_pageInfo3 = new PageInfo();
		
		// Must come after the lists, adapters and page info exist, because switchPageThread and the
		// message handler use them. It loads the first tab.
		new switchPageThread().run();
	}
	
	/**
	 * 获取在线预约订单列表 
	 * @param reserve_status
	 * @param is_collect
	 * @param page
	 * @param size
	 */
	private void getCustomerList(int reserve_status, int is_collect, int page, int size){ 
		// With no network it shows a warning and sends nothing, so the lists keep their current
		// contents.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);	
			return;
		}
		
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// A value of 0 or less leaves the field out; the tabs send (2,0), (1,0) and (0,1).
		if(reserve_status > 0){
			params.addBodyParameter("is_handle", reserve_status + "");
		}
		if(is_collect > 0){
			params.addBodyParameter("is_collect", is_collect + "");
		}
		params.addBodyParameter("p", page + "");
		params.addBodyParameter("size", size + "");
		
		MyHttpTool http = new MyHttpTool();
		// Asynchronous: the callback runs after this method returns, so onFinishLoad in
		// onRefresh/onLoadMore runs before the reply arrives.
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/customer/customerReserveList", params, new RequestCallBack<String>() {
					
			@Override
			public void onStart() {}
					
			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
					
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A missing, non-200 or empty reply is dropped without a message, and the lists
				// stay unchanged.
				if(responseInfo == null || responseInfo.statusCode != 200 || responseInfo.result == null){  
					return;
				}
				
				try {
					JSONObject jsonResponse = new JSONObject(responseInfo.result);
					JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
					
					if(jsonMeta != null){
						String strStatus = jsonMeta.optString("status");
						// Only the status "N000000" counts as success; any other status ends
						// processing.
						if(strStatus == null || !"N000000".equals(strStatus)){ //N000000为服务请求成功 
							return;
						}
						
						JSONObject jsonData = jsonResponse.optJSONObject("data");
						if(jsonData != null){
							JSONObject pageJson = jsonData.optJSONObject("page_info");
							JSONArray listJson = jsonData.optJSONArray("list"); //全部已预约客户列表
							
							// The reply is routed by the arguments of this call, not by its
							// content: reserve_status 1 goes to tab 1's lists, 2 to tab 0's, and
							// otherwise is_collect 1 to tab 2's.
							if(reserve_status == 1){
								if(pageJson != null){
									// Paging is stored even when the list is empty, so
									// getDataAfter sees the latest totals.
									m_pageInfo2.setP(pageJson.optInt("p"));
									m_pageInfo2.setSize(pageJson.optInt("size"));
									m_pageInfo2.setCount(pageJson.optInt("count"));
									m_pageInfo2.setPage(pageJson.optInt("page"));
								}
								
								// An empty or absent list sends no message, so a refresh that
								// returns no rows leaves the old rows on screen.
								if(listJson != null && listJson.length() > 0){
									m_lCustomer4Add2.clear();
									int len = listJson.length();
									
									JSONObject objGoods;
									for(int i = 0; i < len; i ++){
										objGoods = listJson.optJSONObject(i);
										
										// optJSONObject returns null for an entry that is not an
										// object; that null goes straight to CustomerInfo.
										CustomerInfo info = new CustomerInfo(objGoods);
										m_lCustomer4Add2.add(info);
									}
									// The page number echoed by the server picks append or
									// replace. After page 1, a load-more requests p=2, the reply's
									// p is 2, and code 12 appends.
									if(m_pageInfo2.getP() > 1){
										m_uiHandler.sendEmptyMessage(12); //更多已联系客户列表
									}
									else{
										m_uiHandler.sendEmptyMessage(11); //已联系客户列表
									}
								}
							}
							else if(reserve_status == 2){
								if(pageJson != null){
									m_pageInfo1.setP(pageJson.optInt("p"));
									m_pageInfo1.setSize(pageJson.optInt("size"));
									m_pageInfo1.setCount(pageJson.optInt("count"));
									m_pageInfo1.setPage(pageJson.optInt("page"));
								}
								
								if(listJson != null && listJson.length() > 0){
									m_lCustomer4Add1.clear();
									int len = listJson.length();
									
									JSONObject objGoods;
									for(int i = 0; i < len; i ++){
										objGoods = listJson.optJSONObject(i);
										
										CustomerInfo info = new CustomerInfo(objGoods);
										m_lCustomer4Add1.add(info);
									}
									if(m_pageInfo1.getP() > 1){
										m_uiHandler.sendEmptyMessage(2); //更多待提醒客户列表
									}
									else{
										m_uiHandler.sendEmptyMessage(1); //待提醒客户列表
									}
								}
							}
							else if(is_collect == 1){
								if(pageJson != null){
									m_pageInfo3.setP(pageJson.optInt("p"));
									m_pageInfo3.setSize(pageJson.optInt("size"));
									m_pageInfo3.setCount(pageJson.optInt("count"));
									m_pageInfo3.setPage(pageJson.optInt("page"));
								}
								
								if(listJson != null && listJson.length() > 0){
									m_lCustomer4Add3.clear();
									int len = listJson.length();
									
									JSONObject objGoods;
									for(int i = 0; i < len; i ++){
										objGoods = listJson.optJSONObject(i);
										
										CustomerInfo info = new CustomerInfo(objGoods);
										m_lCustomer4Add3.add(info);
									}
									if(m_pageInfo3.getP() > 1){
										m_uiHandler.sendEmptyMessage(22); //更多已收藏客户列表
									}
									else{
										m_uiHandler.sendEmptyMessage(21); //已收藏客户列表
									}
								}
							}
						}
					}
				} catch (Exception e) {}
			}
					
			@Override
			public void onFailure(HttpException error, String msg) {}
		});
	}
	
	/**
	 * 初始化动画 
	 */
	private void initCursor(){
		// The bitmap is decoded only to read the cursor's width.
		bmWidth = BitmapFactory.decodeResource(getResources(), R.drawable.img_cursor_160).getWidth();
		// One third of the screen minus the cursor width, split evenly on both sides; integer
		// division drops remainders.
		offSet = (GlobalInfo.g_screen_width/3 - bmWidth)/2;
				
		Matrix matrix = new Matrix();  
		matrix.postTranslate(offSet, 0);  
		// Puts the cursor under the first tab at its starting x.
		iv_cursor.setImageMatrix(matrix);  
		currentItem = 0;
	}
	
	/**
	 * 下拉刷新获取数据  
	 */
	private void getDataBefore(){
		// A pull-down always reloads page 1 of the visible tab, which leads to a replace message.
		switch(currentItem){
		case 0: //待提醒
			getCustomerList(2, 0, 1, 5);
			break;
		case 1: //已联系
			getCustomerList(1, 0, 1, 5);
			break;
		case 2: //已收藏
			getCustomerList(0, 1, 1, 5);
			break;
		}
	}
	
	/**
	 * 上拉加载更多 
	 */
	private void getDataAfter(){
		switch(currentItem){
		case 0: //待提醒
			// The PageInfo objects are created in init, so this holds after init has run.
			if(null != m_pageInfo1){
				// A next page is requested only while P < Page. For example, P=2 and Page=3
				// requests page 3; P=3 and Page=3 shows the no-more-data toast.
				if(m_pageInfo1.getP() < m_pageInfo1.getPage()){
					int page = m_pageInfo1.getP() + 1;
					getCustomerList(2, 0, page, 5);
				}
				else{
					// 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 0).show();
				}
			}
			break;
		case 1: //已联系
			if(null != m_pageInfo2){
				if(m_pageInfo2.getP() < m_pageInfo2.getPage()){
					int page = m_pageInfo2.getP() + 1;
					getCustomerList(1, 0, page, 5);
				}
				else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 0).show();
				}
			}
			break;
		case 2: //已收藏
			if(null != m_pageInfo3){
				if(m_pageInfo3.getP() < m_pageInfo3.getPage()){
					int page = m_pageInfo3.getP() + 1;
					getCustomerList(0, 1, page, 5);
				}
				else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 0).show();
				}
			}
			break;
		}
	}
	
	/**
	 * 下拉刷新结束 
	 */
	private void onFinishLoad(){
		// Stops both indicators whichever one started, and stamps the header with the current time
		// in GlobalInfo.g_dateFormat1.
		switch(currentItem){
		case 0: //待提醒
			m_lvCustomer1.stopRefresh();
			m_lvCustomer1.stopLoadMore();
			m_lvCustomer1.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
			break;
		case 1: //已联系
			m_lvCustomer2.stopRefresh();
			m_lvCustomer2.stopLoadMore();
			m_lvCustomer2.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
			break;
		case 2: //已收藏
			m_lvCustomer3.stopRefresh();
			m_lvCustomer3.stopLoadMore();
			m_lvCustomer3.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
			break;
		}
	}

	/**
	 * 刷新事件监听器
	 */
	@Override
	public void onRefresh() {
		// After 500 ms it sends the page-1 request and stops the indicators at once, without
		// waiting for the reply.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				getDataBefore();
				onFinishLoad();
			}}, 500);
	}

    /**
     * 加载更多事件监听器 
     */
	@Override
	public void onLoadMore() {
		// Same delay, but it asks for the next page of the visible tab, or shows the no-more-data
		// toast.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				getDataAfter();
				onFinishLoad();
			}}, 500);
	}
	
	/*********************************** ViewPager适配器 ****************************************/
	private class ViewPagerAdapter extends PagerAdapter{
		/**
		 * The same list object as lView, so a page's position is its index.
		 */
		List<View> viewLists;
		
		public ViewPagerAdapter(List<View> lists) {
			viewLists = lists;
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}
		
		@Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // Each page's key object is its view, the one instantiateItem returns.
            return arg0 == arg1;  
        }  
  
        @Override  
        public void destroyItem(View arg0, int arg1, Object arg2) {  
            ((ViewPager) arg0).removeView(viewLists.get(arg1));  
        }  
  
        @Override  
        public Object instantiateItem(View arg0, int arg1) {  
            ((ViewPager) arg0).addView(viewLists.get(arg1), 0);  
            return viewLists.get(arg1);  
        }
	}
}
