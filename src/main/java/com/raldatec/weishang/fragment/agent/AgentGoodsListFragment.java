/*
 * Shows a goods list that is fetched page by page from the server and narrowed by search keyword,
 * sort order, tag and a separate filter screen, all kept in the shared
 * GlobalCache.g_goods_review_filter. init saves whatever filter GlobalCache held and installs a
 * fresh one, which onPause puts back when the host activity is finishing; initPopupWindow must run
 * after init because the sort popup marks its checked row from that fresh filter. requestData
 * posts the filter's parameters, decodeGoodsList parses the reply into the staging list
 * m_llGoodsData4Add, and m_uiHandler then replaces or extends the displayed m_llGoodsData, which
 * the adapter shares. Every sort, tag or keyword change reloads page 1, pull-to-refresh does the
 * same, and load-more asks for the next page. A batch mode lets the user tick items and post their
 * ids to a follow or an agent endpoint, after which page 1 is reloaded.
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
import android.view.inputmethod.InputMethodManager;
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
import com.raldatec.weishang.activity.goods.GoodsFilterActivity;
import com.raldatec.weishang.adapter.DistributionGoodsAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.vo.GoodsFilter;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.vo.GoodsTagInfo;
import com.raldatec.weishang.vo.PageInfo;
import com.raldatec.weishang.widget.XListView;
import com.raldatec.weishang.widget.tips.LoadingDialog;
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
 * 供应商品页
 */
public class AgentGoodsListFragment extends Fragment implements View.OnClickListener, 
                                                               XListView.IXListViewListener {	
	/**
	 * Set only by message 10 on m_uiHandler, which is handed to the list adapter; when true, the
	 * next onResume clears it and skips its reload, so one return to this page keeps the current
	 * list and scroll state.
	 */
	private boolean mFlagDetail = false;
	
	private LinearLayout            llBack;
	private LinearLayout            m_llBatch;                  // 批量操作按钮
	private RelativeLayout          m_rlBatch;   
	private LinearLayout            m_llBatchChooseAll;      
	private ImageView               m_ivSelectAll;  
	private TextView				m_tvBatchCancel;
	private LinearLayout            m_llBatchLike;
	private LinearLayout            m_llBatchAgent;
	private LinearLayout            m_llTopMenu;                // 主菜单栏
	private TextView		        m_tvMenuGeneral;		    // 顶部综合按钮
	private TextView		        m_tvMenuStatus;		        // 顶部标签按钮
	private TextView		        m_tvMenuFilter;		        // 顶部筛选按钮
	private ImageView		        m_ivMenuGeneral;	        // 顶部综合下拉箭头图标
	private ImageView	            m_ivMenuStatus;		        // 顶部标签下拉箭头图标
	private ImageView	            m_ivMenuFilter;		        // 顶部筛选下拉箭头图标
	private RelativeLayout          m_rlTopGeneralDefault;      // 综合 - 默认
	private RelativeLayout          m_rlTopGeneralPriceAsc;	    // 综合 - 价格升序
	private RelativeLayout          m_rlTopGeneralPriceDesc;	// 综合 - 价格降序
	private RelativeLayout          m_rlTopGeneralYear;         // 综合 - 年代
	private RelativeLayout          m_rlTopGeneralHour;         // 综合 - 小时数
	private RelativeLayout          m_rlTopGeneralRead;         // 综合 - 阅读量
	private RelativeLayout          m_rlTopGeneralRelease;      // 综合 - 发布时间升序
	private ImageView               m_ivTopGeneralDefault;      // 综合 - 默认
	private ImageView               m_ivTopGeneralPriceAsc;	    // 综合 - 价格升序
	private ImageView               m_ivTopGeneralPriceDesc;	// 综合 - 价格降序
	private ImageView               m_ivTopGeneralYear;         // 综合 - 年代
	private ImageView               m_ivTopGeneralHour;         // 综合 - 小时数
	private ImageView               m_ivTopGeneralRead;         // 综合 - 阅读量
	private ImageView               m_ivTopGeneralRelease;      // 综合 - 发布时间升序
	private PopupWindow             m_pwGeneral;                // 综合排序下拉框
	private PopupWindow             m_pwTag;                    // 标签下拉框
	private XListView               m_lvGoods;                  // 列表控件
	
	private EditText                m_etSearch;                 // 搜索关键词
	private Button                  bt_search;
	private ImageView               m_ivDelete;               // 删除关键字
	
	private DistributionGoodsAdapter m_adapter;                 // 列表适配器
	/**
	 * The list object the adapter was built with; it is only cleared and refilled in place, never
	 * reassigned, so notifyDataSetChanged on the adapter reflects every change.
	 */
	private ArrayList<GoodsListItem>          m_llGoodsData;              // 列表内容
	/**
	 * Staging list: decodeGoodsList fills it from one response, then m_uiHandler copies it into
	 * m_llGoodsData (message 0 replaces, message 1 appends) and empties it again.
	 */
	private ArrayList<GoodsListItem>          m_llGoodsData4Add;    // 临时列表用于分页加载与刷新
											
	/**
	 * Holds the current page number p and the total page count page from the last page_info, which
	 * getDataAfter compares to decide whether another page exists.
	 */
	private PageInfo                m_pageInfo;                 // 翻页信息
	private Handler                 mHandler;                   // 用于延迟执行操作

	// 页面参数
	private int                     m_param_cat_id   = -1;
	/**
	 * Both ids default to -1 and init applies them to the filter only when greater than zero, so
	 * an absent bundle key leaves that filter field unset.
	 */
	private int                     m_param_brand_id = -1;
	private String                  m_param_key      = null;
	private String                  m_param_name     = null;
	private String                  m_param_value    = null;
	/**
	 * When true, the first page-1 load ends by focusing the search box and raising the keyboard;
	 * dlgHandler then clears it so this happens once.
	 */
	private boolean                 m_param_search   = false;  // 是否是刚打开页时的搜索请求
	/**
	 * The filter GlobalCache held before this page replaced it in init; onPause writes it and
	 * m_prevFilterSerializable back when the host activity finishes, so the list that opened this
	 * page gets its own filter again.
	 */
	private GoodsFilter             m_prevFilter;               // 外层列表的筛选, 本页关闭时还原
	private GoodsFilterSerializable m_prevFilterSerializable;
	
	/**
	 * Rows of the tag popup: a synthetic "all" entry with tag id -1 first, then the global tag
	 * list; PopupAdapter and the item click listener index this same list by position.
	 */
	List<GoodsTagInfo>	listPopTag;			// 标签列表
	
	/**
	 * At most one loading dialog exists: dlgHandler dismisses any showing one before creating a
	 * new one and drops the reference after dismissing.
	 */
	private LoadingDialog           dlgWait;
	
    /**
     * Reads the optional page parameters from the "bundle_agent_center" bundle of the host
     * activity's intent; each field keeps its default when its key is missing, and nothing is read
     * if the bundle itself is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bdl = this.getActivity().getIntent().getBundleExtra("bundle_agent_center");
        if (bdl != null) {
        	if (bdl.containsKey("param_flag_search"))
        		m_param_search = bdl.getBoolean("param_flag_search", false);
        	
        	if (bdl.containsKey("param_cat_id"))
        		m_param_cat_id   = bdl.getInt("param_cat_id");
        	// The brand name is also published through the static Util.brand_name, which onDestroy
        	// resets to null.
        	if (bdl.containsKey("param_brand_name")) {
        		m_param_name = bdl.getString("param_brand_name");
        		Util.brand_name = m_param_name;
        	}
        	if (bdl.containsKey("param_brand_id"))
        		m_param_brand_id = bdl.getInt("param_brand_id");
        	if (bdl.containsKey("param_key"))
        		m_param_key = bdl.getString("param_key");
        	if (bdl.containsKey("param_value"))
        		m_param_value = bdl.getString("param_value");
        }
    }

    /**
     * Only inflates the layout; the views are looked up later in init, once the activity exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_agent_goods_list, container, false);
    }

    /**
     * init must come first: it creates the fresh shared filter that initPopupWindow reads when it
     * marks the current sort row.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        init();
        initPopupWindow();
    }

    /**
     * onResume also runs on the first display, so the initial page-1 load happens here and not in
     * init.
     */
    public void onResume() {
        super.onResume();
        
        if (mFlagDetail)
        	mFlagDetail = false;
        else
            requestData(1);
        
        MobclickAgent.onResume(this.getActivity());
    }

    /**
     * The filter is restored only when the activity is finishing, because a plain pause (opening
     * the filter screen, for example) must keep this page's own filter in place.
     */
    public void onPause() {
       MobclickAgent.onPause(this.getActivity());
       if (getActivity().isFinishing()) {   // 关闭时还原外层列表的筛选
           GlobalCache.g_goods_review_filter = m_prevFilter;
           GlobalCache.g_goodsFilterSerializable_review = m_prevFilterSerializable;
       }
       
       super.onPause();
    }
    
    /**
     * 初始化相关资源
     */
    private void init() {
    	// Looks up every view, wires clicks to this fragment's onClick, creates the list data and
    	// adapter, and swaps in a fresh shared filter sorted by release_time-DESC with
    	// goods_status 1.
    	llBack = (LinearLayout)getView().findViewById(R.id.ll_back);
    	llBack.setOnClickListener(this);
    	
    	m_llBatch = (LinearLayout)getView().findViewById(R.id.ll_top_batch);
    	m_llBatch.setOnClickListener(this);
    	
    	m_rlBatch  = (RelativeLayout)getView().findViewById(R.id.rl_batch);
    	
    	m_llBatchChooseAll = (LinearLayout)getView().findViewById(R.id.ll_batch_select_all);
    	m_llBatchChooseAll.setOnClickListener(this);
    	
    	m_llBatchLike      = (LinearLayout)getView().findViewById(R.id.ll_batch_like);
    	m_llBatchLike.setOnClickListener(this);
    	
    	m_llBatchAgent      = (LinearLayout)getView().findViewById(R.id.ll_batch_agent);
    	m_llBatchAgent.setOnClickListener(this);
    	    	
    	m_ivSelectAll = (ImageView)getView().findViewById(R.id.iv_select_all);
    	// Select-all starts unselected; setChooseAllFlag reads this selected state to decide
    	// whether the next tap ticks or unticks every item.
    	m_ivSelectAll.setSelected(false);
    	
    	m_tvBatchCancel = (TextView)getView().findViewById(R.id.tv_batch_cancel);
    	m_tvBatchCancel.setOnClickListener(this);
    	
    	m_llTopMenu  = (LinearLayout)getView().findViewById(R.id.ll_top_menu);
    	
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
        
    	m_lvGoods = (XListView)getView().findViewById(R.id.xlv_content);
    	// Enables the footer that calls onLoadMore; pull-down refresh calls onRefresh through the
    	// listener set just below.
    	m_lvGoods.setPullLoadEnable(true);
    	
    	bt_search=(Button)getView().findViewById(R.id.bt_search);
    	
    	m_llGoodsData = new ArrayList<GoodsListItem>();
    	m_llGoodsData4Add = new ArrayList<GoodsListItem>();
        // The adapter keeps m_uiHandler, so it can post messages such as 10 back to this fragment.
        m_adapter = new DistributionGoodsAdapter(this.getActivity(), m_llGoodsData, m_uiHandler);
        m_lvGoods.setAdapter(m_adapter);
        m_lvGoods.setXListViewListener(this);
        
        m_etSearch = (EditText)getView().findViewById(R.id.et_search);
        
        // Searching happens only on this button: the trimmed text goes to keywordChanged, which
        // always reloads page 1, even when the keyword is unchanged.
        bt_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_search:
					String strContent = m_etSearch.getText().toString().trim();
					keywordChanged(strContent);
					break;
				}
				
			}
		});
        // Only afterTextChanged does work: it shows the clear icon while the box holds text and
        // hides it when the box is empty.
        m_etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()==0){
					m_ivDelete.setVisibility(View.GONE);
				}else{
					m_ivDelete.setVisibility(View.VISIBLE);
				}
			}
		});
        // Clearing the text fires the watcher above, which then hides this icon; the search itself
        // is not rerun until the button is pressed again.
        m_ivDelete = (ImageView)getView().findViewById(R.id.iv_delete);
        m_ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
		});
        mHandler = new Handler();
        m_pageInfo = new PageInfo();
        
        // The previous filter objects are kept before the globals are overwritten, and the
        // serializable copy is nulled so no stale copy goes with the new filter.
        m_prevFilter = GlobalCache.g_goods_review_filter;
        m_prevFilterSerializable = GlobalCache.g_goodsFilterSerializable_review;
        GlobalCache.g_goodsFilterSerializable_review = null;
        GlobalCache.g_goods_review_filter = new GoodsFilter();    // 创建筛选类
        GlobalCache.g_goods_review_filter.setSort("release_time-DESC");
        GlobalCache.g_goods_review_filter.setGoods_status(1);
        GlobalCache.g_goods_list_filter_type = 3;
        
        // Ids from the bundle are stored as strings, e.g. cat id 12 becomes "12"; the default of
        // -1 skips the call.
        if (m_param_cat_id > 0)
        	GlobalCache.g_goods_review_filter.setCate_id("" + m_param_cat_id);
        if (m_param_brand_id > 0)
        	GlobalCache.g_goods_review_filter.setBrand_ids("" + m_param_brand_id);
    }
    
    /**
     * 关键字变化后
     * 发送请求
     * @param keyword
     */
    private void keywordChanged(String keyword) {
    	// A null or empty keyword clears the filter's keyword, so searching with an empty box
    	// lists goods without any keyword condition.
    	if (keyword != null && keyword.length() > 0)
    		GlobalCache.g_goods_review_filter.setKeyword(keyword);
    	else
    		GlobalCache.g_goods_review_filter.setKeyword(null);
    	
    	requestData(1);
    }
    
    /**
     * 请求数据
     * page为请求的页号
     * @param page
     */
    private void requestData(final int page) {
    	// Without a network the method shows a warning and returns before any dialog is shown, so
    	// no dialog is left open.
    	if (!GlobalMethod.isNetworkAvailable(this.getActivity())) {
    		ToastTool.showWarningTips(this.getActivity(), R.string.string_error_no_network);
    		
    		return;
    	}
    	
    	// Only page-1 loads show the loading dialog; load-more relies on the list footer instead,
    	// and the callbacks dismiss the dialog under the same page == 1 test.
    	if (page == 1)
			dlgHandler.sendEmptyMessage(0);
    	
    	RequestParams params = HttpUtil.getHttpRequestBasicParam();
    	// The requested page is written into the shared filter before combineParam copies the
    	// filter fields into the basic request parameters.
    	if (GlobalCache.g_goods_review_filter != null) {
    		GlobalCache.g_goods_review_filter.setP(page);
        	params = GlobalCache.g_goods_review_filter.combineParam(params);
    	}
		
		// Fixed select_type value sent with every list request from this page.
		params.addBodyParameter("select_type", "4");
		// The extra bundle parameter is sent as a raw key/value pair only when both halves were
		// supplied.
		if (m_param_key != null && m_param_value != null)
			params.addBodyParameter(m_param_key, m_param_value);
   	
    	MyHttpTool http = new MyHttpTool();
    	http.send(this.getActivity(),
    	          HttpRequest.HttpMethod.POST,
    	          "http://api.mall.example/goods/getGoodsList",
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
                    	  // Dismissing first means the dialog closes whatever the response holds;
                    	  // message 1 also triggers the one-time search focus.
                    	  if (page == 1)
                    		  dlgHandler.sendEmptyMessage(1);
                    	  
                    	  // optString returns an empty string rather than null, so bFlag turns
                    	  // true as soon as meta is an object; a missing meta, a non-200 status or
                    	  // a body that fails to parse leaves it false and shows the generic error
                    	  // below.
                    	  boolean bFlag = false;
                          if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
                        	  try {
                        		  JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        		  JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        		  if (jsonMeta != null) {
                        			  String strStatus = jsonMeta.optString("status");
                        			  if (strStatus != null) {
                        				  String strInfo = jsonMeta.optString("info");
                        				  bFlag = true;
                        				  // Only this status leads to parsing: decodeGoodsList
                        				  // fills the staging list and posts the replace or append
                        				  // message itself.
                        				  if ("N000000".equals(strStatus)) {
                        					  JSONObject jsonData = jsonResponse.optJSONObject("data");
                        					  if (jsonData != null) {
                        						  decodeGoodsList(jsonData);   // 解析数据
                        					  }
                        				  } else if ("E009999".equals(strStatus)) {
                        					  Toast.makeText(AgentGoodsListFragment.this.getActivity(), AgentGoodsListFragment.this.getActivity().getResources().getString(R.string.string_confirm_no_data), Toast.LENGTH_SHORT).show();
                        					  
                        					  // On the no-data status the staging list is emptied
                        					  // and the usual message is sent anyway, so page 1
                        					  // leaves an empty list while a later page adds
                        					  // nothing to what is shown.
                        					  m_llGoodsData4Add.clear();
                                              if (page == 1)
                                     	           m_uiHandler.sendEmptyMessage(0);
                                              else
                                                   m_uiHandler.sendEmptyMessage(1);
                        				  } else {
                        					  // Any other status shows the server's info text and
                        					  // leaves the list as it was.
                        					  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), strInfo);
                        				  }
                        			  }
                        		  }
                        	  } catch (Exception e) {}
                          }
                          
                          if (!bFlag) {
                        	  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), R.string.string_error_get_goods_list);
                          }
                      }

                      @Override
                      public void onFailure(HttpException error, String msg) {
                    	  // A transport failure also closes the dialog for page-1 loads before
                    	  // showing the error.
                    	  if (page == 1)
                    		  dlgHandler.sendEmptyMessage(1);
                    	  
                    	  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), R.string.string_error_get_goods_list);
                      }
                  });
    }

    /**
     * Runs list updates on the handler's thread: 0 replaces the shown items with the staging list,
     * 1 appends them, 2 only redraws, 3 reloads page 1, 10 marks the next resume to skip its
     * reload; other codes are ignored.
     */
    private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:			// 首页数据，替换列表
				m_llGoodsData.clear();
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				
				m_llGoodsData4Add.clear();
				break;
			case 1:			// 翻页
				m_llGoodsData.addAll(m_llGoodsData4Add);
				m_adapter.notifyDataSetChanged();
				
				m_llGoodsData4Add.clear();
				break;
			case 2:			// 更新列表
				m_adapter.notifyDataSetChanged();
				break;
			case 3:			// 重新加载首页数据
				getDataBefore();
				break;
			// Nothing in this fragment sends 10; it arrives through the handler given to the
			// adapter.
			case 10:
				mFlagDetail = true;
				break;
			default:
				break;
			}
		}
    };
    
    // 处理列表数据
    private void decodeGoodsList(JSONObject jsonData) {
    	// Any exception while reading the list, from getJSONObject or the item constructor, ends
    	// parsing with the generic error toast and posts no list message.
    	try {
    		m_llGoodsData4Add.clear();
    		
    		// Each page_info field falls back to 0 through optInt when missing; without page_info,
    		// m_pageInfo keeps the values of the previous response.
    		JSONObject pageJson = jsonData.optJSONObject("page_info");
    		if (pageJson != null) {
    		    int p     = pageJson.optInt("p");
    		    int size  = pageJson.optInt("size");
    		    int count = pageJson.optInt("count");
    		    int page  = pageJson.optInt("page");
    		    
    		    m_pageInfo.setP(p);
    		    m_pageInfo.setSize(size);
    		    m_pageInfo.setCount(count);
    		    m_pageInfo.setPage(page);
    		}
    		
    		// Items are built one per array entry, in server order; an empty or missing list shows
    		// the no-data toast but still posts a message, which clears the display for page 1.
    		JSONArray  goodsArray = jsonData.optJSONArray("list");
    		if (goodsArray != null && goodsArray.length() > 0) {
    			int len = goodsArray.length();
    			for (int i=0; i<len; i++) {
    				JSONObject objGoods = goodsArray.getJSONObject(i);
    				GoodsListItem item = new GoodsListItem(objGoods);
    				if (item != null)
    					m_llGoodsData4Add.add(item);
    			}
    		} else {
    			Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.string_confirm_no_data), Toast.LENGTH_SHORT).show();
    		}
    		
    	    // Replace or append is chosen from the p the server reports, not the page that was
    	    // asked for: e.g. p 1 replaces the list, p 3 appends to it.
    	    if (m_pageInfo.getP() == 1)
    	    	m_uiHandler.sendEmptyMessage(0);
    	    else
    	    	m_uiHandler.sendEmptyMessage(1);
    	} catch (Exception e) {
    		ToastTool.showErrorTips(this.getActivity(), R.string.string_error_get_goods_list);
    	}
    }
    
    /**
     * Both popups are built once per view creation; initStatusPopup copies the global tag list at
     * this moment, so tags loaded later do not appear.
     */
    private void initPopupWindow() {
    	initSortPopup();
    	initStatusPopup();
    }
    
    // 初始化综合排序
    private void initSortPopup() {
    	// The sort popup is inflated without a parent, as PopupWindow content, and spans the full
    	// screen width from GlobalInfo.
    	View vGeneral = this.getActivity().getLayoutInflater().inflate(R.layout.popup_agent_goods_general, null);
    	m_pwGeneral = new PopupWindow(vGeneral, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
    	//设置弹出窗体可点击
    	m_pwGeneral.setFocusable(true);
    	// Focusable and outside-touchable, together with the transparent background set below, let
    	// a tap outside the popup or the back key close it.
    	m_pwGeneral.setOutsideTouchable(true);
    	m_pwGeneral.update();
    	//实例化一个透明的ColorDrawable
    	ColorDrawable dw = new ColorDrawable(0x00000000);
    	//设置弹出窗体的背景
    	m_pwGeneral.setBackgroundDrawable(dw);
    	//设置弹出窗体动画效果 
    	m_pwGeneral.setAnimationStyle(R.style.top_popup_window_animation);
    	
    	// On every dismissal the arrow goes back to the drop-down icon, or to the price arrow when
    	// a price sort is active, and the title colour returns to normal.
    	m_pwGeneral.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The popup can be dismissed after the fragment is detached, when getResources
				// would fail, so the reset is skipped then.
				if (AgentGoodsListFragment.this.getActivity() != null) {
					m_ivMenuGeneral.setImageResource(R.drawable.ic_drop_down);
					if (GlobalCache.g_goods_review_filter != null) {
						String sort = GlobalCache.g_goods_review_filter.getSort();
						if (sort != null && sort.length() > 0) {
							if ("price-ASC".equals(sort))
								m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
							else if ("price-DESC".equals(sort))
								m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
						}
					}
					
					m_tvMenuGeneral.setTextColor(AgentGoodsListFragment.this.getResources().getColorStateList(R.color.text_color_normal));
				}
			}
		});
    	
    	m_rlTopGeneralDefault   = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_default);
    	m_rlTopGeneralPriceAsc  = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_price_asc);
    	m_rlTopGeneralPriceDesc = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_price_desc);
    	m_rlTopGeneralYear      = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_year);
    	m_rlTopGeneralHour      = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_hour);
    	m_rlTopGeneralRead      = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_read);
    	m_rlTopGeneralRelease   = (RelativeLayout)vGeneral.findViewById(R.id.rl_menu_general_release);
    	
    	m_ivTopGeneralDefault   = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_default);
    	m_ivTopGeneralPriceAsc  = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_price_asc);
    	m_ivTopGeneralPriceDesc = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_price_desc);
    	m_ivTopGeneralYear      = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_year);
    	m_ivTopGeneralHour      = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_hour);
    	m_ivTopGeneralRead      = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_read);
    	m_ivTopGeneralRelease   = (ImageView)vGeneral.findViewById(R.id.iv_menu_general_release);
    	
    	// Each row routes to onClick, which maps it to a number from 1 to 7 for
    	// updateGeneralSelection.
    	m_rlTopGeneralDefault.setOnClickListener(this);
    	m_rlTopGeneralPriceAsc.setOnClickListener(this);
    	m_rlTopGeneralPriceDesc.setOnClickListener(this);
    	m_rlTopGeneralYear.setOnClickListener(this);
    	m_rlTopGeneralHour.setOnClickListener(this);
    	m_rlTopGeneralRead.setOnClickListener(this);
    	m_rlTopGeneralRelease.setOnClickListener(this);
    	
    	// Marks the row matching the current sort; right after init that is release_time-DESC, the
    	// default row. A sort string matching no row leaves every mark hidden.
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
    			if ("release_time-DESC".equals(sort))
    				m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
    			else if ("price-ASC".equals(sort))
    				m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
    			else if ("price-DESC".equals(sort))
    				m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
    			else if ("product_year-DESC".equals(sort))
    				m_ivTopGeneralYear.setVisibility(View.VISIBLE);
    			else if ("hours-ASC".equals(sort))
    				m_ivTopGeneralHour.setVisibility(View.VISIBLE);
    			else if ("pv-DESC".equals(sort))
    				m_ivTopGeneralRead.setVisibility(View.VISIBLE);
    			else if ("release_time-ASC".equals(sort))
    				m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    // 更新排序
    private void updateGeneralSelection(int iSel) {
    	// All check marks are cleared first so exactly one row is marked after the switch; an iSel
    	// outside 1 to 7 leaves none marked and only dismisses.
    	m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);  
		m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
		m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
		m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
		m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
		m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
		m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);
		
    	switch (iSel) {
    	case 1:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_default));
    		m_ivTopGeneralDefault.setVisibility(View.VISIBLE);
    		// The list is reloaded only when the sort really changes; picking the row that is
    		// already active just updates the label and closes the popup.
    		if (GlobalCache.g_goods_review_filter != null &&
    		    !GlobalCache.g_goods_review_filter.getSort().equals("release_time-DESC")) {
    			GlobalCache.g_goods_review_filter.setSort("release_time-DESC");
    			requestData(1);
    		}
    		break;
    	case 2:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
    		m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);
    		if (GlobalCache.g_goods_review_filter != null &&
        	    !GlobalCache.g_goods_review_filter.getSort().equals("price-ASC")) {
        		GlobalCache.g_goods_review_filter.setSort("price-ASC");
        		requestData(1);
        	}
    		break;
    	case 3:
    		// Ascending and descending price share the same title text; only the check mark and
    		// the menu arrow icon tell them apart.
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
    		m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);
    		if (GlobalCache.g_goods_review_filter != null &&
        	    !GlobalCache.g_goods_review_filter.getSort().equals("price-DESC")) {
        		GlobalCache.g_goods_review_filter.setSort("price-DESC");
        		requestData(1);
        	}
    		break;
    	case 4:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_year));
    		m_ivTopGeneralYear.setVisibility(View.VISIBLE);
    		if (GlobalCache.g_goods_review_filter != null &&
        	    !GlobalCache.g_goods_review_filter.getSort().equals("product_year-DESC")) {
        		GlobalCache.g_goods_review_filter.setSort("product_year-DESC");
        		requestData(1);
        	}
    		break;
    	case 5:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_hour));
    		m_ivTopGeneralHour.setVisibility(View.VISIBLE);
    		if (GlobalCache.g_goods_review_filter != null &&
        	    !GlobalCache.g_goods_review_filter.getSort().equals("hours-ASC")) {
        		GlobalCache.g_goods_review_filter.setSort("hours-ASC");
        		requestData(1);
        	}
    		break;
    	case 6:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_read));
    		m_ivTopGeneralRead.setVisibility(View.VISIBLE);
    		if (GlobalCache.g_goods_review_filter != null &&
        	    !GlobalCache.g_goods_review_filter.getSort().equals("pv-DESC")) {
        		GlobalCache.g_goods_review_filter.setSort("pv-DESC");
        		requestData(1);
        	}
    		break;
    	case 7:
    		m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_release));
    		m_ivTopGeneralRelease.setVisibility(View.VISIBLE);
    		if (GlobalCache.g_goods_review_filter != null &&
        	    !GlobalCache.g_goods_review_filter.getSort().equals("release_time-ASC")) {
        		GlobalCache.g_goods_review_filter.setSort("release_time-ASC");
        		requestData(1);
        	}
    		break;
    	}
    	
    	// Dismissing runs the listener set in initSortPopup, which picks the arrow icon from the
    	// sort just stored.
    	m_pwGeneral.dismiss();
    }
    
    // 弹出标签列表
    private void initStatusPopup() {
    	// Builds the tag popup; its list and the click listener both read listPopTag, so a
    	// position in the ListView is an index into that list.
    	View vTag = this.getActivity().getLayoutInflater().inflate(R.layout.popup_agent_goods_tag, null);
    	
    	ListView lvTag = (ListView)vTag.findViewById(R.id.lv_popup_content);
    	
    	// Any earlier tag list is emptied and replaced by a new one, which the new PopupAdapter
    	// below is given.
    	if (listPopTag != null) {
    		listPopTag.clear();
    		
    		listPopTag = null;
    	}
    	listPopTag = new ArrayList<GoodsTagInfo>();
    	
    	// The "all" row carries tag id -1; choosing it stores -1 in the filter like any other tag
    	// id.
    	GoodsTagInfo tagAll = new GoodsTagInfo();
    	tagAll.setTag_id(-1);
    	tagAll.setTag_name(getResources().getString(R.string.string_all));
    	listPopTag.add(tagAll);
    	
    	if (GlobalInfo.g_goodsTagInfo != null &&
    	    GlobalInfo.g_goodsTagInfo.getList() != null &&
    	    GlobalInfo.g_goodsTagInfo.getList().size() > 0)
    		listPopTag.addAll(GlobalInfo.g_goodsTagInfo.getList());
    	
    	lvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The filter and the menu title change, and page 1 reloads, only when the picked
				// tag differs from the current one; the popup closes either way.
				if (GlobalCache.g_goods_review_filter != null &&
					GlobalCache.g_goods_review_filter.getTag_id() != listPopTag.get(arg2).getTag_id()) {
					GlobalCache.g_goods_review_filter.setTag_id(listPopTag.get(arg2).getTag_id());
					m_tvMenuStatus.setText(listPopTag.get(arg2).getTag_name());
					
					requestData(1);
				}
				
				m_pwTag.dismiss();
			}
    		
    	});
    	
    	PopupAdapter adapter = new PopupAdapter(this.getActivity(), listPopTag);
    	lvTag.setAdapter(adapter);
    	
    	// Set up the same way as the sort popup: full screen width, dismissed by outside taps,
    	// same animation.
    	m_pwTag = new PopupWindow(vTag, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		m_pwTag.setFocusable(true);
		m_pwTag.setOutsideTouchable(true);
		m_pwTag.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		m_pwTag.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		m_pwTag.setAnimationStyle(R.style.top_popup_window_animation);
		// Dismissal restores the drop-down arrow and normal text colour, skipped when the fragment
		// is no longer attached.
		m_pwTag.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (AgentGoodsListFragment.this.getActivity() != null) {
					m_ivMenuStatus.setImageResource(R.drawable.ic_drop_down);
					m_tvMenuStatus.setTextColor(AgentGoodsListFragment.this
							.getResources().getColorStateList(
									R.color.text_color_normal));
				}
			}
		});
    }
    
    // 设置或取消全选
    private void setChooseAllFlag() {
    	// The staging list is loaded with the shown items, the same objects, so ticking them here
    	// also ticks what the adapter displays.
    	m_llGoodsData4Add.clear();
    	m_llGoodsData4Add.addAll(m_llGoodsData);
    	
    	// With no items nothing happens, and the select-all icon keeps its state.
    	if (m_llGoodsData4Add.size() > 0) {
    		if (m_ivSelectAll.isSelected()) {
    			for (int i=0; i<m_llGoodsData4Add.size(); i++) 
    				m_llGoodsData4Add.get(i).setChosen(false);
    			m_ivSelectAll.setSelected(false);
    		} else {
    			for (int i=0; i<m_llGoodsData4Add.size(); i++)
    				m_llGoodsData4Add.get(i).setChosen(true);
    			m_ivSelectAll.setSelected(true);
    		}
    		
    		// Message 0 copies the staging list back into m_llGoodsData and redraws; the contents
    		// stay the same, only their chosen flags changed.
    		m_uiHandler.sendEmptyMessage(0);
    	}
    }
    
    /**
     * 单击操作按钮，切换按钮显示
     */
    public void clickOnBatch() {
    	// Switches between batch mode, where the batch bar replaces the top menu and the adapter
    	// shows choice marks, and the normal menu; message 2 redraws the rows.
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
    
    // 单击综合排序按钮
    private void clickGeneralMenu() {
    	// A second tap on the sort menu closes the popup; opening it drops it below the top menu
    	// bar and highlights the title in red.
    	if (m_pwGeneral != null) {
    		if (m_pwGeneral.isShowing())
    			m_pwGeneral.dismiss();
    		else {
    			m_pwGeneral.showAsDropDown(m_llTopMenu, 0, 0);
    			m_ivMenuGeneral.setImageResource(R.drawable.ic_pull_up);
    			// The pull-up arrow is replaced by the price arrow when a price sort is active,
    			// matching the icon the dismiss listener sets.
    			if (GlobalCache.g_goods_review_filter != null) {
    				String sort = GlobalCache.g_goods_review_filter.getSort();
    				if (sort != null && sort.length() > 0) {
    					if ("price-ASC".equals(sort))
    						m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
    					else if ("price-DESC".equals(sort))
    						m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
    				}
    			}
    			m_tvMenuGeneral.setTextColor(getResources().getColorStateList(R.color.main_red));
    		}
    	}
    }
    
    // 单击标签按钮
    private void clickStatusMenu() {
    	// Works like clickGeneralMenu but has no sort-specific icon.
    	if (m_pwTag != null) {
    		if (m_pwTag.isShowing())
    			m_pwTag.dismiss();
    		else {
    			m_pwTag.showAsDropDown(m_llTopMenu, 0, 0);
    			m_ivMenuStatus.setImageResource(R.drawable.ic_pull_up);
    			m_tvMenuStatus.setTextColor(getResources().getColorStateList(R.color.main_red));
    		}
    	}
    }
    
    // 单击筛选按钮
    private void clickFilterMenu() {
    	// Opens the filter screen; that pauses this fragment without finishing it, so on return
    	// onResume reloads page 1 with whatever the shared filter then holds.
    	Intent intent = new Intent();
    	intent.setClass(this.getActivity(), GoodsFilterActivity.class);
    	this.startActivity(intent);
    }

    /**
     * Every shown control lands here; the search button and the clear icon use their own listeners
     * set in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
        	this.getActivity().onBackPressed();
        	break;
        case R.id.ll_top_batch:
        	clickOnBatch();
        	break;
        // Cancel and the batch button share one toggle, so cancel leaves batch mode only because
        // the batch bar is visible whenever it can be tapped.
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
        }
    }
    
    // 关注选中的商品
    private void followSelectedGoods() {
    	// Nothing happens when the adapter holds no items; otherwise the chosen items' ids are
    	// collected in list order.
    	if (m_adapter != null) {
    		List<GoodsListItem> list = m_adapter.getAllData();
    		if (list != null && list.size() > 0) {
    			// Ids are joined with commas and no trailing comma, e.g. chosen items 12 and 35
    			// give "12,35".
    			StringBuffer buf = new StringBuffer();
    			for (int i=0; i<list.size(); i++) {
    				GoodsListItem info = list.get(i);
    				if (info.isChosen()) {
    					if (buf.length() > 0)
    						buf.append(",");
    					buf.append(info.getGoods_id());
    				}
    			}
   			    String strGoodsIds = buf.toString();
   			    if (strGoodsIds.length() > 0) {
   			    	// The network check comes after the ids are built, so with nothing chosen the
   			    	// user sees the no-selection error even when offline.
   			    	if (!GlobalMethod.isNetworkAvailable(this.getActivity())) {
        	    		ToastTool.showWarningTips(this.getActivity(), R.string.string_error_no_network);
        	    		
        	    		return;
        	    	}
   			    	
   			    	RequestParams params = HttpUtil.getHttpRequestBasicParam();
   			    	params.addBodyParameter("goods_ids", strGoodsIds);
   			    	
   			    	MyHttpTool http = new MyHttpTool();
   			    	http.send(this.getActivity(),
	                    HttpRequest.HttpMethod.POST,
	                    "http://api.mall.example/distribution/follow",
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
	                    	  boolean bFlag = false;
	                          if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
	                        	  try {
	                        		  JSONObject jsonResponse = new JSONObject(responseInfo.result);
	                        		  JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
	                        		  if (jsonMeta != null) {
	                        			  String strStatus = jsonMeta.optString("status");
	                        			  if (strStatus != null) {
	                        				  String strInfo = jsonMeta.optString("info");
	                        				  bFlag = true;
	                        				  // On success message 3 reloads page 1, so the list
	                        				  // shows the server's updated state.
	                        				  if ("N000000".equals(strStatus)) {
	                        					  ToastTool.showSuccessTips(AgentGoodsListFragment.this.getActivity(), R.string.string_success_set_like);
	                        				      
	                        					  m_uiHandler.sendEmptyMessage(3);
	                        				  } else {
	                        					  // Any other status shows the server's info text; a
	                        					  // missing meta or unparseable body falls through to
	                        					  // the follow-failed message.
	                        					  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), strInfo);
	                        				  }
	                        			  }
	                        		  }
	                        	  } catch (Exception e) {}
	                          }
	                          
	                          if (!bFlag) {
	                        	  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), R.string.string_error_set_like_failed);
	                          }
	                      }

	                      @Override
	                      public void onFailure(HttpException error, String msg) {
	                    	  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), R.string.string_error_set_like_failed);
	                      }
	                  });
   			    } else {
   			    	// Shown when the adapter has items but none is chosen.
   			    	ToastTool.showErrorTips(this.getActivity(), R.string.string_error_no_item_selected);	
   			    }
    		}
    	}
    }
    
    // 代理选中的商品
    private void setSelectedGoodsAgent() {
    	// Same flow as followSelectedGoods, with its own endpoint and its own success and failure
    	// texts.
    	if (m_adapter != null) {
    		List<GoodsListItem> list = m_adapter.getAllData();
    		if (list != null && list.size() > 0) {
    			StringBuffer buf = new StringBuffer();
    			for (int i=0; i<list.size(); i++) {
    				GoodsListItem info = list.get(i);
    				if (info.isChosen()) {
    					if (buf.length() > 0)
    						buf.append(",");
    					buf.append(info.getGoods_id());
    				}
    			}
   			    String strGoodsIds = buf.toString();
   			    if (strGoodsIds.length() > 0) {
   			    	if (!GlobalMethod.isNetworkAvailable(this.getActivity())) {
        	    		ToastTool.showWarningTips(this.getActivity(), R.string.string_error_no_network);
        	    		
        	    		return;
        	    	}
   			    	
   			    	RequestParams params = HttpUtil.getHttpRequestBasicParam();
   			    	params.addBodyParameter("goods_ids", strGoodsIds);
   			    	
   			    	MyHttpTool http = new MyHttpTool();
   			    	http.send(this.getActivity(),
	                    HttpRequest.HttpMethod.POST,
	                    "http://api.mall.example/goods/agent",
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
	                    	  boolean bFlag = false;
	                          if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
	                        	  try {
	                        		  JSONObject jsonResponse = new JSONObject(responseInfo.result);
	                        		  JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
	                        		  if (jsonMeta != null) {
	                        			  String strStatus = jsonMeta.optString("status");
	                        			  if (strStatus != null) {
	                        				  String strInfo = jsonMeta.optString("info");
	                        				  bFlag = true;
	                        				  // A successful agent request shows the agent success
	                        				  // tip and reloads page 1 through message 3.
	                        				  if ("N000000".equals(strStatus)) {
	                        					  ToastTool.showSuccessTips(AgentGoodsListFragment.this.getActivity(), R.string.string_success_set_agent);
	                        					  
	                        					  m_uiHandler.sendEmptyMessage(3);
	                        				  } else {
	                        					  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), strInfo);
	                        				  }
	                        			  }
	                        		  }
	                        	  } catch (Exception e) {}
	                          }
	                          
	                          if (!bFlag) {
	                        	  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), R.string.string_error_set_agent_failed);
	                          }
	                      }

	                      @Override
	                      public void onFailure(HttpException error, String msg) {
	                    	  ToastTool.showErrorTips(AgentGoodsListFragment.this.getActivity(), R.string.string_error_set_agent_failed);
	                      }
	                  });
   			    } else {
   			    	ToastTool.showErrorTips(this.getActivity(), R.string.string_error_no_item_selected);	
   			    }
    		}
    	}
    }
    
    /**
     * 结束刷新与加载状态
     */
    private void onFinishLoad() {
    	// Stops both the pull-to-refresh header and the load-more footer, then stamps the header
    	// with the current time in GlobalInfo.g_dateFormat1.
    	m_lvGoods.stopRefresh();
 	    m_lvGoods.stopLoadMore();
 	    m_lvGoods.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
    }
    
    /**
     * 从服务器端获取最新数据
     */
    private void getDataBefore() {
    	// Always reloads from page 1, which also resets the shown list once the response is
    	// decoded.
    	requestData(1);
    }
    
    /**
     * 从服务器端获取更多数据
     */
    private void getDataAfter() {
    	if (m_pageInfo != null) {
    		// A next page is asked for only while p is below the total page count, e.g. p 2 of 5
    		// requests 3, while p 5 of 5 only shows the no-more-data toast.
    		if (m_pageInfo.getP() < m_pageInfo.getPage()) {
    			int page = m_pageInfo.getP() + 1;
    			requestData(page);
    		} else
    			Toast.makeText(this.getActivity(), this.getActivity().getResources().getString(R.string.string_confirm_no_more_data), Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
	public void onRefresh() {
    	// After a 500 ms delay page 1 is requested and the indicators are stopped at once, right
    	// after the request is sent, not when its response arrives.
    	mHandler.postDelayed(new Runnable() {
    		@Override
    	    public void run() {
    			getDataBefore();
    		    
    			onFinishLoad();
    	    }
    	}, 500);		
	}

	/**
	 * Same timing as onRefresh, but asks for the next page through getDataAfter.
	 */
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clears the brand name that onCreate published through Util, after the fragment itself is
		// destroyed.
		Util.brand_name = null;
	}
	
	/**
	 * Controls the loading dialog: 0 shows a new one, 1 closes it and may start the one-time
	 * search prompt. It overrides dispatchMessage, so messages are handled here directly.
	 */
	private Handler dlgHandler = new Handler() {
    	public void dispatchMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			if (dlgWait != null && dlgWait.isShowing()) {
    				dlgWait.dismiss();
    				
    				dlgWait = null;
    			}
    			
    			// A new dialog is built for each page-1 request, after any one still showing has
    			// been closed.
    			dlgWait = new LoadingDialog(AgentGoodsListFragment.this.getActivity());
    			dlgWait.show();
    			
    			break;
    		case 1:
    			// The dialog is dismissed only while the activity is alive and not finishing;
    			// otherwise the reference is kept and nothing else is done with it.
    			if (dlgWait != null && dlgWait.isShowing() &&
    				AgentGoodsListFragment.this.getActivity() != null &&
    				!AgentGoodsListFragment.this.getActivity().isFinishing()) {
    				dlgWait.dismiss();
    				
    				dlgWait = null;
    			}
    			
    			/**
    			 * 如果是首次打开本页则弹出输入搜索词框
    			 */
    			if (m_param_search) {
    				// A 1000 ms delay lets the list settle before the keyboard is toggled; any
    				// exception is swallowed and the flag is cleared regardless, so the prompt is
    				// tried only once.
    				new Handler().postDelayed(new Runnable() {
    					public void run() {
    						try {
    							m_etSearch.requestFocus();
    							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    					        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    						} catch (Exception ee) {}
    						m_param_search = false;
    					}
    				}, 1000);
    			}
    			
    			break;
    		}
    	}
    };
    
    /**
     * Adapter for the tag popup over listPopTag; each row shows the tag name and a check mark when
     * its id equals the shared filter's tag id.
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are recycled: a new row is inflated only when none is passed in, and its
			// looked-up views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_filter_common, null);
				holder = new ViewHolder();
				
				holder.tvContent  = (TextView)convertView.findViewById(R.id.tv_name);
				holder.ivStatus = (ImageView)convertView.findViewById(R.id.iv_selected);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			GoodsTagInfo info = list.get(position);
			
			holder.tvContent.setText(info.getTag_name());
			
			// Without a shared filter no row is marked; the "all" row is marked when the filter's
			// tag id is -1.
			if (GlobalCache.g_goods_review_filter != null &&
                GlobalCache.g_goods_review_filter.getTag_id() == info.getTag_id())
				holder.ivStatus.setVisibility(View.VISIBLE);
			else
				holder.ivStatus.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
		
		/**
		 * Caches the two views of a row so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView tvContent;
			ImageView ivStatus;
		}
    	
    }
    
}
