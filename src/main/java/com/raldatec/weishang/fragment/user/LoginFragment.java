/*
 * Handles sign-in by phone number and password, then sends the user to the main screen or to shop
 * creation. userLogin checks the fields and posts them; on success it stores the token in
 * GlobalInfo, saves the credentials to preferences and calls afterLogin. afterLogin opens
 * MainActivity if a shop is already held in GlobalInfo; otherwise getShopInfo fetches the shop,
 * writes it to a file and then navigates. Both requests drive one wait dialog through dlgHandler
 * messages 0 and 1, which also lock and unlock the login button.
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
import android.widget.TextView;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.MainActivity;
import com.raldatec.weishang.activity.shop.CreateShopActivity;
import com.raldatec.weishang.activity.user.ForgetPasswordActivity;
import com.raldatec.weishang.activity.user.RegisterActivity;
import com.raldatec.weishang.http.HttpRequestTool;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.ShopInfo;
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
 * 登录界面
 * 
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

	private EditText etPhone;
	private EditText etPwd;
	private Button btnLogin;

	private TextView m_tvForget; // 忘记密码
	private TextView m_tvRegister; // 注册

	private LoadingDialog dlgWait;
	private SharedPreferencesHelper sp;
	/**
	 * Used only to delay navigation by one second after a login or shop lookup succeeds.
	 */
	private Handler mHandler = new Handler();

	/*
	 * 对话框通知
	 */
	private Handler dlgHandler = new Handler() {
		// Messages are handled on the main thread, one at a time: 0 shows the wait dialog and
		// locks the login button, and 1 hides the dialog and unlocks the button.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if ((dlgWait != null) && dlgWait.isShowing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				// Any dialog still showing is dismissed first, so dlgWait always refers to the one
				// on screen.
				dlgWait = new LoadingDialog(getActivity());
				dlgWait.show();
				btnLogin.setEnabled(false);
				break;
			case 1:
				// Dismissing is skipped once the activity is finishing, because its window may
				// already be gone.
				if ((dlgWait != null) && dlgWait.isShowing()
						&& (getActivity() != null)
						&& !getActivity().isFinishing()) {
					dlgWait.dismiss();
					dlgWait = null;
				}
				// The button is re-enabled even when the dismiss was skipped, so a failed request
				// never leaves login locked.
				btnLogin.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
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
		super.onResume();
		// sp is set in init, which runs from onActivityCreated before onResume. These values come
		// from the last successful login.
		String strPhone = sp.getValue("PREFERENCE_ITEM_ACCOUNT_NAME");
		String strPwd = sp
				.getValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD");
		if ((strPhone != null) && (strPhone.length() > 0)) {
			etPhone.setText(strPhone);
		}
		if ((strPwd != null) && (strPwd.length() > 0)) {
			etPwd.setText(strPwd);
		}
		MobclickAgent.onResume(getActivity());
	}

	private void init() {
		// Clearing the token and shop makes each new view start logged out, so the first tap on
		// login always runs userLogin.
		GlobalInfo.g_loginToken = null;
		GlobalInfo.g_shop_info = null;
		// The same preference file name is used when credentials are saved after login.
		sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");

		etPhone = (EditText) getView().findViewById(R.id.et_phone);
		etPwd = (EditText) getView().findViewById(R.id.et_pwd);
		btnLogin = (Button) getView().findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		m_tvForget = (TextView) getView().findViewById(R.id.tv_forget);
		m_tvForget.setOnClickListener(this);
		m_tvRegister = (TextView) getView().findViewById(R.id.tv_register);
		m_tvRegister.setOnClickListener(this);

		/*
		 * 验证手机号码有效性
		 */
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when focus leaves the field. An empty field is let through
				// here and rejected in userLogin.
				if (!hasFocus) {
					String strContent = etPhone.getText().toString().trim();
					if ((strContent.length() > 0)
							&& !GlobalMethod.isMobileNum(strContent)) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.string_error_invalid_phone_num),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
			// The token is set here only after a login succeeds while the shop lookup has not yet
			// moved the user on. A second tap then retries the shop step without sending the
			// credentials again.
			if ((GlobalInfo.g_loginToken != null)
					&& (GlobalInfo.g_loginToken.length() > 0)) {
				// 已登录
				afterLogin();
			} else {
				// 用户登录
				userLogin();
			}
			break;
		case R.id.tv_forget:
			intent = new Intent();
			intent.setClass(getActivity(), ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_register:
			// 注册
			intent = new Intent();
			intent.setClass(getActivity(), RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/*
	 * 用户登录
	 */
	private void userLogin() {
		// 检查网络
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}

		// 检查手机号码
		String strPhone = etPhone.getText().toString().trim();
		// The checks run in order (network, empty phone, phone format, empty password, password
		// length), and the first failure focuses its field and stops.
		if (strPhone.length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_phone_num_missing);
			etPhone.requestFocus();
			return;
		}
		// 检查手机号码
		if (!GlobalMethod.isMobileNum(strPhone)) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.string_error_invalid_phone_num),
					Toast.LENGTH_SHORT).show();
			etPhone.requestFocus();
			return;
		}

		// 检查密码
		String strPwd = etPwd.getText().toString().trim();
		if (strPwd.length() == 0) {
			ToastTool.showErrorTips(getActivity(),
					R.string.string_error_password_missing);
			etPwd.requestFocus();
			return;
		}

		// 密码长度检查
		if ((strPwd.length() < 6) || (strPwd.length() > 16)) {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.string_error_password_length),
					Toast.LENGTH_SHORT).show();
			etPwd.requestFocus();
			return;
		}

		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		params.addBodyParameter("mobile", strPhone);
		// Only the MD5 digest of the trimmed password is sent. The trimmed plain text is what gets
		// saved to preferences later.
		params.addBodyParameter("password",
				GlobalMethod.stringToMD5(strPwd));

		// JPush registration_id
		String strRegistrationID = sp
				.getValue("PREFERENCE_ITEM_JPUSH_REGISTRATION_ID");
		// The key is left out only when no ID is stored. An empty stored value is still sent.
		if (strRegistrationID != null) {
			params.addBodyParameter("registration_id", strRegistrationID);
		}

		// 显示等待框
		dlgHandler.sendEmptyMessage(0);
		MyHttpTool http = new MyHttpTool();
		http.send(
				getActivity(),
				HttpRequest.HttpMethod.POST,
				"http://api.storefront.example/public/userLogin", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is hidden before parsing, so an exception below cannot leave
						// the button disabled.
						dlgHandler.sendEmptyMessage(1);
						boolean bFlag = false;
						if ((responseInfo != null)
								&& (responseInfo.statusCode == 200)
								&& (responseInfo.result != null)) {
							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									if (strStatus != null) {
										String strInfo = jsonMeta
												.optString("info");
										// bFlag becomes true once meta has a status, so a server
										// rejection shows its own info text. The generic error
										// appears only for a non-200 reply, a null body, bad JSON
										// or a missing meta.
										bFlag = true;
										if ("N000000".equals(strStatus)) {
											// 无错误
											JSONObject jsonData = jsonResponse
													.optJSONObject("data");
											// If data is missing, the token stays null but the
											// credentials are still saved and afterLogin still
											// runs.
											if (jsonData != null) {
												GlobalInfo.g_loginToken = jsonData
														.optString("token");
												// 加载登陆后相关数据
												HttpRequestTool.loadDataAfterLogin(getActivity());
											}
											// 保存账号和密码
											SharedPreferencesHelper sp = new SharedPreferencesHelper(
													getActivity(),
													"YIJI_WEISHANG");
											sp.putValue(
													"PREFERENCE_ITEM_ACCOUNT_NAME",
													strPhone);
											sp.putValue(
													"PREFERENCE_ITEM_ACCOUNT_PASSWORD",
													strPwd);

											// afterLogin may start the shop request, which shows
											// the wait dialog again.
											afterLogin();
										} else {
											ToastTool.showErrorTips(
													getActivity(), strInfo);
										}
									}
								}
							} catch (Exception e) {
								bFlag = false;
							}
						}
						if (!bFlag) {
							// 错误
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_user_login);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_user_login);
					}
				});
	}

	private void afterLogin() {
		// A shop id of 0 counts as a valid shop, and only a negative id triggers a fetch.
		if ((GlobalInfo.g_shop_info != null)
				&& (GlobalInfo.g_shop_info.getShop_id() >= 0)) {
			// Navigation waits 1000 ms and checks getActivity, because the fragment may be
			// detached by then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						startActivity(new Intent(getActivity(),
								MainActivity.class));
						getActivity().finish();
					}
				}
			}, 1000);
		} else {
			// 获取商家信息
			getShopInfo();
		}
	}

	/*
	 * 获取商家信息
	 */
	private void getShopInfo() {
		// 检查网络
		if (!GlobalMethod.isNetworkAvailable(getActivity())) {
			ToastTool.showWarningTips(getActivity(),
					R.string.string_error_no_network);
			return;
		}

		// 显示等待框
		dlgHandler.sendEmptyMessage(0);

		// Only the basic parameters are sent, with nothing added for the shop lookup.
		RequestParams params = HttpUtil.getHttpRequestBasicParam();
		MyHttpTool http = new MyHttpTool();
		http.send(
				getActivity(),
				HttpRequest.HttpMethod.POST,
				"http://api.storefront.example/shop/getShopInfo",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dlgHandler.sendEmptyMessage(1);
						boolean bFlag = false;
						if ((responseInfo != null)
								&& (responseInfo.statusCode == 200)
								&& (responseInfo.result != null)) {
							try {
								JSONObject jsonResponse = new JSONObject(
										responseInfo.result);
								JSONObject jsonMeta = jsonResponse
										.optJSONObject("meta");
								if (jsonMeta != null) {
									String strStatus = jsonMeta
											.optString("status");
									if ((strStatus != null)
											&& "N000000".equals(strStatus)) {
										// 无错误
										JSONObject jsonData = jsonResponse
												.optJSONObject("data");
										if (jsonData != null) {
											GlobalInfo.g_shop_info = new ShopInfo(
													jsonData);
											// A negative id leaves bFlag false. The object stays
											// in GlobalInfo but is not saved, and the user is sent
											// to shop creation.
											if ((GlobalInfo.g_shop_info != null)
													&& (GlobalInfo.g_shop_info
															.getShop_id() >= 0)) {
												bFlag = true;
												// 保存商家信息数据
												String strShopInfoPath = FilePathUtil
														.getShopInfoFilePath(getActivity());
												// The shop is written to its file before the delayed
												// switch to MainActivity.
												FileIOUtil
														.saveObject(
																strShopInfoPath,
																GlobalInfo.g_shop_info);
												mHandler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																if (getActivity() != null) {
																	startActivity(new Intent(
																			getActivity(),
																			MainActivity.class));
																	getActivity()
																			.finish();
																}
															}
														}, 1000);
											}
										}
									}
								}
							} catch (Exception e) {
								bFlag = false;
							}
						}
						// Any response that yields no valid shop leads to CreateShopActivity after
						// 1000 ms. The login screen is not finished, so going back returns here.
						if (!bFlag) {
							// 错误
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_get_shop_info);
							ToastTool.showErrorTips(getActivity(),
									R.string.string_error_get_shop_info);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (getActivity() != null) {
										startActivity(new Intent(getActivity(),
												CreateShopActivity.class));
									}
								}
							}, 1000);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows the error but does not navigate. A later tap on
						// login takes the token branch and retries this lookup.
						dlgHandler.sendEmptyMessage(1);
						ToastTool.showErrorTips(getActivity(),
								R.string.string_error_get_shop_info);
					}
				});
	}

	@Override
	public void onDestroy() {
		// A dialog left showing would outlive the fragment's activity window.
		if ((dlgWait != null) && dlgWait.isShowing()) {
			dlgWait.dismiss();
			dlgWait = null;
		}
		super.onDestroy();
	}

}
