/*
 * Shows four server-backed, paged lists in a four-page ViewPager under a shared search box, with
 * an animated cursor under the tab labels and two count badges. Selecting a page, typing, resuming
 * and pull-to-refresh all ask the current page's fetch method for page 1 of size 5. Load-more asks
 * for the next page from that tab's PageInfo. Each fetch parses its reply into a staging list and
 * sends m_uiHandler a code: the tens digit picks the tab, and the units digit picks replace or
 * append. The handler then copies the staged rows into the list the adapter displays. currentItem
 * is the shared state that decides which tab every fetch, finish step and cursor animation acts
 * on.
 */
package com.raldatec.weishang.fragment.trade;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.adapter.MyApplyAdapter;
import com.raldatec.weishang.adapter.ReservationAdapter;
import com.raldatec.weishang.adapter.SoldListAdapter;
import com.raldatec.weishang.adapter.TodoListAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ApplyInfo;
import com.raldatec.weishang.vo.PageInfo;
import com.raldatec.weishang.vo.ReserveListInfo;
import com.raldatec.weishang.vo.SoldListInfo;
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

/**
 * Implements IXListViewListener so that all four lists report pull-to-refresh and load-more to the
 * same onRefresh and onLoadMore. The callbacks do not say which list fired, so both act on the tab
 * in currentItem.
 */
public class TradeManagementFragment extends Fragment implements XListView.IXListViewListener {
	
	/**
	 * offSet is the gap in pixels between a tab's left edge and the cursor image, and bmWidth is
	 * that image's width; initCursor sets both. currentItem is the selected page index, 0 to 3,
	 * and it routes every fetch, finish step and animation.
	 */
	private int offSet, bmWidth, currentItem;
	private LinearLayout llBack, llTodo, llApply;
	private ImageView m_ivDelete, iv_cursor;
	private EditText m_etSearch;
	private TextView textView1, textView2, textView3, textView4, tvCountTodo, tvCountApply;
	/**
	 * Updated on every edit of the search box. The fetch paths read the EditText text directly
	 * instead of this field.
	 */
	private String m_strkeyword;
	/**
	 * Badge values written by getUnreadCount's reply and drawn by updateCount when message 51
	 * arrives.
	 */
	private int m_countTodo, m_countApply;
	
	private ViewPager vp_content;
	private ViewPagerAdapter m_adapter;
	/**
	 * Page views in a fixed order. A view's index in this list is its page index, which is also
	 * the value of currentItem and the tens digit of the handler codes minus one.
	 */
	private List<View> lView = new ArrayList<View>();
	
	private XListView m_lvData1, m_lvData2, m_lvData3, m_lvData4;
	/**
	 * Each tab pairs a displayed list, which is the same object its adapter holds, with an Add
	 * staging list that a fetch reply fills. m_uiHandler moves the staged rows into the displayed
	 * list and then empties the staging list.
	 */
	private ArrayList<SoldListInfo> m_lData1, m_lData1Add;
	private ArrayList<ReserveListInfo> m_lData2, m_lData2Add;
	private ArrayList<ApplyInfo> m_lData3, m_lData3Add, m_lData4, m_lData4Add;
	
	/**
	 * Runs the delayed refresh and load-more tasks. It is bound to the thread that runs init,
	 * which is the fragment's lifecycle thread.
	 */
	private Handler mHandler;
	private BaseAdapter m_adapter1, m_adapter2, m_adapter3, m_adapter4;
	
	/**
	 * Paging state per tab, taken from the last successful reply's page_info. getDataAfter
	 * compares p with page to decide whether another page is requested.
	 */
	private PageInfo m_pageInfo1, m_pageInfo2, m_pageInfo3, m_pageInfo4;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_trade_management, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs getView(), which is only non-null after onCreateView has returned, so all
        // view setup waits until this callback.
        init();
    }
    
    @Override
    public void onPause() {
        MobclickAgent.onPause(this.getActivity());
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // On every resume the badges are fetched again and the current tab reloads page 1, so data
        // changed on another screen shows up when this one returns.
        getUnreadCount();
        (new switchPageThread()).run();
        // The analytics session calls are paired: onResume here and onPause above.
        MobclickAgent.onResume(this.getActivity());
    }
    
    /**
     * 初始化
     */
    private void init() {
        // Every lookup below goes through the view that onCreateView inflated. The back row
        // delegates to the host activity's back handling.
        llBack = (LinearLayout)getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        m_etSearch = (EditText)getView().findViewById(R.id.et_search);
        m_etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the clear icon. m_ivDelete is only assigned after this
                // listener is registered, which works because afterTextChanged fires only on later
                // edits.
                if (s.length() == 0) {
                    m_ivDelete.setVisibility(View.GONE);
                } else {
                    m_ivDelete.setVisibility(View.VISIBLE);
                }
                m_strkeyword = s.toString().trim();
                // Each edit triggers a page-1 fetch for the current tab with the trimmed text, so
                // every keystroke sends one request.
                keywordChanged();
            }
        });
        m_ivDelete = (ImageView)getView().findViewById(R.id.iv_delete);
        m_ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires afterTextChanged itself, which already calls keywordChanged,
                // so a tap on the clear icon sends the page-1 request for the current tab twice.
                m_etSearch.setText("");
                keywordChanged();
            }
        });
        iv_cursor = (ImageView)getView().findViewById(R.id.iv_cursor);
        textView1 = (TextView)getView().findViewById(R.id.textView1);
        textView2 = (TextView)getView().findViewById(R.id.textView2);
        textView3 = (TextView)getView().findViewById(R.id.textView3);
        textView4 = (TextView)getView().findViewById(R.id.textView4);
        tvCountTodo = (TextView)getView().findViewById(R.id.tv_count_todo);
        tvCountApply = (TextView)getView().findViewById(R.id.tv_count_apply);
        llTodo = (LinearLayout)getView().findViewById(R.id.ll_todo);
        llApply = (LinearLayout)getView().findViewById(R.id.ll_apply);
        
        // The pages are inflated with no parent, because ViewPagerAdapter attaches them when they
        // are instantiated. The order of the add calls fixes the page indexes 0 to 3.
        View v1 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_trade_sold, null);
        lView.add(v1);
        View v2 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_trade_book, null);
        lView.add(v2);
        View v3 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_trade_agency, null);
        lView.add(v3);
        View v4 = getActivity().getLayoutInflater().inflate(R.layout.viewpager_trade_apply, null);
        lView.add(v4);
        
        // initCursor must run before the page-change listener below is built. That listener
        // computes one, two and three from offSet and bmWidth in its field initializers, and they
        // would be 0 if the cursor were not measured first.
        initCursor();
        vp_content = (ViewPager)getView().findViewById(R.id.vp_content);
        m_adapter = new ViewPagerAdapter(lView);
        vp_content.setAdapter(m_adapter);
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // one is the distance between the cursor's positions on adjacent tabs: the gap on both
            // sides plus the image width. For example, a 720 px screen and a 120 px image give
            // offSet 30, so one is 180, two is 360 and three is 540.
            int one = offSet * 2 + bmWidth;
            int two = one * 2;
            int three = one * 3;
            
            @Override
            public void onPageSelected(int arg0) {
                // The animation runs from the old tab's x, taken from currentItem, to the new
                // tab's x. When arg0 equals currentItem no branch matches, animation stays null
                // and nothing is animated.
                Animation animation = null;
                switch (arg0) {
                case 0:
                    if (currentItem == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (currentItem == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    } else if (currentItem == 3) {
                        animation = new TranslateAnimation(three, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currentItem == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (currentItem == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    } else if (currentItem == 3) {
                        animation = new TranslateAnimation(three, one, 0, 0);
                    }
                    break;
                case 2:
                    if (currentItem == 0) {
                        animation = new TranslateAnimation(0, two, 0, 0);
                    } else if (currentItem == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (currentItem == 3) {
                        animation = new TranslateAnimation(three, two, 0, 0);
                    }
                    break;
                case 3:
                    if (currentItem == 0) {
                        animation = new TranslateAnimation(0, three, 0, 0);
                    } else if (currentItem == 1) {
                        animation = new TranslateAnimation(one, three, 0, 0);
                    } else if (currentItem == 2) {
                        animation = new TranslateAnimation(two, three, 0, 0);
                    }
                    break;
                }
                // currentItem is updated before the fetch runs, so switchPageThread reads
                // the newly selected tab and not the one being left.
                currentItem = arg0;
                if (animation != null) {
                    // fillAfter keeps the cursor at the end position. Without it the image would
                    // snap back to the offset set by its matrix once the 150 ms animation ends.
                    animation.setFillAfter(true);
                    animation.setDuration(150);
                    iv_cursor.startAnimation(animation);
                }
                (new switchPageThread()).run();
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The labels only change the page. The page-change listener above then moves the
                // cursor and fetches the data.
                vp_content.setCurrentItem(0);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                vp_content.setCurrentItem(1);
            }
        });
        // The last two tabs use their container layouts, which also hold the count badges, as
        // click targets.
        llTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                vp_content.setCurrentItem(2);
            }
        });
        llApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                vp_content.setCurrentItem(3);
            }
        });
        
        m_lData1 = new ArrayList<SoldListInfo>();
        m_lData1Add = new ArrayList<SoldListInfo>();
        m_lvData1 = (XListView)v1.findViewById(R.id.lv_sold);
        // Enables the load-more footer, which reports to onLoadMore.
        m_lvData1.setPullLoadEnable(true);
        // The adapter keeps this exact list object. m_uiHandler changes it in place and calls
        // notifyDataSetChanged, so replacing the reference would leave the adapter showing a stale
        // list. The adapter also receives m_uiHandler.
        m_adapter1 = new SoldListAdapter(getActivity(), m_lData1, m_uiHandler);
        m_lvData1.setAdapter(m_adapter1);
        // This fragment is the refresh and load-more listener for all four lists.
        m_lvData1.setXListViewListener(this);
        m_lvData1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The click position is one higher than the data index. For example, position 3
                // opens row 2. Position 0 is clamped to index 0, so it opens the first row if
                // there is one.
                int pos = arg2 - 1;
                if (pos < 0) {
                    pos = 0;
                }
                // The size check covers a position that outlives a shrunk list. Rows without goods
                // info open nothing.
                if (m_lData1 != null && pos < m_lData1.size() && m_lData1.get(pos).getGoods_info() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    // GoodsDetailActivity receives the review flag set to true, the local flag set
                    // to false, and the row's goods id, all inside one bundle extra.
                    bdl.putBoolean("goods_detail_flag_review", true);
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lData1.get(pos).getGoods_info().getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });
        
        m_lData2 = new ArrayList<ReserveListInfo>();
        m_lData2Add = new ArrayList<ReserveListInfo>();
        m_lvData2 = (XListView)v2.findViewById(R.id.lv_book);
        m_lvData2.setPullLoadEnable(true);
        m_adapter2 = new ReservationAdapter(getActivity(), m_lData2, m_uiHandler);
        m_lvData2.setAdapter(m_adapter2);
        m_lvData2.setXListViewListener(this);
        m_lvData2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                int pos = arg2 - 1;
                if (pos < 0) {
                    pos = 0;
                }
                // Same rules as the first tab, applied to reservation rows.
                if (m_lData2 != null && pos < m_lData2.size() && m_lData2.get(pos).getGoods_info() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("goods_detail_flag_review", true);
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lData2.get(pos).getGoods_info().getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });
        
        m_lData3 = new ArrayList<ApplyInfo>();
        m_lData3Add = new ArrayList<ApplyInfo>();
        m_lvData3 = (XListView)v3.findViewById(R.id.lv_todo);
        m_lvData3.setPullLoadEnable(true);
        m_adapter3 = new TodoListAdapter(getActivity(), m_lData3, m_uiHandler);
        m_lvData3.setAdapter(m_adapter3);
        m_lvData3.setXListViewListener(this);
        m_lvData3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                int pos = arg2 - 1;
                if (pos < 0) {
                    pos = 0;
                }
                // ApplyInfo carries the goods id itself, so only the index is checked before
                // opening the detail screen.
                if (m_lData3 != null && pos < m_lData3.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("goods_detail_flag_review", true);
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lData3.get(pos).getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });
        
        m_lData4 = new ArrayList<ApplyInfo>();
        m_lData4Add = new ArrayList<ApplyInfo>();
        m_lvData4 = (XListView)v4.findViewById(R.id.lv_apply);
        m_lvData4.setPullLoadEnable(true);
        m_adapter4 = new MyApplyAdapter(getActivity(), m_lData4, m_uiHandler);
        m_lvData4.setAdapter(m_adapter4);
        m_lvData4.setXListViewListener(this);
        m_lvData4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                int pos = arg2 - 1;
                if (pos < 0) {
                    pos = 0;
                }
                // Same as the to-do tab, applied to the fourth list's rows.
                if (m_lData4 != null && pos < m_lData4.size()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("goods_detail_flag_review", true);
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lData4.get(pos).getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });
        
        // Created here so that the delayed tasks posted by onRefresh and onLoadMore run on the
        // same thread as the rest of the view code.
        mHandler = new Handler();
        // Until a successful reply fills a PageInfo, getDataAfter sees whatever p and page a new
        // PageInfo starts with.
        m_pageInfo1 = new PageInfo();
        m_pageInfo2 = new PageInfo();
        m_pageInfo3 = new PageInfo();
        m_pageInfo4 = new PageInfo();
    }
    
    /**
     * 关键字修改
     */
    private void keywordChanged() {
        (new switchPageThread()).run();
    }
    
    /**
     * 获取卖到卖出的商品列表
     * @param page
     * @param size
     * @param keyword
     */
    private void getSoldList(int page, int size, String keyword) {
        // Without a network the method shows a toast and sends no request and no message, so the
        // displayed list stays as it was.
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        // page and size are sent as decimal strings. keyword is added only when it is non-empty,
        // so an empty search box asks for the unfiltered list.
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", size + "");
        if (keyword != null && keyword.length() > 0) {
            params.addBodyParameter("keyword", keyword);
        }
        MyHttpTool http = new MyHttpTool();
        // The request is a POST. The callback below is the only place where this tab's staging
        // list and page state change.
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.trade.example//transaction/getOrderList", params, 
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply with a status other than 200 or an empty body is dropped without any
                // message.
                if (responseInfo != null && responseInfo.statusCode == 200 
                        && responseInfo.result != null) {
                    try {
                        // Any parse error jumps to the empty catch below, so no message is sent.
                        // Rows already staged by then are cleared at the start of the next
                        // accepted reply.
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            boolean bOk = ("N000000").equals(strStatus);
                            // The pending batch is cleared and a message is sent only for the
                            // success code and for E009999, the server's "no rows" answer, which
                            // empties the list for page 1. A reply with any other status leaves
                            // the displayed list as it was.
                            if (bOk || GlobalInfo.g_noDataStatusCode.equals(strStatus)) {
                                // The staging list is emptied before it is filled, so one batch
                                // holds only this reply's rows.
                                m_lData1Add.clear();
                                if (bOk) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        JSONObject pageJson = jsonData.optJSONObject("page_info");
                                        JSONArray listJson = jsonData.optJSONArray("list");
                                        if (pageJson != null) {
                                            // optInt yields 0 for a missing key. A page_info
                                            // without p therefore stores p as 0, which then counts
                                            // as a refresh.
                                            m_pageInfo1.setP(pageJson.optInt("p"));
                                            m_pageInfo1.setSize(pageJson.optInt("size"));
                                            m_pageInfo1.setCount(pageJson.optInt("count"));
                                            m_pageInfo1.setPage(pageJson.optInt("page"));
                                        }
                                        if (listJson != null && listJson.length() > 0) {
                                            int len = listJson.length();
                                            for (int i = 0; i < len; i++) {
                                                JSONObject objTemp = listJson.optJSONObject(i);
                                                // One row object is built for each element of list,
                                                // in server order. The display order matches the
                                                // order of the reply.
                                                SoldListInfo info = new SoldListInfo(objTemp);
                                                m_lData1Add.add(info);
                                            }
                                        }
                                    }
                                }
                                // On success, refresh versus append is decided by the page number
                                // the server returns in page_info, not by the page requested. When
                                // page_info is absent, the previous value of p is kept. E009999
                                // has no page_info, so there the requested page decides.
                                if (bOk ? m_pageInfo1.getP() > 1 : page > 1) {
                                    //加载更多
                                    m_uiHandler.sendEmptyMessage(12);
                                } else {
                                    //刷新
                                    m_uiHandler.sendEmptyMessage(11);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Transport failures are ignored. The list keeps its rows, and the pull indicators are
            // stopped by onFinishLoad regardless.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    
    /**
     * 获取我的预定列表
     * @param page
     * @param size
     * @param keyword
     */
    private void getReserveList(int page, int size, String keyword) {
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        // Same request shape as getSoldList: base parameters, then p and size, plus keyword only
        // when it is non-empty.
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", size + "");
        if (keyword != null && keyword.length() > 0) {
            params.addBodyParameter("keyword", keyword);
        }
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.trade.example//transaction/getGoodsReserveList", params, 
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.statusCode == 200 
                        && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            boolean bOk = ("N000000").equals(strStatus);
                            // As in getSoldList: only success and E009999 (no rows) change the list.
                            if (bOk || GlobalInfo.g_noDataStatusCode.equals(strStatus)) {
                                // Clears only the reservation staging list. The other tabs'
                                // batches are untouched.
                                m_lData2Add.clear();
                                if (bOk) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        JSONObject pageJson = jsonData.optJSONObject("page_info");
                                        JSONArray listJson = jsonData.optJSONArray("list");
                                        if (pageJson != null) {
                                            // Stores the returned page state in m_pageInfo2, which
                                            // is the state getDataAfter uses when currentItem is
                                            // 1.
                                            m_pageInfo2.setP(pageJson.optInt("p"));
                                            m_pageInfo2.setSize(pageJson.optInt("size"));
                                            m_pageInfo2.setCount(pageJson.optInt("count"));
                                            m_pageInfo2.setPage(pageJson.optInt("page"));
                                        }
                                        if (listJson != null && listJson.length() > 0) {
                                            int len = listJson.length();
                                            for (int i = 0; i < len; i++) {
                                                JSONObject objTemp = listJson.optJSONObject(i);
                                                ReserveListInfo info = new ReserveListInfo(objTemp);
                                                m_lData2Add.add(info);
                                            }
                                        }
                                    }
                                }
                                // Code 22 appends and code 21 replaces the reservation list.
                                if (bOk ? m_pageInfo2.getP() > 1 : page > 1) {
                                    //加载更多
                                    m_uiHandler.sendEmptyMessage(22);
                                } else {
                                    //刷新
                                    m_uiHandler.sendEmptyMessage(21);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Failures send nothing, so the reservation list stays as shown.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    
    /**
     * 获取待办代管列表
     * @param page
     * @param size
     * @param keyword
     */
    private void getMyTodoList(int page, int size, String keyword) {
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        // Same parameters as the other list fetches. The reply is parsed into ApplyInfo rows for
        // the third tab.
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", size + "");
        if (keyword != null && keyword.length() > 0) {
            params.addBodyParameter("keyword", keyword);
        }
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.trade.example//transaction/getTodoList", params, 
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.statusCode == 200 
                        && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            boolean bOk = ("N000000").equals(strStatus);
                            // As in getSoldList: only success and E009999 (no rows) change the list.
                            if (bOk || GlobalInfo.g_noDataStatusCode.equals(strStatus)) {
                                // The to-do staging list is reset before this reply's rows are
                                // added.
                                m_lData3Add.clear();
                                if (bOk) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        JSONObject pageJson = jsonData.optJSONObject("page_info");
                                        JSONArray listJson = jsonData.optJSONArray("list");
                                        if (pageJson != null) {
                                            // Fills m_pageInfo3, which getDataAfter reads when
                                            // currentItem is 2.
                                            m_pageInfo3.setP(pageJson.optInt("p"));
                                            m_pageInfo3.setSize(pageJson.optInt("size"));
                                            m_pageInfo3.setCount(pageJson.optInt("count"));
                                            m_pageInfo3.setPage(pageJson.optInt("page"));
                                        }
                                        if (listJson != null && listJson.length() > 0) {
                                            int len = listJson.length();
                                            for (int i = 0; i < len; i++) {
                                                JSONObject objApply = listJson.optJSONObject(i);
                                                ApplyInfo info = new ApplyInfo(objApply);
                                                m_lData3Add.add(info);
                                            }
                                        }
                                    }
                                }
                                // Code 32 appends and code 31 replaces the third tab's list.
                                if (bOk ? m_pageInfo3.getP() > 1 : page > 1) {
                                    //加载更多
                                    m_uiHandler.sendEmptyMessage(32);
                                } else {
                                    //刷新
                                    m_uiHandler.sendEmptyMessage(31);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Failures send nothing, so the third tab keeps its rows.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    
    /**
     * 获取委托列表
     * @param page
     * @param size
     * @param keyword
     */
    private void getMyApplyList(int page, int size, String keyword) {
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        // The fourth tab uses the same request shape and the same ApplyInfo row type as the third.
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("p", page + "");
        params.addBodyParameter("size", size + "");
        if (keyword != null && keyword.length() > 0) {
            params.addBodyParameter("keyword", keyword);
        }
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.trade.example//transaction/getApplyList", params, 
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.statusCode == 200 
                        && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            boolean bOk = ("N000000").equals(strStatus);
                            // As in getSoldList: only success and E009999 (no rows) change the list.
                            if (bOk || GlobalInfo.g_noDataStatusCode.equals(strStatus)) {
                                // The fourth tab's staging list is reset before this reply's rows
                                // are added.
                                m_lData4Add.clear();
                                if (bOk) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        JSONObject pageJson = jsonData.optJSONObject("page_info");
                                        JSONArray listJson = jsonData.optJSONArray("list");
                                        if (pageJson != null) {
                                            // Fills m_pageInfo4, which getDataAfter reads when
                                            // currentItem is 3.
                                            m_pageInfo4.setP(pageJson.optInt("p"));
                                            m_pageInfo4.setSize(pageJson.optInt("size"));
                                            m_pageInfo4.setCount(pageJson.optInt("count"));
                                            m_pageInfo4.setPage(pageJson.optInt("page"));
                                        }
                                        if (listJson != null && listJson.length() > 0) {
                                            int len = listJson.length();
                                            for (int i = 0; i < len; i++) {
                                                JSONObject objApply = listJson.optJSONObject(i);
                                                ApplyInfo info = new ApplyInfo(objApply);
                                                m_lData4Add.add(info);
                                            }
                                        }
                                    }
                                }
                                // Code 42 appends and code 41 replaces the fourth tab's list.
                                if (bOk ? m_pageInfo4.getP() > 1 : page > 1) {
                                    //加载更多
                                    m_uiHandler.sendEmptyMessage(42);
                                } else {
                                    //刷新
                                    m_uiHandler.sendEmptyMessage(41);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Failures send nothing, so the fourth tab keeps its rows.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    
    /**
     * 获取未读数量
     */
    private void getUnreadCount() {
        // Same network guard as the list fetches. With no network the badges keep their last
        // values.
        if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        // Only the base parameters are sent, with no paging or keyword.
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.trade.example//transaction/getCount", params, 
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.statusCode == 200 
                        && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            // Only the success status updates the counts. Any other status leaves
                            // both badges as they were.
                            if (strStatus != null && ("N000000").equals(strStatus)) {
                                JSONObject jsonData = jsonResponse.optJSONObject("data");
                                if (jsonData != null) {
                                    // A missing count key reads as 0, which hides that badge.
                                    m_countTodo = jsonData.optInt("todo_count");
                                    m_countApply = jsonData.optInt("apply_count");
                                    // Message 51 makes updateCount run on the handler's thread.
                                    m_uiHandler.sendEmptyMessage(51);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    
    /**
     * 更新数量显示
     */
    private void updateCount() {
        // Only positive counts show a badge. A count of zero or below hides it, so a badge with
        // the text 0 never appears.
        if (m_countTodo > 0) {
            tvCountTodo.setVisibility(View.VISIBLE);
            tvCountTodo.setText(m_countTodo + "");
        } else {
            tvCountTodo.setVisibility(View.GONE);
        }
        if (m_countApply > 0) {
            tvCountApply.setVisibility(View.VISIBLE);
            tvCountApply.setText(m_countApply + "");
        } else {
            tvCountApply.setVisibility(View.GONE);
        }
    }
    
    /**
     * 初始化光标
     */
    private void initCursor() {
        // The cursor drawable is decoded only to read its width. The bitmap itself is not kept.
        bmWidth = BitmapFactory.decodeResource(getResources(), 
                R.drawable.img_cursor_120).getWidth();
        // Centres the cursor inside the first quarter of the screen width, using integer division.
        // For example, a 720 px screen and a 120 px image give (180 - 120) / 2 = 30. An image
        // wider than a quarter of the screen makes offSet negative.
        offSet = (GlobalInfo.g_screen_width / 4 - bmWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offSet, 0);
        // The matrix shift puts the cursor under the first tab. The animations then move it
        // relative to this spot.
        iv_cursor.setImageMatrix(matrix);
        // Starts at page 0 to match the ViewPager's initial page, so the first animation starts
        // from x = 0.
        currentItem = 0;
    }
    
    /**
     * 切换页面开始获取数据
     */
    private class switchPageThread extends Thread {
        
        /**
         * Fetches page 1 for the tab in currentItem with the current search text. Callers invoke
         * run() directly, so it runs on the calling thread. Results reach the lists only through
         * m_uiHandler messages.
         */
        @Override
        public void run() {
            // The search text is read and trimmed when run() is called. Every tab then asks for
            // page 1 with size 5.
            String keyword = m_etSearch.getText().toString().trim();
            switch (currentItem) {
            case 0:
                getSoldList(1, 5, keyword);
                break;
            case 1:
                getReserveList(1, 5, keyword);
                break;
            case 2:
                getMyTodoList(1, 5, keyword);
                break;
            case 3:
                getMyApplyList(1, 5, keyword);
                break;
            }
        }
    }
    
    /**
     * 刷新前执行的数据获取
     */
    private void getDataBefore() {
        // Same page-1 fetch as switchPageThread, also run on the calling thread, which is
        // mHandler's thread when called from onRefresh.
        String keyword = m_etSearch.getText().toString().trim();
        // A currentItem outside 0 to 3 matches no case and sends nothing.
        switch (currentItem) {
        case 0:
            getSoldList(1, 5, keyword);
            break;
        case 1:
            getReserveList(1, 5, keyword);
            break;
        case 2:
            getMyTodoList(1, 5, keyword);
            break;
        case 3:
            getMyApplyList(1, 5, keyword);
            break;
        }
    }
    
    /**
     * 加载更多执行的数据获取
     */
    private void getDataAfter() {
        // Asks for page p + 1 only while p < page. For example, p = 2 and page = 4 requests page
        // 3, while p = 4 and page = 4 shows a toast and sends nothing.
        String keyword = m_etSearch.getText().toString().trim();
        switch (currentItem) {
        case 0:
            if (m_pageInfo1 != null) {
                // p and page come from the last successful reply for this tab, so this comparison
                // reflects what the server last reported.
                if (m_pageInfo1.getP() < m_pageInfo1.getPage()) {
                    int page = m_pageInfo1.getP() + 1;
                    getSoldList(page, 5, keyword);
                } else {
                    // The no-more-data toast is the only feedback. onLoadMore still calls
                    // onFinishLoad afterwards to stop the footer.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case 1:
            if (m_pageInfo2 != null) {
                if (m_pageInfo2.getP() < m_pageInfo2.getPage()) {
                    int page = m_pageInfo2.getP() + 1;
                    getReserveList(page, 5, keyword);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case 2:
            if (m_pageInfo3 != null) {
                if (m_pageInfo3.getP() < m_pageInfo3.getPage()) {
                    int page = m_pageInfo3.getP() + 1;
                    getMyTodoList(page, 5, keyword);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        case 3:
            if (m_pageInfo4 != null) {
                if (m_pageInfo4.getP() < m_pageInfo4.getPage()) {
                    int page = m_pageInfo4.getP() + 1;
                    getMyApplyList(page, 5, keyword);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), 
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }
    
    /**
     * 当前页面数据加载完成后结束栏执行的操作
     */
    private void onFinishLoad() {
        // Stops both the refresh and load-more indicators of the list named by currentItem and
        // stamps the current time, whichever of the two gestures started the call.
        switch (currentItem) {
        case 0:
            m_lvData1.stopRefresh();
            m_lvData1.stopLoadMore();
            // The time text uses the shared GlobalInfo date format.
            m_lvData1.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
            break;
        case 1:
            m_lvData2.stopRefresh();
            m_lvData2.stopLoadMore();
            m_lvData2.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
            break;
        case 2:
            m_lvData3.stopRefresh();
            m_lvData3.stopLoadMore();
            m_lvData3.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
            break;
        case 3:
            m_lvData4.stopRefresh();
            m_lvData4.stopLoadMore();
            m_lvData4.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
            break;
        }
    }
    
    @Override
    public void onRefresh() {
        // After a 500 ms delay, this fetches page 1 and then calls onFinishLoad straight away. The
        // indicator stops when the request is sent, not when the reply arrives. currentItem is
        // read when the task runs, not when the pull happened.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataBefore();
                onFinishLoad();
            }

        }, 500L);
    }

    @Override
    public void onLoadMore() {
        // Same 500 ms delay as onRefresh. The footer stops right after the next-page request is
        // sent, or right after the no-more-data toast.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDataAfter();
                onFinishLoad();
            }
        }, 500L);
    }
    
    // 消息码: 十位为页面(1售出 2预定 3待办 4委托, 5数量), 个位 1刷新 2加载更多 3重新获取
    private Handler m_uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 11 to 42 run on this handler's thread and are the only places the displayed
            // lists change.
            switch (msg.what) {
            case 51:
                updateCount();
                break;
            case 11:
                // A refresh clears the list and copies the batch in, so the list shows exactly the
                // new page. The staging list is emptied last so that a later append cannot add
                // these rows again.
                m_lData1.clear();
                m_lData1.addAll(m_lData1Add);
                m_adapter1.notifyDataSetChanged();
                m_lData1Add.clear();
                break;
            case 12:
                // An append adds the batch after the current rows. For example, 5 rows from page 1
                // plus 5 from page 2 gives 10 shown.
                m_lData1.addAll(m_lData1Add);
                m_adapter1.notifyDataSetChanged();
                m_lData1Add.clear();
                break;
            case 21:
                m_lData2.clear();
                m_lData2.addAll(m_lData2Add);
                m_adapter2.notifyDataSetChanged();
                m_lData2Add.clear();
                break;
            case 22:
                m_lData2.addAll(m_lData2Add);
                m_adapter2.notifyDataSetChanged();
                m_lData2Add.clear();
                break;
            case 31:
                m_lData3.clear();
                m_lData3.addAll(m_lData3Add);
                m_adapter3.notifyDataSetChanged();
                m_lData3Add.clear();
                break;
            case 32:
                m_lData3.addAll(m_lData3Add);
                m_adapter3.notifyDataSetChanged();
                m_lData3Add.clear();
                break;
            case 41:
                m_lData4.clear();
                m_lData4.addAll(m_lData4Add);
                m_adapter4.notifyDataSetChanged();
                m_lData4Add.clear();
                break;
            case 42:
                m_lData4.addAll(m_lData4Add);
                m_adapter4.notifyDataSetChanged();
                m_lData4Add.clear();
                break;
            case 33:
                // Code 33 reloads the badges and page 1 of the tab in currentItem, which is not
                // necessarily the to-do tab.
                getUnreadCount();
                (new switchPageThread()).run();
                break;
            case 43:
                // Code 43 does the same reload as 33. switchPageThread ignores the code and uses
                // currentItem.
                getUnreadCount();
                (new switchPageThread()).run();
                break;
            }
        }
    };
    
    /**
     * ViewPager的适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {  
        
        /**
         * The same list object as the fragment's lView. Its order fixes the page indexes.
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
            // Identity comparison works because instantiateItem returns the page view itself as
            // the page's key.
            return arg0 == arg1;    
        }    
        
        /**
         * Only detaches the view. It stays in viewLists, so a later instantiateItem adds back the
         * same view with its list and scroll state.
         */
        @Override  
        public void destroyItem(View view, int position, Object object)  {    
            ((ViewPager) view).removeView(viewLists.get(position));  
        }    
        
        @Override  
        public Object instantiateItem(View view, int position) { 
            ((ViewPager) view).addView(viewLists.get(position), 0);   
            // The pager uses the returned object as the key that isViewFromObject matches.
            return viewLists.get(position);    
        }    
    }

}
