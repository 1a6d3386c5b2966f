// 替代七牛上传 SDK 的 UpCompletionHandler：上传结束时在主线程回调。
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}
