/*
 * Shows a list of bonus filter options for a goods list and stores the user's pick in one of three
 * shared temporary filter objects in GlobalCache, chosen by GlobalCache.g_goods_list_filter_type
 * (1, 2 or 3). On start it reads the current pick, then fills the list from the cached
 * GlobalInfo.g_goodsFilterInfo, or posts the cached version to the server when that cache has no
 * commission_fix entries. A newer server response replaces the global filter info, is saved to a
 * file, and reaches the list through m_uiHandler, which copies m_lData4Add into the adapter's
 * list. Picking a row, picking "all" or cancelling pops this fragment off the back stack.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.vo.FilterItem;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.RoutineFilterSerializable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BonusFilterFragment extends Fragment implements View.OnClickListener{
	
	private TextView m_tvCancel;
	private RelativeLayout m_llAll;
	private ImageView m_ivAllSelected;
	private ListView m_lvContent;
	
	private BaseAdapter m_adapter;
	
	private List<FilterItem> m_lData;
	/**
	 * Bonus filter already held by the temp filter object for the current type; null means no
	 * bonus filter, so "all" is checked and no row is.
	 */
	private FilterItem m_selectedItem;
	
	/**
	 * Staging list filled by init or the HTTP callback; only handleMessage copies it into m_lData,
	 * so the adapter's backing list changes on the thread whose Looper the handler was created
	 * with.
	 */
	private List<FilterItem> m_lData4Add;
	
	private Handler m_uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// An empty staging list keeps the current rows instead of clearing them.
        	if(!m_lData4Add.isEmpty()) {
	            m_lData.clear();
	            m_lData.addAll(m_lData4Add);
	            m_adapter.notifyDataSetChanged();
        	}
        }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_bonus_filter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs both getView() and getActivity(), which are available by
		// this point.
		init();
	}
	
	@Override
	public void onPause() {
		// Reports the page pause to the Umeng analytics SDK, paired with the onResume call below.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	private void init() {
		// A type other than 1, 2 or 3 leaves m_selectedItem null, so "all" shows as checked and
		// the click handlers change no temp object.
		switch (GlobalCache.g_goods_list_filter_type) {
			case 1:
				// Creating the temp object on demand here lets the click handlers below call
				// setFilter_bonus on it without their own null check.
				if(GlobalCache.g_goodsFilterSerializable_own_temp == null)
					GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
				m_selectedItem = GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_bonus();
				break;
				
			case 2:
				if(GlobalCache.g_goodsFilterSerializable_agent_temp == null)
					GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
				m_selectedItem = GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_bonus();
				break;
				
			case 3:
				if(GlobalCache.g_goodsFilterSerializable_review_temp == null)
					GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
				m_selectedItem = GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_bonus();
				break;
		}
		
		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		
		m_llAll = (RelativeLayout) getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);
		m_ivAllSelected = (ImageView) getView().findViewById(R.id.iv_all_selected);
		if(m_selectedItem == null)
			m_ivAllSelected.setVisibility(View.VISIBLE);
		else
			m_ivAllSelected.setVisibility(View.INVISIBLE);
		
		m_lvContent = (ListView) getView().findViewById(R.id.lv_content);
		m_lData = new ArrayList<FilterItem>();
		m_lData4Add = new ArrayList<FilterItem>();
		// The adapter keeps a reference to m_lData itself, so the handler's clear and addAll on
		// that list are what it shows after notifyDataSetChanged.
		m_adapter = new FilterAdapter(getActivity(), m_lData);
		m_lvContent.setAdapter(m_adapter);
		m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (GlobalCache.g_goods_list_filter_type) {
				case 1:
					// The row object is stored as is; on a later visit getView marks whichever row
					// has the same getValue().
					GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_bonus(m_lData.get(position));
					break;
					
				case 2:
					GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_bonus(m_lData.get(position));
					break;
					
				case 3:
					GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_bonus(m_lData.get(position));
					break;
				}
				
				// The choice lives only in the GlobalCache temp object; closing the fragment
				// returns to the previous screen.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		//初始化列表
		if(GlobalInfo.g_goodsFilterInfo == null || 
				GlobalInfo.g_goodsFilterInfo.getCommission_fix() == null ||
				GlobalInfo.g_goodsFilterInfo.getCommission_fix().size() <= 0)
			getGoodsFilterList();
		else {
			// Even the cached path goes through the handler, so both sources update the list in
			// the same way.
			m_lData4Add.clear();
	        m_lData4Add.addAll(GlobalInfo.g_goodsFilterInfo.getCommission_fix());
	        m_uiHandler.sendEmptyMessage(0);
        }
	}
	
	private void getGoodsFilterList() {
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
        // The version sent as "v" is the cached one, or "" when nothing is cached; local_ver keeps
        // that exact value for the comparison in onSuccess.
        String strVer = "";
        if(GlobalInfo.g_goodsFilterInfo != null &&
        		GlobalInfo.g_goodsFilterInfo.getVersion() != null)
        	strVer = GlobalInfo.g_goodsFilterInfo.getVersion();
        params.addBodyParameter("v", strVer);
        final String local_ver = strVer;
        
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(),  HttpRequest.HttpMethod.POST, "http://api.shopapp.example/basic/getRoutineSearch", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo != null && responseInfo.statusCode == 200 &&
						responseInfo.result != null) {

					try {
			    		JSONObject jsonResponse = new JSONObject(responseInfo.result);
			    		JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
			    		if(jsonMeta != null) {
			    			String strStatus = jsonMeta.optString("status");
			    			// Only meta status "N000000" counts as success; another status, a
			    			// missing meta or data object, or a JSON error leaves the list as it
			    			// is, and errors are only logged.
			    			if(strStatus != null && "N000000".equals(strStatus)) {
			    				JSONObject jsonData = jsonResponse.optJSONObject("data");
			    				if(jsonData != null) {
			    					String server_ver = jsonData.optString("v");
			    					if(server_ver == null)	//版本号null
			    						return;
			    					
			    					// A matching version means nothing new is applied; for
			    					// example, if the cache has version "3" but no commission_fix
			    					// entries and the server also returns "3", the list stays
			    					// empty.
			    					if(local_ver.equals(server_ver))	//版本一致
			    						return;
			    					
		    						RoutineFilterSerializable obj = new RoutineFilterSerializable(jsonData);
		    						if(obj != null) {
		    							// The new info replaces the global cache for every later
		    							// screen, and the file write below keeps a copy at the
		    							// path from FilePathUtil.
		    							GlobalInfo.g_goodsFilterInfo = obj;
		    							
		    							String strPath = FilePathUtil.getGoodsFilterListFilePath(getActivity());
		    							FileIOUtil.saveObject(strPath, obj);
		    							
		    							m_lData4Add.clear();
		    	                        m_lData4Add.addAll(GlobalInfo.g_goodsFilterInfo.getCommission_fix());
		    	                        // Posting to the handler moves the actual list swap to
		    	                        // handleMessage rather than changing m_lData from this
		    	                        // callback.
		    	                        m_uiHandler.sendEmptyMessage(0);
		    						}
			    				}
			    			}
			    		}
					} catch (Exception e) {
						Log.e("BonusFilterFragment", "getRoutineSearch response handling failed", e);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Cancel leaves the temp filter object unchanged, so the earlier choice stays.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
			
		case R.id.rl_all:
			switch (GlobalCache.g_goods_list_filter_type) {
			case 1:
				// Storing null clears the bonus filter, which is the same state init reads as
				// "all".
				GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_bonus(null);
				break;
				
			case 2:
				GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_bonus(null);
				break;
				
			case 3:
				GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_bonus(null);
				break;
			}
			
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
	
	/**
	 * Reads the outer fragment's m_selectedItem on each getView call, so check marks follow it
	 * when the list is redrawn.
	 */
	private class FilterAdapter extends BaseAdapter {
    	// 布局装载器对象
        private LayoutInflater inflater;
        private List<FilterItem> list;
        public FilterAdapter(Context context, List<FilterItem> list) {
            // 通过LayoutInflater的from方法获得一个LayoutInflater实例对象
            inflater = LayoutInflater.from(context);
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
            // The row position doubles as the id; no stable id comes from FilterItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 初始时convertView为null，当convertView不为null时，可以复用
            ViewHolder holder = null;

            if (convertView == null) {
                // 加载item的布局
                convertView = inflater.inflate(R.layout.list_item_filter_common, null);
                // 实例化一个ViewHolder对象
                holder = new ViewHolder();
                // 在convertView中找到item的各个控件
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                /**
                 * 通过setTag()将holder存入convertView，复用时可以直接操作holder中保存的控件，避免每次都要findViewById()
                 */
                convertView.setTag(holder);
            } else {
                // 直接复用该convertView,通过getTag()方法获得该convertView所对应的holder对象，直接进行操作即可
                holder = (ViewHolder) convertView.getTag();
            }
            FilterItem item = list.get(position);
            //通过holder对象来区分每个控件，并设置其数据
            holder.name.setText(item.getDesc());
            // Matching is by getValue(), not object identity, so a stored item from an earlier
            // list load still marks the new row with the same value; the stored item's value must
            // be non-null here.
            if(m_selectedItem != null && m_selectedItem.getValue().equals(item.getValue()))
            	holder.selected.setVisibility(View.VISIBLE);
            else
            	holder.selected.setVisibility(View.INVISIBLE);

            return convertView;
        }
        private class ViewHolder {
        	TextView name;
        	ImageView selected;
        }
    }

}
