/*
 * Lists dealer shops, requested with type id 1, as a letter-grouped list plus a grid of hot-shop
 * logos, with a search box that filters the list by shop name. The network reply is split by its
 * is_hot flag into staging lists. A message to m_uiHandler then copies those into the lists the
 * adapters read. The full non-hot list is kept apart from the displayed one, so the search watcher
 * can rebuild the display from it on each edit, and the handler reuses that watcher to apply any
 * text already typed. Tapping a shop in either view opens its goods list by shop id.
 */
package com.raldatec.weishang.fragment.agent;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.agent.ShopGoodsListActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.AgentShopInfo;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerListFragment extends Fragment {

    public DealerListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dealer_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must finish before requestData, because the reply path writes into the lists,
        // adapters and watcher that init creates.
        init();

        requestData();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    private void init() {
        // The back row simply hands off to the host activity's own back handling.
        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });

        // All six lists are created before the adapters that hold references to m_lData and
        // m_lHotData. The adapters read these same list objects, so later changes appear after
        // notifyDataSetChanged or after a new adapter is set.
        m_lDataAll = new ArrayList<AgentShopInfo>();
        m_lData = new ArrayList<AgentShopInfo>();
        m_lData4Add = new ArrayList<AgentShopInfo>();
        m_lHotDataAll = new ArrayList<AgentShopInfo>();
        m_lHotData = new ArrayList<AgentShopInfo>();
        m_lHotData4Add = new ArrayList<AgentShopInfo>();

        m_gvHot = (MyGridView) getView().findViewById(R.id.gv_hot);
        m_adapterHot = new MyGridAdapter(getActivity(), m_lHotData);
        m_gvHot.setAdapter(m_adapterHot);
        m_gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The size check skips a tap on a position the list no longer holds.
                if (m_lHotData != null && m_lHotData.size() > arg2) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopGoodsListActivity.class);
                    Bundle bdl = new Bundle();
                    // The shop id travels inside a nested Bundle stored under the extra name
                    // bundle_shop_goods, so the receiving activity has to read it from that
                    // bundle.
                    bdl.putInt("shop_goods_shop_id", m_lHotData.get(arg2)
                            .getShop_id());
                    intent.putExtra("bundle_shop_goods", bdl);
                    startActivity(intent);
                }

            }
        });

        m_tvHot = (TextView) getView().findViewById(R.id.tv_hot);

        m_lvShop = (MyListView) getView().findViewById(R.id.lv_list);
        m_adapter = new MyListAdapter(getActivity(), m_lData);
        m_lvShop.setAdapter(m_adapter);
        m_lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (m_lData != null && m_lData.size() > arg2) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopGoodsListActivity.class);
                    Bundle bdl = new Bundle();
                    bdl.putInt("shop_goods_shop_id",
                            m_lData.get(arg2).getShop_id());
                    intent.putExtra("bundle_shop_goods", bdl);
                    startActivity(intent);
                }

            }
        });

        m_etSearch = (EditText) getView().findViewById(R.id.et_search);
        // The watcher is also kept in m_searchWatcher so the handler can run the same filter after
        // new data arrives.
        m_etSearch.addTextChangedListener(m_searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw text length, while the filter below uses the
                // trimmed text; typing only spaces therefore shows the icon but keeps the full
                // list.
                if (s.length() == 0) {
                    m_ivDelete.setVisibility(View.GONE);
                } else {
                    m_ivDelete.setVisibility(View.VISIBLE);
                }
                String strContent = s.toString().trim();
                // Filtering is a case-sensitive substring match on shop name over the full list,
                // staged in m_lData4Add and then copied into m_lData. For example, typing Farm
                // keeps Farm Tools and My Farm but not farm shop. A new adapter is set on every
                // edit.
                if (strContent.length() > 0) {
                    m_lData4Add.clear();
                    for (AgentShopInfo info : m_lDataAll) {
                        if (info.getShop_name().contains(strContent)) {
                            m_lData4Add.add(info);
                        }
                    }
                    m_lData.clear();
                    m_lData.addAll(m_lData4Add);
                    m_adapter = new MyListAdapter(getActivity(), m_lData);
                    m_lvShop.setAdapter(m_adapter);
                } else {
                    // With empty text, the full list is restored only when the displayed list
                    // differs in size, so repeated empty edits do not reset the adapter.
                    if (m_lData.size() != m_lDataAll.size()) {
                        m_lData.clear();
                        m_lData.addAll(m_lDataAll);
                        m_adapter = new MyListAdapter(getActivity(), m_lData);
                        m_lvShop.setAdapter(m_adapter);
                    }
                }
            }
        });

        m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
        // Setting empty text fires afterTextChanged, which hides this icon and restores the full
        // list.
        m_ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_etSearch.setText("");
            }
        });
    }

    private void requestData() {
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(),
                    R.string.string_error_no_network);
        } else {
            RequestParams params = HttpUtil.getHttpRequestBasicParam();
            // type_id 1 selects dealer shops, the same id AgentFragment shows in its dealer count.
            params.addBodyParameter("type_id", "1");
            MyHttpTool http = new MyHttpTool();
            http.send(getActivity(), HttpRequest.HttpMethod.POST,
                    "http://api.shopfront.example/distribution/shopList", params,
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
                            // bFlag becomes true as soon as a status is read, and any exception
                            // inside the try resets it, so a reply that breaks partway still shows
                            // the generic error toast.
                            boolean bFlag = false;
                            if (responseInfo != null
                                    && responseInfo.statusCode == 200
                                    && responseInfo.result != null) {
                                try {
                                    JSONObject jsonResponse = new JSONObject(
                                            responseInfo.result);
                                    JSONObject jsonMeta;
                                    jsonMeta = jsonResponse.optJSONObject("meta");

                                    if (jsonMeta != null) {
                                        String strStatus = jsonMeta
                                                .optString("status");

                                        if (strStatus != null) {
                                            String strInfo = jsonMeta
                                                    .optString("info");
                                            bFlag = true;
                                            if ("N000000".equals(strStatus)) {
                                                JSONArray arrData = jsonResponse
                                                        .optJSONArray("data");
                                                // An empty data array sends no message, so the lists
                                                // already on screen are left as they were.
                                                if (arrData != null
                                                        && arrData.length() > 0) {
                                                    // Both staging lists are cleared first so a repeated
                                                    // request does not append to an earlier load.
                                                    // Entries with is_hot equal to 1 go only to the hot
                                                    // grid; all others go only to the list.
                                                    m_lData4Add.clear();
                                                    m_lHotData4Add.clear();
                                                    for (int i = 0; i < arrData
                                                            .length(); i++) {
                                                        JSONObject obj = arrData
                                                                .getJSONObject(i);
                                                        AgentShopInfo info = new AgentShopInfo(
                                                                obj);
                                                        if (info.getIs_hot() == 1) {
                                                            m_lHotData4Add
                                                                    .add(info);
                                                        } else {
                                                            m_lData4Add
                                                                    .add(info);
                                                        }
                                                    }
                                                    // The lists the adapters read are not touched here;
                                                    // handleMessage makes those changes.
                                                    m_uiHandler
                                                            .sendEmptyMessage(0);
                                                }
                                            } else {
                                                ToastTool
                                                        .showErrorTips(
                                                                getActivity(),
                                                                strInfo);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    bFlag = false;
                                }
                            }
                            if (!bFlag) {
                                ToastTool.showErrorTips(getActivity(),
                                        R.string.string_error_get_data);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastTool.showErrorTips(getActivity(),
                                    R.string.string_error_get_data);
                        }
                    });
        }
    }

    /**
     * Message 0 is the only case; it moves the staged reply into the lists the two adapters
     * display.
     */
    private Handler m_uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // A reply holding only hot shops leaves the list part exactly as it was.
                if (m_lData4Add.size() > 0) {
                    m_lDataAll.clear();
                    m_lDataAll.addAll(m_lData4Add);
                    // m_lData is emptied before the watcher runs. With an empty search box, its
                    // size then differs from the non-empty m_lDataAll, so the full list is copied
                    // in; with text typed, the watcher refilters instead. m_lData4Add is emptied
                    // because the watcher reuses it as scratch space.
                    m_lData.clear();
                    m_lData4Add.clear();
                    // the search box's own filter shows the new list for the text already typed
                    m_searchWatcher.afterTextChanged(m_etSearch.getText());
                    m_adapter.notifyDataSetChanged();
                }
                // Without hot shops in the reply, the hot label and grid are hidden; otherwise
                // both are shown and the grid's list is replaced.
                if (m_lHotData4Add.size() > 0) {
                    m_tvHot.setVisibility(View.VISIBLE);
                    m_gvHot.setVisibility(View.VISIBLE);
                    m_lHotData.clear();
                    m_lHotData.addAll(m_lHotData4Add);
                    m_lHotDataAll.clear();
                    m_lHotDataAll.addAll(m_lHotData4Add);
                    m_lHotData4Add.clear();
                    m_adapterHot.notifyDataSetChanged();
                } else {
                    m_tvHot.setVisibility(View.GONE);
                    m_gvHot.setVisibility(View.GONE);
                }
            }
        };
    };

    /**
     * The adapter keeps the list reference it is given rather than a copy, so callers change that
     * list and then notify it or set a new adapter.
     */
    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AgentShopInfo> list;

        public MyListAdapter(Context context, List<AgentShopInfo> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated once and then reused; the ViewHolder stored in the view's tag
            // avoids repeating the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_agent_shop,
                        null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView
                        .findViewById(R.id.tv_alpha);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(list.get(position).getShop_name());

            // A letter header appears on a row only when its first letter differs from the row
            // above, and the first row is compared with a single space. For first letters A, A, B,
            // headers show on rows 0 and 2. Grouping holds only if the list is ordered by first
            // letter, and the filter keeps the order of m_lDataAll.
            String currentStr = list.get(position).getFirst_letter();
            String previewStr;
            if (position - 1 >= 0) {
                previewStr = list.get(position - 1).getFirst_letter();
            } else {
                previewStr = " ";
            }
            if (position >= 0 && !previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }

    }

    /**
     * Adapter for the hot-shop grid, showing only each shop's logo.
     */
    private class MyGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AgentShopInfo> list;

        public MyGridAdapter(Context context, List<AgentShopInfo> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_hot_shop,
                        null);
                holder = new ViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ViewGroup.LayoutParams layoutParams = holder.logo.getLayoutParams();
            // Each logo is made square, one fifth of the screen width minus 8 density-scaled
            // pixels; a 1080 px wide screen at density 3 gives 216 - 24 = 192 px per side.
            layoutParams.width = (int) (GlobalInfo.g_screen_width / 5 - 8
                    * GlobalInfo.g_screen_density);
            layoutParams.height = (int) (GlobalInfo.g_screen_width / 5 - 8
                    * GlobalInfo.g_screen_density);
            holder.logo.setLayoutParams(layoutParams);

            String pathTemp = list.get(position).getLogo_path();
            if (pathTemp != null && pathTemp.startsWith("http://")) {
                UniversalImageLoadTool.display_default(
                        BitmapUtil.getSmallImageUrl(pathTemp), holder.logo,
                        R.drawable.img_default_220);
            } else {
                UniversalImageLoadTool.display_default(pathTemp, holder.logo,
                        R.drawable.img_default_220);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView logo;
        }
    }

    private LinearLayout llBack;
    private EditText m_etSearch;
    private TextWatcher m_searchWatcher;
    private ImageView m_ivDelete;
    private TextView m_tvHot;
    private MyGridView m_gvHot;
    private MyListView m_lvShop;
    /**
     * The search watcher replaces m_adapter and sets it on m_lvShop in the same step, so it always
     * refers to the list view's current adapter; m_adapterHot is set once in init.
     */
    private BaseAdapter m_adapter;
    private BaseAdapter m_adapterHot;
    /**
     * m_lDataAll holds every non-hot shop from the last load and m_lData the filtered subset on
     * screen. m_lData4Add is a staging list shared by the reply parser and the filter. The three
     * hot lists play the same roles for the grid.
     */
    private List<AgentShopInfo> m_lDataAll;
    private List<AgentShopInfo> m_lData;
    private List<AgentShopInfo> m_lData4Add;
    private List<AgentShopInfo> m_lHotDataAll;
    private List<AgentShopInfo> m_lHotData;
    private List<AgentShopInfo> m_lHotData4Add;
}
