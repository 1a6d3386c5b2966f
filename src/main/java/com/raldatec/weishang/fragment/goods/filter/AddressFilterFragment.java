/*
 * Lets the user narrow a goods list to one province and any number of its cities, by editing one
 * of three shared filter objects in GlobalCache chosen by GlobalCache.g_goods_list_filter_type (1,
 * 2 or 3). Area data comes from GlobalInfo.g_adminInfo. When that is missing or empty, a POST
 * fetches it, and the reply is cached in GlobalInfo, saved to a file and shown by calling
 * selectDefult again. Tapping a province on the left rebuilds the city list on the right. Choices
 * stay in m_selectedProvince and m_lSelectedCity until OK copies them into the filter, the all row
 * clears the filter, or cancel leaves it alone; all three then pop the back stack.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.adapter.CityAdapter;
import com.raldatec.weishang.adapter.ProvinceAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.AdminAreaSerializable;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.ProvinceInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class AddressFilterFragment extends Fragment implements android.view.View.OnClickListener{
	private ListView m_lvLeft;//省
	private ListView m_lvRight;//市
	
	private ProvinceAdapter m_pAdapter;//省Adapter
	private CityAdapter m_cAdapter;//市Adapter
	
	private RelativeLayout m_llAll;//全部
	
	private ImageView m_ivAllSelected;//全部选择标签
	
	/**
	 * Holds a deep clone rather than the list element, and is matched against list entries only by
	 * province id.
	 */
	private ProvinceInfo m_selectedProvince;//选中的省
	/**
	 * Cities toggled on, matched by city id; a change of province clears it, so it only holds
	 * cities of m_selectedProvince.
	 */
	private LinkedList<CityInfo> m_lSelectedCity;//选中的市
	
	/**
	 * The same instance goes to ProvinceAdapter, so getAdminInfo refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<ProvinceInfo> m_alAdminArea;//所有区域数据
	
	private TextView m_tvCancel;//取消
	private TextView m_tvOK;//确认
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching to the fragment manager; child views are looked up later
		// through getView() once the activity exists.
		return inflater.inflate(R.layout.fragment_address_filter, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initCtrl must run first, because initData and selectDefult use the two list views it
		// finds.
		initCtrl();
		initData();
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
	
	private void initCtrl()
	{
		m_lvLeft = (ListView)getView().findViewById(R.id.lv_left);
		m_lvRight = (ListView)getView().findViewById(R.id.lv_right);
		
		m_tvCancel = (TextView)getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		
		m_tvOK = (TextView)getView().findViewById(R.id.tv_ok);
		m_tvOK.setOnClickListener(this);
	}
	
	private void initData()
	{
		// Makes sure the filter object for the current list type exists, since the restore switch
		// below and onClick call it without null checks; a type other than 1 to 3 creates nothing
		// and restores nothing.
		switch (GlobalCache.g_goods_list_filter_type) 
		{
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
		default:
			break;
		}
		
		m_lSelectedCity = new LinkedList<CityInfo>();
		
		m_alAdminArea = new ArrayList<ProvinceInfo>();
		// Without cached area data the list starts empty and getAdminInfo fills it asynchronously,
		// while the adapters below are built on this same list.
		if(GlobalInfo.g_adminInfo != null && !GlobalInfo.g_adminInfo.getList().isEmpty())
		{
			m_alAdminArea.addAll(GlobalInfo.g_adminInfo.getList());
		}
		else
		{
			getAdminInfo();
		}
		
		m_pAdapter = new ProvinceAdapter(getActivity(), m_alAdminArea);
		m_lvLeft.setAdapter(m_pAdapter);
		
		//初始化选择项
		switch (GlobalCache.g_goods_list_filter_type) 
		{
		case 1:
			if(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_province() != null)
			{
				// The saved province is cloned so this screen never edits the saved object, and
				// the saved cities are copied into this screen's own list, so toggling before OK
				// does not change the saved list.
				m_selectedProvince = (ProvinceInfo)GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_province().deepClone();
				if(GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city() != null && 
						GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city().size() > 0)
				{
					m_lSelectedCity.addAll(GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city());
				}
			}
			break;
		case 2:
			if(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_province() != null)
			{
				m_selectedProvince = (ProvinceInfo)GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_province().deepClone();
				if(GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city() != null && 
						GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city().size() > 0)
				{
					m_lSelectedCity.addAll(GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city());
				}
			}
			break;
		case 3:
			if(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_province() != null)
			{
				m_selectedProvince = (ProvinceInfo)GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_province().deepClone();
				if(GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city() != null && 
						GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city().size() > 0)
				{
					m_lSelectedCity.addAll(GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city());
				}
			}
			break;
		default:
			break;
		}
		
		m_llAll = (RelativeLayout)getView().findViewById(R.id.rl_all);
		m_llAll.setOnClickListener(this);
		
		m_ivAllSelected = (ImageView)getView().findViewById(R.id.iv_all_selected);
		// Restored cities hide the all marker from the start, following the same rule as the city
		// tap handlers.
		if(m_lSelectedCity.size() > 0)
		{
			m_ivAllSelected.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_ivAllSelected.setVisibility(View.VISIBLE);
		}
		
		//初始化默认
		selectDefult();

		// Tapping a province rebuilds the city adapter for that province and replaces the right
		// list's click handler, so city taps resolve against the tapped province.
		m_lvLeft.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Invalidating the adapter redraws the rows so the highlight moves to the tapped
				// province.
				m_pAdapter.setSelectedPosition(position);  
				m_pAdapter.notifyDataSetInvalidated();  
				m_cAdapter = new CityAdapter(getActivity(), m_alAdminArea.get(position).getlCity());
				m_cAdapter.setSelectedCity(m_lSelectedCity);
				m_lvRight.setAdapter(m_cAdapter);
				
				ProvinceInfo pInfo = m_alAdminArea.get(position);
				// Tapping the current province again keeps its chosen cities, while a different
				// id, or no province yet, stores a new clone and drops all cities. Example:
				// province 5 with cities A and B chosen, then a tap on province 7, leaves an empty
				// list with the marker visible.
				if(m_selectedProvince != null)
				{
					//判断选择的省是否和之前选择的省相同
					if(m_selectedProvince.getProvince_id() != pInfo.getProvince_id())
					{
						m_selectedProvince = (ProvinceInfo)pInfo.deepClone();
						m_lSelectedCity.clear();
						m_ivAllSelected.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					m_selectedProvince = (ProvinceInfo)pInfo.deepClone();
					m_lSelectedCity.clear();
					m_ivAllSelected.setVisibility(View.VISIBLE);
				}
				
				// Copied into a final local so the inner listener can read the tapped province
				// position.
				final int location = position;
				
				m_lvRight.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) 
					{
						CityInfo cInfo = m_alAdminArea.get(location).getlCity().get(pos);
						
						// Toggle by city id: a match at index i is removed, otherwise the tapped
						// city is appended. Example: with [A, B], tapping B gives [A], and tapping
						// C then gives [A, C].
						boolean bFlagExist = false;
						int index = -1;
						for (int i=0; i<m_lSelectedCity.size(); i++) 
						{
							CityInfo cTemp = m_lSelectedCity.get(i);
							if(cInfo.getCity_id() == cTemp.getCity_id())
							{
								bFlagExist = true;
								index = i;
								break;
							}
						}
						
						if(bFlagExist)
						{
							m_lSelectedCity.remove(index);
						}
						else
						{
							m_lSelectedCity.add(cInfo);
						}
						
						// The selection is handed over again and the list invalidated so the check
						// marks of the right list are redrawn.
						m_cAdapter.setSelectedCity(m_lSelectedCity);
						m_cAdapter.notifyDataSetInvalidated();
						
						// The marker is hidden while any city is chosen and shown again when none
						// is.
						if(m_lSelectedCity.size() > 0)
						{
							m_ivAllSelected.setVisibility(View.INVISIBLE);
						}
						else
						{
							m_ivAllSelected.setVisibility(View.VISIBLE);
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * 初始化默认
	 */
	private void selectDefult()
	{
		// With no area data nothing happens and the right list gets no adapter; getAdminInfo calls
		// this method again after it refills the list.
		if(m_alAdminArea != null && m_alAdminArea.size() > 0)
		{
			// Defaults to the first province. A restored province is looked up by id; if the
			// current list lacks it, the restored choice is dropped, and the first province is
			// taken with no cities. Example: a saved id found at index 3 highlights row 3 and
			// keeps its cities.
			int iPosProvince = 0;
			//匹配省的位置
			if(m_selectedProvince != null)
			{
				boolean bFound = false;
				for (int i=0; i<m_alAdminArea.size(); i++) 
				{
					if(m_selectedProvince.getProvince_id() == m_alAdminArea.get(i).getProvince_id())
					{
						iPosProvince = i;
						bFound = true;
						break;
					}
				}
				if(!bFound)
				{
					m_selectedProvince = null;
				}
			}
			
			m_pAdapter.setSelectedPosition(iPosProvince);  
			m_pAdapter.notifyDataSetInvalidated();
			
			// Only when no province is selected is the one at iPosProvince adopted, with an empty
			// city selection.
			if(m_selectedProvince == null)
			{
				ProvinceInfo pInfo = m_alAdminArea.get(iPosProvince);
				m_selectedProvince = (ProvinceInfo)pInfo.deepClone();
				m_lSelectedCity.clear();
				m_ivAllSelected.setVisibility(View.VISIBLE);
			}
			// The right list always shows the cities of the highlighted province, whether it was
			// restored or taken as the default.
			m_cAdapter = new CityAdapter(getActivity(), m_alAdminArea.get(iPosProvince).getlCity());
			m_cAdapter.setSelectedCity(m_lSelectedCity);
			m_lvRight.setAdapter(m_cAdapter);
			
			final int pPos = iPosProvince;
			// Same toggle as the province tap handler, bound to pPos, and replaced as soon as the
			// user taps a province.
			m_lvRight.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					CityInfo cInfo = m_alAdminArea.get(pPos).getlCity().get(position);
					
					boolean bFlagExist = false;
					int index = -1;
					for (int i=0; i<m_lSelectedCity.size(); i++) 
					{
						CityInfo cTemp = m_lSelectedCity.get(i);
						if(cInfo.getCity_id() == cTemp.getCity_id())
						{
							bFlagExist = true;
							index = i;
							break;
						}
					}
					
					if(bFlagExist)
					{
						m_lSelectedCity.remove(index);
					}
					else
					{
						m_lSelectedCity.add(cInfo);
					}
					
					m_cAdapter.setSelectedCity(m_lSelectedCity);
					m_cAdapter.notifyDataSetInvalidated();
					
					if(m_lSelectedCity.size() > 0)
					{
						m_ivAllSelected.setVisibility(View.INVISIBLE);
					}
					else
					{
						m_ivAllSelected.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * 获取行政区域信息
	 */
	private void getAdminInfo()
	{
		// Without a network only a warning toast is shown and no request is made, so the lists
		// stay empty.
		if(!GlobalMethod.isNetworkAvailable(getActivity()))
		{
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		}
		else
		{
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			
			// The cached version, empty when nothing is cached, is sent as v and kept in local_ver
			// for comparison with the version in the reply.
			String strVer = "";
			if(GlobalInfo.g_adminInfo != null &&
					GlobalInfo.g_adminInfo.getVersion() != null)
			{
				strVer = GlobalInfo.g_adminInfo.getVersion();
			}
			params.addBodyParameter("v", strVer);
			final String local_ver = strVer;
			
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), 
					HttpRequest.HttpMethod.POST, 
					"http://api.store.example/basic/getAreas", 
					params, 
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// Only an HTTP 200 response with a body is parsed; any other outcome,
							// including onFailure, leaves the lists as they are without a message.
							if(responseInfo != null &&
									responseInfo.statusCode == HttpURLConnection.HTTP_OK &&
									responseInfo.result != null)
							{
								try
								{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if(jsonMeta != null)
									{
										String strStatus = jsonMeta.optString("status");
										// The data object is read only when meta.status equals
										// N000000.
										if(strStatus != null && 
												"N000000".equals(strStatus))
										{
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if(jsonData != null)
											{
												String server_ver = jsonData.optString("v");
												// A reply carrying the same version as local_ver
												// changes nothing; any other version replaces the
												// cached area data.
												if(server_ver != null && !local_ver.equals(server_ver))
												{
													GlobalInfo.g_adminInfo = new AdminAreaSerializable(jsonData);
													if(GlobalInfo.g_adminInfo != null)
													{
														// getActivity() returns null once the fragment is
														// detached; the new data then stays in GlobalInfo
														// but is neither saved to the file nor shown.
														FragmentActivity act = getActivity();
														if(act != null)
														{
															String strAdminInfoPath = FilePathUtil.getAdminInfoFilePath(act);
															FileIOUtil.saveObject(strAdminInfoPath, GlobalInfo.g_adminInfo);
															// Refilled in place because this is the list given
															// to ProvinceAdapter; selectDefult then resets the
															// highlight and rebuilds the city list.
															m_alAdminArea.clear();
															m_alAdminArea.addAll(GlobalInfo.g_adminInfo.getList());
															selectDefult();
														}
													}
												}
											}
										}
									}
								}
								catch(Exception e){
									// A JSON parse failure, or any exception while building or
									// saving the area data, only shows an error toast.
									ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Each of the three buttons closes the screen by popping the back stack; only OK and the
		// all row write to the filter.
		switch (v.getId()) 
		{
		case R.id.tv_cancel://取消
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.tv_ok://确认
			// Nothing is stored unless a province is selected. The city list is always written, so
			// cities of an earlier province do not stay after a province change.
			if(m_selectedProvince != null)
			{
				// The province is stored as a fresh clone and the city list is passed to the
				// setter as it is; a type other than 1 to 3 stores nothing.
				if(GlobalCache.g_goods_list_filter_type == 1)
				{
					GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_province((ProvinceInfo)m_selectedProvince.deepClone());
					if(m_lSelectedCity != null)
					{
						GlobalCache.g_goodsFilterSerializable_own_temp.setL_filter_city(m_lSelectedCity);
					}
				}
				else if(GlobalCache.g_goods_list_filter_type == 2)
				{
					GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_province((ProvinceInfo)m_selectedProvince.deepClone());
					if(m_lSelectedCity != null)
					{
						GlobalCache.g_goodsFilterSerializable_agent_temp.setL_filter_city(m_lSelectedCity);
					}
				}
				else if(GlobalCache.g_goods_list_filter_type == 3)
				{
					GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_province((ProvinceInfo)m_selectedProvince.deepClone());
					if(m_lSelectedCity != null)
					{
						GlobalCache.g_goodsFilterSerializable_review_temp.setL_filter_city(m_lSelectedCity);
					}
				}
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.rl_all:
			// The all row clears the province and sets an empty city list, meaning no address
			// filter, whatever was chosen on this screen.
			switch (GlobalCache.g_goods_list_filter_type) 
			{
			case 1:
				GlobalCache.g_goodsFilterSerializable_own_temp.setFilter_province(null);
				GlobalCache.g_goodsFilterSerializable_own_temp.setL_filter_city(new LinkedList<CityInfo>());
				break;
			case 2:
				GlobalCache.g_goodsFilterSerializable_agent_temp.setFilter_province(null);
				GlobalCache.g_goodsFilterSerializable_agent_temp.setL_filter_city(new LinkedList<CityInfo>());
				break;
			case 3:
				GlobalCache.g_goodsFilterSerializable_review_temp.setFilter_province(null);
				GlobalCache.g_goodsFilterSerializable_review_temp.setL_filter_city(new LinkedList<CityInfo>());
				break;
			default:
				break;
			}
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
