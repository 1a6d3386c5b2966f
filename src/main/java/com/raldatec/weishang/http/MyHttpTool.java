/*
 * Sends a request through the xUtils HttpUtils client and passes each callback on to the caller's
 * callback, with one exception on success. A 200 response whose JSON meta.status marks the login
 * as no longer valid starts LoginActivity and is not passed on. Any other successful response,
 * including non-JSON or non-200 ones, reaches the caller unchanged.
 */
package com.raldatec.weishang.http;

import android.content.Context;
import android.content.Intent;

import com.raldatec.weishang.activity.user.LoginActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class MyHttpTool {
	
	public void send(final Context ctx, HttpRequest.HttpMethod httpMethod, String url, RequestParams params, final RequestCallBack<String> callBack){
		
		HttpUtils http = new HttpUtils();
		http.send(httpMethod, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				
				if (callBack != null) {
					callBack.onStart();
				}
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
				if (callBack != null) {
					callBack.onLoading(total, current, isUploading);
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				if (callBack != null) {
					callBack.onFailure(arg0, arg1);
				}

			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// With a null callBack the status check is skipped too, so no redirect to the
				// login page happens.
				if (callBack != null) {
					
					// This flag is set when meta.status is either of the two codes below; the
					// second code is treated the same as an expired token.
					boolean blnLoginInvlid = false;
					
					//判断HTTP头状态
					if (responseInfo != null && responseInfo.statusCode == 200) {
						
						//判断返回数据Meta 状态
						try {
							
							if (responseInfo.result != null) {
								
								// new JSONObject throws for a body that is not valid JSON; the
								// empty catch swallows it and control still reaches onSuccess
								// below.
								JSONObject jsonAllData = new JSONObject(responseInfo.result);
								
								
								JSONObject jsonMeta = jsonAllData.optJSONObject("meta");
								
								if (jsonMeta != null) {
									
									String strStatus = jsonMeta.optString("status");
									
									if (strStatus != null) {
										
										//Token 过期
										if ("expired_tokenh".equals(strStatus)) {
											blnLoginInvlid = true;
										}
										else if("E000120".equals(strStatus)){ //对于交易员为审核中状态,处理为Token过期
											blnLoginInvlid = true;
										}
									}
								}
							}
							
							//用户Token过期, 跳转到登录页面
							if (blnLoginInvlid) {
								// With a null context the redirect cannot start, so the response
								// falls through to onSuccess even though the login was judged
								// invalid. Otherwise the return means the caller gets neither
								// onSuccess nor onFailure for this request.
								if (ctx != null) {
									Intent intent = new Intent();
									intent.setClass(ctx, LoginActivity.class);
									ctx.startActivity(intent);
									return;
								}
							}
						} catch (Exception e) {
						}
					}
					
					callBack.onSuccess(responseInfo);
				}
			}
		});
	}
}
