/*
 * Shows a first-level goods category picker. Frequently used categories come first, then a made-up
 * "Other" entry, then the remaining categories with letter headers. The list is built from the
 * cached GlobalInfo.g_categoryInfo_1. When that cache is null, init fetches the data from the
 * server instead, saves it to a file and hands the rebuilt list to m_uiHandler. Each new
 * CategoryAdapter rebuilds alphaIndexer, which the side letter bar uses to jump to a letter. A tap
 * stores the choice in GlobalCache.g_category_info_1/2 and opens the brand list or the
 * second-level picker, or opens a dialog for a custom category.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.BrandListActivity;
import com.raldatec.weishang.activity.goods.CategoryL2Activity;
import com.raldatec.weishang.activity.goods.CategorySearchActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.CategoryInfo;
import com.raldatec.weishang.vo.CategoryInfoSerializable;
import com.raldatec.weishang.widget.LetterListView;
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

import org.json.JSONObject;

public class CategoryL1Fragment extends Fragment {
	/**
	 * m_lCategory is the list the adapter shows; m_lCategory4Add is a staging list that the
	 * network callback fills and m_uiHandler then copies into m_lCategory.
	 */
	private List<CategoryInfo> m_lCategory, m_lCategory4Add;
	private BaseAdapter m_adapter;
	
	private TextView m_tvCancel;
	private EditText m_etSearch;
	private ListView m_lvCategory;
	private LetterListView m_lvLetter;
	/**
	 * Maps a first letter to the row of the first non-frequent category with that letter; the
	 * CategoryAdapter constructor overwrites it each time an adapter is built.
	 */
	private HashMap<String, Integer> alphaIndexer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs here rather than in onCreateView because init looks up views through getView(),
		// which is only set once onCreateView has returned.
		init();
	}
	
	@Override
	public void onPause() {
		// Pairs with onResume so the analytics agent records the time this screen was shown.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
    @SuppressWarnings("deprecation")
	private void init(){
    	m_tvCancel = (TextView)getView().findViewById(R.id.tv_cancel);
    	m_tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
    	
    	m_lvCategory = (ListView)getView().findViewById(R.id.lv_category);
    	
    	m_lCategory = new ArrayList<CategoryInfo>();
    	m_lCategory4Add = new ArrayList<CategoryInfo>();
    	// The cached list is used as-is; the server is only asked when no cache exists.
    	if(GlobalInfo.g_categoryInfo_1 != null){
    		int index = 0;
    		List<CategoryInfo> lData = GlobalInfo.g_categoryInfo_1.getList();
    		if(lData == null || lData.size() <= 0){
    		}
    		else{
    			// Copies only the leading run of frequently used entries and stops at the first
    			// entry that is not one; index then marks where the rest begin.
    			while(index < lData.size()){
    				CategoryInfo infoTemp = lData.get(index);
    				if(infoTemp.getFrequently_used() == 1){
    					m_lCategory.add(infoTemp);
    					index ++;
    				}
    				else{
    					break;
    				}
    			}
    			
    			//加入“其他”选项
    			CategoryInfo infoOther = new CategoryInfo();
				// Its id is negative so CategoryItemClickListener can tell this entry from real
				// categories, and its "#" letter gives it a header row of its own.
				infoOther.setCategory_id(-10);
				infoOther.setCategory_name(getResources().getString(R.string.string_other));
				infoOther.setFrequently_used(0);
				infoOther.setFirst_letter("#");
				m_lCategory.add(infoOther);
				
    			//加入其他
    			if(index < lData.size()){
    				// Copies the remaining entries in their cached order after "Other", so for
    				// [F1, F2, A1, B1] the list becomes [F1, F2, Other, A1, B1].
    				for(int i = index; i < lData.size(); i++){
    					m_lCategory.add(lData.get(i));
    				}
    			}
    		}
    	}
    	else{
    		// Asynchronous: the list below starts empty and is filled later through m_uiHandler.
    		requestCategoryInfo();
    	}
    	// Building the adapter also rebuilds alphaIndexer, so the letter listener only works once
    	// this has run.
    	m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
        m_lvCategory.setAdapter(m_adapter);
        
        m_lvCategory.setOnItemClickListener(new CategoryItemClickListener());
        m_lvLetter = (LetterListView)getView().findViewById(R.id.lv_letter);
        m_lvLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
        
        m_etSearch = (EditText)getView().findViewById(R.id.et_search);
        m_etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus replaces this screen with the search screen; the field is never
				// used for typing here.
				if(hasFocus){
					Intent intent = new Intent();
					intent.setClass(getActivity(), CategorySearchActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
			}
		});
    }
    
    /**
     * Runs on the thread that created the fragment, so the list and adapter change on the UI
     * thread and not in the network callback.
     */
    private Handler m_uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// An empty staging list means nothing was parsed, so the current rows stay.
			if(m_lCategory4Add.isEmpty()){
			}
			else{
				m_lCategory.clear();
				m_lCategory.addAll(m_lCategory4Add);
				m_lCategory4Add.clear();
				
				// Builds a new adapter instead of calling notifyDataSetChanged, so that
				// alphaIndexer is recomputed for the new letters.
				m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
		        m_lvCategory.setAdapter(m_adapter);
			}
		}
	};
    
	@SuppressWarnings("deprecation")
	private void requestCategoryInfo(){
		// With no network this only shows a warning and the list stays empty.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}
		
		// Message 0 shows the loading dialog; each path through the callbacks below sends 1 to
		// close it.
		dlgHandler.sendEmptyMessage(0);

		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		
		// Sends the cached version so the server can say whether anything changed; from init this
		// is always the empty string, because init only calls this when the cache is null.
		String strVer = "";
		if(GlobalInfo.g_categoryInfo_1 != null && GlobalInfo.g_categoryInfo_1.getVersion() != null){
			strVer = GlobalInfo.g_categoryInfo_1.getVersion();
		}
		params.addBodyParameter("v", strVer);
		final String local_ver = strVer;
		
		MyHttpTool http = new MyHttpTool();
		String url = "http://api.mall.example/basic/getNewCategorysList";
		http.send(getActivity(), HttpRequest.HttpMethod.POST, url, params,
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
						// Closes the dialog before any of the early returns below, so a bad or
						// unchanged response can't leave it open.
						dlgHandler.sendEmptyMessage(1);
						
						// Anything other than a 200 status with a body is ignored without a
						// message.
						if (responseInfo == null || responseInfo.statusCode != 200 || null == responseInfo.result){
							return;
						}
						
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if(jsonMeta == null)
								return;
							
							String strStatus = jsonMeta.optString("status");
							// The meta status must equal this exact code for the data to be read.
							if(strStatus == null || !"N000000".equals(strStatus)){
								return;
							}
							
							JSONObject jsonData = jsonResponse.optJSONObject("data");
							if(jsonData == null){
								return;
							}
							
							String server_ver = jsonData.optString("v");
							// An unchanged version means the cached data is still current, so
							// nothing is rebuilt.
							if(server_ver == null || local_ver.equals(server_ver)){
								return;
							}
							
							// Replaces the shared cache and saves it to a file, so later screens
							// can load it without a request.
							GlobalInfo.g_categoryInfo_1 = new CategoryInfoSerializable(jsonData);
							if(GlobalInfo.g_categoryInfo_1 != null){
								String strPath = FilePathUtil.
										getGoodsCategoryInfoFilePath_1(getActivity());
								FileIOUtil.saveObject(strPath, GlobalInfo.g_categoryInfo_1);
							}
							
							// Builds the same list layout as init (frequent entries, "Other", the
							// rest) into the staging list, which is then swapped in on the UI
							// thread.
							m_lCategory4Add.clear();
							int index = 0;
				    		List<CategoryInfo> lData = GlobalInfo.g_categoryInfo_1.getList();
				    		if(lData == null || lData.size() <= 0){
				    		}
				    		else{
				    			while(index < lData.size()){
				    				CategoryInfo infoTemp = lData.get(index);
				    				if(infoTemp.getFrequently_used() == 1){
				    					m_lCategory4Add.add(infoTemp);
				    					index ++;
				    				}
				    				else{
				    					break;
				    				}
				    			}
				    			
				    			//加入“其他”选项
				    			CategoryInfo infoOther = new CategoryInfo();
								infoOther.setCategory_id(-10);
								infoOther.setCategory_name(getResources().getString(R.string.string_other));
								infoOther.setFrequently_used(0);
								infoOther.setFirst_letter("#");
								m_lCategory4Add.add(infoOther);
				    			
				    			//加入其他
				    			if(index < lData.size()){
				    				for(int i = index; i < lData.size(); i++){
				    					m_lCategory4Add.add(lData.get(i));
				    				}
				    			}
				    		}
							
							// Only the message goes to m_uiHandler; the data travels in
							// m_lCategory4Add.
							m_uiHandler.sendEmptyMessage(0);
							
						} catch (Exception e) {
							ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
						}
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(HttpException error, String msg) {
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
					}
				});
	}
	
	private Handler dlgHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			// The handler overrides dispatchMessage, so messages are handled here without reaching
			// handleMessage.
			switch (msg.what) {
			// Dismisses any dialog that is still showing before creating a new one, so repeated
			// requests never stack two dialogs.
			case 0:
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				break;
			// Skips the dismiss once the activity is gone or finishing; onDestroy closes the
			// dialog in that case.
			case 1:
				if (dlgWait != null && dlgWait.isShowing()
						&& null != getActivity() && !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
     * ListView适配器
     */
    private class CategoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CategoryInfo> list;

        public CategoryAdapter(Context context, List<CategoryInfo> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;

            // The constructor counts leading frequent entries in iCount and indexes only the
            // others. For [F1, F2, Other#, A1, A2, B1], "Other" at index 2 gets i-1-iCount = -1
            // and so is compared with " ". The map ends as {#:2, A:3, B:5}; A2 is skipped because
            // its letter matches A1's.
            alphaIndexer = new HashMap<String, Integer>();
            int iCount = 0;
            for (int i = 0; i < list.size(); i++) {
            	CategoryInfo info = list.get(i);
            	if(info.getFrequently_used() == 1){
            		iCount ++;
            	}
            	else{
            		String currentStr = info.getFirst_letter();
                    // Frequent rows before i are left out of the bound so that the first
                    // non-frequent row is never compared with a frequent row's letter.
                    String previewStr = (i - 1 - iCount) >= 0 ? list.get(i - 1).getFirst_letter() : " ";
                    if (!previewStr.equals(currentStr)) {
                    	String fl = list.get(i).getFirst_letter();
                        alphaIndexer.put(fl, i);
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
                convertView = inflater.inflate(R.layout.list_item_category, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(list.get(position).getCategory_name());

            // Counts every frequent row in the whole list. Rows with position < iCount get no
            // header; a later row gets one when it is the first non-frequent row or its letter
            // differs from the row above.
            int iCount = 0;
            for (int i = 0; i < list.size(); i++) {
            	if(list.get(i).getFrequently_used() == 1){
            		iCount ++;
            	}
            }
            String currentStr = list.get(position).getFirst_letter();
            String previewStr = (position - 1 - iCount) >= 0 ? list.get(position - 1).getFirst_letter() : " ";
            // Every row sets the header visibility, because recycled views may still show an old
            // header.
            if (position - iCount >= 0 && !previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            }
            else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }
    }
    
    private class CategoryItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			try {
				CategoryInfo info = m_lCategory.get(pos);
				// Only the "Other" entry has an id of zero or less.
				if(info.getCategory_id() <= 0){
					//“其他”选项
					chooseOther();
				}
				else{
					// Frequent entries are treated as already second-level: their parent becomes
					// level 1, the entry itself becomes level 2, and the second-level picker is
					// skipped.
					if(info.getFrequently_used() == 1){
						//常用分类
						String strCatName = info.getCategory_name();
						String strParentName = info.getParent_name();
						strParentName = strParentName == null ? "" : strParentName;
						
						GlobalCache.g_category_info_1 = new CategoryInfo();
						GlobalCache.g_category_info_1.setCategory_id(info.getParent_id());
						GlobalCache.g_category_info_1.setCategory_name(strParentName);
						
						GlobalCache.g_category_info_2 = new CategoryInfo();
						GlobalCache.g_category_info_2.setCategory_id(info.getCategory_id());
						GlobalCache.g_category_info_2.setCategory_name(strCatName);
						
						Intent intent = new Intent();
						intent.setClass(getActivity(), BrandListActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
					else{
						// Stores a deep copy so later changes to the GlobalCache copy don't reach
						// the list entry.
						GlobalCache.g_category_info_1 = (CategoryInfo)info.deepClone();
						Intent intent = new Intent();
						intent.setClass(getActivity(), CategoryL2Activity.class);
						startActivity(intent);
						getActivity().finish();
					}
				}
			} 
			catch (Exception e) {
			}
		}
    }
    
    /**
     * Lets the user type a category name that is not in the list.
     */
    private void chooseOther(){
    	final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_category_other);
		
		final EditText etCategory = (EditText)window.findViewById(R.id.et_category);
		
		TextView tvOK = (TextView)window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);
		tvOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strContent = etCategory.getText().toString().trim();
				// A blank or all-space entry does nothing, and the dialog stays open.
				if(strContent.length() > 0){
					dialog.cancel();
					GlobalCache.g_category_info_1 = new CategoryInfo();
					GlobalCache.g_category_info_1.setCategory_id(-10);
					GlobalCache.g_category_info_1.setCategory_name(strContent);
					GlobalCache.g_category_info_1.setFrequently_used(0);
					GlobalCache.g_category_info_1.setFirst_letter("#");
					// Clears level 2 so a second-level choice from an earlier pick is not carried
					// over with the custom name.
					GlobalCache.g_category_info_2 = null;
					
					getActivity().finish();
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
    }
    
    /**
     * LetterListView 的监听器
     */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no rows in the list are ignored, and the list doesn't scroll.
			if(alphaIndexer.get(s) != null){
				int position = alphaIndexer.get(s);
				m_lvCategory.setSelection(position);
			}
		}
    }
    
    private LoadingDialog dlgWait;
	@Override
	public void onDestroy() {
		// Dismisses the loading dialog here in case a response arrives only after the activity has
		// finished.
		if (dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}
}
