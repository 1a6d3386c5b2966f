/*
 * Resets an account password using a phone number, an SMS code and a new password, with an image
 * captcha required before the SMS code can be requested. init fills the phone from saved
 * preferences and fetches the first captcha; getGraphicalVerificationCode stores the returned
 * sms_code_flag in Util.pid and the image address in url, then has dlgHandler show the image.
 * getVerificationCode sends the phone, that flag and the typed captcha to request an SMS code
 * while a CountDownButtonHelper drives its button, and setNewPassword validates the fields and
 * posts the password through GlobalMethod.stringToMD5 together with the code. dlgHandler shows and
 * hides the wait dialog around the reset request, and onDestroy closes one still showing.
 */
package com.raldatec.weishang.fragment.user;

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
import android.widget.Toast;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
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

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {
	private LinearLayout llBack;
	private EditText etPhone;				//手机号码
	private EditText etVerCode;				//验证码
	private EditText etPwd;					//重置密码
	private Button btnVerCode;				//获取验证码按钮
	private Button btnSubmit;				//提交按钮
	private ImageView btn_image_verification;//获取验证码图片按钮
	private EditText et_image_verification;	//验证码图片信息
	/**
	 * Static, so the last captcha address is shared by every instance of this fragment; it is
	 * written by the captcha callback and read only by dlgHandler case 3.
	 */
	private static String url;				//验证码图片路径
	private SharedPreferencesHelper sp;
	private LoadingDialog dlgWait;			//等待窗口
	/**
	 * Created with no Looper, so it posts to the looper of the thread that builds the fragment;
	 * messages 0 and 1 bracket the reset request, 3 displays the captcha image, and any other
	 * value does nothing.
	 */
	private Handler dlgHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
			case 0:
				// A dialog still showing from an earlier submit is dismissed before a new one
				// replaces it, so only one is ever referenced.
				if(dlgWait != null && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				// Disabling submit blocks a second reset request while one is in flight; case 1
				// turns it back on.
				btnSubmit.setEnabled(false);
				break;
			case 1:
				// The dismiss is skipped when the activity is gone or finishing, but the button is
				// re-enabled either way.
				if(dlgWait != null && dlgWait.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				btnSubmit.setEnabled(true);
				break;
			case 3:{
			UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(url), 
					  btn_image_verification,
					  R.drawable.img_default_328);
			break;  
			 }    
		   }
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forget_password, container, false);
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
	//初始化
	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		// The same preference file and keys are written after a successful reset, so the next
		// visit prefills the phone number.
		sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
		String strPhone = sp.getValue("PREFERENCE_ITEM_ACCOUNT_NAME");
		
		etPhone = (EditText) getView().findViewById(R.id.et_phone);
		etVerCode = (EditText) getView().findViewById(R.id.et_verification);
		etPwd = (EditText) getView().findViewById(R.id.et_pwd);
		if(strPhone != null && strPhone.length() > 0) {		//自动填充手机账号
			etPhone.setText(strPhone);
		}
		//设置焦点改变后 响应
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//如果手机号码有内容 但不正确 则在输入框失去焦点时提示错误
				if(!hasFocus) {
					String strContent = etPhone.getText().toString().trim();
					// Only a non-empty, invalid number triggers the toast, so leaving an empty
					// field stays quiet.
					if(strContent.length() > 0 && GlobalMethod.isMobileNum(strContent) == false) {	//请检查手机号码是否正确
						Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		btnVerCode = (Button) getView().findViewById(R.id.btn_verification);
		btnVerCode.setOnClickListener(this);
		btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btn_image_verification = (ImageView) getView().findViewById(R.id.btn_image_verification);
		btn_image_verification.setOnClickListener(this);
		et_image_verification = (EditText) getView().findViewById(R.id.et_image_verification);
		// A fresh captcha is fetched on every init; tapping the image fetches another.
		getGraphicalVerificationCode();//获取图片验证码
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ll_back:
			getActivity().onBackPressed();
			break;
		case R.id.btn_submit:
			setNewPassword();
			break;
		case R.id.btn_verification:
			String strPhone = etPhone.getText().toString().trim();
			String et_image = et_image_verification.getText().toString().trim();
			// Checks run in order (phone empty, phone format, captcha empty) and only the first
			// failing one is reported. The captcha text is required here, before an SMS request,
			// while setNewPassword does not look at it.
			if (strPhone.length() == 0) {
				ToastTool.showErrorTips(getActivity(), R.string.string_error_phone_num_missing);
				etPhone.requestFocus();
			} else if (GlobalMethod.isMobileNum(strPhone) == false) {
				Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num), Toast.LENGTH_SHORT).show();
				etPhone.requestFocus();
			} else if (et_image.length() == 0) {
				ToastTool.showErrorTips(getActivity(),R.string.string_error_image_verification_code_missing );
			} else {
				getVerificationCode(strPhone);
			}
			break;
		case R.id.btn_image_verification:
			getGraphicalVerificationCode();
			break;
		default:
			break;
		}
	}
	//重新设置密码
	private void setNewPassword() {
		// Each check stops at the first failure and focuses that field. The password length is
		// counted after trim and must be 6 to 16: 5 is rejected, 6 and 16 pass, 17 is rejected.
		if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			String strPhone = etPhone.getText().toString().trim();
			if (strPhone.length() == 0) {		//请输入手机号码
				ToastTool.showErrorTips(getActivity(), R.string.string_error_phone_num_missing);
				etPhone.requestFocus();
			} else if (GlobalMethod.isMobileNum(strPhone) == false) {	//请检查手机号码是否正确
				Toast.makeText(getActivity(), getResources().getString(R.string.string_error_invalid_phone_num), Toast.LENGTH_SHORT).show();
				etPhone.requestFocus();
			} else {
				String strVerification = etVerCode.getText().toString().trim();
				if (strVerification.length() == 0) {	//请输入验证码
					Toast.makeText(getActivity(), getResources().getString(R.string.string_error_verification_code_missing), Toast.LENGTH_SHORT).show();
					etVerCode.requestFocus();
				} else {
					String strPwd = etPwd.getText().toString().trim();
					if (strPwd.length() == 0) {
						Toast.makeText(getActivity(), getResources().getString(R.string.string_error_password_missing), Toast.LENGTH_SHORT).show();
						etPwd.requestFocus();
					} else if(strPwd.length() < 6
							   || strPwd.length() > 16) {	//密码长度须为6-16位
						Toast.makeText(getActivity(), getResources().getString(R.string.string_error_password_length), Toast.LENGTH_SHORT).show();
						etPwd.requestFocus();
					} else {
						// Message 0 shows the wait dialog and disables submit; both callbacks send
						// 1 as their first step to undo it.
						dlgHandler.sendEmptyMessage(0);
						RequestParams params = HttpUtil.getHttpRequestBasicParam();
						params.addBodyParameter("mobile", strPhone);
						// The password goes out through GlobalMethod.stringToMD5, while the SMS
						// code is sent as typed after trim.
						params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));
						params.addBodyParameter("code", strVerification);
						
						MyHttpTool http = new MyHttpTool();
						http.send(getActivity(),
								HttpRequest.HttpMethod.POST, 
								"http://api.vendor.example/public/getNewPwd", 
								params,
								new RequestCallBack<String>(){

									@Override
									public void onStart() {}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										dlgHandler.sendEmptyMessage(1);
										boolean bFlag = false;
										// As in the other callbacks, bFlag becomes true once meta
										// is parsed; a non-200 reply, a null body or a JSON error
										// leaves it false and shows the generic reset-failure
										// toast.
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
															// After the success toast, phone and trimmed
															// password are saved under the keys init reads from,
															// so the phone field is prefilled next time.
															ToastTool.showSuccessTips(getActivity(), R.string.string_success_user_set_new_password);
															//将新设置的账号密码保存
															sp.putValue("PREFERENCE_ITEM_ACCOUNT_NAME", strPhone);
															sp.putValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD", strPwd);
														} else {
															ToastTool.showErrorTips(getActivity(), strInfo);
														}
													}
												}
											} catch(Exception e) {}
										}
										if(!bFlag) {	//提交失败
											ToastTool.showErrorTips(getActivity(), R.string.string_error_user_set_new_password);
										}
									}
									@Override
									public void onFailure(HttpException error, String msg) {
										dlgHandler.sendEmptyMessage(1);
										ToastTool.showErrorTips(getActivity(), R.string.string_error_user_set_new_password);
									}
							
						});
					}
				}
			}
		}
	}
	//获取手机验证码
	private void getVerificationCode(String phoneNum) {
		if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
			ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
		} else {
			// The countdown starts before the request is sent, so the button is busy at once;
			// every failure path below calls stop() on this same helper, while success lets it run
			// out.
			final CountDownButtonHelper helper = new CountDownButtonHelper(btnVerCode, 
					getResources().getString(R.string.string_get_verification_code), 
					getResources().getString(R.string.string_surplus_time), 
					60, 1);
			helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
				@Override
				public void finish() { }
			});
			helper.start();
			
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("sms_type","3");
			params.addBodyParameter("mobile",phoneNum);
			// Pairs the typed captcha in sms_code with the flag kept from the last captcha fetch.
			params.addBodyParameter("sms_code_flag",Util.pid);
			String stretgraphical = et_image_verification.getText().toString().trim();
			params.addBodyParameter("sms_code",stretgraphical);
			MyHttpTool http = new MyHttpTool();
			http.send(getActivity(),
					HttpRequest.HttpMethod.POST, 
					"http://api.vendor.example/public/getMobileCode",  
					params,
					new RequestCallBack<String>(){

						@Override
						public void onStart() {}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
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
												ToastTool.showSuccessTips(getActivity(), R.string.string_success_send_mobile_verification_code);
												// On success focus moves to the SMS code field so
												// the user can type the code next.
												etVerCode.requestFocus();
											} else {
												// A rejected request stops the countdown so the user
												// can ask again right away.
												helper.stop();
												ToastTool.showErrorTips(getActivity(), strInfo);
											}
										}
									}
								} catch(Exception e) {}
							}
							if(!bFlag) {	//验证码请求失败
								helper.stop();
								ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							helper.stop();
							ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
						}
				
			});
		}
	}
	@Override
	public void onDestroy() {
		// Closes a wait dialog left showing, such as when the fragment is destroyed while a reset
		// request is pending.
		if(dlgWait != null && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}
	//获取图片验证码
		private void getGraphicalVerificationCode() {
			if (GlobalMethod.isNetworkAvailable(getActivity()) == false) {
				ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
			} else {
				
				RequestParams params = HttpUtil.getHttpRequestBasicParam();
				
				MyHttpTool http = new MyHttpTool();
				http.send(getActivity(),
						HttpRequest.HttpMethod.POST,
						"http://api.vendor.example/Public/verify",  
						params,
						new RequestCallBack<String>(){

							@Override
							public void onStart() {}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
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
												// Only a success status with a data object updates
												// Util.pid and url; the image is then drawn through
												// dlgHandler case 3, which wraps url in
												// BitmapUtil.getSmallImageUrl.
												if("N000000".equals(strStatus)) {
													JSONObject jsonData = jsonResponse.optJSONObject("data");
														if(jsonData != null){
															// getString throws when a key is absent; bFlag is
															// already true by then, so the empty catch ends the
															// callback with no toast.
															Util.pid = jsonData.getString("sms_code_flag");
															url = jsonData.getString("url");
														dlgHandler.sendEmptyMessage(3);
													}
												} else {
													ToastTool.showErrorTips(getActivity(), strInfo);
												}
											}
										}
									} catch(Exception e) {}
								}
								// Captcha failures reuse the SMS-code error string.
								if(!bFlag) {	//验证码请求失败
									ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								ToastTool.showErrorTips(getActivity(), R.string.string_error_send_mobile_verification_code);
							}
					
				});
			}
		}
}
