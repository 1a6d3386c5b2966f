/*
 * Lets the user type a rejection reason of up to 50 trimmed characters and posts it to the server
 * as a rejection of a goods sale application. onCreate takes goods_id and shop_id from the host
 * activity's intent, init wires the back row, the live counter and the submit button, and
 * rejectApply sends the request and closes the activity once the server answers with status
 * N000000. dispatchKeyEvent adds a press-twice-to-leave guard while text is typed.
 */
package com.raldatec.weishang.fragment.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 驳回申请
 */
public class ApplyRejectFragment extends Fragment {
	
	private int m_goods_id;			//商品的goods_id
	private int m_shop_id;
	private LinearLayout llBack;
	private TextView tvCounter;
	private Button btnSubmit;			//提交按钮
	private EditText etContent;			//驳回原因
	
	/**
	 * Zero at start, so the first guarded back press always lands in the warning branch.
	 */
	private long m_ts_back = 0;			//压后退按钮的时间戳
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this bundle both ids keep their default of 0 and are posted as "0".
		Bundle bdl = getActivity().getIntent().getBundleExtra("bundle_appy_reject");
		if(bdl != null) {
			m_goods_id = bdl.getInt("goods_id");
			m_shop_id = bdl.getInt("shop_id");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_apply_reject, container, false);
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
	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		tvCounter = (TextView) getView().findViewById(R.id.tv_counter);
		// Shows "0/50" plus the unit word before anything is typed; etContent is looked up further
		// down, which works because the submit listener reads it only when clicked.
		setCounter(0);
		btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strContent = etContent.getText().toString().trim();
				// Lengths are measured after trim, so whitespace alone counts as empty; 1 to 50
				// characters submit, and 51 or more only warn.
				if(strContent.length() == 0) {
					ToastTool.showWarningTips(getActivity(), R.string.string_notice_no_content);
				} else if(strContent.length() > 50){
					ToastTool.showWarningTips(getActivity(), R.string.string_notice_too_many_words);
				} else {
					rejectApply(strContent);
				}
			}
		});
		etContent = (EditText) getView().findViewById(R.id.et_content);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field trimmed rather than using s, so the counter matches what the
				// submit check measures; typing "  ab " shows 2.
				String strContent = etContent.getText().toString().trim();
				setCounter(strContent.length());
			}
		});
	}
	//驳回申请
	private void rejectApply(String content) {
		// With no network nothing is sent and only a warning is shown.
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("goods_id", "" + m_goods_id);
			// The fixed status value 2 is posted on every rejection.
			params.addBodyParameter("sale_application_status", "" + 2);
			params.addBodyParameter("shop_id", "" + m_shop_id);
			params.addBodyParameter("rejection_content", content);
			
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(),
					HttpRequest.HttpMethod.POST, 
					"http://api.vendor.example//transaction/doAgentSaleFinishedApplication", 
					params,
					new RequestCallBack<String>(){

						@Override
						public void onStart() {}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// bFlag turns true once a meta object is parsed, since optString
							// yields an empty string rather than null for a missing status; a
							// non-200 reply, a null body or unparseable JSON leaves it false and
							// falls through to the generic submit-error toast.
							boolean bFlag = false;
							if(responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
								try {
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if(jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if(strStatus != null) {
											String strInfo = jsonMeta.optString("info");
											bFlag = true;
											if("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(getActivity(), R.string.string_success_submit);
												getActivity().finish();
											} else {
												// Any status other than N000000 shows the server's
												// info text and keeps the page open for another try.
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								} catch(Exception e) {}
							}
							if(!bFlag) {	//提交失败
								ToastTool.showErrorTips(getActivity(), R.string.string_error_submit);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(getActivity(), R.string.string_error_submit);
						}
				
			});
		}
	}
	
	/**
	 * For count 12 this builds "12/50" followed by the unit word string.
	 */
	private void setCounter(int count) {
		String strCounter = new StringBuilder(String.valueOf(count))
			.append("/50")
			.append(getResources().getString(R.string.string_unit_word))
			.toString();
		tvCounter.setText(strCounter);
	}
	
	/**
	 * Not an override; it returns true on every path. With no trimmed text it finishes at once;
	 * otherwise a press more than 3000 ms after the stored one only stores the new time and shows
	 * a notice, and a press within 3000 ms finishes. Example: presses at 10000 and 12500 ms differ
	 * by 2500, so the second one closes the activity.
	 */
	public boolean dispatchKeyEvent(){
		String strContent = etContent.getText().toString().trim();
		if(strContent.length() > 0) {
			long lTemp = System.currentTimeMillis();
			if(lTemp - m_ts_back < 3000) {
				getActivity().finish();
			} else {
				m_ts_back = lTemp;
				Toast.makeText(getActivity(), getResources().getString(R.string.string_notice_close_page), Toast.LENGTH_SHORT).show();
			}
		} else {
			getActivity().finish();
		}
		return true;
	}
	
}
