// 替代七牛上传 SDK 的 UploadManager：把文件原样 POST 到 <stub.server>/qiniu/upload?token=...，
// 解析返回的 JSON 后在主线程回调。未设置系统属性 stub.server 时直接以状态码 -1 回调。
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {

	private final Handler m_handler = new Handler(Looper.getMainLooper());

	/*options 只接受 null（应用不传上传选项）*/
	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler completionHandler, Object options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int iCode = -1;
				JSONObject response = null;
				String strServer = System.getProperty("stub.server");
				if (strServer != null && strServer.length() > 0) {
					try {
						String strUrl = strServer + "/qiniu/upload?token=" + URLEncoder.encode(token, "UTF-8");
						if (key != null) {
							strUrl += "&key=" + URLEncoder.encode(key, "UTF-8");
						}
						byte[] data = readAll(new FileInputStream(filePath));

						HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/octet-stream");
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();

						iCode = conn.getResponseCode();
						InputStream in = iCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
						String strBody = in == null ? "" : new String(readAll(in), "UTF-8");
						conn.disconnect();
						if (strBody.trim().startsWith("{")) {
							response = new JSONObject(strBody);
						}
					} catch (Exception e) {
						// Every failure becomes -1 here, including a missing file, a refused
						// connection or an unparsable body, while the SDK's ResponseInfo uses
						// separate negative codes for cases such as cancellation or invalid
						// arguments.
						iCode = -1;
						response = null;
					}
				}

				final ResponseInfo info = new ResponseInfo(iCode);
				final JSONObject jsonResponse = response;
				final String strKey = (response != null && response.has("key")) ? response.optString("key") : key;
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						completionHandler.complete(strKey, info, jsonResponse);
					}
				});
			}
		}).start();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}
}
