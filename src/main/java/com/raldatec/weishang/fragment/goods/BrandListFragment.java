/*
 * Lists the brands for the cached category so the user can pick one, then moves on to model
 * selection. init wires the views and calls requestBrandInfo, whose POST callback parses the reply
 * into the staging list m_lBrand4Add. m_uiHandler then copies it into m_lBrand, the list on
 * screen, and into m_lBrandAll, the source the search box filters. Frequently used brands come
 * first, then an "other" entry, then the rest with letter headers, and each new BrandAdapter
 * rebuilds alphaIndexer for the side letter bar. A pick is stored in GlobalCache, while the
 * "other" entry opens a dialog for a typed brand and model.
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
import com.raldatec.weishang.activity.goods.BrandModelActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.BrandInfo;
import com.raldatec.weishang.vo.BrandModelInfo;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandListFragment extends Fragment {

	/**
	 * Every brand from the last successful load. Search filtering only reads it, and m_uiHandler
	 * refills it.
	 */
	private List<BrandInfo>  m_lBrandAll;
	/**
	 * The list the adapter shows. Filtering and loading refill this same object with clear and
	 * addAll, then build a new adapter over it.
	 */
	private List<BrandInfo>  m_lBrand;
	/**
	 * Staging list filled by the network callback and emptied by m_uiHandler after publishing.
	 */
	private List<BrandInfo>  m_lBrand4Add;
	private BaseAdapter      m_adapter;
	private TextView         m_tvCancel;
	private EditText         m_etSearch;
	private ImageView        m_ivDelete;
	private ListView         m_lvBrand;
	private LetterListView   m_lvLetter;
	/**
	 * Replaced whenever a BrandAdapter is built, so letter jumps follow the most recently built
	 * list.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	/**
	 * 等待层
	 */
	private LoadingDialog dlgWait;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_brand_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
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

	/**
	 * Views are looked up through getView(), so this must run after onCreateView has returned the
	 * layout, which is why onActivityCreated calls it.
	 */
	private void init() {
		// 右上角取消按钮
		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BrandListFragment.this.getActivity().onBackPressed();
			}
		});
		
		m_lvBrand = (ListView) getView().findViewById(R.id.lv_brand);

		// The lists and adapter exist before requestBrandInfo runs, so the callback and
		// m_uiHandler always have lists to fill.
		m_lBrandAll = new ArrayList<BrandInfo>();
		m_lBrand = new ArrayList<BrandInfo>();
		m_lBrand4Add = new ArrayList<BrandInfo>();
		m_adapter = new BrandAdapter(this.getActivity(), m_lBrand);
		m_lvBrand.setAdapter(m_adapter);
		m_lvBrand.setOnItemClickListener(new BrandItemClickListener());

		m_lvLetter = (LetterListView) getView().findViewById(R.id.lv_letter);
		m_lvLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// 搜索内容
		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		m_etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon follows the raw length, but filtering uses the trimmed text, so
				// typing only spaces shows the icon while restoring the full list.
				if ( 0==s.length() ) {
					m_ivDelete.setVisibility(View.GONE);
				} else {
					m_ivDelete.setVisibility(View.VISIBLE);
				}
				String strContent = s.toString().trim();
				if ( strContent.length()>0 ) {
					ArrayList<BrandInfo> alTemp = new ArrayList<BrandInfo>();
					for ( BrandInfo brandInfo : m_lBrandAll )
					{
						// This is a substring match on the name, so searching "an" keeps every
						// brand whose name contains "an", in m_lBrandAll order, and frequently
						// used brands stay first.
						if( brandInfo.getBrand_name().contains(strContent) ) {
							alTemp.add(brandInfo);
						}
					}

					m_lBrand.clear();
					m_lBrand.addAll(alTemp);

					// A new adapter is built instead of notifying the old one, because its
					// constructor recomputes alphaIndexer for the filtered rows.
					m_adapter = new BrandAdapter(BrandListFragment.this.getActivity(), m_lBrand);
					m_lvBrand.setAdapter(m_adapter);
				} else {
					// Equal sizes mean the full list is already shown, which skips a needless
					// rebuild when the box is cleared again.
					if ( m_lBrand.size()!=m_lBrandAll.size() ) {
						m_lBrand.clear();
						m_lBrand.addAll(m_lBrandAll);

						m_adapter = new BrandAdapter(BrandListFragment.this.getActivity(), m_lBrand);
						m_lvBrand.setAdapter(m_adapter);
					}
				}
			}
		});
		
		m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
		});

		// 请求品牌信息
		requestBrandInfo();
	}

	/**
	 * 请求品牌信息
	 */
	private void requestBrandInfo() {
		// Without a network only a warning is shown: no request is sent and the loading dialog is
		// not opened.
		if ( !GlobalMethod.isNetworkAvailable(BrandListFragment.this.getActivity()) ) {
			ToastTool.showWarningTips(BrandListFragment.this.getActivity(),
					R.string.string_error_no_network);
		} else {
			// Message 0 opens the loading dialog, and both onSuccess and onFailure send 1 to close
			// it.
			dlgHandler.sendEmptyMessage(0);

			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			String strCategoryID = null;
			// The second-level cached category wins when its id is positive, otherwise the
			// first-level one is used. With neither, no cate_id is sent.
			if ( GlobalCache.g_category_info_2!=null && GlobalCache.g_category_info_2.getCategory_id()>0 ) {
				strCategoryID = "" + GlobalCache.g_category_info_2.getCategory_id();
			} else if ( GlobalCache.g_category_info_1!=null && GlobalCache.g_category_info_1.getCategory_id()>0 ) {
				strCategoryID = "" + GlobalCache.g_category_info_1.getCategory_id();
			}
			if ( strCategoryID!=null ) {
				params.addBodyParameter("cate_id", strCategoryID);
			}
			MyHttpTool http = new MyHttpTool();
			http.send(BrandListFragment.this.getActivity(), HttpRequest.HttpMethod.POST,
					"http://api.shop.example/basic/getNewBrandsListByCateId",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dlgHandler.sendEmptyMessage(1);
							// A non-200 code, missing meta or data, or a status other than
							// "N000000" ends here with no message and the list unchanged.
							if ( responseInfo!=null && 200==responseInfo.statusCode) {
								Object result = responseInfo.result;
								JSONObject jsonResponse;
								try {
									if ( null!=result ) {
										jsonResponse = new JSONObject(responseInfo.result);
										JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
										if ( jsonMeta!=null ) {
											String strStatus = jsonMeta.optString("status");
											if ( strStatus!=null &&
													"N000000".equals(strStatus) ) {
												JSONObject jsonData = jsonResponse.optJSONObject("data");
												if ( jsonData!=null ) {
													JSONArray arr = jsonData.optJSONArray("list");
													if ( arr!=null ) {
														// Cleared before parsing so entries from an earlier
														// reply do not carry over.
														m_lBrand4Add.clear();
														int len = arr.length();
														int i;
														// 热门品牌排在列表最前，遇到第一个非热门品牌时停止
														for ( i = 0; i<len; ++i ) {
															JSONObject obj = arr.getJSONObject(i);
															int brand_id = obj.optInt("brand_id");
															String brand_name = obj.optString("brand_name");
															int is_often = obj.optInt("is_often");
															int sort = obj.optInt("sort");
															String first_letter = obj.optString("first_letter");

															if ( is_often==1 ) {// 热门品牌
																BrandInfo info = new BrandInfo();
																info.setBrand_id(brand_id);
																info.setBrand_name(brand_name);
																info.setSort(sort);
																info.setFirst_letter(first_letter);
																if ( is_often==1 ) {
																	info.setFrequently_used(true);
																} else {
																	info.setFrequently_used(false);
																}
																m_lBrand4Add.add(info);
															} else {
																break;
															}
														}

														// 添加“其他品牌”
														BrandInfo infoOther = new BrandInfo();
														infoOther.setBrand_id(-10);
														infoOther.setBrand_name(BrandListFragment.this.getResources().getString(R.string.string_other));
														infoOther.setFirst_letter("#");
														infoOther.setFrequently_used(false);
														m_lBrand4Add.add(infoOther);
														
														// i is where the first loop stopped. For a reply
														// [hot A, hot B, C, D] it stops at 2, giving A, B,
														// other, C, D. If every brand is hot, i equals len
														// and nothing is added here.
														if ( i<len ) {
															for ( int k = i; k<len; ++k ) {
																JSONObject obj = arr.getJSONObject(k);
																int brand_id = obj.optInt("brand_id");
																String brand_name = obj.optString("brand_name");
																int is_often = obj.optInt("is_often");
																int sort = obj.optInt("sort");
																String first_letter = obj.optString("first_letter");

																BrandInfo info = new BrandInfo();
																info.setBrand_id(brand_id);
																info.setBrand_name(brand_name);
																info.setSort(sort);
																info.setFirst_letter(first_letter);
																if ( is_often==1 ) {
																	info.setFrequently_used(true);
																} else {
																	info.setFrequently_used(false);
																}
																m_lBrand4Add.add(info);
															}
														}
														// Publishing goes through m_uiHandler, which moves
														// the staging list into the shown lists.
														m_uiHandler.sendEmptyMessage(0);
													}
												}
											}
										}
									}
								} catch ( Exception e ) {
									// A parse error shows an error toast, and m_uiHandler is not
									// signalled, so nothing is published.
									ToastTool.showErrorTips(BrandListFragment.this.getActivity(),
											R.string.string_error_get_data);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dlgHandler.sendEmptyMessage(1);
							ToastTool.showErrorTips(BrandListFragment.this.getActivity(),
									R.string.string_error_get_data);
						}
					});
		}
	}

	/**
	 * 其他品牌选择
	 */
	private void chooseOther() {
		// Opened when the "other" row is picked, so the user can type a brand and a model by hand.
		final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
		dialog.show();
		Window window = dialog.getWindow();

		// 设置布局
		window.setContentView(R.layout.dialog_brand_other);
		final EditText etBrand = (EditText) window.findViewById(R.id.et_brand);
		final EditText etModel = (EditText) window.findViewById(R.id.et_model);

        TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);

        tvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strBrand = etBrand.getText().toString().trim();
				String strModel = etModel.getText().toString().trim();
				// Both fields must be non-empty after trimming. Otherwise the tap does nothing and
				// the dialog stays open.
				if ( strBrand.length()>0 && strModel.length()>0 ) {
					dialog.cancel();

		            // 设置当前品牌对象
		            GlobalCache.g_brand_info = new BrandInfo();
		            GlobalCache.g_brand_info.setBrand_id(-10);
		            GlobalCache.g_brand_info.setBrand_name(strBrand);
		            GlobalCache.g_brand_info.setFirst_letter("#");
		            GlobalCache.g_brand_info.setFrequently_used(false);
		            // 设置当前型号对象
		            GlobalCache.g_brand_model_info = new BrandModelInfo();
		            GlobalCache.g_brand_model_info.setModel_id(-10);
		            GlobalCache.g_brand_model_info.setBrand_id(-10);
		            GlobalCache.g_brand_model_info.setModel_name(strModel);
		            GlobalCache.g_brand_model_info.setFirst_letter("#");
		            GlobalCache.g_brand_model_info.setFrequently_used(false);

		            BrandListFragment.this.getActivity().finish();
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

	private class BrandAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<BrandInfo> list;

		/**
		 * Builds alphaIndexer from list. iCount counts the frequently used rows, which get no
		 * letter and are expected at the top. The first other row has i-1-iCount equal to -1, so
		 * it is compared with " ", and after that each row whose letter differs from the row
		 * before is indexed. With [hot, hot, other "#", C, C, D], "#" maps to 2, C to 3 and D to
		 * 5. A letter that returns after a different one is overwritten by its later position.
		 */
		public BrandAdapter(Context context, List<BrandInfo> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			int iCount = 0;
			for ( int i = 0; i<list.size(); ++i ) {
				BrandInfo info = list.get(i);
				if ( info.isFrequently_used() ) {
					iCount++;
					continue;
				}
				// 当前汉语拼音首字母
				String currentStr = info.getFirst_letter();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String previewStr = ( (i - 1 - iCount) >= 0 ) ? list.get(i - 1).getFirst_letter() : " ";

				if ( !previewStr.equals(currentStr) ) {
					String fl = list.get(i).getFirst_letter();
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

		/**
		 * Shows a letter header on the first row of each letter run. iCount is recounted over the
		 * whole list on every call. Rows before iCount are the frequently used ones, so
		 * position-iCount below 0 hides their header, and the first row after them compares
		 * against " " and gets one. With two frequently used rows, rows 0 and 1 show no header and
		 * row 2 shows "#".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder kept as the tag, so header visibility is
			// set in both branches below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_brand, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getBrand_name());
			// 当前汉语拼音首字母
			int iCount = 0;
			for ( int i = 0; i<list.size(); ++i ) {
				if ( list.get(i).isFrequently_used() ) {
					iCount++;
				}
			}
			String currentStr = list.get(position).getFirst_letter();
			// 上一个汉语拼音首字母，如果不存在为“ ”
			String previewStr = ( (position - 1 - iCount) >= 0 ) ? list.get(position - 1).getFirst_letter() : " ";

			if ( position - iCount>=0 && !previewStr.equals(currentStr) ) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
		}
	}

	private class BrandItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			try {
				// pos indexes m_lBrand, the list the current adapter shows, so it still matches
				// after filtering.
				BrandInfo info = m_lBrand.get(pos);
				if ( info.getBrand_id()<=0 ) {// 品牌id小于等于0，表示为是选择其他
					chooseOther();
				} else {
					// The deepClone result is stored as the chosen brand before the model screen
					// opens. This activity is then finished, so going back does not return here.
					GlobalCache.g_brand_info = (BrandInfo)info.deepClone();
					// 品牌选择完自动跳转至型号选择界面
					Intent intent = new Intent();
					intent.setClass(getActivity(), BrandModelActivity.class);
					startActivity(intent);
					BrandListFragment.this.getActivity().finish();
				}
			} catch ( Exception e ) {
				
			}
		}

	}

	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no rows in the current list have no entry and are ignored.
			if ( alphaIndexer.get(s)!=null ) {
				int position = alphaIndexer.get(s);
				m_lvBrand.setSelection(position);
			}
		}

	}

	/**
	 * Runs after a successful parse. It splits the staging list into frequently used and other
	 * brands, keeping their relative order, so [A hot, other, C] stays as it is. It then copies
	 * the result into both m_lBrand and m_lBrandAll, empties the staging list and builds a new
	 * adapter so alphaIndexer matches. An empty staging list changes nothing.
	 */
	private Handler m_uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( !m_lBrand4Add.isEmpty() ) {
				// 把最常用的排在前面
				ArrayList<BrandInfo> lAll = new ArrayList<BrandInfo>();
				ArrayList<BrandInfo> lNotOffen = new ArrayList<BrandInfo>();
				for ( int i = 0; i<m_lBrand4Add.size(); ++i ) {
					BrandInfo info = m_lBrand4Add.get(i);
					if ( info.isFrequently_used() ) {
						lAll.add(info);
					} else {
						lNotOffen.add(info);
					}
				}
				if ( lNotOffen.size()>0 ) {
					lAll.addAll(lNotOffen);
				}

				m_lBrand.clear();
				m_lBrand.addAll(lAll);

				m_lBrandAll.clear();
				m_lBrandAll.addAll(lAll);
				m_lBrand4Add.clear();
				lAll.clear();

				m_adapter = new BrandAdapter(BrandListFragment.this.getActivity(), m_lBrand);
				m_lvBrand.setAdapter(m_adapter);
			}
        }
	};

	/**
	 * Overrides dispatchMessage, so handleMessage is not involved: message 0 shows the loading
	 * dialog and message 1 closes it.
	 */
	private Handler dlgHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0://显示dlgWait
				// A dialog still showing is dismissed before a new one replaces it, so repeated
				// requests leave only one on screen.
				if ( dlgWait!=null && dlgWait.isShowing() ) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				dlgWait = new LoadingDialog(BrandListFragment.this.getActivity());
				dlgWait.show();
				break;
			case 1://关闭dlgWait
				if( dlgWait!=null && dlgWait.isShowing() ) {
					// Dismissing is skipped while the activity is gone or finishing, and the
					// reference is then kept so onDestroy can dismiss it.
					if ( BrandListFragment.this.getActivity()!=null && !BrandListFragment.this.getActivity().isFinishing() ) {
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

	/**
	 * Closes a loading dialog that outlived its request, so it is not left on a destroyed window.
	 */
	@Override
	public void onDestroy() {
		if ( dlgWait!=null && dlgWait.isShowing() ) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}

}
