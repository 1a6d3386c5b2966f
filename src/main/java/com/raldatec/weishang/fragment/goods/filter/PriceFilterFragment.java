/*
 * Presents the price options for filtering a goods list and records the pick in one of three
 * temporary filter objects in GlobalCache, selected by GlobalCache.g_goods_list_filter_type (1, 2
 * or 3). init reads the current price choice, then takes options from GlobalInfo.g_goodsFilterInfo
 * when it holds prices, or else calls getGoodsFilterList, which swaps in and saves a newer server
 * copy. Either way m_lData4Add is filled and m_uiHandler moves it into m_lData, which the adapter
 * displays. A row click stores that item, the "all" row stores null, cancel stores nothing, and
 * each then pops the back stack.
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

public class PriceFilterFragment extends Fragment implements View.OnClickListener{
	
	private TextView m_tvCancel;
	private ImageView m_ivAllSelected;
	private ListView m_lvContent;
	
	/**
	 * m_lData backs the adapter, m_lData4Add stages new options before they are shown, and
	 * m_selectedItem holds the price choice read at init, with null meaning no price filter.
	 */
	private BaseAdapter m_adapter;
	private List<FilterItem> m_lData;
	private List<FilterItem> m_lData4Add;
	private FilterItem m_selectedItem;
	
	private RelativeLayout m_llAll;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_price_filter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() used inside init only returns the layout after onCreateView, which is why init
		// waits for this callback.
		init();
	}
	
	@Override
	public void onPause() {
		// Analytics session calls are paired with onResume below.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	private void init(){
		// Ensures a temporary filter object exists for the active list type so the click handlers
		// can write to it; an unrecognised type leaves m_selectedItem null.
		switch(GlobalCache.g_goods_list_filter_type){
		case 1:
			if(GlobalCache.g_goodsFilterSerializable_own_temp==null){
				GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
			}
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_price();
			break;
		case 2:
			if(GlobalCache.g_goodsFilterSerializable_agent_temp==null){
				GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
			}
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_price();
			break;
		case 3:
			if(GlobalCache.g_goodsFilterSerializable_review_temp==null){
				GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
			}
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_price();
			break;
		}
		m_tvCancel = (TextView)getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		
		m_llAll = (RelativeLayout)getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);
		
		m_ivAllSelected = (ImageView)getView().findViewById(R.id.iv_all_selected);
		// The "all" mark appears only while no price is chosen.
		if(m_selectedItem!=null){
			m_ivAllSelected.setVisibility(View.INVISIBLE);
		}else{
			m_ivAllSelected.setVisibility(View.VISIBLE);
		}
		
		m_lvContent = (ListView)getView().findViewById(R.id.lv_content);
		m_lData = new ArrayList<FilterItem>();
		m_lData4Add = new ArrayList<FilterItem>();
		// Because the adapter holds m_lData itself, the handler must modify that same list and
		// then notify.
		m_adapter = new FilterAdapter(getActivity(),m_lData);
		m_lvContent.setAdapter(m_adapter);
		m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes m_lData, the list on screen, so the saved price item matches the
				// tapped row; the caller reads it back from GlobalCache after the pop.
				switch(GlobalCache.g_goods_list_filter_type){
				case 1:
					GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_price(m_lData.get(arg2));
					break;
				case 2:
					GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_price(m_lData.get(arg2));
					break;
				case 3:
					GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_price(m_lData.get(arg2));
					break;
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		// Cached options are used only when the price list exists and is non-empty; they still
		// pass through the handler so one code path updates the adapter.
		if(GlobalInfo.g_goodsFilterInfo!=null 
				&& GlobalInfo.g_goodsFilterInfo.getPrice()!=null 
				&& GlobalInfo.g_goodsFilterInfo.getPrice().size()>0){
			m_lData4Add.clear();
			m_lData4Add.addAll(GlobalInfo.g_goodsFilterInfo.getPrice());
			m_uiHandler.sendEmptyMessage(0);
		}else{
			getGoodsFilterList();
		}
		
	}
	
	private void getGoodsFilterList(){
		// Sends the cached version, or an empty string, as "v"; local_ver is the final copy the
		// callback compares against.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		String strVer = "";
		if(GlobalInfo.g_goodsFilterInfo!=null && GlobalInfo.g_goodsFilterInfo.getVersion()!=null){
			strVer = GlobalInfo.g_goodsFilterInfo.getVersion();
		}
		params.addBodyParameter("v", strVer);
		final String local_ver = strVer;
		
		final MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.vendor.example/basic/getRoutineSearch", params, new RequestCallBack<String>(){

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	// Needs HTTP 200 and a body; exceptions from parsing or saving are logged and the
            	// list stays as it was.
            	if(responseInfo!=null && responseInfo.statusCode==200 && responseInfo.result!=null){
            		try{
            			JSONObject jsonResponse = new JSONObject(responseInfo.result);
            			JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
            			if(jsonMeta!=null){
            				String strStatus = jsonMeta.optString("status");
            				// Only this exact status code lets processing continue.
            				if(strStatus!=null && "N000000".equals(strStatus)){
            					JSONObject jsonData = jsonResponse.optJSONObject("data");
            					if(jsonData!=null){
            						String server_ver = jsonData.optString("v");
            						// only refresh and cache when the server version differs from the local one
            						if(server_ver!=null && !local_ver.equals(server_ver)){
            							// The new object replaces the shared GlobalInfo instance
            							// for every filter screen and is written to file for later
            							// launches.
            							RoutineFilterSerializable obj = new RoutineFilterSerializable(jsonData);
            							if(obj!=null){
            								GlobalInfo.g_goodsFilterInfo = obj;
            								String strPath = FilePathUtil.getGoodsFilterListFilePath(getActivity());
            								FileIOUtil.saveObject(strPath, obj);
            								m_lData4Add.clear();
            								m_lData4Add.addAll(GlobalInfo.g_goodsFilterInfo.getPrice());
            								m_uiHandler.sendEmptyMessage(0);
            							}
            						}
            					}
            				}
            			}
            		}catch(Exception e){
            			Log.e("PriceFilterFragment", "getRoutineSearch response handling failed", e);
            		}
            	}
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		// Cancel keeps the stored price filter as it was.
		switch(v.getId()){
		case R.id.tv_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// Null removes the price filter, shown as the "all" mark the next time init runs.
		case R.id.rl_all:
			switch(GlobalCache.g_goods_list_filter_type){
			case 1:
				GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_price(null);
				break;
			case 2:
				GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_price(null);
				break;
			case 3:
				GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_price(null);
				break;
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
	
	/**
	 * Bound to the looper of the thread constructing the fragment; nothing changes when the
	 * staging list is empty.
	 */
	private Handler m_uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!m_lData4Add.isEmpty()){
				m_lData.clear();
				m_lData.addAll(m_lData4Add);
				m_adapter.notifyDataSetChanged();
			}
		}
	};
	
	
	private class FilterAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<FilterItem> list;
		
		public FilterAdapter(Context context,List<FilterItem> list){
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
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a ViewHolder only for new rows; recycled rows reuse theirs.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.list_item_filter_common, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.selected = (ImageView)convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			FilterItem item = list.get(position);
			holder.name.setText(item.getDesc());
			// Matching by getValue lets a previously saved item mark the equal option in a
			// reloaded list; setting visibility in both branches clears stale marks on recycled
			// rows.
			if(m_selectedItem!=null && m_selectedItem.getValue().equals(item.getValue())){
				holder.selected.setVisibility(View.VISIBLE);
			}else{
				holder.selected.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		private class ViewHolder{
			TextView name;
			ImageView selected;
		}
	}

}
