/*
 * Shows a two-list province and city picker and hands the choice back to the hosting activity as
 * its result. Province data comes from GlobalInfo.g_adminInfo when it has entries; otherwise a
 * POST request fetches it, and the parsed reply replaces the global, is saved to a file and
 * refills the province list. Tapping a province rebuilds the right list's adapter and click
 * listener for that province's cities, and the first province is selected by default.
 * m_selectedProvince and m_lSelectedCity are shared by these listeners and read by the Done
 * button, which puts both in an Intent and finishes the activity.
 */
package com.raldatec.weishang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.adapter.CityAdapter;
import com.raldatec.weishang.adapter.ProvinceAdapter;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.vo.AdminAreaSerializable;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.ProvinceInfo;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class ChooseCityFragment extends Fragment {
	/**
	 * Bundle keys under which the Done button stores the province and city; whoever reads the
	 * result must use the same keys.
	 */
	public static final String kSelectedProvince = "selected_province";
	public static final String kSelectedCity = "selected_city";
	private ListView m_lvLeft, m_lvRight;
	private LinearLayout llBack;
	private ArrayList<ProvinceInfo> m_alAdminArea;
	private ProvinceAdapter m_pAdapter;
	private CityAdapter m_cAdapter;
	/**
	 * Holds at most one city, because every city tap clears it before adding and a change of
	 * province clears it too.
	 */
	private LinkedList<CityInfo> m_lSelectedCity;
	/**
	 * A deepClone copy of the tapped province, replaced only when the tapped province's id differs
	 * from this one's.
	 */
	private ProvinceInfo m_selectedProvince;
	private TextView m_tvDone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choose_city, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initCtrl must run first, because initData and selectDefult use m_lvLeft and m_lvRight,
		// which are looked up there.
		initCtrl();
		initData();
	}

	private void initCtrl() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves through the normal back path, so no result Intent is set.
				getActivity().onBackPressed();
			}
		});
		m_lvLeft = (ListView) getView().findViewById(R.id.lv_left);
		m_lvRight = (ListView) getView().findViewById(R.id.lv_right);
		m_tvDone = (TextView) getView().findViewById(R.id.tv_done);
		m_tvDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bdl = new Bundle();
				// Still null if the province list was empty and nothing was ever selected.
				bdl.putSerializable(kSelectedProvince, m_selectedProvince);
				// With no city picked, the city key is still stored, with a null value.
				if (m_lSelectedCity.size() > 0) {
					bdl.putSerializable(kSelectedCity, (Serializable) m_lSelectedCity.get(0));
				} else {
					bdl.putSerializable(kSelectedCity, null);
				}

				intent.putExtras(bdl);
				// setResult followed by finish returns the Intent to the activity that started
				// this one for a result.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}

	@Override
	public void onPause() {
		// 友盟自定义页面统计
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		// 友盟自定义页面统计
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void initData() {
		// Both lists are created before getAdminInfo, whose callback clears and refills
		// m_alAdminArea.
		m_lSelectedCity = new LinkedList<CityInfo>();
		m_alAdminArea = new ArrayList<ProvinceInfo>();
		// A request is made only when the global data is null or empty; cached data is used as is.
		if (GlobalInfo.g_adminInfo == null || GlobalInfo.g_adminInfo.getList().isEmpty()) {
			// The request is asynchronous, so the list is still empty when selectDefult runs
			// below; the callback calls selectDefult again once data arrives.
			getAdminInfo();
		} else {
			m_alAdminArea.addAll(GlobalInfo.g_adminInfo.getList());
		}
		// The adapter is given the same list object, so the callback's clear and addAll are what
		// the left list shows.
		m_pAdapter = new ProvinceAdapter(getActivity(), m_alAdminArea);
		m_lvLeft.setAdapter(m_pAdapter);
		selectDefult();
		m_lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_pAdapter.setSelectedPosition(position);
				m_pAdapter.notifyDataSetInvalidated();

				m_cAdapter = new CityAdapter(getActivity(), m_alAdminArea.get(position).getlCity());
				m_lvRight.setAdapter(m_cAdapter);
				ProvinceInfo pInfo = m_alAdminArea.get(position);
				if (m_selectedProvince != null) {
					// Tapping the same province again keeps the earlier city choice; switching
					// province takes a new clone and clears the city.
					if (m_selectedProvince.getProvince_id() != pInfo.getProvince_id()) {
						m_selectedProvince = (ProvinceInfo) pInfo.deepClone();
						m_lSelectedCity.clear();
					}
				} else {
					m_selectedProvince = (ProvinceInfo) pInfo.deepClone();
					m_lSelectedCity.clear();
				}
				// Copies position into a final local so the city listener built for this tap reads
				// cities from the tapped province.
				final int location = position;
				m_lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						CityInfo cInfo = m_alAdminArea.get(location).getlCity().get(pos);
						m_lSelectedCity.clear();
						m_lSelectedCity.add(cInfo);
						m_cAdapter.setSelectedCity(m_lSelectedCity);
						m_cAdapter.notifyDataSetInvalidated();
					}
				});
			}
		});
	}

	/**
	 * Does for index 0 what a province tap does for any index; its city listener always reads
	 * province 0's cities.
	 */
	private void selectDefult() {
		// On an empty list nothing is selected and m_selectedProvince keeps its value.
		if (m_alAdminArea != null && m_alAdminArea.size() > 0) {
				m_pAdapter.setSelectedPosition(0);
				m_pAdapter.notifyDataSetInvalidated();

				m_cAdapter = new CityAdapter(getActivity(), m_alAdminArea.get(0).getlCity());
				m_lvRight.setAdapter(m_cAdapter);
				ProvinceInfo pInfo = m_alAdminArea.get(0);
				if (m_selectedProvince != null) {
					if (m_selectedProvince.getProvince_id() != pInfo.getProvince_id()) {
						m_selectedProvince = (ProvinceInfo) pInfo.deepClone();
						m_lSelectedCity.clear();
					}
				} else {
					m_selectedProvince = (ProvinceInfo) pInfo.deepClone();
					m_lSelectedCity.clear();
				}
				m_lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						CityInfo cInfo = m_alAdminArea.get(0).getlCity().get(position);
						m_lSelectedCity.clear();
						m_lSelectedCity.add(cInfo);
						m_cAdapter.setSelectedCity(m_lSelectedCity);
						m_cAdapter.notifyDataSetInvalidated();
					}
				});
		}
	}

	/**
	 * 获取省市县信息
	 */
	private void getAdminInfo() {
		// Without a network only a warning is shown; the list stays empty and there is no retry.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// 本地存储的省市县版本号
			String strVer = "";
			if (GlobalInfo.g_adminInfo != null && GlobalInfo.g_adminInfo.getVersion() != null) {
				strVer = GlobalInfo.g_adminInfo.getVersion();
			}
			params.addBodyParameter("v", strVer);
			final String local_ver = strVer;
			MyHttpTool http = new MyHttpTool();
			// onStart, onLoading and onFailure do nothing, so a failed request leaves the screen
			// unchanged with no message.
			http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.store.example/basic/getAreas", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 返回有意义的结果
					if (responseInfo != null && (responseInfo.statusCode == 200 && responseInfo.result != null)) {
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							String strStatus = null;
							// 检查meta信息
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if (jsonMeta == null) {
								return;
							}

							// 检查status，只有为N000000时，才表示成功
							strStatus = jsonMeta.optString("status");
							if (strStatus == null || !"N000000".equals(strStatus)) {
								return;
							}

							// 解析data信息
							JSONObject jsonData = jsonResponse.optJSONObject("data");
							if (jsonData == null) {
								return;
							}

							// 判断是否需要更新本地数据
							String server_ver = jsonData.optString("v");
							// optString gives "" for a missing key, so with no local version and
							// no "v" in the reply, "" equals "" and no update happens.
							if (server_ver == null || local_ver.equals(server_ver)) {
								return;
							}

							// 更新
							GlobalInfo.g_adminInfo = new AdminAreaSerializable(jsonData);
							if (GlobalInfo.g_adminInfo != null) {
								FragmentActivity act = getActivity();
								// getActivity is null once the fragment is detached; then nothing
								// is saved to the file and the lists are not refilled.
								if (act != null) {
									String strAdminInfoPath = FilePathUtil.getAdminInfoFilePath(act);
									FileIOUtil.saveObject(strAdminInfoPath, GlobalInfo.g_adminInfo);
									m_alAdminArea.clear();
									m_alAdminArea.addAll(GlobalInfo.g_adminInfo.getList());
									selectDefult();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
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
}
