/*
 * Shows a searchable, letter-indexed list of second-level categories under the first-level
 * category held in GlobalCache, and writes the user's pick back to GlobalCache. init wires the
 * widgets and sends a POST request. The success callback stages the parsed categories, plus a
 * synthetic "Other" entry, in m_lCategory4Add, and m_uiHandler copies them into the displayed and
 * full lists and rebuilds the adapter. Each adapter construction also rebuilds the shared
 * alphaIndexer that the letter bar uses to jump. Picking a real category opens the brand list;
 * picking "Other" asks for a free-text name instead.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.BrandListActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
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

/**
 * 选择category2的fragment
 * 
 */
public class CategoryL2Fragment extends Fragment
{
    private EditText m_etSearch;
    private ImageView m_ivDelete;
    private TextView m_tvCancel;
    private ListView m_lvCategory;
    private LetterListView m_lvLetter;
    private BaseAdapter m_adapter;
    
    /**
     * Maps a first letter to the list position of its first non-frequent entry; replaced by every
     * CategoryAdapter constructor, so it always matches the adapter most recently built.
     */
    private HashMap<String, Integer> alphaIndexer;

    /**
     * Backing list of the current adapter; the search filter and m_uiHandler refill it in place
     * and then attach a fresh adapter.
     */
    private List<CategoryInfo> m_lCategory;
    /** 所有分类 */
    private List<CategoryInfo> m_lCategoryAll;
    /**
     * Staging list filled by the network callback and emptied by m_uiHandler once its contents are
     * copied into the two visible lists.
     */
    private List<CategoryInfo> m_lCategory4Add;
    
    private LoadingDialog dlgWait;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_category_2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	// init calls getView(), so it runs here, after onCreateView has inflated the layout.
    	init();
    }
    
    @Override     
   	public void onPause() 
   	{       
   		// Reports the fragment's pause and resume to the analytics agent alongside the normal
   		// lifecycle calls.
   		MobclickAgent.onPause(getActivity());
   		super.onPause();
   	} 
       
   	@Override      
   	public void onResume()  
   	{         
   		MobclickAgent.onResume(getActivity());
   		super.onResume();
   	} 
    
    private void init()
    {
    	m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
    	m_tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
    	
    	m_lvCategory = (ListView) getView().findViewById(R.id.lv_category);
    	m_lCategoryAll = new ArrayList<CategoryInfo>();
    	m_lCategory = new ArrayList<CategoryInfo>();
    	m_lCategory4Add = new ArrayList<CategoryInfo>();
    	
    	// Building the adapter here also creates alphaIndexer, so the letter listener set below
    	// never sees a null map.
    	m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
    	m_lvCategory.setAdapter(m_adapter);
    	m_lvCategory.setOnItemClickListener(new CategoryItemClickListener());
    	
    	m_lvLetter = (LetterListView) getView().findViewById(R.id.lv_letter);
    	m_lvLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
    	
    	m_etSearch = (EditText) getView().findViewById(R.id.et_search);
    	m_etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The delete icon follows the raw text length, so whitespace alone still shows it
				// even though the filter below ignores it.
				if(s.length() == 0)
				{
					m_ivDelete.setVisibility(View.GONE);
				}
				else
				{
					m_ivDelete.setVisibility(View.VISIBLE);
				}
				
				String strContent = s.toString().trim();
				if(strContent.length() > 0)
				{
					ArrayList<CategoryInfo> alTemp = new ArrayList<CategoryInfo>();
					for (CategoryInfo categoryInfo : m_lCategoryAll)
					{
						// Case-sensitive substring match over the full list; order is preserved,
						// so frequently used entries stay at the front of the filtered list.
						if(categoryInfo.getCategory_name().contains(strContent))
						{
							alTemp.add(categoryInfo);
						}
					}
					m_lCategory.clear();
					m_lCategory.addAll(alTemp);
					
					m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
			    	m_lvCategory.setAdapter(m_adapter);
				}
				else
				{
					// A filtered list is a subset of the full list in the same order, so equal
					// sizes mean the full list is already shown and no rebuild is needed.
					if(m_lCategory.size() != m_lCategoryAll.size())
					{
						m_lCategory.clear();
						m_lCategory.addAll(m_lCategoryAll);
						
						m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
				    	m_lvCategory.setAdapter(m_adapter);
					}
				}
			}
		});
    	
    	// Looked up after the text watcher is added but before any text can be typed, so the
    	// watcher never sees it null.
    	m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
    	m_ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
		});
    	
    	requestCategoryInfo();
    }
    
    
    //请求各个分类总菜单
    private void requestCategoryInfo()
    {
        if (!GlobalMethod.isNetworkAvailable(getActivity()))
        {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
        }
        else
        {
        	// Message 0 shows the loading dialog; every path out of the request sends message 1 to
        	// dismiss it.
        	dlgHandler.sendEmptyMessage(0);
        	
            RequestParams params = HttpUtil.getHttpRequestBasicParam();
            params.addBodyParameter("v", "");
            
            String strParentId = "";
            // Without a cached first-level category, or with a negative id, parent_id is sent as
            // an empty string.
            if(GlobalCache.g_category_info_1 != null && GlobalCache.g_category_info_1.getCategory_id() >= 0)
            {
            	strParentId = GlobalCache.g_category_info_1.getCategory_id() + "";
            }
            params.addBodyParameter("parent_id", strParentId);
            
            MyHttpTool http = new MyHttpTool();
            
            http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.vendor.example/basic/getNewCategorysList", params, new RequestCallBack<String>() 
            {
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
                	dlgHandler.sendEmptyMessage(1);
                	
                    if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null)
                    {
                        try
                        {
                            JSONObject jsonResponse = new JSONObject(responseInfo.result);
                            JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                            if (jsonMeta != null)
                            {
                                String strStatus = jsonMeta.optString("status");
                                // Only this status counts as success; any other status, or a
                                // missing meta or data object, leaves the lists unchanged without
                                // a message.
                                if (strStatus != null && "N000000".equals(strStatus))
                                {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null)
                                    {
                                    	CategoryInfoSerializable ciList = new CategoryInfoSerializable(jsonData);
                                    	
                                    	m_lCategory4Add.clear();
                                    	
                                    	//添加“其他”到列表中
                                    	CategoryInfo infoOther = new CategoryInfo();
                                    	// Id -10 is non-positive, so CategoryItemClickListener
                                    	// routes a tap on this entry to chooseOther.
                                    	infoOther.setCategory_id(-10);
                                    	infoOther.setCategory_name(getResources().getString(R.string.string_other));
                                    	infoOther.setFrequently_used(0);
                                    	// With "#" as its letter and a place right after the
                                    	// frequent entries, "Other" becomes the first indexed
                                    	// group: with 2 frequent entries it lands at index 2 and
                                    	// alphaIndexer maps "#" to 2.
                                    	infoOther.setFirst_letter("#");
                                    	
                                    	List<CategoryInfo> lData = ciList.getList();
                                    	if(lData != null && lData.size() > 0)
                                    	{
                                    		m_lCategory4Add.addAll(lData);
                                    	}
                                    	
                                    	// "Other" goes after the frequently used entries at the
                                    	// front, where the adapter's letter offsets expect it. It is
                                    	// always added, so a successful response never leaves the
                                    	// pending list empty, even when it holds no categories.
                                    	int index = 0;
                                    	while(index < m_lCategory4Add.size() && m_lCategory4Add.get(index).getFrequently_used() == 1)
                                    	{
                                    		index ++;
                                    	}
                                    	m_lCategory4Add.add(index, infoOther);
                                    	
                                    	// The list swap runs in m_uiHandler's message handling,
                                    	// after this callback has finished staging the data.
                                    	m_uiHandler.sendEmptyMessage(0);
                                    }
                                }
                            }
                        } 
                        catch (Exception e)
                        {
                            ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
                        }
                    }
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                	dlgHandler.sendEmptyMessage(1);
                	
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
                }
            });
        }
    }
    
    private Handler m_uiHandler = new Handler()
   	{
   		@Override
   		public void handleMessage(android.os.Message msg) 
   		{
   			// Guards against a second message after the staging list was already consumed, which
   			// would otherwise blank the list.
   			if(!m_lCategory4Add.isEmpty())
   			{
   				m_lCategory.clear();
   				m_lCategory.addAll(m_lCategory4Add);
   				
   				m_lCategoryAll.clear();
   				m_lCategoryAll.addAll(m_lCategory4Add);
   				
   				m_lCategory4Add.clear();
   				
   				// A new adapter is used instead of notifyDataSetChanged because only the
   				// constructor recomputes alphaIndexer.
   				m_adapter = new CategoryAdapter(getActivity(), m_lCategory);
		    	m_lvCategory.setAdapter(m_adapter);
   			}
   		}
   	};
    
    /**
     * “其他”选择
     */
    private void chooseOther()
    {
    	final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
    	// The dialog is shown before its content view is set, so the lookups below run on the
    	// shown window's views.
    	dialog.show();
    	
    	Window window = dialog.getWindow();
    	window.setContentView(R.layout.dialog_category_other);
    	
    	final EditText etCategory = (EditText) window.findViewById(R.id.et_category);
    	TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
    	TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
    	
    	tvOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strContent = etCategory.getText().toString().trim();
				// An empty or blank name keeps the dialog open and does nothing.
				if(strContent.length() > 0)
				{
					dialog.cancel();
					
					// The custom name is stored with the same id -10 and letter "#" as the
					// built-in "Other" entry, and the activity finishes without opening the brand
					// list.
					GlobalCache.g_category_info_2 = new CategoryInfo();
					GlobalCache.g_category_info_2.setCategory_id(-10);
					GlobalCache.g_category_info_2.setCategory_name(strContent);
					GlobalCache.g_category_info_2.setFrequently_used(0);
					GlobalCache.g_category_info_2.setFirst_letter("#");
					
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
    
	@Override
	public void onDestroy()
	{
	    // Covers a request still pending when the fragment is destroyed, since message 1 skips
	    // dismissal once the activity is finishing.
	    if(dlgWait != null && dlgWait.isShowing())
        {
            dlgWait.dismiss();
            dlgWait = null;
        }
	    
	    super.onDestroy();
	}
    

    /** 根据左侧的字母，索引到对应的分类列表的位置 */
    private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener
    {
        @Override
        public void onTouchingLetterChanged(String s)
        {
            // Letters with no group in the current list have no key and are ignored.
            if (alphaIndexer.get(s) != null)
            {
                int position = alphaIndexer.get(s);
                m_lvCategory.setSelection(position);
            }
        }
    }
    
    /** listview的adapter */
    private class CategoryAdapter extends BaseAdapter
    {
    	private LayoutInflater inflater;
    	private List<CategoryInfo> list;
    	
    	public CategoryAdapter(Context context, List<CategoryInfo> list)
        {
            inflater = LayoutInflater.from(context);
            this.list = list;

            alphaIndexer = new HashMap<String, Integer>();
            
            int iCount = 0;
            // Frequent entries are counted and skipped, so they get no index. For letters F, F, A,
            // A, B, the first A has i-1-iCount = -1, so previewStr is " " and A maps to 2; the
            // second A matches its predecessor and is skipped; B maps to 4.
            for (int i = 0; i < list.size(); i++)
            {
            	CategoryInfo info = list.get(i);
            	if(info.getFrequently_used() == 1)
            	{
            		iCount ++;
            		continue;
            	}
            	
            	String currentStr = info.getFirst_letter();
            	
            	String previewStr = i-1-iCount >= 0 ? list.get(i-1).getFirst_letter() : " ";
            	//如果跟上一个相等，不用添加
            	if (previewStr.equals(currentStr))
            	{
            		continue;
            	}
            	else
            	{
            		String fl = list.get(i).getFirst_letter(); //获取此index分类的首个字母
            		alphaIndexer.put(fl, i);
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_category, null);
				holder = new ViewHolder();
				
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(list.get(position).getCategory_name());
			
			//统计常用分类的数量
			int iCount = 0;
			// Recounted on each getView call, since the filtered list may hold fewer frequent
			// entries than the full one.
			for(int i=0;i<list.size();i++)
			{
				if(list.get(i).getFrequently_used() == 1)
				{
					iCount ++;
				}
			}
			
			String currentStr = list.get(position).getFirst_letter();
        	String previewStr = (position-1-iCount) >= 0 ? list.get(position -1).getFirst_letter() : " ";
        	// Frequent entries sit below iCount and never get a header; the first entry after them
        	// always gets one because previewStr is " ", and later entries get one only when their
        	// letter differs from the previous row.
        	if ((position-iCount) >= 0 && !previewStr.equals(currentStr))
        	{
        	    holder.alpha.setVisibility(View.VISIBLE);
        	    holder.alpha.setText(currentStr);
        	}
        	else
        	{
        	    holder.alpha.setVisibility(View.GONE);
        	}
			
			return convertView;
		}
		
		private class ViewHolder
		{
			TextView alpha;
			TextView name;
		}
    }
    
    private class CategoryItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
		{
			CategoryInfo info = m_lCategory.get(pos);
			// Only a positive id counts as a real category; it is deep-cloned into GlobalCache
			// before the activity is replaced by the brand list.
			if(info.getCategory_id() > 0)
			{
				GlobalCache.g_category_info_2 = (CategoryInfo) info.deepClone();
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), BrandListActivity.class);
				
				startActivity(intent);
				
				getActivity().finish();
			}
			else
			{//id不为正，则为“其他”
				chooseOther();
			}
		}
	}
    
    private Handler dlgHandler = new Handler()
    {
        @Override
        public void dispatchMessage(android.os.Message msg)
        {
            // Case 0 dismisses any dialog still showing before creating a new one, so at most one
            // loading dialog is referenced at a time.
            switch (msg.what)
            {
                case 0:
                {
                	if (dlgWait != null && dlgWait.isShowing())
                    {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }
                	
                    dlgWait = new LoadingDialog(getActivity());
                    dlgWait.show();
                    break;
                }
                case 1:
                {
                	// Dismissal is skipped when the activity is gone or finishing; onDestroy then
                	// dismisses the dialog if it is still showing.
                	if (dlgWait != null && dlgWait.isShowing() && getActivity() != null && !getActivity().isFinishing())
                    {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }
                    break;
                }
            }
        }
    };
}
