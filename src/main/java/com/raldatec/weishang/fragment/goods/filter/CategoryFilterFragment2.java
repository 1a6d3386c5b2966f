/*
 * Lets the user pick several detailed categories under an already chosen parent category for a
 * goods filter, then writes the choice back to shared state in GlobalCache. On creation it
 * restores any earlier selection, posts the parent id to the category-list endpoint and, once a
 * valid response is parsed, hands the rows to a UI handler that fills both the full and the shown
 * list. Typing in the search box narrows the shown list by substring, the letter bar jumps to a
 * row through an index the adapter builds, and taps toggle rows in the selection by category id.
 * Confirm copies the selection into the global list and into the wrapper chosen by
 * g_goods_list_filter_type; cancel only pops the back stack.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CategoryInfo;
import com.raldatec.weishang.vo.CategoryInfoSerializable;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.widget.LetterListView;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * @Description: 筛选-详细类别列表
 */
public class CategoryFilterFragment2 extends Fragment implements View.OnClickListener {

    private TextView            m_tvCancel;                 // 取消
    private TextView            m_tvOK;                     // 确定

    private EditText            m_etSearch;                 // 搜索
    private ImageView           m_ivDelete;                 // 删除搜索关键字

    private ListView            m_lvCategory;               // 类别
    private LetterListView      m_lvLetter;                 // 字母选择

    /**
     * Unfiltered result of the last successful load; the search box filters from this list, so it
     * must be refilled whenever the server rows change.
     */
    private List<CategoryInfo>  m_lCategoryAll;             // 所有的类别
    /**
     * Rows the ListView shows; every adapter built here wraps this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<CategoryInfo>  m_lCategory;                // 类别
    /**
     * Staging list filled by the HTTP callback and drained by m_uiHandler, which moves its rows
     * into the two lists above.
     */
    private List<CategoryInfo>  m_lCategory4Add;            // 待添加的类别
    /**
     * Selection kept in tap order and matched by category id, not object identity, so rows from a
     * reload or a search still show as selected.
     */
    private LinkedList<CategoryInfo> m_lCategorySelected;   // 选中的

    /**
     * Replaced with a new CategoryAdapter whenever the shown rows change, which also rebuilds
     * alphaIndexer as a side effect.
     */
    private BaseAdapter         m_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_filter_2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onPause() {
        // Pairs with the call in onResume so the analytics agent records the time spent on this
        // screen.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(getActivity());
        super.onResume();
    }

    /**
     * Must run after the view exists, since every lookup goes through getView(); it is called from
     * onActivityCreated for that reason.
     */
    private void init() {
        // 第一次进来的时候，确保临时变量不为空，更新包装类里面的各项值再点击确定按钮前不会刷新列表
        switch (GlobalCache.g_goods_list_filter_type) {
            case 1:
                if (GlobalCache.g_goodsFilterSerializable_own_temp == null) {
                    GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
                }
                break;
            case 2:
                if (GlobalCache.g_goodsFilterSerializable_agent_temp == null) {
                    GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
                }
                break;
            case 3:
                if (GlobalCache.g_goodsFilterSerializable_review_temp == null) {
                    GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
                }
                break;
        }
        m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
        m_tvCancel.setOnClickListener(this);

        m_tvOK = (TextView) getView().findViewById(R.id.tv_ok);
        m_tvOK.setOnClickListener(this);

        m_lvCategory = (ListView) getView().findViewById(R.id.lv_category);
        m_lCategoryAll = new ArrayList<CategoryInfo>();
        m_lCategory = new ArrayList<CategoryInfo>();
        m_lCategory4Add = new ArrayList<CategoryInfo>();
        m_lCategorySelected = new LinkedList<CategoryInfo>();

        // Restores the selection from an earlier visit, so reopening the screen shows previous
        // choices ticked before the list has even loaded.
        if (GlobalCache.g_l_filter_category_temp != null && GlobalCache.g_l_filter_category_temp.size() > 0) {
            m_lCategorySelected.addAll(GlobalCache.g_l_filter_category_temp);
        }

        // The adapter starts on an empty list; rows arrive later through m_uiHandler.
        m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
        m_lvCategory.setAdapter(m_adapter);
        m_lvCategory.setOnItemClickListener(new CategoryFilterItemClickListener());

        m_lvLetter = (LetterListView) getView().findViewById(R.id.lv_letter);
        m_lvLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());

        m_etSearch = (EditText) getView().findViewById(R.id.et_search);
        m_etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon follows the raw length while filtering uses the trimmed text, so
                // typing only spaces shows the icon but keeps the full list.
                if (s.length() == 0) {
                    m_ivDelete.setVisibility(View.GONE);
                } else {
                    m_ivDelete.setVisibility(View.VISIBLE);
                }
                String strContent = s.toString().trim();
                // Matching is a case-sensitive substring test through String.contains; a fresh
                // adapter is set so alphaIndexer covers only the matching rows.
                if (strContent.length() > 0) {
                    ArrayList<CategoryInfo> alTemp = new ArrayList<CategoryInfo>();
                    for (CategoryInfo categoryInfo : m_lCategoryAll) {
                        String strName = categoryInfo.getCategory_name();
                        if (strName.contains(strContent)) {
                            alTemp.add(categoryInfo);
                        }
                    }
                    m_lCategory.clear();
                    m_lCategory.addAll(alTemp);
                    m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
                    m_lvCategory.setAdapter(m_adapter);
                } else {
                    // An empty search restores the full list, skipped when the sizes already match
                    // so that repeated blank edits do not rebuild the adapter.
                    if (m_lCategory.size() != m_lCategoryAll.size()) {
                        m_lCategory.clear();
                        m_lCategory.addAll(m_lCategoryAll);
                        m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
                        m_lvCategory.setAdapter(m_adapter);
                    }
                }
            }
        });

        m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
        m_ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and restores the
                // full list.
                m_etSearch.setText("");
            }
        });

        // Runs last, after every listener is attached, so rows that arrive can be shown, searched
        // and tapped at once.
        requestCategoryInfo();
    }

    // 获取类别
    private void requestCategoryInfo() {
        // Without a network the list stays empty and nothing retries later; the user only sees a
        // warning.
        if(!GlobalMethod.isNetworkAvailable(getActivity())){
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("v", "");
        // parent_id is sent empty when no first-level category is set or its id is negative;
        // otherwise the id as text, for example 12 becomes "12".
        String strParentId = "";
        if (GlobalCache.g_filter_category_1_temp != null) {
            if (GlobalCache.g_filter_category_1_temp.getCategory_id() >= 0) {
                strParentId = GlobalCache.g_filter_category_1_temp.getCategory_id() + "";
            }
        }
        params.addBodyParameter("parent_id", strParentId);

        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://api.vendor.example/basic/getNewCategorysList",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A missing or non-200 response, a parse error, any status other than
                        // N000000 and an empty data list all end here or below without a message,
                        // leaving the current rows unchanged.
                        if (null == responseInfo
                                || responseInfo.statusCode != 200
                                || null == responseInfo.result) {
                            return;
                        }
                        try {
                            JSONObject jsonResponse = new JSONObject(responseInfo.result);
                            JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                            if (null != jsonMeta) {
                                String strStatus = jsonMeta.optString("status");
                                if (strStatus != null) {
                                    if ("N000000".equals(strStatus)) {
                                        JSONObject jsonData = jsonResponse.optJSONObject("data");
                                        if (null != jsonData) {
                                            CategoryInfoSerializable ciList = new CategoryInfoSerializable(jsonData);
                                            List<CategoryInfo> lData = ciList.getList();
                                            if (null != lData && lData.size() > 0) {
                                                // The parsed rows are only staged here; the list
                                                // view itself is touched only from m_uiHandler.
                                                m_lCategory4Add.clear();
                                                m_lCategory4Add.addAll(lData);
                                                m_uiHandler.sendEmptyMessage(0);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("CategoryFilterFragment2", "getNewCategorysList response handling failed", e);
                        }
                    }

                    // Failures are ignored, so the list simply stays as it was.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    // View 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Leaves without writing to GlobalCache, so taps made on this screen are
                // discarded.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_ok:
                // 确定返回时，把选中的类别赋值
                GlobalCache.g_l_filter_category_temp.clear();
                // The wrapper is always updated, so an empty selection also clears its categories.
                {
                    // addAll copies the selected entries into the global list, while the wrappers
                    // below are handed m_lCategorySelected itself.
                    GlobalCache.g_l_filter_category_temp.addAll(m_lCategorySelected);
                    // 更新包装类
                    switch (GlobalCache.g_goods_list_filter_type) {
                        case 1:
                            GlobalCache.g_goodsFilterSerializable_own_temp.setL_filter_category(m_lCategorySelected);
                            if (GlobalCache.g_filter_category_1_temp != null) {
                                // The parent category goes in as a deepClone() result rather than
                                // the shared g_filter_category_1_temp object; a null parent leaves
                                // the wrapper's previous value in place.
                                GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_category_1((CategoryInfo) GlobalCache.g_filter_category_1_temp.deepClone());
                            }
                            break;
                        case 2:
                            GlobalCache.g_goodsFilterSerializable_agent_temp.setL_filter_category(m_lCategorySelected);
                            if (GlobalCache.g_filter_category_1_temp != null) {
                                GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_category_1((CategoryInfo) GlobalCache.g_filter_category_1_temp.deepClone());
                            }
                            break;
                        case 3:
                            GlobalCache.g_goodsFilterSerializable_review_temp.setL_filter_category(m_lCategorySelected);
                            if (GlobalCache.g_filter_category_1_temp != null) {
                                GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_category_1((CategoryInfo) GlobalCache.g_filter_category_1_temp.deepClone());
                            }
                            break;
                    }

                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private class CategoryFilterItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // pos indexes m_lCategory, the list currently shown, which after a search holds only
            // the matching rows.
            CategoryInfo info = m_lCategory.get(pos);
            int cat_id = info.getCategory_id();
            boolean bSelectFlag = false;
            int index = -1;
            // Linear search by id: tapping a selected row removes it, so selecting ids 5 then 8
            // and tapping 5 again leaves only 8.
            if (m_lCategorySelected != null && m_lCategorySelected.size() > 0) {
                for (int i=0; i<m_lCategorySelected.size(); i++) {
                    CategoryInfo tmpInfo = m_lCategorySelected.get(i);
                    if (tmpInfo.getCategory_id() == cat_id) {
                        bSelectFlag = true;
                        index = i;
                        break;
                    }
                }
            }
            if (bSelectFlag) {
                m_lCategorySelected.remove(index);
            } else {
                m_lCategorySelected.add(info);
            }
            // Only a redraw is needed; getView derives each tick again from m_lCategorySelected.
            m_adapter.notifyDataSetChanged();
        }
    }


    // 更新列表值
    private Handler m_uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The getActivity() check skips the update once the fragment is detached, so a late
            // response cannot build an adapter without a context; the staged rows then stay in
            // m_lCategory4Add.
            if (!m_lCategory4Add.isEmpty() && getActivity() != null) {
                m_lCategory.clear();
                m_lCategory.addAll(m_lCategory4Add);
                m_lCategoryAll.clear();
                m_lCategoryAll.addAll(m_lCategory4Add);
                m_lCategory4Add.clear();
                m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
                m_lvCategory.setAdapter(m_adapter);
            }
        }
    };

    /**
     * Maps a first letter to the row index of its entry in the current adapter's list; rebuilt by
     * each CategoryAdapter constructor and read by LetterListViewListener.
     */
    private HashMap<String, Integer> alphaIndexer;

    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CategoryInfo> list;

        public CategoryAdapter(Context context, List<CategoryInfo> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            alphaIndexer = new HashMap<String, Integer>();
            int iCount = 0;
            for (int i = 0; i < list.size(); i++) {
                CategoryInfo info = list.get(i);
                // Frequently used rows (flag 1) are counted but never indexed. With [F, A, A, B]
                // and F frequent, i=0 makes iCount 1; i=1 gives offset -1, so the previous letter
                // is taken as " " and A→1 is stored; i=2 matches A and is skipped; i=3 differs and
                // stores B→3.
                if (info.getFrequently_used() == 1) {
                    iCount ++;
                } else {
                    String currentStr = info.getFirst_letter();
                    String previewStr = (i - 1 - iCount) >= 0 ? list.get(i - 1).getFirst_letter() : " ";
                    if (!previewStr.equals(currentStr)) {
                        String name = list.get(i).getFirst_letter();
                        // put overwrites, so a letter that appears again after a different one
                        // ends up mapped to its later position.
                        alphaIndexer.put(name, i);
                    }
                }
            }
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
                convertView = inflater.inflate(R.layout.list_item_category_filter, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getCategory_name());
            // iCount is recounted over the whole list for every row, and the header test treats
            // the first iCount rows as the frequently used block.
            int iCount = 0;
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).getFrequently_used() == 1) {
                    iCount ++;
                }
            }
            String currentStr = list.get(position).getFirst_letter();
            String previewStr = (position - 1 - iCount) >= 0 ? list.get(position - 1).getFirst_letter() : " ";
            // A header shows only past that block and when the letter differs from the row above;
            // with [F, A, A, B], row 0 gives -1 and stays hidden, row 1 shows A, row 2 hides, row
            // 3 shows B.
            if (position-iCount >= 0 && !previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }

            // 判断是否选中
            int cat_id = list.get(position).getCategory_id();
            boolean bSelectFlag = false;
            if (m_lCategorySelected != null && m_lCategorySelected.size() > 0) {
                for (int i=0; i<m_lCategorySelected.size(); i++) {
                    if (m_lCategorySelected.get(i).getCategory_id() == cat_id) {
                        bSelectFlag = true;
                        break;
                    }
                }
            }
            if (bSelectFlag) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or
                // not a row is selected.
                holder.selected.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
            ImageView selected;
        }
    }

    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no indexed row are ignored; positions refer to the list the latest
            // adapter was built on, so after a search they point into the filtered rows.
            if(alphaIndexer.get(s)!=null){
                int position = alphaIndexer.get(s);
                m_lvCategory.setSelection(position);
            }
        }
    }
}
