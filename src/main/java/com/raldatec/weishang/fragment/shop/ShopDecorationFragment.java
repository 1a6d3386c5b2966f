/*
 * Shows a grid of shop templates and lets the user choose one as the shop's template. Templates
 * are read first from a serialized cache file, and only when that gives nothing are they fetched
 * over HTTP into m_list4Add, saved to the same file and handed to m_uiHandler, which swaps them
 * into m_list on the main thread. A tap reported by the adapter through adapterHandler sets
 * m_tempChosen and posts it to the server. On success, saveAndUpdate writes the new template id
 * into the global shop info, re-marks the chosen flags and re-saves both files. The done button
 * either finishes the activity or, on a first-time flow, offers to go on to creating goods.
 */
package com.raldatec.weishang.fragment.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.goods.CreateGoodsActivity;
import com.raldatec.weishang.adapter.ShopTemplateAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.ShopTemplate;
import com.raldatec.weishang.vo.ShopTemplateSerializable;
import com.raldatec.weishang.widget.MyGridView;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopDecorationFragment extends Fragment implements View.OnClickListener{
	private LinearLayout llBack;
	private Button btn_done;
	
	/**
	 * Backing list of the grid; the adapter is built with this same instance, so after init it is
	 * only cleared and refilled, never reassigned.
	 */
	private List<ShopTemplate>m_list;
	/**
	 * Staging list filled by the network callback and drained into m_list by m_uiHandler; while it
	 * is empty the handler does nothing.
	 */
	private List<ShopTemplate>m_list4Add;
	
	private ShopTemplateAdapter m_adapter;
	/**
	 * Template that is sent by setShopTemplate and marked chosen by saveAndUpdate; it is set
	 * either from the shop's current template_id while loading or from a tapped grid item.
	 */
	private ShopTemplate m_tempChosen;
	private MyGridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop_decoration, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init calls getView(), which returns the layout inflated in onCreateView by the time this
		// callback runs.
		init();
	}

	@Override
	public void onPause() {
		// The analytics pause and resume calls are paired across onPause and onResume.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	/************private methods****************/
	private void init() {
		// Must run before the adapter is built, because it creates m_list, which the adapter is
		// constructed with.
		initTemplateList();
		
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		btn_done = (Button) getView().findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);
		
		gridView = (MyGridView) getView().findViewById(R.id.gv_content);
		// The adapter reports a tapped position back through adapterHandler as a message with what
		// 1 and an "index" extra.
		m_adapter = new ShopTemplateAdapter(getActivity(), m_list, gridView, adapterHandler);
		gridView.setAdapter(m_adapter);
		
		/**********滑动时暂停加载图片****************************/
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                // Image loading is paused during any scroll state and resumed only when the grid
                // settles to idle.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
                	UniversalImageLoadTool.resume();  
                } else {  
                	UniversalImageLoadTool.pause();  
                }  
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
            }  
        }); 
	}
	
	/**
	 * 初始化数据列表
	 */
	private void initTemplateList() {
		// Both lists are created fresh on each init, so any earlier contents are dropped.
		m_list = new ArrayList<ShopTemplate>();
		m_list4Add = new ArrayList<ShopTemplate>();
		String strShopTemplatePath = FilePathUtil.getShopTemplateFilePath(getActivity());
		File file = new File(strShopTemplatePath);
		if(file.exists()) {
			ShopTemplateSerializable shopTemplateSerializable = (ShopTemplateSerializable) FileIOUtil.getObject(strShopTemplatePath);
			List<ShopTemplate>lTemplate = shopTemplateSerializable.getList();
			if(lTemplate != null && lTemplate.size() > 0) {
				for(ShopTemplate shopTemplate : lTemplate) {
					// Each cached entry is deep-copied and its choose flag is recomputed rather
					// than read from the file; for example, a shop template_id of 3 marks only
					// entries with id 3, and a negative id marks none.
					ShopTemplate temp = (ShopTemplate) shopTemplate.deepClone();
					if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getTemplate_id() >= 0
							&& GlobalInfo.g_shop_info.getTemplate_id() == shopTemplate.getTemplate_id()) {
						temp.setChoose(true);
						m_tempChosen = temp;
					}else {
						temp.setChoose(false);
					}
					m_list.add(temp);
				}
			}
		}
		// The network is used only when the cache file is missing or holds no templates; a
		// non-empty cache is not refreshed here.
		if(m_list.isEmpty()) {
			getShopTemplate();
		}
	}
	
	/**
	 * 获取店铺模板
	 */
	private void getShopTemplate() {
		// Without a network the user gets a warning and the grid stays as built from the cache.
		if(!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.storefront.example/shop/getShopTemplates", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Non-200 responses, like onFailure below, leave the grid unchanged and show
				// nothing to the user.
				if(responseInfo == null || responseInfo.statusCode != 200) {
					return;
				}
				Object result = responseInfo.result;
				try {
					if(result != null) {
						JSONObject jsonResponse = new JSONObject(responseInfo.result);
						JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
						if(jsonMeta != null) {
							String strStatus = jsonMeta.optString("status");
							// The status must equal the same value that setShopTemplate treats as
							// success.
							if(strStatus != null && ("N000000".equals(strStatus))) {
								JSONArray arrData = jsonResponse.optJSONArray("data");
								if(arrData != null && arrData.length() > 0) {
									int len = arrData.length();
									// Cleared before parsing so that a repeated fetch does not
									// append duplicate entries.
									m_list4Add.clear();
									for(int i = 0; i<len; i++) {
										JSONObject obj = arrData.getJSONObject(i);
										int template_id = obj.optInt("template_id");
										String template_name = obj.optString("template_name");
										String thumb_path = obj.optString("thumb_path");
										long create_time = obj.optLong("create_time");
										ShopTemplate template = new ShopTemplate();
										template.setTemplate_id(template_id);
										template.setTemplate_name(template_name);
										template.setThumb_path(thumb_path);
										template.setCreate_time(create_time);
										if(GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getTemplate_id() >= 0
												&& GlobalInfo.g_shop_info.getTemplate_id() == template_id) {
											template.setChoose(true);
											// Deep copy, so m_tempChosen is a separate object from
											// the entry placed in the list.
											m_tempChosen = (ShopTemplate) template.deepClone();
										}else {
											template.setChoose(false);
										}
										m_list4Add.add(template);
									}
									if(m_list4Add.size() > 0) {
										ShopTemplateSerializable shopTemplateSerializable = new ShopTemplateSerializable();
										shopTemplateSerializable.setList(m_list4Add);
										String strShopTemplatePath = FilePathUtil.getShopTemplateFilePath(getActivity());
										// Caching the list lets the next init read templates from
										// the file instead of the network.
										FileIOUtil.saveObject(strShopTemplatePath, shopTemplateSerializable);
									}
									// The list swap is posted to m_uiHandler instead of done here,
									// and it only happens when the data array had at least one
									// entry.
									m_uiHandler.sendEmptyMessage(0);
								}
							}
						}
					}
				}catch(Exception e) {
					// A parse error ends the callback without posting to m_uiHandler, so m_list is
					// not touched.
					return;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * 设置店铺模板
	 */
	private void setShopTemplate() {
		if(!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		
		// A request needs a chosen template and a shop id of zero or more; otherwise an error is
		// shown and nothing is sent.
		if(m_tempChosen == null || GlobalInfo.g_shop_info == null || GlobalInfo.g_shop_info.getShop_id() < 0) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_set_shop_template_failed);
			return;
		}
		
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		// Both ids go in the POST body as decimal strings.
		params.addBodyParameter("shop_id", "" + GlobalInfo.g_shop_info.getShop_id());
		params.addBodyParameter("template_id", "" + m_tempChosen.getTemplate_id());
		
		MyHttpTool http = new MyHttpTool();
		http.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.storefront.example/shop/setShopTemplate", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// bFlag becomes true once any meta status is read: success shows the success tip,
				// any other status shows the server's info text, and only an unreadable response
				// falls through to the generic failure message.
				boolean bFlag = false;
				if(responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
					try {
						JSONObject jsonResponse = new JSONObject(responseInfo.result);
						JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
						if(jsonMeta != null) {
							// The null default separates a missing status from an empty one.
							String strStatus = jsonMeta.optString("status", null);
							if(strStatus != null) {
								String strInfo = jsonMeta.optString("info");
								bFlag = true;
								if("N000000".equals(strStatus)) {
									ToastTool.showSuccessTips(getActivity(), R.string.string_success_set_shop_template);
									// Local state changes only after the server accepts the
									// choice.
									saveAndUpdate();
								}else {
									ToastTool.showErrorTips(getActivity(), strInfo);
								}
							}
						}
					}catch(Exception e) {
						
					}
				}
				if(!bFlag) {
					ToastTool.showErrorTips(getActivity(), R.string.string_error_set_shop_template_failed);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_set_shop_template_failed);
			}
		});
	}
	
	/**
	 * 本地保存，并更新界面
	 */
	private void saveAndUpdate() {
		// Updates the shared shop info in memory and in its file, so other readers of the global
		// object see the new template id.
		if(m_tempChosen != null && GlobalInfo.g_shop_info != null) {
			//修改g_shop_info
			GlobalInfo.g_shop_info.setTemplate_id(m_tempChosen.getTemplate_id());
			//保存到本地
			String strShopInfoPath = FilePathUtil.getShopInfoFilePath(getActivity());
			FileIOUtil.saveObject(strShopInfoPath, GlobalInfo.g_shop_info);
		}
		//保存到本地
		for(ShopTemplate shopTemplate : m_list) {
			if(m_tempChosen != null && m_tempChosen.getTemplate_id() == shopTemplate.getTemplate_id()) {
				shopTemplate.setChoose(true);
			}else {
				shopTemplate.setChoose(false);
			}
		}
		// Rewriting the cache keeps the choice when the screen is reopened from the file.
		ShopTemplateSerializable shopTemplateSerializable = new ShopTemplateSerializable();
		shopTemplateSerializable.setList(m_list);
		String strShopTemplatePath = FilePathUtil.getShopTemplateFilePath(getActivity());
		FileIOUtil.saveObject(strShopTemplatePath, shopTemplateSerializable);
		//更新界面
		if(m_tempChosen != null) {
			m_adapter.setbChooseChangeFlag(true);
			m_adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示弹窗确定是否去创建商品
	 */
	private void showCreateGoodsDlg() {
		final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_yes_no);
		
		TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
		tvNotice.setText(getActivity().getResources().getString(R.string.string_notice_create_first_goods));
		
		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		tvOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				//去发布商品
				GlobalCache.g_flag_shop_decoration_first = false;
				GlobalCache.g_flag_create_goods_first = true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), CreateGoodsActivity.class);
				startActivity(intent);
				// Finishing the host activity keeps Back from returning to this screen.
				getActivity().finish();
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	/**************Handler******************/
	private Handler adapterHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				// The index defaults to 0 when the extra is missing, and positions at or past the
				// list size are ignored.
				int pos = msg.getData().getInt("index", 0);
				if(m_list != null && pos < m_list.size()) {
					// Here m_tempChosen refers to the list entry itself, not a copy.
					m_tempChosen = m_list.get(pos);
					
					//设置模板 --  选中项 m_tempChosen
					setShopTemplate();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Contents are replaced in place so the adapter, which holds the same list, sees them,
			// and the staging list is emptied for the next fetch.
			if(!m_list4Add.isEmpty()) {
				m_list.clear();
				m_list.addAll(m_list4Add);
				m_list4Add.clear();
				m_adapter.notifyDataSetChanged();
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.btn_done:
			// ShopManagementFragment clears this flag before opening decoration, so from that path
			// Done simply finishes.
			if( GlobalCache.g_flag_shop_decoration_first ) {
				showCreateGoodsDlg();
			}else {
				getActivity().finish();
			}
			break;
		}
	}

}
