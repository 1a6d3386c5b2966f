/*
 * Shows a list of goods tags and writes the chosen tag into one of three temporary filter objects
 * in GlobalCache. GlobalCache.g_goods_list_filter_type (1, 2 or 3) decides which object is used.
 * init() reads the current tag, wires the views and loads tags from GlobalInfo.g_goodsTagInfo.
 * When that cache has no tags, init() requests them from the server. New rows are staged in
 * m_lData4Add and moved into the adapter's m_lData by m_uiHandler. A row tap, All or Cancel each
 * pop this fragment off the back stack.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.support.v4.app.Fragment;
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
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.GoodsTagInfo;
import com.raldatec.weishang.vo.GoodsTagInfoSerializable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//商品列表，筛选条件，标签
public class TagFilterFragment extends Fragment implements View.OnClickListener
{
	//属性声明部分
	
	//数据
	private List<GoodsTagInfo> m_lData;
	/**
	 * Staging list written by init() or the network callback; m_uiHandler copies it into m_lData,
	 * which the adapter displays.
	 */
	private List<GoodsTagInfo> m_lData4Add;
	/**
	 * Tag already chosen for the current filter type; null means no tag restriction and turns on
	 * the All marker.
	 */
	private GoodsTagInfo m_selectedItem;
	private BaseAdapter m_adapter;
	
	//元素声明部分
	private TextView m_tvCancel;//取消
	private RelativeLayout m_llAll;//全部
	private ImageView m_ivAllSelected;//全部 选择状态
	private ListView m_lvContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_tag_filter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// View lookups in init() need the layout from onCreateView, which is why init() runs here
		// and not earlier.
		init();
	}

	@Override
	public void onPause() {
		// Umeng page tracking, paired with the onResume call below.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	//初始化
	private void init()
	{
		// For types 1 to 3 the temp filter is created when missing, so the tag setters in the
		// click handlers can be called without a null check; other types leave m_selectedItem
		// null.
		switch (GlobalCache.g_goods_list_filter_type) {
		case 1:
			if(GlobalCache.g_goodsFilterSerializable_own_temp==null){
				GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
			}
			
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_own_temp
			.getFilter_tag();
			break;
		case 2:
			if(GlobalCache.g_goodsFilterSerializable_agent_temp==null){
				GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
			}
			
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_agent_temp
			.getFilter_tag();
			break;
		case 3:
			if(GlobalCache.g_goodsFilterSerializable_review_temp==null){
				GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
			}
			
			m_selectedItem = GlobalCache.g_goodsFilterSerializable_review_temp
			.getFilter_tag();
			break;
		default:
			break;
		}
		
		
		m_tvCancel=(TextView)getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		
		m_llAll = (RelativeLayout)getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);
		
		m_ivAllSelected=(ImageView)getView().findViewById(R.id.iv_all_selected);
		// Example: a fresh temp filter has no tag, so the All tick is visible and every row's tick
		// is hidden.
		if(m_selectedItem==null)
		{
			m_ivAllSelected.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ivAllSelected.setVisibility(View.INVISIBLE);
		}
		
		m_lvContent = (ListView)getView().findViewById(R.id.lv_content);
		m_lData = new ArrayList<GoodsTagInfo>();
		m_lData4Add = new ArrayList<GoodsTagInfo>();
		// m_lData is passed by reference, so later clear/addAll on it plus notifyDataSetChanged
		// updates the rows shown.
		m_adapter = new FilterAdapter(getActivity(), m_lData);
		m_lvContent.setAdapter(m_adapter);
		m_lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Saves the GoodsTagInfo at row position arg2 into the current type's temp filter;
				// types outside 1 to 3 save nothing, yet the screen still closes.
				switch (GlobalCache.g_goods_list_filter_type) {
				case 1:
					GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_tag(m_lData.get(arg2));
					break;
				case 2:
					GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_tag(m_lData.get(arg2));
					break;
				case 3:
					GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_tag(m_lData.get(arg2));
					break;
				default:
					break;
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		
		// 获取数据
		if(GlobalInfo.g_goodsTagInfo != null
				&& GlobalInfo.g_goodsTagInfo.getList() != null
				&& GlobalInfo.g_goodsTagInfo.getList().size() > 0){
			m_lData4Add.clear();
			m_lData4Add.addAll(GlobalInfo.g_goodsTagInfo.getList());
			m_uiHandler.sendEmptyMessage(0);
		}else{
			getGoodsTagInfo();
		}

	}
	
	/**
	 * Posts the cached tag version as "v" and rebuilds the global tag info only when the reply's
	 * version differs.
	 */
	private void getGoodsTagInfo() {
		RequestParams params = HttpUtil.getHttpRequestBasicParam();

		String strVer = "";
		if (GlobalInfo.g_goodsTagInfo != null
				&& GlobalInfo.g_goodsTagInfo.getVersion() != null) {
			strVer = GlobalInfo.g_goodsTagInfo.getVersion();
		}

		params.addBodyParameter("v", strVer);

		// Final copy for use inside the anonymous callback.
		final String local_ver = strVer;

		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST,
				"http://api.shop.example/basic/getTagList", params,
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
						// A missing response, a non-200 status or a null body is ignored, leaving
						// the list as it was.
						if (responseInfo == null
								|| responseInfo.statusCode != 200
								|| responseInfo.result == null) {
							return;
						}
						try {
							JSONObject jsonResponse = new JSONObject(
									responseInfo.result);
							
							JSONObject jsonMeta = jsonResponse
									.optJSONObject("meta");
							if (jsonMeta != null) {
								String strStatus = jsonMeta.optString("status");
								
								// Data is read only when meta.status is this value; other statuses
								// change nothing.
								if (strStatus != null
										&& "N000000".equals(strStatus)) {
									JSONObject jsonData = jsonResponse
											.optJSONObject("data");
									
									if (jsonData != null) {
										
										String server_ver = jsonData.optString("v");
										// Example: sending "5" and getting "5" back skips parsing,
										// saving and the list update.
										if (server_ver != null && !local_ver.equals(server_ver)) {
											GoodsTagInfoSerializable obj = new GoodsTagInfoSerializable(
													jsonData);
											if (obj != null) {
												// The parsed object replaces the global tag cache
												// and is saved to the tag file path before its list
												// is staged for the handler.
												GlobalInfo.g_goodsTagInfo = obj;
												String strPath = FilePathUtil
														.getGoodsTagInfoFilePath(getActivity());
												FileIOUtil
														.saveObject(strPath, obj);
												

												
												m_lData4Add.clear();
												m_lData4Add.addAll(GlobalInfo.g_goodsTagInfo
														.getList());
												m_uiHandler.sendEmptyMessage(0);
											}
										}
									}
								}
							}
						} catch (Exception e) {
							// Errors while parsing or saving are only logged; the displayed tags
							// stay as they were.
							Log.e("TagFilterFragment", "getTagList response handling failed", e);
							
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}
	

	//处理按钮
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_cancel://取消
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.rl_all://全部
				// All sets the tag filter of the current type's temp filter to null, then closes
				// the screen.
				switch (GlobalCache.g_goods_list_filter_type) {
					case 1:
						GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_tag(null);
						break;
					case 2:
						GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_tag(null);
						break;
					case 3:
						GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_tag(null);
						break;
					default:
						break;
					}
					getActivity().getSupportFragmentManager().popBackStack();
				break;
		}
	}
	
	/**
	 * Adapter over the shared m_lData; each row shows the tag name and is ticked when its tag id
	 * matches the id of m_selectedItem.
	 */
	private class FilterAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		private List<GoodsTagInfo> list;

		public FilterAdapter(Context context, List<GoodsTagInfo> list)
		{
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row's views are found once and kept in a ViewHolder in its tag; recycled rows
			// reuse that holder.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_filter_common, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			GoodsTagInfo item = list.get(position);
			holder.name.setText(item.getTag_name());
			// Matching on tag id rather than on the object means a tag from a freshly fetched list
			// still shows as chosen.
			if(m_selectedItem!=null &&m_selectedItem.getTag_id() == (item.getTag_id()))
			{
				holder.selected.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.selected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder
		{
			TextView name;// 名称
			ImageView selected;// 选择状态
		}

	}

	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty staged list keeps the current rows; message content is not used.
			if (!m_lData4Add.isEmpty()) {
				m_lData.clear();
				m_lData.addAll(m_lData4Add);
				m_adapter.notifyDataSetChanged();
			}
		}
	};
}
