/*
 * Shows a seller's shop home page: a header with the shop's name, description, banner, logo,
 * badges and credit score, four goods sections (new, special, recommended and a general grid), and
 * a share dialog. The lifecycle drives it: onActivityCreated binds the views and fetches the
 * goods. onResume redraws the cached shop data, refetches it, and refetches the goods when a
 * GlobalCache flag asks for it. Both fetches POST the basic request params and read a JSON
 * envelope with a "meta" status and a "data" body. Parsed goods go into the *4Add buffers, and
 * m_uiHandler copies each non-empty buffer into the list its adapter shows, while shop data is
 * shared through GlobalInfo.g_shop_info.
 */
package com.raldatec.weishang.fragment.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.CreateGoodsActivity;
import com.raldatec.weishang.activity.goods.GoodsDetailActivity;
import com.raldatec.weishang.activity.goods.GoodsListReviewActivity;
import com.raldatec.weishang.activity.message.MessageCenterActivity;
import com.raldatec.weishang.adapter.GoodsListGridAdapter;
import com.raldatec.weishang.adapter.NewGoodsAdapter;
import com.raldatec.weishang.adapter.RecommendGoodsAdapter;
import com.raldatec.weishang.adapter.SpecialGoodsAdapter;
import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.ShareTool;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.widget.HorizontalListView;
import com.raldatec.weishang.widget.MyGridView;
import com.raldatec.weishang.widget.MyListView;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header items, section titles and buttons wired in initCtrl.
 * Item taps inside each goods list are handled by separate anonymous listeners.
 */
public class ShopMainPageFragment extends Fragment implements View.OnClickListener
{

    private LinearLayout    m_llTopSettings         = null;
    private EditText        m_etSearch              = null;
    private TextView        m_tvShopName            = null;
    private TextView        m_tvShopSlogon          = null;
    private ImageView       m_ivAuth                = null;
    private ImageView       m_ivShopType            = null;
    private ImageView       m_ivShopLevel           = null;

    private ImageView       m_ivLogo                = null;
    private TextView        m_tvShopLevel           = null;
    private ImageView       m_ivTopBanner           = null;
    private Button          m_tvAddGood             = null;
    private ScrollView      m_svContent             = null;

    private LinearLayout    m_llNewGoods            = null;
    private HorizontalListView m_hlNewGoods              = null;
    /**
     * m_lNewGoods is the list the adapter was built on, and m_lNewGoods4Add is the buffer
     * decodeDataList fills; m_uiHandler copies the buffer over. The special, recommended and grid
     * sections use the same pair of fields.
     */
    private ArrayList<GoodsListItem> m_lNewGoods             = null;
    private ArrayList<GoodsListItem> m_lNewGoods4Add         = null;
    private NewGoodsAdapter m_adapterNewGoods       = null;

    private LinearLayout    m_llSpecialGoods        = null;
    private HorizontalListView m_hlSpecialGoods          = null;
    private ArrayList<GoodsListItem> m_lSpecialGoods         = null;
    private ArrayList<GoodsListItem> m_lSpecialGoods4Add     = null;
    private SpecialGoodsAdapter m_adapterSpecialGoods  = null;

    private LinearLayout    m_llRecommendGoods      = null;
    private MyListView      m_lvRecommendGoods      = null;
    private ArrayList<GoodsListItem> m_lRecommendGoods       = null;
    private ArrayList<GoodsListItem> m_lRecommendGoods4Add   = null;
    private RecommendGoodsAdapter m_adapterRecommendGoods = null;

    private MyGridView      m_gvGoods               = null;
    /**
     * The grid's displayed list, created as a LinkedList in initCtrl; decodeDataList caps it at
     * four items, against three for the other sections.
     */
    private LinkedList<GoodsListItem> m_lGoodsGrid            = null;
    private ArrayList<GoodsListItem> m_lGoodsGrid4Add        = null;
    private GoodsListGridAdapter m_adapterGoodsGrid     = null;

    private TextView        m_tvMoreGoods           = null;
    private LinearLayout    m_llShare               = null;
    private LinearLayout    m_llMessage             = null;
    /**
     * Created in onActivityCreated after initCtrl. The share dialog reads and writes the
     * show-price preference through it, so showShareDlg relies on it being set first.
     */
    private SharedPreferencesHelper sp              = null;

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the fragment. Each
     * section is replaced only when its buffer is non-empty, so a response with an empty or absent
     * section leaves the items already shown; e.g. if the grid section is missing, the grid keeps
     * its previous items.
     */
    private Handler m_uiHandler     = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (m_lNewGoods4Add.size() > 0)
            {
                // The list is changed in place rather than replaced, because the adapter was
                // constructed with this same object; notifyDataSetChanged then redraws from it.
                m_lNewGoods.clear();
                m_lNewGoods.addAll(m_lNewGoods4Add);
                m_adapterNewGoods.notifyDataSetChanged();
            }
            if (m_lSpecialGoods4Add.size() > 0)
            {
                m_lSpecialGoods.clear();
                m_lSpecialGoods.addAll(m_lSpecialGoods4Add);
                m_adapterSpecialGoods.notifyDataSetChanged();
            }
            if (m_lRecommendGoods4Add.size() > 0)
            {
                m_lRecommendGoods.clear();
                m_lRecommendGoods.addAll(m_lRecommendGoods4Add);
                m_adapterRecommendGoods.notifyDataSetChanged();
            }
            if (m_lGoodsGrid4Add.size() > 0)
            {
                m_lGoodsGrid.clear();
                m_lGoodsGrid.addAll(m_lGoodsGrid4Add);
                m_adapterGoodsGrid.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState)
    {
        // Only inflates the layout. initCtrl later finds views through getView(), which returns
        // this inflated view.
        return inflater.inflate(R.layout.fragment_shop_main_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initCtrl must run first: it creates the buffers and adapters that decodeDataList and
        // m_uiHandler use, and the views that setShopInfo writes to.
        initCtrl();

        sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
        // The flag is cleared before the first load, so the onResume that follows does not fetch
        // the goods a second time.
        GlobalCache.g_flag_releaseOrEdit_goods = false;
        requestDataList();
    }

    @Override
    public void onPause()
    {
        // Closes the analytics page session before the fragment pauses; onResume opens it again.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Draws the shop info already held in GlobalInfo right away, so the header is filled
        // before the refetch below answers. A null shop or an id below zero counts as no shop.
        if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
        {
            setShopInfo();
        }

        // Runs on every resume; on success it replaces g_shop_info, saves it and redraws the
        // header.
        getShopInfo();

        // When g_flag_releaseOrEdit_goods has been set to true, the goods are refetched once.
        // Clearing the flag first means later resumes do not refetch again.
        if (GlobalCache.g_flag_releaseOrEdit_goods)
        {
            GlobalCache.g_flag_releaseOrEdit_goods = false;
            requestDataList();
        }
        MobclickAgent.onResume(getActivity());
    }

    /**
     * Looks up each view from the inflated layout and attaches this fragment as click listener. It
     * sizes the banner and the horizontal lists from screen metrics and builds each section's
     * display list, buffer and adapter. It needs getView() to be non-null, so it can only run
     * after onCreateView.
     */
    private void initCtrl()
    {
        m_llTopSettings         = (LinearLayout)getView().findViewById(R.id.ll_top_setting);
        m_llTopSettings.setOnClickListener(this);
        m_etSearch              = (EditText)getView().findViewById(R.id.et_top_search);
        m_etSearch.setOnClickListener(this);
        m_tvShopName            = (TextView)getView().findViewById(R.id.tv_shop_name);
        m_tvShopSlogon          = (TextView)getView().findViewById(R.id.tv_shop_slogon);
        m_ivAuth                = (ImageView)getView().findViewById(R.id.iv_shop_authentication);
        m_ivShopType            = (ImageView)getView().findViewById(R.id.iv_shop_type);
        m_ivShopLevel           = (ImageView)getView().findViewById(R.id.iv_shop_level);

        m_ivLogo                = (ImageView)getView().findViewById(R.id.iv_shop_logo);
        m_tvShopLevel           = (TextView)getView().findViewById(R.id.tv_shop_level);
        m_ivTopBanner           = (ImageView)getView().findViewById(R.id.iv_top_baner);
        // The banner is forced to full screen width with a 2:1 ratio; e.g. g_screen_width 1080
        // gives 1080 x 540 pixels.
        ViewGroup.LayoutParams lp = m_ivTopBanner.getLayoutParams();
        lp.width = GlobalInfo.g_screen_width;
        lp.height = GlobalInfo.g_screen_width / 2;
        m_ivTopBanner.setLayoutParams(lp);
        m_tvAddGood             = (Button)getView().findViewById(R.id.btn_add_goods);
        m_tvAddGood.setOnClickListener(this);
        m_svContent             = (ScrollView)getView().findViewById(R.id.sv_content);


        m_llNewGoods            = (LinearLayout)getView().findViewById(R.id.ll_new_list);
        m_llNewGoods.setOnClickListener(this);
        m_llSpecialGoods        = (LinearLayout)getView().findViewById(R.id.ll_special_list);
        m_llSpecialGoods.setOnClickListener(this);
        m_llRecommendGoods      = (LinearLayout)getView().findViewById(R.id.ll_recommend_list);
        m_llRecommendGoods.setOnClickListener(this);

        // Minimum pixel height for both horizontal lists: half of the width left after 22dp, plus
        // 60dp. With width 1080 and density 3: (1080 - 66) / 2 + 180 = 507 + 180 = 687.
        int min_hl_hei = (int)((GlobalInfo.g_screen_width - 22*GlobalInfo.g_screen_density) / 2 + 60*GlobalInfo.g_screen_density);
        m_lNewGoods             = new ArrayList<GoodsListItem>();
        m_lNewGoods4Add         = new ArrayList<GoodsListItem>();
        m_hlNewGoods            = (HorizontalListView)getView().findViewById(R.id.hl_new_goods);
        m_hlNewGoods.setMinimumHeight(min_hl_hei);
        m_adapterNewGoods       = new NewGoodsAdapter(getActivity(), m_lNewGoods);
        m_hlNewGoods.setAdapter(m_adapterNewGoods);
        // A tap on a new-goods item opens its detail screen; the special, recommended and grid
        // listeners below follow the same rule against their own lists.
        m_hlNewGoods.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3)
            {
                // Positions at or past the list size have no backing item and lead to the create
                // screen instead; e.g. position 3 when three items are loaded.
                if (m_lNewGoods == null || arg2 >= m_lNewGoods.size())
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CreateGoodsActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    // The false local flag and the item's goods id are packed into one Bundle,
                    // passed as the extra bundle_goods_detail.
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lNewGoods.get(arg2).getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });
        if (m_lNewGoods.size() > 0)
        {
            m_hlNewGoods.setSelection(0);
        }

        m_lSpecialGoods             = new ArrayList<GoodsListItem>();
        m_lSpecialGoods4Add         = new ArrayList<GoodsListItem>();
        m_hlSpecialGoods            = (HorizontalListView)getView().findViewById(R.id.hl_special_goods);
        m_hlSpecialGoods.setMinimumHeight(min_hl_hei);
        m_adapterSpecialGoods       = new SpecialGoodsAdapter(getActivity(), m_lSpecialGoods);
        m_hlSpecialGoods.setAdapter(m_adapterSpecialGoods);
        m_hlSpecialGoods.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Same rule as the new-goods list, checked against m_lSpecialGoods.
                if (m_lSpecialGoods == null || arg2 >= m_lSpecialGoods.size())
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CreateGoodsActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lSpecialGoods.get(arg2).getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });
        if (m_lSpecialGoods.size() > 0)
        {
            m_hlSpecialGoods.setSelection(0);
        }

        m_lRecommendGoods           = new ArrayList<GoodsListItem>();
        m_lRecommendGoods4Add         = new ArrayList<GoodsListItem>();
        m_lvRecommendGoods          = (MyListView)getView().findViewById(R.id.lv_recommend_goods);
        m_adapterRecommendGoods     = new RecommendGoodsAdapter(getActivity(), m_lRecommendGoods);
        m_lvRecommendGoods.setAdapter(m_adapterRecommendGoods);
        m_lvRecommendGoods.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Same rule, checked against m_lRecommendGoods.
                if (m_lRecommendGoods == null || arg2 >= m_lRecommendGoods.size())
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CreateGoodsActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lRecommendGoods.get(arg2).getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });

        m_gvGoods                   = (MyGridView)getView().findViewById(R.id.gv_goods);
        m_lGoodsGrid                = new LinkedList<GoodsListItem>();
        m_lGoodsGrid4Add            = new ArrayList<GoodsListItem>();
        m_adapterGoodsGrid          = new GoodsListGridAdapter(getActivity(), m_lGoodsGrid);
        m_gvGoods.setAdapter(m_adapterGoodsGrid);
        m_gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Same rule for the grid; get(arg2) on the LinkedList walks from one end, over at
                // most four items here.
                if (m_lGoodsGrid == null || arg2 >= m_lGoodsGrid.size())
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CreateGoodsActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GoodsDetailActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("goods_detail_flag_local", false);
                    bdl.putInt("goods_detail_id", m_lGoodsGrid.get(arg2).getGoods_id());
                    intent.putExtra("bundle_goods_detail", bdl);
                    startActivity(intent);
                }
            }
        });

        // Puts the content back at the top once all views are bound.
        m_svContent.smoothScrollTo(0, 0);

        m_tvMoreGoods               = (TextView)getView().findViewById(R.id.tv_more_goods);
        m_tvMoreGoods.setOnClickListener(this);

        m_llShare               = (LinearLayout)getView().findViewById(R.id.ll_top_share);
        m_llShare.setOnClickListener(this);

        m_llMessage             = (LinearLayout)getView().findViewById(R.id.ll_top_message);
        m_llMessage.setOnClickListener(this);
    }

    /**
     * Fetches the main-page goods in one POST that carries only the basic params from HttpUtil,
     * and hands the "data" object to decodeDataList. Without a network it shows a warning and
     * sends nothing, so the lists stay as they were.
     */
    private void requestDataList()
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return ;
        }
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/index/index", params, new RequestCallBack<String>() {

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
                // bFlag records that the response was understood well enough to report its own
                // outcome. If it stays false (non-200 status, null body, or no "meta" object), the
                // generic error tip below is shown; e.g. a status of 500 skips parsing and reaches
                // that tip.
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
                                // Only this status value leads to decoding; any other shows the
                                // server's "info" text as an error tip.
                                if ("N000000".equals(strStatus))
                                {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null)
                                    {
                                        //Decode data
                                        decodeDataList(jsonData);
                                    }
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
                        // A parse failure shows the main-page error here; setting bFlag keeps the
                        // check below from showing it a second time.
                        bFlag = true;
                        ToastTool.showErrorTips(getActivity(), R.string.string_error_get_main_page_info);
                    }
                }

                if (!bFlag)
                {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_get_main_page_info);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // A transport failure shows the same main-page error tip.
                ToastTool.showErrorTips(getActivity(), R.string.string_error_get_main_page_info);
            }
        });
    }

    /**
     * Parses the four sections of the data object into their buffers, then signals m_uiHandler.
     * Each buffer is cleared first, so a missing section or empty array yields an empty buffer,
     * which the handler treats as "keep what is shown". Any exception, e.g. a non-object element
     * in an array, skips the message. In that case none of the four displayed lists change, even
     * for sections already parsed.
     */
    private void decodeDataList(JSONObject jsonData)
    {
        try
        {
            int i;
            //New goods
            m_lNewGoods4Add.clear();
            // Only the first three items of the "data" array are kept; e.g. an array of ten yields
            // items 0, 1 and 2.
            JSONObject jsonNew = jsonData.optJSONObject("newsreuslt");
            if (jsonNew != null)
            {
                JSONArray arrNew = jsonNew.optJSONArray("data");
                if (arrNew != null && arrNew.length() > 0)
                {
                    for (i = 0; i < arrNew.length(); i++)
                    {
                        JSONObject objNew = arrNew.getJSONObject(i);
                        GoodsListItem itemNew = new GoodsListItem(objNew);
                        if (itemNew != null)
                        {
                            m_lNewGoods4Add.add(itemNew);
                            if (m_lNewGoods4Add.size() >= 3)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            //Special goods
            m_lSpecialGoods4Add.clear();
            // The special section is read from "salereuslt" with the same three-item cap.
            JSONObject jsonSpecial = jsonData.optJSONObject("salereuslt");
            if (jsonSpecial != null)
            {
                JSONArray arrSpecial = jsonSpecial.optJSONArray("data");
                if (arrSpecial != null && arrSpecial.length() > 0)
                {
                    for (i = 0; i < arrSpecial.length(); i++)
                    {
                        JSONObject objSpecial = arrSpecial.getJSONObject(i);
                        GoodsListItem itemSpecial = new GoodsListItem(objSpecial);
                        if (itemSpecial != null)
                        {
                            m_lSpecialGoods4Add.add(itemSpecial);
                            if (m_lSpecialGoods4Add.size() >= 3)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            //Recommend goods
            m_lRecommendGoods4Add.clear();
            // The recommended section is read from "recomreuslt" with the same three-item cap.
            JSONObject jsonRecommend = jsonData.optJSONObject("recomreuslt");
            if (jsonRecommend != null)
            {
                JSONArray arrRecommend = jsonRecommend.optJSONArray("data");
                if (arrRecommend != null && arrRecommend.length() > 0)
                {
                    for (i = 0; i < arrRecommend.length(); i++)
                    {
                        JSONObject objRecommend = arrRecommend.getJSONObject(i);
                        GoodsListItem itemRecommend = new GoodsListItem(objRecommend);
                        if (itemRecommend != null)
                        {
                            m_lRecommendGoods4Add.add(itemRecommend);
                            if (m_lRecommendGoods4Add.size() >= 3)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            //Common goods
            m_lGoodsGrid4Add.clear();
            // The grid reads the array under "list" rather than "data" and keeps up to four items.
            JSONObject jsonList = jsonData.optJSONObject("goodsresult");
            if (jsonList != null)
            {
                JSONArray arrList = jsonList.optJSONArray("list");
                if (arrList != null && arrList.length() > 0)
                {
                    for (i = 0; i < arrList.length(); i++)
                    {
                        JSONObject objCommon = arrList.getJSONObject(i);
                        GoodsListItem itemCommon = new GoodsListItem(objCommon);
                        if (itemCommon != null)
                        {
                            m_lGoodsGrid4Add.add(itemCommon);
                            if (m_lGoodsGrid4Add.size() >= 4)
                            {
                                break;
                            }
                        }
                    }
                }
            }

            // Reached only when all four sections parsed. The message's "what" value is not read,
            // since handleMessage checks every buffer.
            m_uiHandler.sendEmptyMessage(0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Fetches the current shop with the basic params and stores it as GlobalInfo.g_shop_info.
     * Unlike requestDataList, a non-success status is counted as handled and shows no tip.
     */
    private void getShopInfo()
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return ;
        }
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.shop.example/shop/getShopInfo", params, new RequestCallBack<String>() {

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
                                jsonMeta.optString("info");
                                bFlag = true;
                                if ("N000000".equals(strStatus))
                                {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null)
                                    {
                                        // The global is replaced by whatever was parsed. Only a
                                        // shop id of zero or more is written to the shop-info file
                                        // and drawn in the header.
                                        GlobalInfo.g_shop_info = new ShopInfo(jsonData);
                                        if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
                                        {
                                            //save shop info to file
                                            String strShopInfoPath = FilePathUtil.getShopInfoFilePath(getActivity());
                                            // Saved before drawing; setShopInfo below reads the
                                            // same global.
                                            FileIOUtil.saveObject(strShopInfoPath, GlobalInfo.g_shop_info);

                                            setShopInfo();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception thrown inside the try, in parsing, saving or drawing,
                        // shows the shop-info error once.
                        bFlag = true;
                        ToastTool.showErrorTips(getActivity(), R.string.string_error_get_shop_info);
                    }
                }

                // Reached without a parsed meta status, e.g. on a non-200 response or a body with
                // no "meta".
                if (!bFlag)
                {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_get_shop_info);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                ToastTool.showErrorTips(getActivity(), R.string.string_error_get_shop_info);
            }
        });
    }

    /**
     * Copies g_shop_info into the header views and does nothing when there is no shop or its id is
     * negative. A null name or description leaves the current text in place rather than clearing
     * it.
     */
    private void setShopInfo()
    {
        if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
        {
            if (GlobalInfo.g_shop_info.getShop_name() != null)
            {
                m_tvShopName.setText(GlobalInfo.g_shop_info.getShop_name());
            }
            if (GlobalInfo.g_shop_info.getShop_desc() != null)
            {
                m_tvShopSlogon.setText(GlobalInfo.g_shop_info.getShop_desc());
            }

            // The banner, logo and badge loads each pass a drawable resource as the third argument
            // of display_default.
            UniversalImageLoadTool.display_default(
                            GlobalInfo.g_shop_info.getCover_images(),
                            m_ivTopBanner,
                            R.drawable.img_ad_default);
            if (GlobalInfo.g_shop_info.getLogo_path() != null && GlobalInfo.g_shop_info.getLogo_path().startsWith("http://"))
            {
                UniversalImageLoadTool.display_default(
                                BitmapUtil.getSmallImageUrl(GlobalInfo.g_shop_info.getLogo_path()),
                                m_ivLogo,
                                R.drawable.img_shop_logo_default);
            }
            else
            {
                UniversalImageLoadTool.display_default(
                                GlobalInfo.g_shop_info.getLogo_path(),
                                m_ivLogo,
                                R.drawable.img_shop_logo_default);
            }
            UniversalImageLoadTool.display_default(
                            GlobalInfo.g_shop_info.getAuth_images(),
                            m_ivAuth,
                            R.drawable.ic_shop_auth_no);
            // The type badge is shown only for a non-empty image path. Otherwise it is set to
            // GONE, which also frees its space in the layout.
            if (GlobalInfo.g_shop_info.getType_images() != null && GlobalInfo.g_shop_info.getType_images().length() > 0)
            {
                m_ivShopType.setVisibility(View.VISIBLE);
                UniversalImageLoadTool.display_default(
                                GlobalInfo.g_shop_info.getType_images(),
                                m_ivShopType,
                                R.drawable.ic_shop_type);
            }
            else
            {
                m_ivShopType.setVisibility(View.GONE);
            }

            // The credit text is the score followed by the string_integral resource; e.g. a score
            // of 120 gives "120" plus that suffix.
            if (GlobalInfo.g_shop_info.getShopCredit() != null)
            {
                m_tvShopLevel.setText(GlobalInfo.g_shop_info.getShopCredit().getScore() + getResources().getString(R.string.string_integral));
            }
        }
    }

    /**
     * Routes taps by view id. The settings item is forwarded to the host activity only when it
     * implements MainFragment.MainFragmentClickListener; otherwise the tap does nothing. Search,
     * the new-goods title and the more-goods link all open GoodsListReviewActivity with no extras.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_top_setting:
            {
                if (getActivity() instanceof MainFragment.MainFragmentClickListener)
                {
                    ((MainFragment.MainFragmentClickListener)getActivity()).onButtonClick(MainFragment.MAIN_FRAGMENT_BUTTON_CODE_SETTINGS);
                }
            }
            break;
            case R.id.ll_top_share:
            {
                showShareDlg();
            }
            break;
            case R.id.et_top_search:
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsListReviewActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_add_goods:
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CreateGoodsActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_new_list:
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsListReviewActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_special_list:
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsListReviewActivity.class);
                Bundle bdl = new Bundle();
                // Tag 1 here, and 2 for the recommended section, go in the bundle_goods_review
                // extra; the new-goods title sends no tag.
                bdl.putInt("goods_review_tag_id", 1);
                intent.putExtra("bundle_goods_review", bdl);
                startActivity(intent);
            }
            break;
            case R.id.ll_recommend_list:
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsListReviewActivity.class);
                Bundle bdl = new Bundle();
                bdl.putInt("goods_review_tag_id", 2);
                intent.putExtra("bundle_goods_review", bdl);
                startActivity(intent);
            }
            break;
            case R.id.tv_more_goods:
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsListReviewActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_top_message:
            {
                Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Opens a share dialog with a show-price checkbox and four targets: WeChat contacts, WeChat
     * Moments, QQ and QQ Zone. Each target builds a link from g_shop_info and the price
     * preference, calls ShareTool and dismisses the dialog. When there is no shop with an id of
     * zero or more, a tap only dismisses.
     */
    private void showShareDlg()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
        dialog.show();
        Window window = dialog.getWindow();
        // The views below are looked up through the window after its content is set, so those
        // lookups must stay after this call.
        window.setContentView(R.layout.dialog_share_price);

        CheckBox cx = (CheckBox)window.findViewById(R.id.cb_price);
        // The preference defaults to true when absent, so prices are shown until the box is
        // unchecked.
        boolean bCheck = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
        if (bCheck)
        {
            cx.setChecked(true);
        }
        else
        {
            cx.setChecked(false);
        }
        // Each change is written to the preference at once. The share targets read it again when
        // tapped rather than using bCheck.
        cx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    sp.putBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
                }
                else
                {
                    sp.putBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", false);
                }
            }
        });

        LinearLayout llWechatFriend = (LinearLayout)window.findViewById(R.id.ll_wechat_friend);
        llWechatFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
                {
                    String strTitle = GlobalInfo.g_shop_info.getShop_name();
                    String strDesc = GlobalInfo.g_shop_info.getShop_desc();
                    // An absent or empty description is replaced with the default share text.
                    if (strDesc == null || strDesc.length() == 0)
                    {
                        strDesc = getResources().getString(R.string.string_share_shop_desc_default);
                    }
                    String strWebUrl = GlobalInfo.g_shop_info.getShare();
                    boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
                    // The price choice is appended to the share link: "&ss=1" when prices are
                    // shown and "&ss=2" when hidden; e.g. a share value X becomes X&ss=1.
                    if (bCheckTemp)
                    {
                        strWebUrl = strWebUrl + "&ss=1";
                    }
                    else
                    {
                        strWebUrl = strWebUrl + "&ss=2";
                    }
                    // The logo path is passed as the thumbnail as stored, without the small-image
                    // conversion used in the header.
                    String strThumbUrl = GlobalInfo.g_shop_info.getLogo_path();
                    ShareTool.shareToWeChatContacts(getActivity(), strTitle, strDesc, strWebUrl, strThumbUrl);
                }
                // Dismissed whether or not a share was attempted.
                dialog.dismiss();
            }
        });

        LinearLayout llWechatCircle = (LinearLayout)window.findViewById(R.id.ll_wechat_circle);
        llWechatCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
                {
                    // Moments titles wrap the shop name between two welcome strings, while the
                    // contacts and QQ targets use the bare name.
                    String strTitle = getResources().getString(R.string.string_share_shop_welcome_1) + GlobalInfo.g_shop_info.getShop_name() +
                                    getResources().getString(R.string.string_share_shop_welcome_2);
                    String strDesc = GlobalInfo.g_shop_info.getShop_desc();
                    if (strDesc == null || strDesc.length() == 0)
                    {
                        strDesc = getResources().getString(R.string.string_share_shop_desc_default);
                    }
                    String strWebUrl = GlobalInfo.g_shop_info.getShare();
                    boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
                    if (bCheckTemp)
                    {
                        strWebUrl = strWebUrl + "&ss=1";
                    }
                    else
                    {
                        strWebUrl = strWebUrl + "&ss=2";
                    }
                    String strThumbUrl = GlobalInfo.g_shop_info.getLogo_path();
                    // Apart from the title, the description, link and thumbnail are built as in
                    // the contacts target.
                    ShareTool.shareToWeChatMoments(getActivity(), strTitle, strDesc, strWebUrl, strThumbUrl);
                }
                dialog.dismiss();
            }
        });

        LinearLayout llQQFriend = (LinearLayout)window.findViewById(R.id.ll_share_qq);
        llQQFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
                {
                    // QQ uses the same title, description and link as the WeChat contacts target.
                    String strTitle = GlobalInfo.g_shop_info.getShop_name();
                    String strDesc = GlobalInfo.g_shop_info.getShop_desc();
                    if (strDesc == null || strDesc.length() == 0)
                    {
                        strDesc = getResources().getString(R.string.string_share_shop_desc_default);
                    }
                    String strWebUrl = GlobalInfo.g_shop_info.getShare();
                    boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
                    if (bCheckTemp)
                    {
                        strWebUrl = strWebUrl + "&ss=1";
                    }
                    else
                    {
                        strWebUrl = strWebUrl + "&ss=2";
                    }
                    String strThumbUrl = GlobalInfo.g_shop_info.getLogo_path();
                    ShareTool.shareToQQ(getActivity(), strTitle, strDesc, strWebUrl, strThumbUrl);
                }
                dialog.dismiss();
            }
        });

        LinearLayout llQZone = (LinearLayout)window.findViewById(R.id.ll_share_qzone);
        llQZone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0)
                {
                    // QQ Zone builds the same wrapped title as Moments.
                    String strTitle = getResources().getString(R.string.string_share_shop_welcome_1) + GlobalInfo.g_shop_info.getShop_name() +
                                    getResources().getString(R.string.string_share_shop_welcome_2);
                    String strDesc = GlobalInfo.g_shop_info.getShop_desc();
                    if (strDesc == null || strDesc.length() == 0)
                    {
                        strDesc = getResources().getString(R.string.string_share_shop_desc_default);
                    }
                    String strWebUrl = GlobalInfo.g_shop_info.getShare();
                    boolean bCheckTemp = sp.getBoolean("PREFERENCE_ITEM_FLAG_SHOW_GOODS_PRICE", true);
                    if (bCheckTemp)
                    {
                        strWebUrl = strWebUrl + "&ss=1";
                    }
                    else
                    {
                        strWebUrl = strWebUrl + "&ss=2";
                    }
                    String strThumbUrl = GlobalInfo.g_shop_info.getLogo_path();
                    // shareToQzone takes its images as a list, here holding only the logo path.
                    ArrayList<String> arrUrl = new ArrayList<String>();
                    arrUrl.add(strThumbUrl);
                    ShareTool.shareToQzone(getActivity(), strTitle, strDesc, strWebUrl, arrUrl);
                }
                dialog.dismiss();
            }
        });
    }

}
