/*
 * Collects free-text feedback, shows a live count of its trimmed length against 500, and posts it
 * when it is non-empty and at most 500 characters. A successful post clears the box, and the text
 * watcher then resets the counter to 0. dispatchKeyEvent, documented as the back-key handler,
 * closes the activity at once when the box is empty; otherwise it needs a second press within
 * three seconds.
 */
package com.raldatec.weishang.fragment.individual;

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

public class FeedbackFragment extends Fragment {
	private EditText etContent; // 意见输入框
	private TextView tvCounter; // 字数计数
	private Button btnSubmit; // 提交按钮
	private LinearLayout llBack; // 返回按钮

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feedback, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through getView(), which is only available once onCreateView has
		// returned.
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
		// Shows 0 before any text is typed; setCounter only touches tvCounter, so it can run
		// before etContent is looked up.
		setCounter(0);
		btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// etContent is assigned further down in init; this handler only reads it on a
				// click, which comes after init has finished.
				String strContent = etContent.getText().toString().trim();
				// Length is measured after trimming, so input of only spaces counts as empty; 500
				// characters pass and 501 are rejected.
				if (strContent.length() == 0) {
					ToastTool.showWarningTips(getActivity(), R.string.string_notice_no_content);
				} else if (strContent.length() > 500) {
					ToastTool.showWarningTips(getActivity(), R.string.string_notice_too_many_words);
				} else {
					submitFeedback(strContent);
				}
			}
		});

		etContent = (EditText) getView().findViewById(R.id.et_content);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the trimmed field text rather than s, so leading and trailing spaces do
				// not add to the shown count.
				String strContent = etContent.getText().toString().trim();
				setCounter(strContent.length());
			}
		});
	}

	/**
	 * 提交反馈信息
	 * @param content: 反馈文字内容
	 */
	private void submitFeedback(String content) {
		// Without a network only a warning is shown and the text stays in the box.
		if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("content", content);

			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST, "http://api.shop.example/user/sumbitOpinion",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// bFlag turns true once any meta object is read (optString gives ""
							// rather than null). A non-200 code, a null body or a parse error
							// leaves it false and shows the generic submit error.
							boolean bFlag = false;
							if ((responseInfo != null) && (responseInfo.statusCode == 200)
									&& (responseInfo.result != null)) {
								try {
									JSONObject jsonMeta = new JSONObject(responseInfo.result).optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");

											bFlag = true;
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(getActivity(), R.string.string_success_submit);
												// Clearing the box fires the text watcher, which
												// resets the counter to 0.
												etContent.setText("");
											} else {
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (bFlag == false) {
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
	 * 设置字数计数器
	 * @param count: 字数
	 */
	private void setCounter(int count) {
		// For a count of 12 this builds "12/500" followed by the unit word from resources.
		String strCounter = new StringBuilder().append(count).append("/500").append(
				getResources().getString(R.string.string_unit_word)).toString();
		tvCounter.setText(strCounter);
	}

	/**
	 * Time of the last back press that only warned. It starts at 0, so the first press with text
	 * always warns.
	 */
	private long m_ts_back = 0;

	/**
	 * 处理back键被用户按下
	 */
	public boolean dispatchKeyEvent() {
		String strContent = etContent.getText().toString().trim();
		if (strContent.length() > 0) {
			// Example: with text present, a press at 10000 ms stores 10000 and toasts. A press at
			// 12500 is 2500 ms later, under 3000, and closes the activity. A press at 13500
			// instead would warn again and store 13500.
			long lTemp = System.currentTimeMillis();
			if (lTemp - m_ts_back < 3000L) {
				getActivity().finish();
			} else {
				m_ts_back = lTemp;
				Toast.makeText(getActivity(), getResources().getString(R.string.string_notice_close_page), Toast.LENGTH_SHORT).show();
			}
		} else {
			getActivity().finish();
		}

		// Returns true in every branch.
		return true;
	}
}
