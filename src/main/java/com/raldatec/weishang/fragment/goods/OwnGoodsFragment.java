/*
 * Shows the shop's own goods in a pull-to-refresh list, with a search box, a sort popup, a status
 * popup, a link to a filter screen and a bar of batch actions. Every list load fills the staging
 * list m_llGoodsData4Add and then posts a code to m_uiHandler, which replaces (0) or appends (1)
 * the adapter's list on the handler's thread, while code 3 reloads page 1 and code 4 restores a
 * cached list. Status 0 items are read from a serialized draft file; other statuses come from
 * paged POST requests whose parameters are built from the shared filter in GlobalCache. State is
 * shared through GlobalCache across the lifecycle: onStop saves the list and paging there, and
 * onStart either reloads or restores from it depending on two flags. Batch actions send the
 * comma-joined ids of chosen items and, on a success status, post code 3 so the list is reloaded.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Dialog;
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
import android.view.Window;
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
import com.raldatec.weishang.adapter.OwnGoodsAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.GoodsInfo;
import com.raldatec.weishang.vo.GoodsInfoSerializable;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every menu, popup row and batch button, and as the XListView
 * listener for pull-down refresh and pull-up load-more, so all user input arrives through onClick,
 * onRefresh and onLoadMore.
 */
public class OwnGoodsFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {

    // Main contents(all goods views)
    private RelativeLayout m_rlSearch;
    private EditText m_etSearch;
    private ImageView m_ivDelete;
    private RelativeLayout m_rlBatch;
    private LinearLayout m_llBatchChooseAll;
    private TextView m_tvBatchCancel;
    private LinearLayout m_llBatchDist;
    private LinearLayout m_llBatchCancelDist;
    private LinearLayout m_llBatchOnSale;
    private LinearLayout m_llBatchNotSale;
    private LinearLayout m_llBatchDelete;
    private OwnGoodsAdapter m_adapter;
    /**
     * Backing list the adapter is built over. In this class it changes only inside m_uiHandler,
     * for codes 0, 1 and 4, and in onStop, which moves its contents into the global cache and
     * empties it.
     */
    private ArrayList<GoodsListItem> m_llGoodsData;
    /**
     * Staging list: loaders and setChooseAllFlag fill it and then post code 0 or 1, and the
     * handler copies it into m_llGoodsData and clears it, so it is empty again after each apply.
     */
    private ArrayList<GoodsListItem> m_llGoodsData4Add;
    private PopupWindow m_pwGeneral;
    private PopupWindow m_pwStatus;
    private LinearLayout m_llTopMenu;
    private TextView m_tvMenuGeneral;
    private TextView m_tvMenuStatus;
    private TextView m_tvMenuFilter;
    private ImageView m_ivMenuGeneral;
    private ImageView m_ivMenuStatus;
    private ImageView m_ivMenuFilter;
    private XListView m_lvGoods;
    private ImageView m_ivSelectAll;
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
    private RelativeLayout m_rlTopStatus1;
    private RelativeLayout m_rlTopStatus2;
    private RelativeLayout m_rlTopStatus3;
    private RelativeLayout m_rlTopStatus4;
    private ImageView m_ivTopStatus1;
    private ImageView m_ivTopStatus2;
    private ImageView m_ivTopStatus3;
    private ImageView m_ivTopStatus4;

    /**
     * Paging state of the last server reply (p, size, count, page). decodeGoodsList overwrites it,
     * getDataAfter reads p and page to choose the next page, the handler puts count into the
     * search hint, and onStop stores it in GlobalCache.g_page_own_list so onStart can restore it.
     */
    private PageInfo m_pageInfo;

    /**
     * Handler created in init and used only to run the refresh and load-more work after a 500 ms
     * delay.
     */
    private Handler mHandler;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * list changes happen there no matter which code posts them. Codes: 0 replace, 1 append, 2
     * redraw, 3 reload page 1, 4 restore from cache. The same handler is also passed to the
     * adapter.
     */
    private Handler m_uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Update goods list by data for adding
                case 0:
                {
                    // Replace: clearing before copying makes the adapter show exactly the new
                    // page. For example, a 20-item page 1 leaves 20 rows, however many were shown
                    // before.
                    m_llGoodsData.clear();
                    m_llGoodsData.addAll(m_llGoodsData4Add);
                    m_adapter.notifyDataSetChanged();
                    m_llGoodsData4Add.clear();
                }
                break;
                // Add data for adding to the end of list
                case 1:
                {
                    // Append, used for page 2 and later: 20 rows plus a 20-item page 2 become 40.
                    // The staging list is cleared only after the copy, so the next load starts
                    // from an empty buffer.
                    m_llGoodsData.addAll(m_llGoodsData4Add);
                    m_adapter.notifyDataSetChanged();
                    m_llGoodsData4Add.clear();
                }
                break;
                // Update status of select flag
                case 2:
                {
                    // Only redraws, with no data change; clickOnBatch posts it after switching the
                    // adapter's choose flag.
                    m_adapter.notifyDataSetChanged();
                }
                break;
                // Reload data
                case 3:
                {
                    // Drafts (status 0) reload from the local file; every other status, and a null
                    // filter, requests page 1 from the server. The batch operations and the local
                    // delete post this code after a success.
                    if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() == 0)
                        getLocalData();
                    else
                        getDataBefore();
                }
                break;
                // Get data from cache
                case 4:
                {
                    // Restores the list that onStop saved and scrolls to the position the scroll
                    // listener stored; onStart posts this when neither reload flag is set.
                    m_llGoodsData.clear();
                    m_llGoodsData.addAll(GlobalCache.g_l_own_goods_cache);
                    m_adapter.notifyDataSetChanged();
                    m_lvGoods.setSelection(GlobalCache.g_i_own_goods_list_pos);
                }
                break;
            }

            // Runs after every code, redraws included, so the hint always carries the latest count
            // in m_pageInfo. Draft loads leave m_pageInfo unchanged, so in draft mode the hint
            // keeps whatever count it last held.
            m_etSearch.setHint("在" + String.valueOf(m_pageInfo.getCount()) + "台设备中搜索");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching to the container; the views are looked up later in init, once
        // the activity has been created.
        return inflater.inflate(R.layout.fragment_goods_own, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // init must run before initPopupWindow, because the popups' dismiss listeners and
        // initStatusPopup's call to updateBatch use the menu and batch views that init looks up.
        super.onActivityCreated(savedInstanceState);

        init();
        initPopupWindow();
    }

    @Override
    public void onStart()
    {
        // The reload flag is checked first and cleared before loading, so one setting of the flag
        // causes one page-1 load into a fresh PageInfo. The cache-clean flag does the same but
        // first empties the global goods cache.
        if (GlobalCache.g_flag_reload_own_goods)
        {
            GlobalCache.g_flag_reload_own_goods = false;
            m_pageInfo = new PageInfo();
            reloadFirstPage();
        }
        else if (GlobalCache.g_flag_goods_cache_clean)
        {
            GlobalCache.g_flag_goods_cache_clean = false;
            GlobalCache.cleanGoodsListCache();
            m_pageInfo = new PageInfo();
            reloadFirstPage();
        }
        else
        {
            // With neither flag set, the list is rebuilt from the cache saved in onStop. A missing
            // saved PageInfo falls back to a fresh one, so the hint and the paging still have an
            // object to read.
            if (GlobalCache.g_page_own_list != null)
                m_pageInfo = GlobalCache.g_page_own_list;
            else m_pageInfo = new PageInfo();

            // Posted rather than applied directly, so the list is filled on a later pass of the
            // message loop.
            m_uiHandler.sendEmptyMessage(4);
        }

        super.onStart();
    }

    @Override
    public void onPause()
    {
        // Reports the pause to the Umeng analytics agent; onResume below reports the matching
        // resume.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume()
    {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    /**
     * Looks up the views of the inflated layout, registers this fragment as their click listener
     * and builds the adapter over m_llGoodsData with m_uiHandler. getView() returns the layout
     * here only because this runs from onActivityCreated, after onCreateView.
     */
    private void init()
    {
        // Init top menu items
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

        // Init goods list
        m_lvGoods = (XListView) getView().findViewById(R.id.xlv_content);
        // Pull-up loading is enabled for every status; in draft mode onLoadMore only stops the
        // indicator.
        m_lvGoods.setPullLoadEnable(true);
        m_llGoodsData = new ArrayList<GoodsListItem>();
        m_llGoodsData4Add = new ArrayList<GoodsListItem>();
        m_adapter = new OwnGoodsAdapter(getActivity(), m_llGoodsData, m_uiHandler);
        m_lvGoods.setAdapter(m_adapter);
        m_lvGoods.setXListViewListener(this);
        // Cache current list position for back
        m_lvGoods.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stores the position once scrolling stops, one past the first visible row. For
                // example, first visible row 5 stores 6, which code 4 later passes to
                // setSelection.
                if (scrollState == SCROLL_STATE_IDLE) {
                    GlobalCache.g_i_own_goods_list_pos = m_lvGoods.getFirstVisiblePosition() + 1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Init search bar
        m_rlSearch = (RelativeLayout) getView().findViewById(R.id.rl_search);
        m_etSearch = (EditText) getView().findViewById(R.id.et_search);
        m_etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The delete icon follows the raw length, while the keyword is trimmed: typing
                // only spaces shows the icon but leaves the keyword filter cleared.
                if (s.length() == 0)
                    m_ivDelete.setVisibility(View.GONE);
                else
                    m_ivDelete.setVisibility(View.VISIBLE);

                String strContent = s.toString().trim();
                // Every edit triggers a page-1 reload, so typing three characters one by one
                // causes three loads.
                keywordChanged(strContent);
            }
        });
        m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
        m_ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Setting empty text runs afterTextChanged, which hides this icon, clears the
                // keyword and reloads page 1.
                m_etSearch.setText("");
            }
        });

        // Init batch operations
        m_rlBatch = (RelativeLayout) getView().findViewById(R.id.rl_batch);
        m_llBatchChooseAll = (LinearLayout) getView().findViewById(R.id.ll_batch_select_all);
        m_llBatchChooseAll.setOnClickListener(this);
        m_ivSelectAll = (ImageView) getView().findViewById(R.id.iv_select_all);
        // Select-all starts unselected; setChooseAllFlag reads this state to decide whether to
        // choose or clear every item.
        m_ivSelectAll.setSelected(false);
        m_tvBatchCancel = (TextView) getView().findViewById(R.id.tv_batch_cancel);
        m_tvBatchCancel.setOnClickListener(this);
        m_llBatchDist = (LinearLayout) getView().findViewById(R.id.ll_batch_distribution);
        m_llBatchDist.setOnClickListener(this);
        m_llBatchCancelDist = (LinearLayout) getView().findViewById(R.id.ll_batch_cancel_dist);
        m_llBatchCancelDist.setOnClickListener(this);
        m_llBatchOnSale = (LinearLayout) getView().findViewById(R.id.ll_batch_on_sale);
        m_llBatchOnSale.setOnClickListener(this);
        m_llBatchNotSale = (LinearLayout) getView().findViewById(R.id.ll_batch_not_sale);
        m_llBatchNotSale.setOnClickListener(this);
        m_llBatchDelete = (LinearLayout) getView().findViewById(R.id.ll_batch_delete);
        m_llBatchDelete.setOnClickListener(this);

        mHandler = new Handler();
    }

    /**
     * Stores a non-empty keyword on the shared filter, or null for an empty one, and then reloads
     * page 1. For example, "  abc " arrives here as "abc". The filter lives in GlobalCache, so the
     * keyword stays on it for later requests after this fragment stops.
     */
    private void keywordChanged(String keyword)
    {
        if (keyword != null && keyword.length() > 0)
            GlobalCache.g_own_goods_filter.setKeyword(keyword);
        else
            GlobalCache.g_own_goods_filter.setKeyword(null);

        reloadFirstPage();
    }

    /**
     * Page 1 for the current status: drafts (status 0) come from the local file, the rest from
     * the server.
     */
    private void reloadFirstPage()
    {
        if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() == 0)
            getLocalData();
        else
            requestData(1);
    }

    /**
     * Switches between the search bar and the batch bar, using the search bar's visibility as the
     * current mode, and sets the adapter's choose flag to match before posting code 2 to redraw.
     * The batch bar's cancel button also calls this, which returns to search mode.
     */
    public void clickOnBatch()
    {
        if (m_rlSearch.getVisibility() == View.VISIBLE)
        {
            m_rlSearch.setVisibility(View.GONE);
            m_rlBatch.setVisibility(View.VISIBLE);
            if (m_adapter != null)
            {
                m_adapter.setChooseFlag(true);
                m_uiHandler.sendEmptyMessage(2);
            }
        }
        else
        {
            m_rlSearch.setVisibility(View.VISIBLE);
            m_rlBatch.setVisibility(View.GONE);
            if (m_adapter != null)
            {
                m_adapter.setChooseFlag(false);
                m_uiHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Reads the serialized drafts from the draft path, wraps each GoodsInfo in a GoodsListItem and
     * posts code 0 to replace the list. A missing file or a null list gives zero items, which
     * clears the view; m_pageInfo is not touched.
     */
    private void getLocalData()
    {
        String strGoodsDraftPath = FilePathUtil.getGoodsInfoDraftFilePath(getActivity());
        File file = new File(strGoodsDraftPath);
        List<GoodsInfo> listInfo = null;
        if (file.exists())
        {
            GoodsInfoSerializable gis = (GoodsInfoSerializable) FileIOUtil.getObject(strGoodsDraftPath);
            listInfo = gis.getList();
        }

        if (listInfo == null)
            listInfo = new ArrayList<GoodsInfo>();

        m_llGoodsData4Add.clear();
        // Rows keep the file's order. deleteBatchLocally depends on that when it matches list rows
        // to file entries by index.
        for (int i = 0; i < listInfo.size(); i++)
        {
            GoodsListItem itemTemp = new GoodsListItem(listInfo.get(i));
            m_llGoodsData4Add.add(itemTemp);
        }
        m_uiHandler.sendEmptyMessage(0);
    }

    /**
     * Posts a goods-list request for the given page and turns the reply into a replace or an
     * append. It stops early with a warning when there is no network. When no shop info is loaded,
     * or its id is negative, it opens LoginActivity and finishes the current activity instead.
     */
    private void requestData(final int page)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        if (GlobalInfo.g_shop_info == null || GlobalInfo.g_shop_info.getShop_id() < 0)
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        // The page is written into the shared filter before combineParam builds the parameters
        // from it, so the filter both carries this request's page and keeps it afterwards.
        if (GlobalCache.g_own_goods_filter != null)
        {
            GlobalCache.g_own_goods_filter.setP(page);
            params = GlobalCache.g_own_goods_filter.combineParam(params);
        }

        // shop_id and select_type are added after the filter's parameters, and they are added
        // whether or not a filter exists.
        params.addBodyParameter("shop_id", "" + GlobalInfo.g_shop_info.getShop_id());
        params.addBodyParameter("select_type", "1");

        MyHttpTool http = new MyHttpTool();
        // Only onSuccess and onFailure do work; onStart and onLoading are left empty.
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/getGoodsList", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                boolean bFlag = false;
                // Only an HTTP 200 with a body is parsed. Any other reply leaves bFlag false and
                // ends in the generic list error below.
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null) {
                                String strInfo = jsonMeta.optString("info");
                                // optString returns an empty string, not null, for a missing key,
                                // so bFlag is set whenever a meta object exists. An empty or
                                // unrecognised status then reaches the last branch and shows the
                                // server's info text.
                                bFlag = true;
                                // The status the code treats as success; the data block goes to
                                // decodeGoodsList, which catches its own errors.
                                if ("N000000".equals(strStatus)) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        decodeGoodsList(jsonData);
                                    }
                                } else if ("E009999".equals(strStatus)) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_data), Toast.LENGTH_SHORT).show();
                                    // The no-data status does not update m_pageInfo, so the
                                    // replace-or-append choice uses the requested page number. For
                                    // example, asking for page 3 after page 2 gives an empty
                                    // append, while page 1 clears the list.
                                    m_llGoodsData4Add.clear();
                                    if (page == 1)
                                        m_uiHandler.sendEmptyMessage(0);
                                    else
                                        m_uiHandler.sendEmptyMessage(1);
                                } else {
                                    ToastTool.showErrorTips(getActivity(), strInfo);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Do Nothing
                    }
                }

                // Reached with bFlag false for a non-200 reply, a missing meta object, or a parse
                // error thrown before meta was read; each case gets the same generic error toast.
                if (!bFlag)
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // Transport failures get the same message as unusable replies.
                ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
            }
        });
    }

    /**
     * Fills the staging buffer from the data block and then queues a replace or append. Any
     * exception abandons the page with an error toast, before a message is queued.
     */
    private void decodeGoodsList(JSONObject jsonData)
    {
        try
        {
            m_llGoodsData4Add.clear();

            // Get page info
            JSONObject pageJson = jsonData.optJSONObject("page_info");
            // Paging is copied only when page_info is present. Without it, m_pageInfo keeps its
            // previous values, and the replace-or-append choice below uses the old p.
            if (pageJson != null)
            {
                // optInt gives 0 for a missing or non-numeric field, so an incomplete page_info
                // sets the absent values to 0.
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
            if (goodsArray != null && goodsArray.length() > 0)
            {
                int len = goodsArray.length();
                for (int i = 0; i < len; i++)
                {
                    JSONObject objGoods = goodsArray.getJSONObject(i);
                    GoodsListItem item = new GoodsListItem(objGoods);
                    if (item != null)
                        m_llGoodsData4Add.add(item);
                }
            }
            else
            {
                // An empty list still falls through to the message below: an empty page 1 clears
                // the view, while an empty later page leaves it as it was.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_data), Toast.LENGTH_SHORT).show();
            }

            // The server's p decides the merge: p=1 posts 0 and replaces the list, while p=3 posts
            // 1 and appends.
            if (m_pageInfo.getP() == 1)
                m_uiHandler.sendEmptyMessage(0);
            else
                m_uiHandler.sendEmptyMessage(1);
        }
        catch (Exception e)
        {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_get_goods_list);
        }
    }

    /**
     * Builds both popups once, the sort popup first and then the status popup, whose setup also
     * sets the batch bar for the current status.
     */
    private void initPopupWindow()
    {
        initSortPopup();
        initStatusPopup();
    }

    /**
     * Creates the screen-wide sort popup, wires its seven rows to onClick and marks the row that
     * matches the filter's current sort.
     */
    private void initSortPopup()
    {
        View vGeneral = getActivity().getLayoutInflater().inflate(R.layout.popup_own_goods_general, null);
        m_pwGeneral = new PopupWindow(vGeneral, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let a tap outside or the back key close the popup. The
        // transparent background drawable is needed for outside touches to dismiss a PopupWindow
        // on older platform versions.
        m_pwGeneral.setFocusable(true);
        m_pwGeneral.setOutsideTouchable(true);
        m_pwGeneral.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        m_pwGeneral.setBackgroundDrawable(dw);
        m_pwGeneral.setAnimationStyle(R.style.top_popup_window_animation);
        m_pwGeneral.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                // The popup can be dismissed after the fragment has left its activity, and
                // getResources needs an attached fragment, so nothing is updated in that case.
                if (getActivity() != null)
                {
                    // The arrow is reset, but price sorts then replace it with an ascending or
                    // descending icon, so the active price order stays visible while the popup is
                    // closed.
                    m_ivMenuGeneral.setImageResource(R.drawable.ic_drop_down);
                    if (GlobalCache.g_own_goods_filter != null)
                    {
                        String sort = GlobalCache.g_own_goods_filter.getSort();
                        if (sort != null && sort.length() > 0)
                        {
                            if ("price-ASC".equals(sort))
                                m_ivMenuGeneral.setImageResource(R.drawable.ic_price_asc);
                            else if ("price-DESC".equals(sort))
                                m_ivMenuGeneral.setImageResource(R.drawable.ic_price_desc);
                        }
                    }

                    m_tvMenuGeneral.setTextColor(getResources().getColorStateList(R.color.text_color_normal));
                }
            }
        });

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

        // Checkmarks are reset only when a filter exists; with no filter the layout's own
        // visibility stays. A sort string that matches no row leaves every checkmark hidden.
        if (GlobalCache.g_own_goods_filter != null)
        {
            m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
            m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
            m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
            m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
            m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
            m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
            m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);

            String sort = GlobalCache.g_own_goods_filter.getSort();
            if (sort != null && sort.length() > 0)
            {
                // release_time-DESC marks the default row and release_time-ASC the release row, so
                // these two rows share a field and differ only in direction.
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

    /**
     * Handles a tap on sort row 1 to 7. Each row maps to one sort string, and page 1 is reloaded
     * only when the sort actually changes.
     */
    private void updateGeneralSelection(int iSel)
    {
        // All checkmarks are hidden first, so for values 1 to 7 exactly one is shown after the
        // switch. Any other value shows none but still closes the popup.
        m_ivTopGeneralDefault.setVisibility(View.INVISIBLE);
        m_ivTopGeneralPriceAsc.setVisibility(View.INVISIBLE);
        m_ivTopGeneralPriceDesc.setVisibility(View.INVISIBLE);
        m_ivTopGeneralYear.setVisibility(View.INVISIBLE);
        m_ivTopGeneralHour.setVisibility(View.INVISIBLE);
        m_ivTopGeneralRead.setVisibility(View.INVISIBLE);
        m_ivTopGeneralRelease.setVisibility(View.INVISIBLE);

        switch (iSel)
        {
            case 1:
            {
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_default));
                m_ivTopGeneralDefault.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("release_time-DESC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("release_time-DESC");
                    reloadFirstPage();
                }
            }
            break;
            case 2:
            {
                // Rows 2 and 3 share one label. The direction shows only in the menu icon, which
                // the dismiss listener sets from the new sort.
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
                m_ivTopGeneralPriceAsc.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("price-ASC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("price-ASC");
                    reloadFirstPage();
                }
            }
            break;
            case 3:
            {
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_price));
                m_ivTopGeneralPriceDesc.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("price-DESC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("price-DESC");
                    reloadFirstPage();
                }
            }
            break;
            case 4:
            {
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_year));
                m_ivTopGeneralYear.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("product_year-DESC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("product_year-DESC");
                    reloadFirstPage();
                }
            }
            break;
            case 5:
            {
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_hour));
                m_ivTopGeneralHour.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("hours-ASC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("hours-ASC");
                    reloadFirstPage();
                }
            }
            break;
            case 6:
            {
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_read));
                m_ivTopGeneralRead.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("pv-DESC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("pv-DESC");
                    reloadFirstPage();
                }
            }
            break;
            case 7:
            {
                m_tvMenuGeneral.setText(getResources().getString(R.string.string_goods_own_general_release));
                m_ivTopGeneralRelease.setVisibility(View.VISIBLE);

                if (GlobalCache.g_own_goods_filter != null && !GlobalCache.g_own_goods_filter.getSort().equals("release_time-ASC"))
                {
                    GlobalCache.g_own_goods_filter.setSort("release_time-ASC");
                    reloadFirstPage();
                }
            }
            break;
        }

        // Dismissing runs the dismiss listener, which picks the menu icon from the sort just
        // stored.
        m_pwGeneral.dismiss();
    }

    /**
     * Creates the four-row status popup, shows the checkmark and label for the filter's current
     * status, and then sets the batch bar to match.
     */
    private void initStatusPopup()
    {
        View vStatus = getActivity().getLayoutInflater().inflate(R.layout.popup_own_goods_status, null);
        m_pwStatus = new PopupWindow(vStatus, GlobalInfo.g_screen_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_pwStatus.setFocusable(true);
        m_pwStatus.setOutsideTouchable(true);
        m_pwStatus.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        m_pwStatus.setBackgroundDrawable(dw);
        m_pwStatus.setAnimationStyle(R.style.top_popup_window_animation);
        m_pwStatus.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss()
            {
                if (getActivity() != null)
                {
                    m_ivMenuStatus.setImageResource(R.drawable.ic_drop_down);
                    m_tvMenuStatus.setTextColor(getResources().getColorStateList(R.color.text_color_normal));
                }
            }
        });

        m_rlTopStatus1 = (RelativeLayout) vStatus.findViewById(R.id.rl_menu_status_1);
        m_rlTopStatus2 = (RelativeLayout) vStatus.findViewById(R.id.rl_menu_status_2);
        m_rlTopStatus3 = (RelativeLayout) vStatus.findViewById(R.id.rl_menu_status_3);
        m_rlTopStatus4 = (RelativeLayout) vStatus.findViewById(R.id.rl_menu_status_4);

        m_ivTopStatus1 = (ImageView) vStatus.findViewById(R.id.iv_menu_status_1);
        m_ivTopStatus2 = (ImageView) vStatus.findViewById(R.id.iv_menu_status_2);
        m_ivTopStatus3 = (ImageView) vStatus.findViewById(R.id.iv_menu_status_3);
        m_ivTopStatus4 = (ImageView) vStatus.findViewById(R.id.iv_menu_status_4);

        m_rlTopStatus1.setOnClickListener(this);
        m_rlTopStatus2.setOnClickListener(this);
        m_rlTopStatus3.setOnClickListener(this);
        m_rlTopStatus4.setOnClickListener(this);

        if (GlobalCache.g_own_goods_filter != null)
        {
            m_ivTopStatus1.setVisibility(View.INVISIBLE);
            m_ivTopStatus2.setVisibility(View.INVISIBLE);
            m_ivTopStatus3.setVisibility(View.INVISIBLE);
            m_ivTopStatus4.setVisibility(View.INVISIBLE);
            // Status values map to rows out of order: 0 to row 1, 1 to row 2, 7 to row 3 and 2 to
            // row 4; updateStatusSelection uses the same mapping in reverse. Any other value hides
            // every checkmark and keeps the layout's label.
            switch (GlobalCache.g_own_goods_filter.getGoods_status())
            {
                case 0:
                    m_ivTopStatus1.setVisibility(View.VISIBLE);
                    m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_1));
                    break;
                case 1:
                    m_ivTopStatus2.setVisibility(View.VISIBLE);
                    m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_2));
                    break;
                case 2:
                    m_ivTopStatus4.setVisibility(View.VISIBLE);
                    m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_4));
                    break;
                case 7:
                    m_ivTopStatus3.setVisibility(View.VISIBLE);
                    m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_3));
                    break;
            }
        }

        updateBatch();
    }

    /**
     * Shows only the batch buttons that apply to the current status. Delete is shown for all four
     * known statuses, and the distribution buttons only for status 1. With a null filter or any
     * other status, every button keeps its previous visibility.
     */
    private void updateBatch()
    {
        if (GlobalCache.g_own_goods_filter != null)
        {
            switch (GlobalCache.g_own_goods_filter.getGoods_status())
            {
                case 0:
                    m_llBatchDist.setVisibility(View.GONE);
                    m_llBatchCancelDist.setVisibility(View.GONE);
                    m_llBatchOnSale.setVisibility(View.GONE);
                    m_llBatchNotSale.setVisibility(View.GONE);
                    m_llBatchDelete.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Status 1 also shows the button wired to cancelSaleBatch, which sends only
                    // chosen items of status 1.
                    m_llBatchDist.setVisibility(View.VISIBLE);
                    m_llBatchCancelDist.setVisibility(View.VISIBLE);
                    m_llBatchOnSale.setVisibility(View.GONE);
                    m_llBatchNotSale.setVisibility(View.VISIBLE);
                    m_llBatchDelete.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    m_llBatchDist.setVisibility(View.GONE);
                    m_llBatchCancelDist.setVisibility(View.GONE);
                    // Status 2 shows the button wired to setSaleBatch, which sends only chosen
                    // items of status 2, plus Delete.
                    m_llBatchOnSale.setVisibility(View.VISIBLE);
                    m_llBatchNotSale.setVisibility(View.GONE);
                    m_llBatchDelete.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    m_llBatchDist.setVisibility(View.GONE);
                    m_llBatchCancelDist.setVisibility(View.GONE);
                    m_llBatchOnSale.setVisibility(View.GONE);
                    m_llBatchNotSale.setVisibility(View.GONE);
                    m_llBatchDelete.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Handles a tap on status row 1 to 4. It sets the checkmark and the label, and when the status
     * actually changes it stores the new value on the shared filter and loads page 1. The popup is
     * closed and the batch bar refreshed even when the status did not change.
     */
    private void updateStatusSelection(int iSel)
    {
        m_ivTopStatus1.setVisibility(View.INVISIBLE);
        m_ivTopStatus2.setVisibility(View.INVISIBLE);
        m_ivTopStatus3.setVisibility(View.INVISIBLE);
        m_ivTopStatus4.setVisibility(View.INVISIBLE);

        switch (iSel)
        {
            case 1:
                m_ivTopStatus1.setVisibility(View.VISIBLE);
                m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_1));
                if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() != 0)
                {
                    GlobalCache.g_own_goods_filter.setGoods_status(0);
                    // Switching to drafts reads the file directly. The filter's sort and keyword
                    // are not used on this path, because getLocalData never reads the filter.
                    getLocalData();
                }
                break;
            case 2:
                m_ivTopStatus2.setVisibility(View.VISIBLE);
                m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_2));
                if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() != 1)
                {
                    GlobalCache.g_own_goods_filter.setGoods_status(1);
                    requestData(1);
                }
                break;
            case 3:
                m_ivTopStatus3.setVisibility(View.VISIBLE);
                m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_3));
                if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() != 7)
                {
                    GlobalCache.g_own_goods_filter.setGoods_status(7);
                    requestData(1);
                }
                break;
            case 4:
                m_ivTopStatus4.setVisibility(View.VISIBLE);
                m_tvMenuStatus.setText(getResources().getString(R.string.string_goods_own_status_4));
                if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() != 2)
                {
                    GlobalCache.g_own_goods_filter.setGoods_status(2);
                    requestData(1);
                }
                break;
        }

        m_pwStatus.dismiss();
        updateBatch();
    }

    /**
     * Opens the filter screen without waiting for a result; onStart reads the GlobalCache reload
     * flags when this fragment starts again.
     */
    private void clickFilterMenu()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), GoodsFilterActivity.class);
        startActivity(intent);
    }

    /**
     * Opens or closes the status popup under the top menu. Opening flips the arrow up and colours
     * the label, and the dismiss listener undoes both.
     */
    private void clickStatusMenu()
    {
        if (m_pwStatus != null)
        {
            if (m_pwStatus.isShowing())
                m_pwStatus.dismiss();
            else
            {
                m_pwStatus.showAsDropDown(m_llTopMenu, 0, 0);
                m_ivMenuStatus.setImageResource(R.drawable.ic_pull_up);
                m_tvMenuStatus.setTextColor(getResources().getColorStateList(R.color.main_red));
            }
        }
    }

    /**
     * Same toggle for the sort popup, except that an active price sort shows its direction icon
     * instead of the up arrow.
     */
    private void clickGeneralMenu()
    {
        if (m_pwGeneral != null)
        {
            if (m_pwGeneral.isShowing())
                m_pwGeneral.dismiss();
            else
            {
                m_pwGeneral.showAsDropDown(m_llTopMenu, 0, 0);
                m_ivMenuGeneral.setImageResource(R.drawable.ic_pull_up);
                if (GlobalCache.g_own_goods_filter != null)
                {
                    String sort = GlobalCache.g_own_goods_filter.getSort();
                    if (sort != null && sort.length() > 0)
                    {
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

    /**
     * Dispatches by view id. The label and the drop icon of each menu lead to the same handler,
     * and popup rows become the 1-based indexes used by the two selection methods.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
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
            case R.id.ll_batch_on_sale:
                setSaleBatch();
                break;
            case R.id.ll_batch_not_sale:
                cancelSaleBatch();
                break;
            case R.id.ll_batch_distribution:
                showDistributionBatchDlg();
                break;
            case R.id.ll_batch_cancel_dist:
                cancelDistributionBatch();
                break;
            case R.id.ll_batch_delete:
                // Drafts exist only in the local file, so they are removed there; items of every
                // other status are deleted through the server.
                if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() == 0)
                    deleteBatchLocally();
                else
                    deleteBatch();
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
            case R.id.rl_menu_status_4:
                updateStatusSelection(4);
                break;
        }
    }

    /**
     * Rewrites the draft file without the chosen rows and posts code 3, which reloads the drafts
     * from that file. It returns without a message when the adapter, its list, the file or the
     * stored list is missing or empty.
     */
    private void deleteBatchLocally()
    {
        if (m_adapter == null)
            return;

        List<GoodsListItem> list = m_adapter.getAllData();
        if (list == null || list.size() <= 0)
            return;

        String strGoodsDraftPath = FilePathUtil.getGoodsInfoDraftFilePath(getActivity());
        File file = new File(strGoodsDraftPath);

        if (!file.exists())
            return;

        GoodsInfoSerializable gis = (GoodsInfoSerializable) FileIOUtil.getObject(strGoodsDraftPath);
        List<GoodsInfo> listInfo = gis.getList();
        if (listInfo == null || listInfo.size() <= 0)
            return;

        List<GoodsInfo> listResult = new ArrayList<GoodsInfo>();
        // Rows and file entries are paired by index, which matches because getLocalData builds the
        // rows in file order. For example, three drafts with the second chosen keep entries 0 and
        // 2. The bound check skips rows that have no file entry.
        for (int i = 0; i < list.size(); i++)
        {
            GoodsListItem info = list.get(i);
            if (info.isChosen())
                continue;

            if (i < listInfo.size())
                listResult.add(listInfo.get(i));
        }

        gis.setList(listResult);
        FileIOUtil.saveObject(strGoodsDraftPath, gis);
        ToastTool.showSuccessTips(getActivity(), R.string.string_success_delete);
        m_uiHandler.sendEmptyMessage(3);
    }

    /**
     * Sends the ids of every chosen item to the server for deletion and reloads page 1 on a
     * success status. If nothing is chosen, the no-item error shows before the network is checked.
     */
    private void deleteBatch()
    {
        if (m_adapter == null)
            return;

        List<GoodsListItem> list = m_adapter.getAllData();
        if (list == null || list.size() <= 0)
            return;

        // Joins the chosen ids with commas and no leading comma: chosen ids 12 and 40 give
        // "12,40".
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            GoodsListItem info = list.get(i);
            if (info.isChosen())
            {
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(info.getGoods_id());
            }
        }

        String strGoodsIds = buf.toString();
        if (strGoodsIds.length() <= 0)
        {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_4_batch_operation);
            return;
        }

        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("goods_ids", strGoodsIds);
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/delete", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null)
                        {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null)
                            {
                                String strInfo = jsonMeta.optString("info");
                                bFlag = true;
                                // Same reply check as requestData. On the success status, code 3
                                // reloads the current status so the removed items disappear once
                                // the new page arrives; any other status shows the server's info
                                // text.
                                if ("N000000".equals(strStatus))
                                {
                                    ToastTool.showSuccessTips(getActivity(), R.string.string_success_delete);
                                    m_uiHandler.sendEmptyMessage(3);
                                }
                                else
                                {
                                    ToastTool.showErrorTips(getActivity(), strInfo);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                if (!bFlag)
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_delete);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_delete);
            }
        });
    }

    /**
     * Like deleteBatch, but only chosen items whose status is 1 are sent; chosen items with
     * another status are skipped. If that leaves no ids, the no-item error shows.
     */
    private void cancelSaleBatch()
    {
        if (m_adapter == null)
            return;

        List<GoodsListItem> list = m_adapter.getAllData();
        if (list == null || list.size() <= 0)
            return;

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            GoodsListItem info = list.get(i);
            if (info.isChosen() && info.getGoods_status() == 1)
            {
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(info.getGoods_id());
            }
        }

        String strGoodsIds = buf.toString();
        if (strGoodsIds.length() <= 0)
        {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_4_batch_operation);
            return;
        }

        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("goods_ids", strGoodsIds);

        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/unsale", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null)
                        {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null)
                            {
                                String strInfo = jsonMeta.optString("info");
                                bFlag = true;
                                if ("N000000".equals(strStatus))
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
                    catch (Exception e)
                    {

                    }
                }

                if (!bFlag)
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_sale);
            }
        });
    }

    /**
     * Counterpart of cancelSaleBatch for status 2. Only chosen items of that status are sent, and
     * a success status reloads page 1 through code 3.
     */
    private void setSaleBatch()
    {
        if (m_adapter == null)
            return;

        List<GoodsListItem> list = m_adapter.getAllData();
        if (list == null || list.size() <= 0)
            return;

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            GoodsListItem info = list.get(i);
            if (info.isChosen() && info.getGoods_status() == 2)
            {
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(info.getGoods_id());
            }
        }

        String strGoodsIds = buf.toString();
        if (strGoodsIds.length() <= 0)
        {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_4_batch_operation);
            return;
        }

        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("goods_ids", strGoodsIds);

        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/sale", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null)
                        {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null)
                            {
                                String strInfo = jsonMeta.optString("info");
                                bFlag = true;
                                if ("N000000".equals(strStatus))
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
                    catch (Exception e)
                    {

                    }
                }

                if (!bFlag)
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_on_sale);
            }
        });
    }

    /**
     * Sends only chosen items whose is_allow_agent is 1; other chosen items are skipped without
     * notice, and an empty result gives the no-item error.
     */
    private void cancelDistributionBatch()
    {
        if (m_adapter == null)
            return;

        List<GoodsListItem> list = m_adapter.getAllData();
        if (list == null || list.size() <= 0)
            return;

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            GoodsListItem info = list.get(i);
            if (info.isChosen() && info.getIs_allow_agent() == 1)
            {
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(info.getGoods_id());
            }
        }

        String strGoodsIds = buf.toString();
        if (strGoodsIds.length() <= 0)
        {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_4_batch_operation);
            return;
        }

        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("goods_ids", strGoodsIds);

        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/cancelDistribution", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null)
                        {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null)
                            {
                                String strInfo = jsonMeta.optString("info");
                                bFlag = true;
                                if ("N000000".equals(strStatus))
                                {
                                    ToastTool.showSuccessTips(getActivity(), R.string.string_success_cancel_distribution);
                                    m_uiHandler.sendEmptyMessage(3);
                                }
                                else
                                {
                                    ToastTool.showErrorTips(getActivity(), strInfo);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                if (!bFlag)
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_distribution);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_cancel_distribution);
            }
        });
    }

    /**
     * Collects the chosen items whose is_allow_agent is not 1, then asks for a commission rate in
     * a dialog; only a valid rate reaches setDistributionBatch. The id string is final so the OK
     * listener can still read it after this method returns.
     */
    private void showDistributionBatchDlg()
    {
        if (m_adapter == null)
            return;

        List<GoodsListItem> list = m_adapter.getAllData();
        if (list == null || list.size() <= 0)
            return;

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < list.size(); i++)
        {
            GoodsListItem info = list.get(i);
            if (info.isChosen() && info.getIs_allow_agent() != 1)
            {
                if (buf.length() > 0)
                    buf.append(",");
                buf.append(info.getGoods_id());
            }
        }

        final String strGoodsIds = buf.toString();
        if (strGoodsIds.length() <= 0)
        {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_no_item_4_batch_operation);
            return;
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_distribution_batch);
        final EditText etRatio = (EditText) window.findViewById(R.id.et_ratio);

        TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String strRate = etRatio.getText().toString().trim();
                // Empty or non-numeric input throws here. The dialog stays open with an error
                // message.
                try
                {
                    double dRate = Double.parseDouble(strRate);
                    // Accepts 0 to 100 inclusive: "12.5" passes, while "150" and "-1" are refused.
                    // The negated form also refuses "NaN", which parses, because both comparisons
                    // are false for NaN.
                    if (!(dRate >= 0 && dRate <= 100))
                    {
                        ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
                        etRatio.requestFocus();
                        return;
                    }

                    setDistributionBatch(strGoodsIds, dRate);
                    // The dialog closes once the request has been handed off, and the outcome is
                    // reported later by toasts.
                    dialog.cancel();
                }
                catch (Exception e)
                {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_invalid_value);
                    etRatio.requestFocus();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
    }

    /**
     * Posts the ids with the rate as commission_rate. The "" + rate form uses Double.toString, so
     * 12.5 is sent as "12.5" and 10 as "10.0". A success status reloads page 1 through code 3.
     */
    private void setDistributionBatch(String goodids, double rate)
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("goods_ids", goodids);
        params.addBodyParameter("commission_rate", "" + rate);

        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/distribution", params, new RequestCallBack<String>() {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                {
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null)
                        {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null)
                            {
                                String strInfo = jsonMeta.optString("info");
                                bFlag = true;
                                if ("N000000".equals(strStatus))
                                {
                                    ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_distribution);
                                    m_uiHandler.sendEmptyMessage(3);
                                }
                                else
                                {
                                    ToastTool.showErrorTips(getActivity(), strInfo);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                if (!bFlag)
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_set_distribution);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_set_distribution);
            }
        });
    }

    /**
     * Chooses or clears every loaded item, based on the select-all icon's state, and then posts
     * code 0. addAll copies references, so setChosen marks the very objects shown, and the replace
     * keeps the same rows. With no items, nothing changes, not even the icon.
     */
    private void setChooseAllFlag()
    {
        m_llGoodsData4Add.clear();
        m_llGoodsData4Add.addAll(m_llGoodsData);
        if (m_llGoodsData4Add.size() > 0)
        {
            if (m_ivSelectAll.isSelected())
            {
                for (int i = 0; i < m_llGoodsData4Add.size(); i++)
                    m_llGoodsData4Add.get(i).setChosen(false);
                m_ivSelectAll.setSelected(false);
            }
            else
            {
                for (int i = 0; i < m_llGoodsData4Add.size(); i++)
                    m_llGoodsData4Add.get(i).setChosen(true);
                m_ivSelectAll.setSelected(true);
            }

            m_uiHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Stops both pull indicators and stamps the refresh time using the shared date format.
     */
    private void onFinishLoad()
    {
        m_lvGoods.stopRefresh();
        m_lvGoods.stopLoadMore();
        m_lvGoods.setRefreshTime(GlobalInfo.g_dateFormat1.format(new Date(System.currentTimeMillis())));
    }

    /**
     * Pull-down always starts over at page 1.
     */
    private void getDataBefore()
    {
        requestData(1);
    }

    /**
     * Requests the next page while p is below the page value from page_info. For example, p=2 with
     * page=5 requests page 3, and p=5 with page=5 shows the no-more-data toast.
     */
    private void getDataAfter()
    {
        if (m_pageInfo != null)
        {
            if (m_pageInfo.getP() < m_pageInfo.getPage())
            {
                int page = m_pageInfo.getP() + 1;
                requestData(page);
            }
            else
            {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.string_confirm_no_more_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Drafts are not reloaded on pull-down: after 500 ms the indicator is just stopped. For
        // other statuses page 1 is requested after the same delay, and the indicators are stopped
        // right after the call.
        if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() == 0)
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    onFinishLoad();
                }
            }, 500);
        }
        else
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    getDataBefore();
                    onFinishLoad();
                }
            }, 500);
        }
    }

    @Override
    public void onLoadMore()
    {
        // Drafts have no pages, so load-more only stops the indicator after 500 ms. Otherwise
        // getDataAfter runs after that delay and the indicators are stopped right after it.
        if (GlobalCache.g_own_goods_filter != null && GlobalCache.g_own_goods_filter.getGoods_status() == 0)
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    onFinishLoad();
                }
            }, 500);
        }
        else
        {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    getDataAfter();
                    onFinishLoad();
                }
            }, 500);
        }
    }

    /**
     * Saves the list and the paging state for the next onStart. An empty list leaves the previous
     * cache as it was, while m_pageInfo is stored every time.
     */
    @Override
    public void onStop()
    {
        if (m_llGoodsData != null && m_llGoodsData.size() > 0)
        {
            GlobalCache.g_l_own_goods_cache.clear();
            GlobalCache.g_l_own_goods_cache.addAll(m_llGoodsData);
            // The local list is emptied after the copy, so code 4 in onStart refills it from the
            // cache instead of doubling the rows.
            m_llGoodsData.clear();
        }

        GlobalCache.g_page_own_list = m_pageInfo;

        super.onStop();
    }
}
