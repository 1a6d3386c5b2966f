/*
 * Runs the phone-number sign-up screen. Once the host activity exists, init binds the views and
 * fetches the first image captcha; that call stores a flag in Util.pid and an image address in
 * url, and posts message 3 so the image is shown. With a phone number and the typed image code,
 * the user asks for an SMS code, which the server is sent together with Util.pid, so a captcha
 * must be fetched first. Registration then posts the phone, the transformed password and the SMS
 * code. dlgHandler drives the loading dialog and the register button around that request.
 */
package com.raldatec.weishang.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.raldatec.weishang.activity.user.RegisterSuccessActivity;
import com.raldatec.weishang.activity.user.YijiAgreementActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.CountDownButtonHelper;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 新用户注册界面
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * View references are assigned in init, so they stay null until onActivityCreated has run.
	 */
	private LinearLayout llBack;
	private EditText etPhone;
	private EditText etVerCode;
	private EditText etPwd;
	private Button btnVerCode;
	private Button btnRegister;
	private TextView tvAgreement;

	private ImageView btn_graphical_verification;
	private EditText et_graphical_verification;
	
	/**
	 * Used only to delay the switch to the success screen after a registration the server
	 * accepted.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Static, so it is shared by every instance of this fragment; it is written by the captcha
	 * callback and read when message 3 is handled.
	 */
	private static String url;
	
	/**
	 * At most one loading dialog is referenced at a time; message 0 replaces it and message 1 or
	 * onDestroy clears it.
	 */
	private LoadingDialog dlgWait;
	/**
	 * Overriding dispatchMessage handles each message here directly. The handler is created
	 * without a Looper, so it belongs to the thread that builds the fragment, and network
	 * callbacks reach the views through it.
	 */
	private Handler dlgHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
	                        // An old dialog is dismissed before a new one is made, so no shown
	                        // dialog is left without a reference.
	                        if (dlgWait != null && dlgWait.isShowing()) {
	                                dlgWait.dismiss();
	                                dlgWait = null;
	                        }
	                        dlgWait = new LoadingDialog(getActivity());
	                        dlgWait.show();
	                        
	                        // Disabling the button blocks a second submit while a request is in
	                        // flight; message 1 enables it again.
	                        btnRegister.setEnabled(false);
	                        break;
                case 1:
                	// The dialog is dismissed only while the host activity is alive and not
                	// finishing, because a dialog cannot be dismissed once its window is gone.
                	if (dlgWait != null && dlgWait.isShowing() && ((getActivity() != null)&&!getActivity().isFinishing())) {
                        dlgWait.dismiss();
                        dlgWait = null;
                }
                // Re-enabled even when no dialog was dismissed, so a response that arrives while
                // the activity is finishing still restores the button.
                btnRegister.setEnabled(true);
                        break;
                case 3:
                // The captcha image is loaded from the address BitmapUtil.getSmallImageUrl derives
                // from url, with a default drawable as placeholder.
                UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(url),
                		btn_graphical_verification, R.drawable.img_default_328);
                break;
                default:
                        break;
            }
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init runs here rather than in onCreateView because it needs getView(), which is set only
		// after onCreateView returns.
		super.onActivityCreated(savedInstanceState);
		
		init();
	}
	
	@Override
	public void onPause() {
		// The analytics pause call pairs with the onResume call below.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onResume() {
	    MobclickAgent.onResume(getActivity());
	    super.onResume();
	}
	
	/**
	 * Every clickable view is routed to onClick. The method ends by requesting a captcha, so the
	 * image and Util.pid are ready before the user can ask for an SMS code.
	 */
	private void init() {
		llBack = (LinearLayout)getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		etPhone = (EditText)getView().findViewById(R.id.et_phone);
		etVerCode = (EditText)getView().findViewById(R.id.et_verification);
		etPwd = (EditText)getView().findViewById(R.id.et_pwd);
		
		btnVerCode = (Button)getView().findViewById(R.id.btn_verification);
		btnVerCode.setOnClickListener(this);
		
		btnRegister = (Button)getView().findViewById(R.id.btn_register);
		btnRegister.setOnClickListener(this);
		
		btn_graphical_verification = (ImageView)getView().findViewById(R.id.btn_graphical_verification);
		et_graphical_verification=(EditText)getView().findViewById(R.id.et_graphical_verification);
		btn_graphical_verification.setOnClickListener(this);
		
		
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The phone is checked only when focus leaves a non-empty field, and a bad number
				// only triggers a toast; nothing is blocked.
				if (!hasFocus) {
					String strContent = etPhone.getText().toString().trim();
					if (strContent.length() > 0) {
						if (!GlobalMethod.isMobileNum(strContent)) {
							Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
		});
		
		tvAgreement = (TextView)getView().findViewById(R.id.tv_agreement);
		tvAgreement.setOnClickListener(this);		
		
		//第一次进来获得一张 图片
		getGraphicalVerificationCode();
		
		
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; ids not listed are ignored.
		switch(v.getId()) {
			case R.id.ll_back:
				getActivity().onBackPressed();
				break;
			// Checks run in order and stop at the first failure: if both the phone and the image
			// code are empty, only the missing-phone tip appears. The format check comes after the
			// image-code check.
			case R.id.btn_verification:
				{
					String strPhone = etPhone.getText().toString().trim();
					String stretgraphical = et_graphical_verification.getText().toString().trim();
					if (strPhone.length() == 0) {
						ToastTool.showErrorTips(getActivity(), R.string.string_error_phone_num_missing);
						etPhone.requestFocus();
					} else if(stretgraphical.length() == 0) {
						ToastTool.showErrorTips(getActivity(), R.string.string_error_image_verification_code_missing);
					} else if (!GlobalMethod.isMobileNum(strPhone)) {
						Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num), Toast.LENGTH_SHORT).show();
						etPhone.requestFocus();
					} else {
						getVerificationCode(strPhone);
					}
				}
				break;
			case R.id.btn_register:
				userRegistration();
				break;
			case R.id.btn_graphical_verification:
				getGraphicalVerificationCode();
				break;
			case R.id.tv_agreement:
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), YijiAgreementActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
	
	/**
	 * Validation runs in order: network, phone present, phone format, SMS code present, password
	 * present, password length. Only when all pass is the request sent.
	 */
	private void userRegistration() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			final String strPhone = etPhone.getText().toString().trim();
			if (strPhone.length() == 0) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_phone_num_missing);
				etPhone.requestFocus();
			} else if (!GlobalMethod.isMobileNum(strPhone)) {
				Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num), Toast.LENGTH_SHORT).show();
				etPhone.requestFocus();
			} else {
				String strVerification = etVerCode.getText().toString().trim();
				if (strVerification.length() == 0) {
					ToastTool.showErrorTips(getActivity(), R.string.string_error_verification_code_missing);
					etVerCode.requestFocus();
				} else {
					final String strPwd = etPwd.getText().toString().trim();
					if (strPwd.length() == 0) {
						ToastTool.showErrorTips(getActivity(), R.string.string_error_password_missing);
						etPwd.requestFocus();
					} else if ((strPwd.length() < 6) || (strPwd.length() > 16)) {
						Toast.makeText(getActivity(), getResources().getString(R.string.string_error_password_length), Toast.LENGTH_SHORT).show();
						etPwd.requestFocus();
					} else {
						// The dialog is shown and the button disabled before the request starts;
						// both callbacks send message 1 to undo this.
						dlgHandler.sendEmptyMessage(0);
						
						RequestParams params = HttpUtil.getHttpRequestBasicParam();
						params.addBodyParameter("mobile", strPhone);
						// The server receives the password after GlobalMethod.stringToMD5, while
						// strPwd keeps the typed text for the preference write below.
						params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));
						params.addBodyParameter("code", strVerification);
						MyHttpTool http = new MyHttpTool();
						http.send(getActivity(), 
								HttpRequest.HttpMethod.POST,
								"http://api.store.example/public/userRegister",
								params,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// The dialog is cleared first, whatever the response
										// contains.
										dlgHandler.sendEmptyMessage(1);
										// bFlag becomes true once a meta object is parsed, even
										// for a status other than success. Only when no meta is
										// read, for example on a non-200 code or a JSON parse
										// error, is the generic registration error shown.
										boolean bFlag = false;
										
										if (responseInfo != null) {
											if (responseInfo.statusCode == 200) {
												if (responseInfo.result != null) {
													try {
														JSONObject jsonResponse = new JSONObject(responseInfo.result);
														JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
														if (jsonMeta != null) {
															String strStatus = jsonMeta.optString("status");
															// optString returns an empty string rather than null
															// for a missing key, so any meta object reaches this
															// branch and may show an empty info text.
															if (strStatus != null) {
																String strInfo = jsonMeta.optString("info");
																bFlag = true;
																if ("N000000".equals(strStatus)) {
																	// The phone and the typed password are written to
																	// the "YIJI_WEISHANG" preferences before navigation.
																	SharedPreferencesHelper sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
																	sp.putValue("PREFERENCE_ITEM_ACCOUNT_NAME", strPhone);
																	sp.putValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD", strPwd);
																	
																	// Navigation waits 1000 ms. The runnable checks
																	// getActivity() because the fragment may be detached
																	// by then.
																	mHandler.postDelayed(new Runnable() {

																		@Override
																		public void run() {
																			if (getActivity() == null) {
																				return;
																			}
																			Intent intent = new Intent();
																			intent.setClass(getActivity(), RegisterSuccessActivity.class);
																			startActivity(intent);
																			
																			// Finishing the host closes the registration screen,
																			// so Back from the success screen does not return to
																			// this form.
																			getActivity().finish();
																		}
																		
																	}, 1000);
																} else {
																	ToastTool.showErrorTips(getActivity(), strInfo);
																}
															}
														}
													} catch (Exception e) {
													}
												}
											}
										}
										
										if (!bFlag) {
											ToastTool.showErrorTips(getActivity(), R.string.string_error_user_registration);
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// A transport failure also clears the dialog and
										// re-enables the button through message 1.
										dlgHandler.sendEmptyMessage(1);
										ToastTool.showErrorTips(getActivity(), R.string.string_error_user_registration);
									}
									
								});
					}
				}
			}
		}
	}
	
	/**
	 * Only the basic parameters are posted. A success response supplies the flag that later ties
	 * the SMS request to this captcha, and the image address.
	 */
	private void getGraphicalVerificationCode() {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			RequestParams params=HttpUtil.getHttpRequestBasicParam();
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(),
					 HttpRequest.HttpMethod.POST,
					 "http://api.store.example/Public/verify",
					 params,
					 new RequestCallBack<String>() {

							@Override
							public void onStart() {
								
							}

							@Override
							public void onLoading(long total,
									long current, boolean isUploading) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								boolean bFlag = false;
								
								if (responseInfo != null) {
									if (responseInfo.statusCode == 200) {
										if (responseInfo.result != null) {
											try {
												JSONObject jsonResponse = new JSONObject(responseInfo.result);
												JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
												if (jsonMeta != null) {
													String strStatus = jsonMeta.optString("status");
													if (strStatus != null) {
														String strInfo = jsonMeta.optString("info");
														// bFlag is set before data is read, so a missing
														// "data" object or a getString failure on a missing
														// key shows no error tip and leaves the old image
														// and Util.pid in place.
														bFlag = true;
														if ("N000000".equals(strStatus)) {
															JSONObject jsonData = jsonResponse.optJSONObject("data");
															if (jsonData != null) {
																
																/**
																 * 获取到了图片  Url 
																 */													
																
																Util.pid=jsonData.getString("sms_code_flag");
																url=jsonData.getString("url");
																// The image is loaded through dlgHandler rather than
																// directly in this callback.
																dlgHandler.sendEmptyMessage(3);
															}
														} else {
															ToastTool.showErrorTips(getActivity(), strInfo);
														}
													}
												}
											} catch (Exception e) {
											}
										}
									}
								}
								
								if (!bFlag) {
									ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
							}
					 
					 
				 });
		}
	}
	
	/**
	 * The countdown starts before the request is sent and is stopped in every failure path below,
	 * so the button stays in countdown only after a successful send.
	 */
	private void getVerificationCode(String phoneNum) {
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			
			final CountDownButtonHelper helper = new CountDownButtonHelper(
					btnVerCode, 
					getResources().getString(R.string.string_get_verification_code), 
					getResources().getString(R.string.string_surplus_time),
                    60, 
                    1);
			helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

				@Override
				public void finish() {
				}
				
			});
			helper.start();
			
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("sms_type", "1");
			params.addBodyParameter("mobile", phoneNum);
			// Util.pid comes from the most recent captcha response, so refreshing the image
			// between typing and sending changes which captcha the typed code is checked against.
			params.addBodyParameter("sms_code_flag", Util.pid);
			// The image code is read again here; onClick only checked that it was not empty.
			String stretgraphical = et_graphical_verification.getText().toString().trim();
			params.addBodyParameter("sms_code", stretgraphical);
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(),
					 HttpRequest.HttpMethod.POST,
					 "http://api.store.example/public/getMobileCode",
					 params,
					 new RequestCallBack<String>() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onLoading(long total,
								long current, boolean isUploading) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							boolean bFlag = false;
							
							if (responseInfo != null) {
								if (responseInfo.statusCode == 200) {
									if (responseInfo.result != null) {
										try {
											JSONObject jsonResponse = new JSONObject(responseInfo.result);
											JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
											if (jsonMeta != null) {
												String strStatus = jsonMeta.optString("status");
												if (strStatus != null) {
													String strInfo = jsonMeta.optString("info");
													bFlag = true;
													if ("N000000".equals(strStatus)) {
														ToastTool.showSuccessTips(getActivity(), R.string.string_success_send_mobile_verification_code);
														// Focus moves to the SMS field so the user can type
														// the code received.
														etVerCode.requestFocus();
													} else {
														// A status other than success stops the countdown so
														// the user can retry at once, and shows the server's
														// info text.
														helper.stop();
														ToastTool.showErrorTips(getActivity(), strInfo);
													}
												}
											}
										} catch (Exception e) {
										}
									}
								}
							}
							
							if (!bFlag) {
								// No parsable meta, whether from a non-200 code, a null body or a
								// parse error, also stops the countdown and shows the generic SMS
								// error.
								helper.stop();
								ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							helper.stop();
							ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
						}
						 
						 
					 });
		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing at destroy time is dismissed so its window is not leaked after
		// the fragment goes.
		if ((dlgWait != null) && (dlgWait.isShowing())) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		
		super.onDestroy();
	}

}
