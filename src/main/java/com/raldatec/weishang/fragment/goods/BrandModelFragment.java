/*
 * Shows one brand's models in a letter-indexed list and stores the tapped model in GlobalCache
 * before closing the activity. init wires the views and calls requestBrandModel. Its HTTP callback
 * parses the models into a staging list and hands it to m_uiHandler. That handler copies the
 * staging list into the shown list and the full list and rebuilds the adapter. Each ModelAdapter
 * build also rebuilds the shared alphaIndexer that the side letter bar scrolls by. The search box
 * filters the full list by name, and the "other" entry opens a dialog for a typed model name.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Dialog;
import android.content.Context;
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
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalMethod;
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

public class BrandModelFragment extends Fragment {

	private EditText m_etSearch;
	private ImageView m_ivDelete;
	private TextView m_tvCancel;
	private ListView m_lvModel;

	/**
	 * Replaced with a new ModelAdapter on every list change, because only the constructor rebuilds
	 * alphaIndexer.
	 */
	private BaseAdapter m_adapter;
	/**
	 * Rows now shown, either all models or the current search matches; adapters hold this same
	 * instance.
	 */
	private List<BrandModelInfo> m_lModel;
	/**
	 * Unfiltered result of the last load, used as the source for search filtering and for
	 * restoring.
	 */
	private List<BrandModelInfo> m_lModelAll;
	/**
	 * Staging list filled by the response parser and drained by m_uiHandler.
	 */
	private List<BrandModelInfo> m_lModel4Add;

	/**
	 * Maps a first letter to the list position where its section starts, rebuilt by each
	 * ModelAdapter constructor.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private LetterListView m_lvLetter;

	private LoadingDialog dlgWait;

	/**
	 * Installs staged rows only when some were staged; a parsed response always stages at least
	 * the "other" entry.
	 */
	private Handler m_uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!m_lModel4Add.isEmpty()) {
				m_lModel.clear();
				m_lModel.addAll(m_lModel4Add);
				m_lModelAll.clear();
				m_lModelAll.addAll(m_lModel4Add);
				m_lModel4Add.clear();
				// A new adapter is built so alphaIndexer matches the new rows.
				m_adapter = new ModelAdapter(getActivity(), m_lModel);
				m_lvModel.setAdapter(m_adapter);
			}
		}
	};

	// 0: show the loading dialog, 1: dismiss it
	private Handler dlgHandler = new Handler() {
		// Overrides dispatchMessage, so messages are handled at once without the usual callback
		// lookup.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A dialog that is still showing is dismissed first, so two requests never stack
				// two loading dialogs.
				if (dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				break;
			case 1:
				// Dismisses only while the activity is alive, because dismissing against a
				// finishing window can fail.
				if (dlgWait != null && dlgWait.isShowing()
						&& getActivity() != null
						&& !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_brand_model, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here because init reads views through getView(), which exists only after
		// onCreateView.
		init();
	}

	@Override
	public void onPause() {
		// Reports the pause and resume of this page to the analytics library so it can track
		// sessions.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void init() {
		m_tvCancel = (TextView) getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		m_lvModel = (ListView) getView().findViewById(R.id.lv_model);
		m_lModelAll = new ArrayList<BrandModelInfo>();
		m_lModel = new ArrayList<BrandModelInfo>();
		m_lModel4Add = new ArrayList<BrandModelInfo>();
		m_adapter = new ModelAdapter(getActivity(), m_lModel);
		m_lvModel.setAdapter(m_adapter);
		m_lvModel.setOnItemClickListener(new ModelItemClickListener());
		
		m_lvLetter = (LetterListView) getView().findViewById(R.id.lv_letter);
		m_lvLetter.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		m_etSearch = (EditText) getView().findViewById(R.id.et_search);
		// Each text change either filters m_lModelAll into m_lModel or restores the full list.
		m_etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button tracks the raw length, while filtering below uses trimmed text,
				// so whitespace-only input shows the button but lists everything.
				if (s.length() == 0) {
					m_ivDelete.setVisibility(View.GONE);
				} else {
					m_ivDelete.setVisibility(View.VISIBLE);
				}
				
				String strContent = s.toString().trim();
				if (strContent.length() > 0) {
					ArrayList<BrandModelInfo> alTemp = new ArrayList<BrandModelInfo>();
					for (BrandModelInfo model : m_lModelAll) {
						// Case-sensitive substring match on the model name; for example "S1"
						// matches "MS10" but not "s10".
						if (model.getModel_name().contains(strContent)) {
							alTemp.add(model);
						}
					}
					m_lModel.clear();
					m_lModel.addAll(alTemp);
					m_adapter = new ModelAdapter(getActivity(), m_lModel);
					m_lvModel.setAdapter(m_adapter);
				} else {
					// With an empty query the full list is copied back only when it differs in
					// size from the shown one, which avoids rebuilding the adapter needlessly.
					if (m_lModel.size() != m_lModelAll.size()) {
						m_lModel.clear();
						m_lModel.addAll(m_lModelAll);
						m_adapter = new ModelAdapter(getActivity(), m_lModel);
						m_lvModel.setAdapter(m_adapter);
					}
				}
			}
		});
		// Assigned after the watcher is registered; the watcher reads it only when the text
		// changes, later on.
		m_ivDelete = (ImageView) getView().findViewById(R.id.iv_delete);
		m_ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_etSearch.setText("");
			}
		});
		
		requestBrandModel();
	}

	/**
	 * Needs network access and a brand id above zero in GlobalCache; otherwise it shows a tip and
	 * sends no request.
	 */
	private void requestBrandModel() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			return;
		}
		if (GlobalCache.g_brand_info == null || GlobalCache.g_brand_info.getBrand_id() <= 0) {
			ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
			return;
		}
		
		// Every path after this point sends message 1, in onSuccess or onFailure, so the loading
		// dialog is closed.
		dlgHandler.sendEmptyMessage(0);
		
		String strBrandID = "" + GlobalCache.g_brand_info.getBrand_id();

		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		params.addBodyParameter("brand_id", strBrandID);
		String strCategoryID = null;
		// The category is sent only when it is set with an id above zero; otherwise the request
		// filters by brand alone.
		if (GlobalCache.g_category_info_2 != null && GlobalCache.g_category_info_2.getCategory_id() > 0) {
			strCategoryID = "" + GlobalCache.g_category_info_2.getCategory_id();
		}
		if (strCategoryID != null) {
			params.addBodyParameter("cate_id", strCategoryID);
		}
		MyHttpTool http = new MyHttpTool();
		String strURL = "http://api.mall.example/basic/getNewModelsListByBrandId";
		http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						dlgHandler.sendEmptyMessage(1);
						
						// Non-200 responses, a missing meta or data, or a different status leave
						// the list unchanged without any tip.
						if (responseInfo != null && responseInfo.statusCode == 200) {
							Object result = responseInfo.result;
							try {
								if (result != null) {
									JSONObject jsonResponse = new JSONObject(
											responseInfo.result);
									JSONObject jsonMeta = jsonResponse
											.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta
												.optString("status");

										if (strStatus != null
												&& "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											if (jsonData != null) {
												JSONArray arr = jsonData
														.optJSONArray("list");
												// Builds the staged list in three parts: the leading
												// frequent rows, then the "other" row, then all
												// remaining rows.
												if (arr != null) {
													m_lModel4Add.clear();
													int len = arr.length();
													int index = 0;
													// Reads rows while is_often is 1 and stops at the
													// first other value; index then marks where the rest
													// begins.
													for (index = 0; index < len; index++) {
														JSONObject obj = arr
																.getJSONObject(index);
														int model_id = obj
																.optInt("model_id");
														int brand_id = obj
																.optInt("brand_id");
														String model_name = obj
																.optString("model_name");
														String first_letter = obj
																.optString("first_letter");
														int is_often = obj.optInt("is_often");

														// For is_often values [1,1,0,1], rows 0 and 1 are
														// added here and the loop stops with index 2.
														if (is_often != 1) {
															break;
														}
														BrandModelInfo info = new BrandModelInfo();
														info.setModel_id(model_id);
														info.setBrand_id(brand_id);
														info.setModel_name(model_name);
														info.setFirst_letter(first_letter);
														if (is_often == 1) {
															info.setFrequently_used(true);
														} else {
															info.setFrequently_used(false);
														}
														m_lModel4Add.add(info);
													}
													
													//add a other
													BrandModelInfo infoOther = new BrandModelInfo();
													infoOther.setModel_id(-10);
													infoOther.setBrand_id(GlobalCache.g_brand_info.getBrand_id());
													infoOther.setModel_name(getResources().getString(R.string.string_other));
													// Letter "#" gives the entry its own section in the
													// letter index.
													infoOther.setFirst_letter("#");
													infoOther.setFrequently_used(false);
													m_lModel4Add.add(infoOther);
													
													// Continuing the [1,1,0,1] example, this adds rows 2
													// and 3; row 3 is still flagged as frequently used.
													if (index < len) {
														for (int i = index; i < len; i++) {
															JSONObject obj = arr
																	.getJSONObject(i);
															int model_id = obj
																	.optInt("model_id");
															int brand_id = obj
																	.optInt("brand_id");
															String model_name = obj
																	.optString("model_name");
															String first_letter = obj
																	.optString("first_letter");
															int is_often = obj.optInt("is_often");

															BrandModelInfo info = new BrandModelInfo();
															info.setModel_id(model_id);
															info.setBrand_id(brand_id);
															info.setModel_name(model_name);
															info.setFirst_letter(first_letter);
															if (is_often == 1) {
																info.setFrequently_used(true);
															} else {
																info.setFrequently_used(false);
															}
															m_lModel4Add.add(info);
														}
													}
													// The staging list is handed to m_uiHandler, which
													// installs it into the views.
													m_uiHandler.sendEmptyMessage(0);

													return;
												}
											}
										}
									}
								}
							} catch (Exception e) {
								// A row that is not a JSON object, or any other parse error, lands
								// here, and nothing is staged.
								ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
					}
				});
	}
	
	/**
	 * Asks for a free-text model name; blank input is ignored and the dialog stays open.
	 */
	private void chooseOther() {
		final Dialog dialog = new Dialog(getActivity(),R.style.myCustomizedDialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_model_other);
		final EditText etModel = (EditText) window.findViewById(R.id.et_model);
		TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
		
		tvOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strModel = etModel.getText().toString().trim();
				if (strModel.length() > 0) {
					// Stores a made-up entry with model id -10; without a valid brand in
					// GlobalCache the brand id is -10 as well.
					GlobalCache.g_brand_model_info = new BrandModelInfo();
					GlobalCache.g_brand_model_info.setModel_id(-10);
					if (GlobalCache.g_brand_info != null && GlobalCache.g_brand_info.getBrand_id() > 0) {
						GlobalCache.g_brand_model_info.setBrand_id(GlobalCache.g_brand_info.getBrand_id());
					} else {
						GlobalCache.g_brand_model_info.setBrand_id(-10);
					}
					GlobalCache.g_brand_model_info.setModel_name(strModel);
					GlobalCache.g_brand_model_info.setFirst_letter("#");
					GlobalCache.g_brand_model_info.setFrequently_used(false);
					// Finishing the activity returns control to the caller, which reads the choice
					// from GlobalCache.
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
	public void onDestroy() {
		// Closes a loading dialog still open when the fragment is destroyed, so it does not
		// outlive its window.
		if (dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}
	
	private class ModelItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			BrandModelInfo info = m_lModel.get(pos);
			// Ids at most zero mark the "other" row, which needs a typed name instead of a direct
			// pick.
			if (info.getModel_id() <= 0) {
				chooseOther();
			} else {
				// A deep copy is stored so the cached choice stays separate from the row object in
				// this list.
				GlobalCache.g_brand_model_info = (BrandModelInfo) info.deepClone();
				getActivity().finish();
			}
		}
	}
	
	private class ModelAdapter extends BaseAdapter {
		private List<BrandModelInfo> list;
		private LayoutInflater inflater;

		/**
		 * Builds alphaIndexer by skipping frequent rows and recording where each new first letter
		 * starts.
		 */
		public ModelAdapter(Context context, List<BrandModelInfo> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			alphaIndexer = new HashMap<String, Integer>();
			int iCount = 0;
			for (int i = 0; i < list.size(); i++) {
				BrandModelInfo info = list.get(i);
				// iCount counts frequent rows seen so far, so pos < 0 below means the first
				// non-frequent row.
				if (info.isFrequently_used()) {
					iCount++;
					continue;
				}
				// 当前拼音首字母
				String currentStr = info.getFirst_letter();
				// 前面拼音首字母
				int pos = i - 1 - iCount;
				// For rows [A*, B*, "#", C(c), D(c)] with * marking frequent rows, "#" maps to 2
				// and "c" maps to 3. A letter that comes back after another letter is overwritten
				// with its later index.
				String previewStr = pos >= 0 ? list
						.get(i - 1).getFirst_letter() : " ";
				if (!previewStr.equals(currentStr)) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_brand_model, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView
						.findViewById(R.id.tv_alpha);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(this.list.get(position).getModel_name());
			
			// Counts the frequent rows in the whole list again, on every call.
			int iCount = 0;
			for (int i = 0; i < list.size(); i++) {
				if (this.list.get(i).isFrequently_used()) {
					iCount++;
				}
			}
			
			// 当前拼音首字母
			String currentStr = this.list.get(position).getFirst_letter();
			// 前面拼音首字母
			int pos = position - 1 - iCount;
			String previewStr = pos >= 0 ? this.list
					.get(position - 1).getFirst_letter() : " ";
			// Rows before iCount never show a header. Row iCount always shows one, because pos is
			// -1 and the letter compares with " ". Later rows show a header when their letter
			// differs from the row above.
			if (position - iCount >= 0 && !previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the two text views on the recycled row so findViewById runs once per inflated
		 * row.
		 */
		private class ViewHolder {
			TextView alpha;
			TextView name;
		}

	}

	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no section in alphaIndexer are ignored, so the list does not move.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				m_lvModel.setSelection(position);
			}
		}

	}
}
