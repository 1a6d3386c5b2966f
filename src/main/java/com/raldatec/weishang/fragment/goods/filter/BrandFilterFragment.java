/*
 * Shows a brand picker for the goods filter. It loads brands from the server, lists frequently
 * used brands first and the rest under letter headers, and lets the user tick several brands. The
 * selection is read from and written back to one of three GlobalCache filter holders, chosen by
 * GlobalCache.g_goods_list_filter_type. init wires the views and starts requestBrandInfo, whose
 * parsed items pass through m_lBrand4Add and m_uiHandler into m_lBrandAll and m_lBrand. Each
 * BrandAdapter rebuilds alphaIndexer for the list it is given, and the letter sidebar jumps using
 * that map.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.BrandInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandFilterFragment extends Fragment  implements View.OnClickListener
{
	private TextView m_tvCancel;
	private TextView m_tvOK;
	
	private RelativeLayout m_llAll;
	private ListView m_lvBrand;
	private LetterListView m_lvLetter;
	
	private EditText m_etSearch;
	private ImageView m_ivDelete;
	
	private ImageView m_ivAllSelected;
	
	/**
	 * Maps a first letter to the list position of the first non-frequent brand with that letter.
	 * Every BrandAdapter constructor rebuilds it, so it always matches the adapter built most
	 * recently.
	 */
	private HashMap<String, Integer> alphaIndexer;
	
	/**
	 * Full sorted brand list from the last server response. Search filters from this list and
	 * restores from it.
	 */
	private List<BrandInfo> m_lBrandAll;
	/**
	 * The list the adapter shows: either all of m_lBrandAll or the search matches, in the same
	 * order.
	 */
	private List<BrandInfo> m_lBrand;
	/**
	 * Working selection, matched by brand_id rather than by object identity.
	 */
	private LinkedList<BrandInfo> m_lBrandSelected;
	private BaseAdapter m_adapter;
	
	/**
	 * Staging list that the response parser fills and m_uiHandler drains; it is empty after each
	 * hand-over.
	 */
	private List<BrandInfo> m_lBrand4Add;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return  inflater.inflate(R.layout.fragment_brand_filter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// init calls getView(), which is only set after onCreateView, so it runs here.
		init();
	}
	
	@Override
	public void onPause() 
	{
		// Reports the page pause and resume to the Umeng analytics agent along with the fragment
		// lifecycle.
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
		/*----- 初始化传递数据容器BEGIN -----*/
		switch(GlobalCache.g_goods_list_filter_type)
		{
			// Creates the holder for the current filter type if needed, so the reads below and the
			// writes in onClick do not hit null for types 1 to 3. Any other type value creates
			// nothing.
			case 1:
				if(GlobalCache.g_goodsFilterSerializable_own_temp == null)
				{
					GlobalCache.g_goodsFilterSerializable_own_temp = new GoodsFilterSerializable();
				}
				break;
			case 2:
				if(GlobalCache.g_goodsFilterSerializable_agent_temp == null)
				{
					GlobalCache.g_goodsFilterSerializable_agent_temp = new GoodsFilterSerializable();
				}
				break;
			case 3:
				if(GlobalCache.g_goodsFilterSerializable_review_temp == null)
				{
					GlobalCache.g_goodsFilterSerializable_review_temp = new GoodsFilterSerializable();
				}
				break;
		}
		/*----- 初始化传递数据容器END -----*/
		
		m_lvBrand = (ListView)getView().findViewById(R.id.lv_brand);
		
		m_tvCancel = (TextView)getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		
		m_tvOK = (TextView)getView().findViewById(R.id.tv_ok);
		m_tvOK.setOnClickListener(this);
		
		// m_lBrand is the list object the adapters hold, so it is later cleared and refilled in
		// place.
		m_lBrandAll = new ArrayList<BrandInfo>();
		m_lBrand = new ArrayList<BrandInfo>();
		m_lBrand4Add = new ArrayList<BrandInfo>();
		m_lBrandSelected = new LinkedList<BrandInfo>();
		
		/*----- 加入已经选中的品牌BEGIN -----*/
		switch(GlobalCache.g_goods_list_filter_type)
		{
			case 1:
				if(GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand() != null
						&& GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand().size() > 0)
				{
					// addAll copies the stored brands into the working list, so ticking and
					// unticking here leaves the stored filter untouched until OK is pressed.
					m_lBrandSelected.addAll(GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand());
				}
				break;
			case 2:
				if(GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand() != null
						&& GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand().size() > 0)
				{
					m_lBrandSelected.addAll(GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand());
				}
				break;
			case 3:
				if(GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand() != null
						&& GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand().size() > 0)
				{
					m_lBrandSelected.addAll(GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand());
				}
				break;
		}
		/*----- 加入已经选中的品牌END -----*/
		
		m_llAll = (RelativeLayout)getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);
		
		m_ivAllSelected = (ImageView)getView().findViewById(R.id.iv_all_selected);
		// The all row is ticked only when no brand was selected before.
		if(m_lBrandSelected.size() > 0)
		{
			m_ivAllSelected.setVisibility(View.INVISIBLE);
		}else {
			m_ivAllSelected.setVisibility(View.VISIBLE);
		}
		
		// The first adapter wraps the still empty m_lBrand, which also gives alphaIndexer an empty
		// map, so the letter sidebar can be touched before any data arrives.
		m_adapter = new BrandAdapter(getActivity(), m_lBrand);
		m_lvBrand.setAdapter(m_adapter);
		m_lvBrand.setOnItemClickListener(new BrandItemClickListener());
		
		m_lvLetter = (LetterListView)getView().findViewById(R.id.lv_letter);
		m_lvLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		m_etSearch = (EditText)getView().findViewById(R.id.et_search);
		m_etSearch.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// m_ivDelete is assigned further down in init. This callback only fires on later
				// edits, and by then the field is set.
				if(s.length() == 0)
				{
					m_ivDelete.setVisibility(View.GONE);
				}else {
					m_ivDelete.setVisibility(View.VISIBLE);
				}
				
				// Filtering uses the trimmed text, so whitespace-only input counts as empty while
				// the raw length still shows the delete icon.
				String strContent = s.toString().trim();
				if(strContent.length() > 0)
				{
					ArrayList<BrandInfo> alTemp = new ArrayList<BrandInfo>();
					for(BrandInfo brandInfo : m_lBrandAll)
					{
						// The match is a case-sensitive substring test, and matches keep their
						// order from m_lBrandAll, so frequently used brands stay first. For
						// example, typing 'an' against [Xian (often), Anna, Dan] yields [Xian,
						// Dan].
						if(brandInfo.getBrand_name().contains(strContent))
						{
							alTemp.add(brandInfo);
						}
					}
					m_lBrand.clear();
					m_lBrand.addAll(alTemp);
					// A new adapter is set instead of calling notifyDataSetChanged, because its
					// constructor rebuilds alphaIndexer for the filtered positions.
					m_adapter = new BrandAdapter(getActivity(), m_lBrand);
					m_lvBrand.setAdapter(m_adapter);
				}else {
					// The full list is restored only when the sizes differ; equal sizes are taken
					// to mean the full list is already showing.
					if(m_lBrand.size() != m_lBrandAll.size())
					{
						m_lBrand.clear();
						m_lBrand.addAll(m_lBrandAll);
						m_adapter = new BrandAdapter(getActivity(), m_lBrand);
						m_lvBrand.setAdapter(m_adapter);
					}
				}
			}
		});
		
		m_ivDelete = (ImageView)getView().findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Clearing the text fires afterTextChanged, which hides this icon and restores the
				// full list.
				m_etSearch.setText("");
			}
		});
		
		requestBrandInfo();
	}
	
	private void requestBrandInfo()
	{
		// Without a network, only a warning is shown and no request is made, so the lists stay as
		// they are.
		if(!GlobalMethod.isNetworkAvailable(getActivity()))
		{
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		}else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("cate_id", "");
			
			MyHttpTool http = new MyHttpTool();
	    	// Failures and non-200 responses are dropped without any message. Only a body whose
	    	// meta.status equals the string compared below and which contains data.list reaches
	    	// the lists.
	    	http.send(getActivity(),
		 			  HttpRequest.HttpMethod.POST,
		 			  "http://api.shop.example/basic/getNewBrandsListByCateId",
		 			  params,
		 			  new RequestCallBack<String>()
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
			 						// 返回数据
									if(responseInfo != null && responseInfo.statusCode == 200)
									{
										if(responseInfo.result != null)
										{
											try
											{
												// 整理数据
												JSONObject jResponse = new JSONObject(responseInfo.result);
												JSONObject metaObject = jResponse.optJSONObject("meta");
												if(metaObject != null)
												{
													String status_code = metaObject.optString("status");
													if(status_code != null && "N000000".equals(status_code))
													{
														JSONObject jData = jResponse.optJSONObject("data");
														if(jData != null)
														{
															JSONArray jList = jData.optJSONArray("list");
															if(jList != null)
															{
																// Cleared before parsing so that items from an
																// earlier response are not mixed in.
																m_lBrand4Add.clear();
																int len = jList.length();
																for(int i=0; i<len; i++)
																{
																	JSONObject jb = jList.getJSONObject(i);
																	// The opt getters return 0 or an empty string for
																	// missing fields instead of throwing. An is_often of
																	// 1 marks a frequently used brand; any other value
																	// does not.
																	int brand_id = jb.optInt("brand_id");
																	String brand_name = jb.optString("brand_name");
																	int is_often = jb.optInt("is_often");
																	int sort = jb.optInt("sort");
																	String first_letter = jb.optString("first_letter");
																	
																	BrandInfo info = new BrandInfo();
																	info.setBrand_id(brand_id);
																	info.setBrand_name(brand_name);
																	info.setSort(sort);
																	info.setFirst_letter(first_letter);
																	
																	if(is_often == 1)
																	{
																		info.setFrequently_used(true);
																	}else {
																		info.setFrequently_used(false);
																	}
																	
																	m_lBrand4Add.add(info);
																}
																
																// An empty list only shows a toast, and the current
																// lists and adapter stay unchanged.
																if(m_lBrand4Add.isEmpty())
																{
																	// 当前无任何数据
																	Toast.makeText(getActivity(),
																			getActivity().getResources().getString(R.string.string_confirm_no_data),
																			Toast.LENGTH_SHORT
																	).show();
																}else {
																	// The list rebuild runs in m_uiHandler on its looper
																	// thread; the message's what value is never read.
																	m_uiHandler.sendEmptyMessage(0);
																}
															}
														}
													}
												}
											}catch(Exception e){
												// A JSON error or any other exception is only
												// logged, and no hand-over message is sent.
												Log.e("BrandFilterFragment", "getNewBrandsListByCateId response handling failed", e);
											}
										}
									}
			 					}
				 	
			 					@Override
			 					public void onFailure(HttpException error, String msg)
			 					{
			 						
			 					}
		 			  }
	    	);
		}
	}
	
	/**
	 * The handler is bound to the looper of the thread that creates the fragment. It is the only
	 * place that fills m_lBrandAll.
	 */
	private Handler m_uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(!m_lBrand4Add.isEmpty())
			{
				// Two passes keep the server order within each group, frequently used brands
				// first. For example, [A (often), B, C (often)] becomes [A, C, B]. BrandAdapter's
				// letter headers depend on this order.
				ArrayList<BrandInfo> lAll = new ArrayList<BrandInfo>();
				ArrayList<BrandInfo> lNotOffen = new ArrayList<BrandInfo>();
				for(int i=0; i<m_lBrand4Add.size(); i++)
				{
					BrandInfo info = m_lBrand4Add.get(i);
					if(info.isFrequently_used())
					{
						lAll.add(info);
					}else {
						lNotOffen.add(info);
					}
				}
				if(lNotOffen.size() > 0)
				{
					lAll.addAll(lNotOffen);
				}
				// The shown list and the search source both receive the same sorted content,
				// replacing whatever they held before.
				m_lBrand.clear();
				m_lBrand.addAll(lAll);
				m_lBrandAll.clear();
				m_lBrandAll.addAll(lAll);
				m_lBrand4Add.clear();
				lAll.clear();
				
				// The adapter is rebuilt only while the fragment is attached, since BrandAdapter
				// needs a context; the lists are updated either way.
				if(BrandFilterFragment.this.getActivity() != null)
				{
					m_adapter = new BrandAdapter(getActivity(), m_lBrand);
					m_lvBrand.setAdapter(m_adapter);
				}
			}
		}
	};

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.tv_cancel:
				// Cancel leaves the stored filter as it was, which discards the working selection.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.tv_ok:
				// OK stores the current selection, which may be empty, and closes the screen.
				if(m_lBrandSelected != null)
				{
					// The working list object itself is handed to the holder for the current type;
					// other type values write nothing.
					switch(GlobalCache.g_goods_list_filter_type)
					{
						case 1:
							GlobalCache.g_goodsFilterSerializable_own_temp.setL_filter_brand(m_lBrandSelected);
							break;
						case 2:
							GlobalCache.g_goodsFilterSerializable_agent_temp.setL_filter_brand(m_lBrandSelected);
							break;
						case 3:
							GlobalCache.g_goodsFilterSerializable_review_temp.setL_filter_brand(m_lBrandSelected);
							break;
					}
				}
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.rl_all:
				// The all row stores a new empty list whatever is ticked, then closes straight
				// away.
				switch(GlobalCache.g_goods_list_filter_type)
				{
					case 1:
						GlobalCache.g_goodsFilterSerializable_own_temp.setL_filter_brand(new LinkedList<BrandInfo>());
						break;
					case 2:
						GlobalCache.g_goodsFilterSerializable_agent_temp.setL_filter_brand(new LinkedList<BrandInfo>());
						break;
					case 3:
						GlobalCache.g_goodsFilterSerializable_review_temp.setL_filter_brand(new LinkedList<BrandInfo>());
						break;
				}
				getActivity().getSupportFragmentManager().popBackStack();
				break;
		}
	}
	
	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener
	{
		@Override
		public void onTouchingLetterChanged(String s)
		{
			// A letter with no indexed brand is ignored, including letters used only by frequently
			// used brands. Otherwise the list scrolls to the first brand under that letter in the
			// list currently shown, filtered or not.
			if(alphaIndexer.get(s) != null)
			{
				int position = alphaIndexer.get(s);
				m_lvBrand.setSelection(position);
			}
		}
	}
	
	private class BrandItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
		{
			// pos indexes m_lBrand, the list behind the current adapter, so it also works for
			// filtered results.
			BrandInfo info = m_lBrand.get(pos);
			int brand_id = info.getBrand_id();
			
			boolean bSelectFlag = false;
			int index = -1;
			// Brands are compared by brand_id, so a brand stays ticked even when its stored
			// BrandInfo is a different instance. The first match is removed; with no match, the
			// brand is appended.
			if(m_lBrandSelected != null && m_lBrandSelected.size() > 0)
			{
				for(int i=0; i<m_lBrandSelected.size(); i++)
				{
					if(m_lBrandSelected.get(i).getBrand_id() == brand_id)
					{
						bSelectFlag = true;
						index = i;
						break;
					}
				}
			}
			
			if(bSelectFlag)
			{
				// 如果已经选中的话清除
				m_lBrandSelected.remove(index);
			}else {
				m_lBrandSelected.add(info);
			}
			
			// 刷新列表
			m_adapter.notifyDataSetChanged();
			
			// The "all" tick is hidden once a brand is picked and shown again when the
			// selection becomes empty.
			if(m_lBrandSelected.size() > 0)
			{
				// 有筛选信息，全部设为不可见
				m_ivAllSelected.setVisibility(View.INVISIBLE);
			}else {
				m_ivAllSelected.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Draws m_lBrand rows with a letter header at the start of each letter group and a tick on
	 * selected brands. Building one also replaces the shared alphaIndexer.
	 */
	private class BrandAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<BrandInfo> list;
		
		
		public BrandAdapter(Context context, List<BrandInfo> list)
		{
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			// 常用品牌排在最前，不参与字母索引
			int iCount = 0;
			// iCount counts the frequently used brands seen so far; because they come first, it
			// equals their total by the time the lettered part starts. Example [F1, F2 (often),
			// A1, A2, B1]: at i=2, 2-1-2 is negative, so the previous letter is a blank and A maps
			// to 2. At i=3, A equals A and nothing is added. At i=4, B differs from A and maps to
			// 4.
			for(int i = 0; i < list.size(); i++)
			{
				BrandInfo info = list.get(i);
				if(info.isFrequently_used())
				{
					iCount++;
				}else {
					String currentStr = info.getFirst_letter();
					// preIndex is read only when the condition holds, so in effect it is i-1.
					int preIndex = (i - 1 - iCount) >= 0 ? (i - 1) : 0;
					String previousStr = (i - 1 - iCount) >= 0 ? list.get(preIndex).getFirst_letter() : " ";
					if(!previousStr.equals(currentStr))
					{
						String name = list.get(i).getFirst_letter();
						// A letter that reappears after a different letter is overwritten with the
						// later position.
						alphaIndexer.put(name, i);
					}
				}
			}
		}
		
		@Override
		public int getCount()
		{
			return this.list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are positions, so they change whenever the list is filtered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Rows are recycled: the child views are looked up once and cached in a ViewHolder
			// stored as the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_brand_filter, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.selected = (ImageView)convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			BrandInfo info = this.list.get(position);
			holder.name.setText(info.getBrand_name());
			
			// The frequently used count is recounted over the whole list on each call.
			int iCount = 0;
			for(int i=0; i<this.list.size(); i++)
			{
				if(this.list.get(i).isFrequently_used())
				{
					iCount++;
				}
			}
			String currentStr = this.list.get(position).getFirst_letter();
			// This follows the constructor's rule. Rows before iCount get no header. The first
			// lettered row compares against a blank, so it normally shows its letter. Later rows
			// show a header only when the letter changes. With iCount 2, rows 0 and 1 stay bare
			// and row 2 shows its letter.
			String previewStr = (position - 1 - iCount) >= 0 ? this.list.get(position - 1).getFirst_letter() : " ";
			if(position - iCount >= 0 && !previewStr.equals(currentStr))
			{
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			}else {
				holder.alpha.setVisibility(View.GONE);
			}
			
			int brand_id = info.getBrand_id();
			boolean bSelectFlag = false;
			if(m_lBrandSelected != null && m_lBrandSelected.size() > 0)
			{
				for(int i=0; i<m_lBrandSelected.size(); i++)
				{
					if(m_lBrandSelected.get(i).getBrand_id() == brand_id)
					{
						bSelectFlag = true;
						break;
					}
				}
			}
			// INVISIBLE rather than GONE keeps the tick's space, so the row layout does not shift
			// when a brand is toggled.
			if(bSelectFlag)
			{
				holder.selected.setVisibility(View.VISIBLE);
			}else {
				holder.selected.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		/**
		 * Holds a row's three child views so that recycled rows skip findViewById.
		 */
		private class ViewHolder
		{
			TextView alpha;
			TextView name;
			ImageView selected;
		}
	}
}
