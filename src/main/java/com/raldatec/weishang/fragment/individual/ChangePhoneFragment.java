/*
 * Lets the signed-in user move their account to a new mobile number in three network steps. At
 * start it shows the stored number and fetches an image captcha. That response saves a flag into
 * the shared static Util.pid and loads the picture, and tapping the picture fetches a fresh one.
 * Requesting an SMS code sends the new number, the typed captcha text and that flag, so a captcha
 * must have loaded first. Submitting sends the MD5 of the password, the new and old numbers and
 * the SMS code. On success the global user info, the label and the saved account name all take the
 * new number.
 */
package com.raldatec.weishang.fragment.individual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.CountDownButtonHelper;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * One onClick serves every clickable view and switches on the view id: back row, submit button,
 * captcha image and SMS-code button.
 */
public class ChangePhoneFragment extends Fragment implements View.OnClickListener {
	private LinearLayout llBack;
	private EditText etPwd, etPhone, etVerCode;
	private Button btnVerCode, btnSubmit;
	private TextView tv_cur_phone;
	
	private EditText et_graphical_verification;
	private ImageView iv_graphical_verification;
	/**
	 * Address of the captcha image from the latest captcha response; being static, it is shared by
	 * every instance of this fragment and outlives the view.
	 */
	private static String url;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_phone, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init looks views up through getView(), which only returns the layout once onCreateView
		// has returned, so it runs here and not earlier.
		init();
	}

	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		tv_cur_phone = (TextView) getView().findViewById(R.id.tv_current_phone);
		etPwd = (EditText) getView().findViewById(R.id.et_pwd);
		etPhone = (EditText) getView().findViewById(R.id.et_phone);
		iv_graphical_verification=(ImageView) getView().findViewById(R.id.iv_graphical_verification);
		iv_graphical_verification.setOnClickListener(this);
		et_graphical_verification=(EditText) getView().findViewById(R.id.et_graphical_verification);
		etVerCode = (EditText) getView().findViewById(R.id.et_verification);

		// The number is checked only when the field loses focus and is non-empty, so an empty
		// field raises no toast; a bad number only warns, and the text is left as typed.
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					String strContent = etPhone.getText().toString().trim();
					if (strContent.length() > 0) {
						if (GlobalMethod.isMobileNum(strContent) == false) {
							Toast.makeText(getActivity(),
									getResources().getString(R.string.string_error_invalid_phone_num),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		btnVerCode = (Button) getView().findViewById(R.id.btn_verification);
		btnVerCode.setOnClickListener(this);
		btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		// Fills the current-number label first, then starts the first captcha download so that
		// Util.pid holds a flag before the user asks for an SMS code.
		updateData();
		getGraphicalVerificationCode();
	}

	@Override
	public void onPause() {
		// Pairs with the call in onResume so the analytics agent can measure time spent on this
		// page.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	private void updateData() {
		// When no user is cached or the cached user has no number, the label keeps its layout
		// text.
		if ((GlobalInfo.g_user_info != null) && (GlobalInfo.g_user_info.getMobile() != null)) {
			String strContent = getResources().getString(R.string.string_current_phone_num) + GlobalInfo.g_user_info.getMobile();
			tv_cur_phone.setText(strContent);
		}
	}

	/**
	 * 获取短信验证码
	 * @param phoneNum: 手机号码
	 */
	private void getVerificationCode(String phoneNum) {
		// Without a network only a warning is shown: no countdown starts and no request is sent.
		if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			// 倒计时按钮
			final CountDownButtonHelper helper = new CountDownButtonHelper(
					btnVerCode,
					getResources().getString(R.string.string_get_verification_code),
					getResources().getString(R.string.string_surplus_time), 60, 1);
			// The finish listener is empty, so nothing extra runs when the count ends.
			helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
				@Override
				public void finish() {
				}
			});
			// The countdown starts before the request goes out; every failure path below calls
			// helper.stop() to end it early, while a success lets it run to the end.
			helper.start();
			// end of 倒计时按钮

			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("sms_type", "2");
			params.addBodyParameter("mobile", phoneNum);
			String stretgraphical = et_graphical_verification.getText().toString().trim();
			// sms_code carries the captcha text the user typed, and sms_code_flag carries the flag
			// stored by the last captcha response, so both belong to the same picture.
			params.addBodyParameter("sms_code", stretgraphical);
			params.addBodyParameter("sms_code_flag",  Util.pid);
			
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST,
					"http://api.shop.example/public/getMobileCode",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// bFlag becomes true only once a meta object has been read. A non-200
							// code, a null body, a missing meta or a JSON parse error (caught and
							// dropped) leaves it false and leads to the generic send-failure
							// toast. optString returns an empty string, not null, for a missing
							// status, so any meta object sets the flag.
							boolean bFlag = false;
							if ((responseInfo != null)
									&& (responseInfo.statusCode == 200)
									&& (responseInfo.result != null)) {
								try {
									JSONObject jsonResponse = new JSONObject(
											responseInfo.result);

									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");

											bFlag = true;
											// Only the exact status "N000000" counts as sent; any
											// other status stops the countdown and shows the
											// server's info text instead.
											if ("N000000".equals(strStatus)) {
												ToastTool.showSuccessTips(getActivity(),
														R.string.string_success_send_mobile_verification_code);
												// Moves focus to the SMS-code box so the user can
												// type the code that was just sent.
												etVerCode.requestFocus();
											} else {
												helper.stop();
												ToastTool.showErrorTips(
														getActivity(),
														strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							if (bFlag == false) {
								helper.stop();
								ToastTool.showErrorTips(
										getActivity(),
										R.string.string_error_send_mobile_verification_code);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A transport failure ends the countdown and shows the same generic
							// send error as an unreadable reply.
							helper.stop();
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_send_mobile_verification_code);
						}
					});
		}
	}

	/**
	 * 提交信息
	 */
	private void submitData() {
		// Checks run in a fixed order: network, password, new number, SMS code. The first failing
		// one shows its message, focuses its field and ends the method, so at most one request is
		// sent per tap.
		if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			String strPwd = etPwd.getText().toString().trim();
			if (strPwd.length() == 0) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_password_missing);
				etPwd.requestFocus();
			} else if ((strPwd.length() < 6) || (strPwd.length() > 16)) {
				Toast.makeText(getActivity(), getResources().getString(R.string.string_error_password_length), Toast.LENGTH_SHORT).show();
				etPwd.requestFocus();
			} else {
				// Declared final so the success callback can write this number into the user info
				// and the preferences.
				final String strPhone = etPhone.getText().toString().trim();
				if (strPhone.length() == 0) {
					ToastTool.showErrorTips(getActivity(), R.string.string_error_phone_num_missing);
					etPhone.requestFocus();
				} else if (GlobalMethod.isMobileNum(strPhone)== false) {
					Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num),
									Toast.LENGTH_SHORT).show();
					etPhone.requestFocus();
				} else {
					String strVerification = etVerCode.getText().toString().trim();
					if (strVerification.length() == 0) {
						ToastTool.showErrorTips(getActivity(), R.string.string_error_verification_code_missing);
						etVerCode.requestFocus();
					} else {
						RequestParams params = HttpUtil.getHttpRequestBasicParam();
						// The password leaves the device only as its MD5 digest.
						params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));
						params.addBodyParameter("newmobile", strPhone);
						params.addBodyParameter("code", strVerification);
						// The old number is added only when a cached user with a number exists;
						// otherwise the request goes out without the mobile field.
						if ((GlobalInfo.g_user_info != null) && (GlobalInfo.g_user_info.getMobile() != null)) {
							params.addBodyParameter("mobile", GlobalInfo.g_user_info.getMobile());
						}

						MyHttpTool http = new MyHttpTool();
						http.send(getActivity(), HttpRequest.HttpMethod.POST,
										"http://api.shop.example/user/changeMobile",
										params, new RequestCallBack<String>() {
											@Override
											public void onStart() {
											}

											@Override
											public void onLoading(long total, long current,
													boolean isUploading) {
											}

											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												boolean bFlag = false;
												if ((responseInfo != null)
														&& (responseInfo.statusCode == 200)
														&& (responseInfo.result != null)) {
													try {
														JSONObject jsonResponse = new JSONObject(
																responseInfo.result);

														JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
														if (jsonMeta != null) {
															String strStatus = jsonMeta.optString("status");
															if (strStatus != null) {
																String strInfo = jsonMeta.optString("info");

																// Same reply handling as the SMS request. Any
																// readable meta suppresses the generic failure
																// toast, and only "N000000" is treated as success.
																bFlag = true;
																if ("N000000".equals(strStatus)) {
																	ToastTool.showSuccessTips(getActivity(), R.string.string_success_change);
																	// With no cached user the success toast still shows,
																	// but nothing local changes. Otherwise the stored
																	// mobile is replaced, updateData redraws the label,
																	// and the new number is written under the
																	// account-name key of the "YIJI_WEISHANG"
																	// preferences.
																	if (GlobalInfo.g_user_info != null) {
																		GlobalInfo.g_user_info.setMobile(strPhone);
																		updateData();
																		
																		SharedPreferencesHelper sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
																		sp.putValue("PREFERENCE_ITEM_ACCOUNT_NAME", strPhone);
																	}
																} else {
																	ToastTool.showErrorTips(getActivity(), strInfo);
																}
															}
														}
													} catch (Exception e) {
													}
												}

												if (bFlag == false) {
													ToastTool.showErrorTips(
															getActivity(),
															R.string.string_error_change_failed);
												}
											}

											@Override
											public void onFailure(HttpException error, String msg) {
												ToastTool.showErrorTips(getActivity(),
														R.string.string_error_change_failed);
											}
										});
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				getActivity().onBackPressed();
				break;

			case R.id.btn_submit:
				submitData();
				break;
				
			case R.id.iv_graphical_verification:
				getGraphicalVerificationCode();
				break;

			case R.id.btn_verification:
				// The checks run in order: phone empty, captcha empty, phone format. Only the
				// first failure is reported, so an empty phone and an empty captcha give only the
				// phone-missing toast. The captcha check moves no focus.
				String strPhone = etPhone.getText().toString().trim();
				String et_graphical=et_graphical_verification.getText().toString().trim();
				if (strPhone.length() == 0) {
					ToastTool.showErrorTips(getActivity(), R.string.string_error_phone_num_missing);
					etPhone.requestFocus();
				}else if(et_graphical.length()==0){
					ToastTool.showErrorTips(getActivity(), R.string.string_error_image_verification_code_missing);
				} else if (GlobalMethod.isMobileNum(strPhone) == false) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.string_error_invalid_phone_num),
							Toast.LENGTH_SHORT).show();
					etPhone.requestFocus();
				} else {
					getVerificationCode(strPhone);
				}
				break;

			default:
				break;
		}
	}
	/**
	 * 获取图形验证码
	 */
	private void getGraphicalVerificationCode() {
		if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {

			// Only the basic parameters are posted; a successful reply carries sms_code_flag and
			// url inside data.
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(), HttpRequest.HttpMethod.POST,
					"http://api.shop.example/Public/verify",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							if ((responseInfo != null)
									&& (responseInfo.statusCode == 200)
									&& (responseInfo.result != null)) {
								try {
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (jsonMeta != null) {
										String strStatus = jsonMeta.optString("status");
										if (strStatus != null) {
											String strInfo = jsonMeta.optString("info");

											bFlag = true;
											if ("N000000".equals(strStatus)) {
												JSONObject jsonData = jsonResponse.optJSONObject("data");
												if (jsonData != null) {
													// Replaces the shared flag that getVerificationCode
													// later sends as sms_code_flag. Each new picture
													// therefore changes which captcha text the server
													// expects. getString throws when a key is absent;
													// the catch below drops that after bFlag is already
													// set, so no toast appears and the earlier picture
													// stays.
													Util.pid=jsonData.getString("sms_code_flag");
													url=jsonData.getString("url");
													// Displays the small-image form of the address from
													// BitmapUtil, with img_default_328 as the default
													// image.
													UniversalImageLoadTool.display_default(
															BitmapUtil.getSmallImageUrl(url),
															iv_graphical_verification,
															R.drawable.img_default_328);
												}
											} else {
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								} catch (Exception e) {
								}
							}

							// Captcha failures reuse the SMS-code send error text.
							if (bFlag == false) {
								ToastTool.showErrorTips(getActivity(),
										R.string.string_error_send_mobile_verification_code);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_send_mobile_verification_code);
						}
					});
		}
		
	}
}
