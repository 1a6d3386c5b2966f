/*
 * At process start, installs the crash handler, prepares shared app state and image loading, tries
 * a silent login with saved credentials, starts push messaging, and then uploads stored crash
 * files. The login runs asynchronously. It fires only when a saved phone number and password are
 * both present. Only a reply with HTTP 200 and meta status N000000 stores the token in
 * GlobalInfo.g_loginToken and triggers the after-login data load. Any other outcome is ignored.
 */
package com.raldatec.weishang.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.raldatec.uil.util.CheckImageLoaderConfiguration;
import com.raldatec.weishang.http.HttpRequestTool;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.LocalDataTool;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.util.crash.CrashHandler;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class MyApplication extends Application{

	/**
	 * Preference store opened in initApp; userLogin reads the saved account from it, so initApp
	 * must create it before calling userLogin.
	 */
	private SharedPreferencesHelper sp;

	@Override
	public void onCreate() {
		super.onCreate();
		// The crash handler is set up before initApp and initJPush run, and its upload is started
		// only after both have returned.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initApp();
		initJPush();
		crashHandler.uploadCrashFiles();
	}

	private void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}
	
	private void initApp() {
		sp = new SharedPreferencesHelper(getApplicationContext(), "YIJI_WEISHANG");
		GlobalMethod.getBasicInfo(getApplicationContext());
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(getApplicationContext());
		LocalDataTool.loadLocalData(getApplicationContext());
		// Login is started last, after basic info and local data are loaded; it returns at once
		// and the result arrives in the callback.
		userLogin();
	}

	private void userLogin() {
		String strPhone = sp.getValue("PREFERENCE_ITEM_ACCOUNT_NAME");
		String strPwd = sp.getValue("PREFERENCE_ITEM_ACCOUNT_PASSWORD");
		// Both values must be non-null and non-empty; otherwise no request is sent and the login
		// token is left as it was.
		if(strPhone != null && strPwd != null && strPhone.length() > 0 && strPwd.length() > 0) {
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("mobile", strPhone);		
			//将明文密码进行md5加密
			params.addBodyParameter("password", GlobalMethod.stringToMD5(strPwd));
			// The push registration id is sent only when one has been stored; a missing value
			// omits the field.
			String strRegistrationID = sp.getValue("PREFERENCE_ITEM_JPUSH_REGISTRATION_ID");
			if(strRegistrationID != null) {
				params.addBodyParameter("registration_id", strRegistrationID);
			}
			MyHttpTool http = new MyHttpTool();
			http.send(getApplicationContext(),HttpRequest.HttpMethod.POST, "http://api.vendor.example/public/userLogin", params, new RequestCallBack<String>(){
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A missing response, a non-200 status or a null body skips all parsing.
					if(responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if(jsonMeta != null) {
								String strStatus = jsonMeta.optString("status");
								// optString yields an empty string when status is absent, so only
								// an explicit N000000 counts as success.
								if(strStatus != null && "N000000".equals(strStatus)) {
									JSONObject jsonData = jsonResponse.optJSONObject("data");
									if(jsonData != null) {
										// optString gives an empty string when data has no token,
										// and the after-login load still runs in that case.
										GlobalInfo.g_loginToken = jsonData.optString("token");
										//加载登陆后相关数据
										HttpRequestTool.loadDataAfterLogin(getApplicationContext());
									}
								}
							}
						}catch(Exception e) {
						}
					}
				}
				
				// A failed request changes nothing and is not retried.
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	
}
