/*
 * Lets the user search goods categories by keyword and pick a sub-category to open the brand list
 * for it. Each edit of the search box posts the trimmed text to the server; the response fills
 * m_mCategoryL1 (top-level categories by id) and m_lCategoryL2All (their sub-categories), and
 * m_uiHandler then copies the sub-categories into m_lCategory, the list the adapter shows, or
 * clears all three. dlgHandler shows and dismisses the loading dialog around each request. Tapping
 * a row stores the row and its parent in GlobalCache, starts BrandListActivity and finishes the
 * host activity. init must run after the view exists, so it is called from onActivityCreated.
 */
package com.raldatec.weishang.fragment.goods;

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
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.BrandListActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CategoryInfo;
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

public class CategorySearchFragment extends Fragment {
    
    private LinearLayout llBack;
    
    private EditText m_etSearch;
    private ListView m_lvCategory;
    private ImageView m_ivDelete;
    
    private LoadingDialog dlgWait;
    
    private BaseAdapter m_adapter;
    /**
     * Top-level categories from the latest accepted response, keyed by cate_id; the adapter and
     * the click listener look up a row's parent_id here for its label prefix and for the
     * selection.
     */
    private Map<Integer, CategoryInfo> m_mCategoryL1;
    /**
     * Every sub-category from the latest response, flattened across all parents in response order;
     * it reaches the screen only when m_uiHandler handles message 0.
     */
    private List<CategoryInfo> m_lCategoryL2All;
    /**
     * Backing list of the adapter; each new CategoryAdapter is given this same instance, and
     * clicks index into it by position.
     */
    private List<CategoryInfo> m_lCategory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_category_search, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init calls getView(), which is non-null here because onCreateView has already returned
        // the layout.
        init();
    }
	
	@Override
	public void onPause() {
	    // Umeng analytics pause and resume are paired with the fragment's own lifecycle.
	    MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
	    MobclickAgent.onResume(getActivity());
	    super.onResume();
	}
	
	private void init() {
	    
	    llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
	    llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button uses the host activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
	    
	    m_lvCategory = (ListView) getView().findViewById(R.id.lv_category);
	    m_mCategoryL1 = new HashMap<Integer, CategoryInfo>();
	    m_lCategoryL2All = new ArrayList<CategoryInfo>();
	    m_lCategory = new ArrayList<CategoryInfo>();
	    // The adapter starts over the empty list; m_uiHandler replaces it whenever results change.
	    m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
	    m_lvCategory.setAdapter(m_adapter);
	    m_lvCategory.setOnItemClickListener(new CategoryItemClickListener());
	    
	    m_etSearch = (EditText) getView().findViewById(R.id.et_search);
	    m_etSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the raw length, so whitespace-only text shows the delete icon
                // even though no search is sent.
                if (s.length() == 0) {
                    m_ivDelete.setVisibility(View.GONE);
                } else {
                    m_ivDelete.setVisibility(View.VISIBLE);
                }
                String strContent = s.toString().trim();
                // Recorded before the request goes out so that slower answers to earlier edits are
                // dropped: typing "a" then "ab" sends two requests, and a late reply for "a" fails
                // the equals check in onSuccess.
                m_strLatestKeywords = strContent;
                if (strContent.length() > 0) {
                    searchCategory(strContent);
                } else {
                    // Emptied text clears the results through message 1, but only if something is
                    // listed, so an already empty list is not rebuilt.
                    if (m_lCategory.size() > 0) {
                        m_uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
	    
	    m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
	    m_ivDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with length 0, which hides this icon
                // and clears the list.
                m_etSearch.setText("");
            }
        });
	}
	
	protected int is_often;
	/**
	 * The trimmed text of the latest edit. Responses for any other keyword are ignored.
	 */
	private String m_strLatestKeywords;
	/**
	 * Sends one POST per edit without cancelling earlier ones; stale replies are filtered in
	 * onSuccess by comparing with m_strLatestKeywords.
	 */
	private void searchCategory(final String keywords) {
	    
	    // Without a network only a warning toast appears; the list and dialog stay as they are.
	    if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
	    // Message 0 dismisses any dialog still showing and opens a new one, so rapid edits keep a
	    // single dialog.
	    dlgHandler.sendEmptyMessage(0);
	    
	    // The shared basic request parameters from HttpUtil are sent with the keywords added as a
	    // body parameter.
	    RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("keywords", keywords);
        MyHttpTool http = new MyHttpTool();
        final String strUrl = "http://api.shop.example/basic/searchCategorysByKeywords";
        http.send(getActivity(), HttpRequest.HttpMethod.POST, strUrl, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                
                // The dialog is dismissed before the stale check, so even an ignored reply closes
                // it.
                dlgHandler.sendEmptyMessage(1);
                if (!keywords.equals(m_strLatestKeywords)) {
                    return;
                }
                
                // 返回结果
                boolean bFlag = false;
                // bFlag stays false for a non-200 status, a null body, a missing meta object or a
                // parse exception, and then the generic failure toast shows at the end; it turns
                // true once meta.status is read, which suppresses that toast.
                if (responseInfo != null
                        && responseInfo.statusCode == 200 
                        && responseInfo.result != null) {
                    // A parse exception clears the results and shows the generic failure toast.
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null) {
                                String strInfo = jsonMeta.optString("info");
                                bFlag = true;
                                // Only this status leads to parsing data.list; a missing data
                                // object or list leaves the current results on screen with no
                                // toast.
                                if ("N000000".equals(strStatus)) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        JSONArray dList = jsonData.optJSONArray("list");
                                        if (dList != null) {
                                            int len = dList.length();
                                            if (len > 0) {
                                                // The old results are cleared only when the new list
                                                // has entries, so an empty list is handled by
                                                // message 1 instead.
                                                m_mCategoryL1.clear();
                                                m_lCategoryL2All.clear();
                                                for (int i = 0; i < len; i++) {
                                                    JSONObject parent = dList.getJSONObject(i);
                                                    
                                                    // optInt gives 0 for a missing field; a parent id
                                                    // seen twice keeps the later entry in the map.
                                                    int cate_id = parent.optInt("cate_id");
                                                    String cate_name = parent.optString("cate_name");
                                                    String first_letter = parent.optString("first_letter");
                                                    int is_often = parent.optInt("is_often");
                                                    CategoryInfo parentInfo = new CategoryInfo();
                                                    parentInfo.setCategory_id(cate_id);
                                                    parentInfo.setCategory_name(cate_name);
                                                    parentInfo.setFirst_letter(first_letter);
                                                    parentInfo.setFrequently_used(is_often);
                                                    m_mCategoryL1.put(cate_id, parentInfo);
                                                    
                                                    // sub-categories are listed under the "parent" key
                                                    JSONArray childArr = parent.optJSONArray("parent");
                                                    // A parent without sub-categories adds no rows, so
                                                    // if no parent has any, the no-result branch below
                                                    // runs.
                                                    int len2 = childArr == null ? 0 : childArr.length();
                                                    for (int j = 0; j < len2; j++) {
                                                        JSONObject child = childArr.getJSONObject(j);
                                                        int c_cate_id = child.optInt("cate_id");
                                                        // parent_id ties the row to an entry of
                                                        // m_mCategoryL1; with no match the row shows without
                                                        // a prefix and tapping it does nothing.
                                                        int c_parent_id = child.optInt("parent_id");
                                                        String c_cate_name = child.optString("cate_name");
                                                        String c_first_letter = child.optString("first_letter");
                                                        int c_is_often = child.optInt("is_often");
                                                        
                                                        CategoryInfo childInfo = new CategoryInfo();
                                                        childInfo.setCategory_id(c_cate_id);
                                                        childInfo.setParent_id(c_parent_id);
                                                        childInfo.setCategory_name(c_cate_name);
                                                        childInfo.setFirst_letter(c_first_letter);
                                                        childInfo.setFrequently_used(c_is_often);
                                                        m_lCategoryL2All.add(childInfo);
                                                    }
                                                }
                                                // For example, two parents with three and zero
                                                // sub-categories give a size of 3, and message 0
                                                // shows three rows.
                                                if (m_lCategoryL2All.size() > 0) {
                                                    m_uiHandler.sendEmptyMessage(0);
                                                } else {
                                                    ToastTool.showWarningTips(getActivity(), R.string.string_confirm_no_search_result);
                                                    m_uiHandler.sendEmptyMessage(1);
                                                }
                                            } else {
                                                // 清除缓存
                                                ToastTool.showWarningTips(getActivity(), R.string.string_confirm_no_search_result);
                                                m_uiHandler.sendEmptyMessage(1);
                                            }
                                        }
                                    }
                                } else {
                                    // Any other status shows the server's info text and leaves the
                                    // current list untouched; bFlag is already true, so no second
                                    // toast follows.
                                    ToastTool.showErrorTips(getActivity(), strInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        bFlag = false;
                        // Clearing through message 1 avoids leaving half-parsed parents and
                        // sub-categories in the lists.
                        m_uiHandler.sendEmptyMessage(1);
                    }
                }
                if (!bFlag) {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_search_failed);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // There is no stale check here, so a failed earlier request can toast while a
                // newer search is still running.
                dlgHandler.sendEmptyMessage(1);
                ToastTool.showErrorTips(getActivity(), R.string.string_error_search_failed);
            }
        });
	}
	
	/**
	 * Message 0 shows the parsed sub-categories and message 1 clears every list; both are skipped
	 * once the fragment has no activity, because building an adapter needs a context.
	 */
	private Handler m_uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                case 0:
                    if (getActivity() != null) {
                        if (m_lCategoryL2All.size() > 0) {
                            m_lCategory.clear();
                            m_lCategory.addAll(m_lCategoryL2All);
                            // The adapter is rebuilt over the same list instance rather than
                            // notified of the change.
                            m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
                            m_lvCategory.setAdapter(m_adapter);
                        }
                    }
                    break;
                case 1:
                    if (getActivity() != null) {
                        // The parent map is cleared too, so old parents cannot prefix rows from a
                        // later search.
                        m_mCategoryL1.clear();
                        m_lCategoryL2All.clear();
                        m_lCategory.clear();
                        m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
                        m_lvCategory.setAdapter(m_adapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };
	
	/**
	 * Renders one text row per entry of the given list, reading the fragment's m_mCategoryL1 to
	 * label each sub-category with its parent's name.
	 */
	private class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CategoryInfo> list;
        
        public CategoryAdapter(Context context, List<CategoryInfo> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }
        
        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; entries have no separate stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder = null;
            // Recycled rows reuse the TextView saved in their tag instead of searching the layout
            // again.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_category_search, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            StringBuffer strContent = new StringBuffer();
            CategoryInfo info = list.get(position);
            // For example, a parent with id 5 named "Phones" and a child named "Cases" with
            // parent_id 5 produce "Phones -> Cases"; an unknown parent gives just "Cases".
            if (m_mCategoryL1.containsKey(info.getParent_id())) {
                strContent.append(m_mCategoryL1.get(info.getParent_id()).getCategory_name());
                strContent.append(" -> ");
            }
            strContent.append(info.getCategory_name());
            holder.name.setText(strContent.toString());
            
            return convertView;
        }
        
        private class ViewHolder {
            TextView name;
        }
    }
    
    /**
     * Opens the brand list for the tapped sub-category together with its parent category.
     */
    private class CategoryItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            
            CategoryInfo info = m_lCategory.get(pos);
            // Only rows whose parent is in the map lead anywhere; the deepClone results of parent
            // and child go into the two global category slots read after navigation.
            if (info != null && m_mCategoryL1.containsKey(info.getParent_id())) {
                GlobalCache.g_category_info_1 = (CategoryInfo) m_mCategoryL1.get(info.getParent_id()).deepClone();
                GlobalCache.g_category_info_2 = (CategoryInfo) info.deepClone();
                
                Intent intent = new Intent();
                intent.setClass(getActivity(), BrandListActivity.class);
                startActivity(intent);
                // Finishing the host means going back from the brand list does not return to this
                // search.
                getActivity().finish();
            }
        }
        
    }
    
  /**
   * Overrides dispatchMessage, so it handles messages itself instead of through handleMessage.
   * Message 0 replaces any showing dialog with a new one; message 1 dismisses it only while the
   * host activity is present and not finishing, otherwise the dialog and its reference are left as
   * they are.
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
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dlgWait.dismiss();
                            dlgWait = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
