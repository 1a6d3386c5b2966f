/*
 * Shows agent shops loaded from one POST request, split into a grid of hot shops and a searchable
 * list grouped by first letter; tapping a shop in either view opens ShopGoodsListActivity with
 * that shop's id. requestData parses the response into two staging lists and posts message 0 to
 * m_uiHandler, which copies them into the lists the two adapters read. The search box's
 * TextWatcher filters the full list into the displayed list. The handler also calls the watcher,
 * so a query typed before the data arrives still applies. init must run before requestData because
 * the callback and handler use the lists and views it creates.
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

public class AgencyListFragment extends Fragment
{

	private MyGridView m_gvHot;
	private MyListView m_lvShop;

	private BaseAdapter m_adapter;
	private BaseAdapter m_adapterHot;

	private LinearLayout llBack;
	private EditText m_etSearch;
	private TextWatcher m_searchWatcher;
	private ImageView m_ivDelete;
	private TextView m_tvHot;

	/**
	 * m_lData is what the list adapter shows, m_lDataAll holds every non-hot shop from the last
	 * load, and m_lData4Add is a shared scratch list: the network callback stages parsed shops in
	 * it and the search filter reuses it for matches.
	 */
	private List<AgentShopInfo> m_lData;
	private List<AgentShopInfo> m_lData4Add;
	private List<AgentShopInfo> m_lDataAll;

	/**
	 * Hot shops follow the same pattern; m_lHotDataAll is filled, but only m_lHotData backs the
	 * grid adapter.
	 */
	private List<AgentShopInfo> m_lHotData;
	private List<AgentShopInfo> m_lHotData4Add;
	private List<AgentShopInfo> m_lHotDataAll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_agency_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		init();

		requestData();
	}

	/**
	 * Reports page pause and resume to Umeng analytics alongside the fragment lifecycle.
	 */
	@Override
	public void onPause()
	{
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
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		m_lDataAll = new ArrayList<AgentShopInfo>();
		m_lData = new ArrayList<AgentShopInfo>();
		m_lData4Add = new ArrayList<AgentShopInfo>();

		m_lHotDataAll = new ArrayList<AgentShopInfo>();
		m_lHotData = new ArrayList<AgentShopInfo>();
		m_lHotData4Add = new ArrayList<AgentShopInfo>();

		m_gvHot = (MyGridView)getView().findViewById(R.id.gv_hot);

		// The adapter keeps a reference to m_lHotData, so the handler refills that same list in
		// place and calls notifyDataSetChanged instead of building a new adapter.
		m_adapterHot = new MyGridAdapter(getActivity(), m_lHotData);
		m_gvHot.setAdapter(m_adapterHot);
		m_gvHot.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The size check skips taps whose position is past the end of the current list.
				if (m_lHotData != null && m_lHotData.size() > arg2)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShopGoodsListActivity.class);

					Bundle bdl = new Bundle();
					// Both views pass the shop id to ShopGoodsListActivity under the same bundle
					// keys.
					bdl.putInt("shop_goods_shop_id", m_lHotData.get(arg2).getShop_id());
					intent.putExtra("bundle_shop_goods", bdl);

					startActivity(intent);
				}

			}
		});

		m_tvHot = (TextView)getView().findViewById(R.id.tv_hot);

		m_lvShop = (MyListView)getView().findViewById(R.id.lv_list);

		m_adapter = new MyListAdapter(getActivity(), m_lData);
		m_lvShop.setAdapter(m_adapter);
		m_lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (m_lData != null && m_lData.size() > arg2)
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShopGoodsListActivity.class);

					Bundle bdl = new Bundle();
					bdl.putInt("shop_goods_shop_id", m_lData.get(arg2).getShop_id());
					intent.putExtra("bundle_shop_goods", bdl);

					startActivity(intent);
				}
			}
		});

		m_etSearch = (EditText)getView().findViewById(R.id.et_search);
		// The watcher is kept in m_searchWatcher so the handler can rerun the same filter after
		// new data arrives.
		m_etSearch.addTextChangedListener(m_searchWatcher = new TextWatcher()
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
				// The delete icon shows whenever the box holds any text, spaces included, while
				// the filter below uses the trimmed text.
				if (s.length() == 0)
				{
					m_ivDelete.setVisibility(View.GONE);
				}
				else
				{
					m_ivDelete.setVisibility(View.VISIBLE);
				}

				// Filter the shop list by name; an empty query restores the full list
				String strContent = s.toString().trim();
				if (strContent.length() > 0)
				{
					m_lData4Add.clear();

					// Matching is a case-sensitive substring test on the shop name; for the query
					// "ab", "Cab" matches and "AB" does not.
					for (AgentShopInfo shop : m_lDataAll)
					{
						if (shop.getShop_name().contains(strContent))
						{
							m_lData4Add.add(shop);
						}
					}

					m_lData.clear();
					m_lData.addAll(m_lData4Add);

					// A fresh adapter is set on each filter pass, so m_adapter refers to the
					// adapter the list view currently shows.
					m_adapter = new MyListAdapter(getActivity(), m_lData);
					m_lvShop.setAdapter(m_adapter);
				}
				else
				{
					// With an empty query the list is rebuilt only when its size differs from the
					// full list; the handler clears m_lData first so this test passes after each
					// load.
					if (m_lData.size() != m_lDataAll.size())
					{
						m_lData.clear();
						m_lData.addAll(m_lDataAll);

						m_adapter = new MyListAdapter(getActivity(), m_lData);
						m_lvShop.setAdapter(m_adapter);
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
				m_etSearch.setText("");
			}
		});

	}

	// Moves freshly loaded shops into the displayed lists on the UI thread
	private Handler m_uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// Runs only when the load produced at least one non-hot shop; otherwise the
					// previous list stays as it is.
					if (m_lData4Add.size() > 0)
					{
						m_lDataAll.clear();
						m_lDataAll.addAll(m_lData4Add);

						// m_lData4Add must be emptied before calling the watcher, because the
						// filter reuses it as its match buffer.
						m_lData4Add.clear();

						// Keep any query already typed in the search box: the search box's own filter
						// shows the new list
						m_lData.clear();
						// Example: with "ab" typed, the watcher copies only matching shops into
						// m_lData; with an empty box, m_lData is now empty while m_lDataAll is
						// not, so the sizes differ and every shop is copied back.
						m_searchWatcher.afterTextChanged(m_etSearch.getText());

						// m_adapter here is the adapter the watcher just set on the list view.
						m_adapter.notifyDataSetChanged();
					}

					// When a load holds no hot shops, the header text and grid are hidden, and hot
					// shops from an earlier load stay in m_lHotData.
					if (m_lHotData4Add.size() > 0)
					{
						m_tvHot.setVisibility(View.VISIBLE);
						m_gvHot.setVisibility(View.VISIBLE);

						m_lHotData.clear();
						m_lHotData.addAll(m_lHotData4Add);

						m_lHotDataAll.clear();
						m_lHotDataAll.addAll(m_lHotData4Add);

						m_lHotData4Add.clear();

						m_adapterHot.notifyDataSetChanged();
					}
					else
					{
						m_tvHot.setVisibility(View.GONE);
						m_gvHot.setVisibility(View.GONE);
					}
				break;
			}
		}
	};

	/**
	 * Sends one POST with the basic request parameters plus type_id; without a network connection
	 * it only shows a warning.
	 */
	private void requestData()
	{
		if (GlobalMethod.isNetworkAvailable(getActivity()))
		{
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("type_id", "2");

			MyHttpTool http = new MyHttpTool();

			http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.vendor.example/distribution/shopList",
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
							// bFlag turns true once a meta object is read, since
							// JSONObject.optString returns an empty string rather than null; the
							// generic error toast then shows only for a non-200 or empty response,
							// a missing meta, or a parse exception.
							boolean bFlag = false;
							if (responseInfo != null && responseInfo.statusCode == 200
									&& responseInfo.result != null)
							{
								try
								{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (jsonMeta != null)
									{
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null)
										{
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											// Only this status counts as success; any other status
											// shows the server's info text instead.
											if ("N000000".equals(strStatus))
											{
												JSONArray arrData = jsonResponse.optJSONArray("data");
												// An empty or missing data array posts no message
												// and shows no toast, so the lists keep their
												// earlier contents.
												if (arrData != null && arrData.length() > 0)
												{
													m_lData4Add.clear();
													m_lHotData4Add.clear();
													for (int i = 0; i < arrData.length(); i++)
													{
														JSONObject obj = arrData.getJSONObject(i);
														AgentShopInfo info = new AgentShopInfo(obj);
														// Each shop goes to exactly one staging list: is_hot
														// equal to 1 puts it in the hot grid, any other
														// value in the letter-grouped list.
														if (info.getIs_hot() == 1)
														{
															m_lHotData4Add.add(info);
														}
														else
														{
															m_lData4Add.add(info);
														}
													}

													// The staged shops reach the views only through
													// m_uiHandler, which swaps them into the adapters'
													// backing lists.
													m_uiHandler.sendEmptyMessage(0);
												}
											}
											else
											{
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								}
								catch (Exception e)
								{
									// Any JSON error, including one in a single array entry, falls
									// back to the generic error toast, and no message is posted.
									bFlag = false;
								}
							}

							if (!bFlag)
							{
								ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
						}
					});
		}

		else
		{
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		}
	}

	/**
	 * Binds shop names with a first-letter header; it reads the list passed in on every call, so
	 * changes to that list show after notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<AgentShopInfo> list;

		public MyListAdapter(Context context, List<AgentShopInfo> list)
		{
			inflater = LayoutInflater.from(context);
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
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_item_agent_shop, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(list.get(position).getShop_name());

			// Show the letter header only where the first letter changes
			String currentStr = list.get(position).getFirst_letter();
			// Position 0 is compared against a single space, so the first row shows its header;
			// for letters A, A, B, headers appear on rows 0 and 2 only.
			String previewStr = (position - 1) >= 0 ? list.get(position - 1).getFirst_letter() : " ";
			if (position >= 0 && !previewStr.equals(currentStr))
			{
				// Visibility is set in both branches because a recycled row view may still carry
				// the other state.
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

	/**
	 * Shows each hot shop's logo in a square sized from the global screen metrics.
	 */
	private class MyGridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<AgentShopInfo> list;

		public MyGridAdapter(Context context, List<AgentShopInfo> list)
		{
			inflater = LayoutInflater.from(context);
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
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.grid_item_hot_shop, null);
				holder = new ViewHolder();
				holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ViewGroup.LayoutParams layoutParams = holder.logo.getLayoutParams();
			// The side is a fifth of the screen width less 8 density units; for a 1080-pixel-wide
			// screen at density 3 that is 216 - 24 = 192 pixels.
			layoutParams.width = (int) (GlobalInfo.g_screen_width / 5 - 8 * GlobalInfo.g_screen_density);
			layoutParams.height = (int) (GlobalInfo.g_screen_width / 5 - 8 * GlobalInfo.g_screen_density);
			holder.logo.setLayoutParams(layoutParams);

			String pathTemp = list.get(position).getLogo_path();
			// Web addresses are rewritten through BitmapUtil.getSmallImageUrl; any other path,
			// null included, goes to the loader unchanged together with the default image
			// resource.
			if (pathTemp != null && pathTemp.startsWith("http://"))
			{
				UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(pathTemp), holder.logo,
						R.drawable.img_default_220);
			}
			else
			{
				UniversalImageLoadTool.display_default(pathTemp, holder.logo, R.drawable.img_default_220);
			}

			return convertView;
		}

		private class ViewHolder
		{
			ImageView logo;
		}
	}
}
