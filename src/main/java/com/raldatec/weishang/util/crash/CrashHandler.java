/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it writes a text
 * log, with GlobalInfo device data and the stack trace, to files/crash. It then shows a toast,
 * waits two seconds and passes the exception to the handler installed before it. On a later run,
 * uploadCrashFiles posts each saved log and deletes a file only when the reply's meta status
 * equals GlobalInfo.g_successStatusCode. Both paths return early until init has supplied a
 * context.
 */
package com.raldatec.weishang.util.crash;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.raldatec.weishang.R;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序崩溃处理类：记录崩溃日志到文件，下次启动时上传
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 崩溃日志目录名
	private static final String CRASH_DIR = "crash";

	private static CrashHandler instance = null;

	/**
	 * Set only by init. saveCrashFile and uploadCrashFiles do nothing while it is null.
	 */
	private Context m_context;
	// 系统默认的处理
	private Thread.UncaughtExceptionHandler m_defaultHandler;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		synchronized (CrashHandler.class) {
			if (instance == null)
				instance = new CrashHandler();
			return instance;
		}
	}

	/**
	 * 初始化：设为默认的未捕获异常处理
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		m_context = ctx;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself stops a second init from saving this handler as its own fallback, which
		// would make uncaughtException call itself without end.
		if (handler != this) {
			m_defaultHandler = handler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before the toast and the delay, so it is saved even if the process
		// dies during them.
		saveCrashFile(ex);

		// 提示(主线程已停止，在新线程中显示)
		new Thread() {
			@Override
			public void run() {
				// A new thread has no Looper and Toast needs one; loop() then keeps this thread
				// running so the toast can show.
				Looper.prepare();
				Toast.makeText(m_context, R.string.string_error_app_crash, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		try {
			// The sleep gives the toast time to appear before the previous handler runs, which on
			// Android usually ends the process.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}

		// With no previous handler the method simply returns, and this class does not end the
		// process.
		if (m_defaultHandler != null) {
			m_defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 上传崩溃日志，上传成功的文件删除
	 */
	public void uploadCrashFiles() {
		if (m_context == null || !GlobalMethod.isNetworkAvailable(m_context)) {
			return;
		}
		// listFiles returns null only if the directory cannot be listed. Each regular file is sent
		// in its own request, and a file that cannot be read is skipped and kept.
		File[] files = getCrashDir().listFiles();
		if (files == null) {
			return;
		}
		for (final File file : files) {
			if (!file.isFile()) {
				continue;
			}
			String strLog = readFile(file);
			if (strLog == null) {
				continue;
			}
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			params.addBodyParameter("crash_log", strLog);
			params.addBodyParameter("file_name", file.getName());
			MyHttpTool http = new MyHttpTool();
			// file is final so the callback can delete this exact file once its upload is
			// confirmed.
			http.send(m_context, HttpRequest.HttpMethod.POST, HttpUtil.G_SERVER_URL_UPLOAD_CRASH_LOG, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A failure, a non-200 reply, JSON that cannot be parsed or any other status
					// leaves the file in place, so the next call sends it again.
					if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
						try {
							JSONObject jsonResponse = new JSONObject(responseInfo.result);
							JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
							if (jsonMeta != null && GlobalInfo.g_successStatusCode.equals(jsonMeta.optString("status"))) {
								file.delete();
							}
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*保存崩溃信息(时间、设备信息、异常堆栈)到文件*/
	private void saveCrashFile(Throwable ex) {
		if (m_context == null) {
			return;
		}
		Date now = new Date();
		StringBuilder buf = new StringBuilder();
		// GlobalInfo fields print as "null" if getBasicInfo has not run yet.
		buf.append("time=").append(GlobalInfo.g_dateFormat1.format(now)).append("\n");
		buf.append("app_name=").append(GlobalInfo.g_appName).append("\n");
		buf.append("package_name=").append(GlobalInfo.g_packName).append("\n");
		buf.append("ver_name=").append(GlobalInfo.g_appVerName).append("\n");
		buf.append("ver_code=").append(GlobalInfo.g_appVerCode).append("\n");
		buf.append("device_id=").append(GlobalInfo.g_deviceID).append("\n");
		buf.append("phone_model=").append(GlobalInfo.g_phoneModel).append("\n");
		buf.append("os_version=").append(GlobalInfo.g_androidVersion).append("\n");
		buf.append("screen=").append(GlobalInfo.g_screen_width).append("x")
				.append(GlobalInfo.g_screen_height).append("\n\n");

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.close();
		buf.append(sw.toString());

		// The name is crash-<yyyyMMddHHmmss>-<epoch millis>.log; the millisecond part keeps two
		// crashes in the same second from sharing a file.
		String strName = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
				+ "-" + now.getTime() + ".log";
		try {
			FileOutputStream fos = new FileOutputStream(new File(getCrashDir(), strName));
			try {
				fos.write(buf.toString().getBytes(GlobalInfo.g_defaultCharset));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
		}
	}

	/*崩溃日志目录(应用files目录下)*/
	private File getCrashDir() {
		// Creates the directory when it is missing, so both the writer and the uploader can use
		// the path straight away.
		File dir = new File(m_context.getFilesDir(), CRASH_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private String readFile(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			try {
				while ((len = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				fis.close();
			}
			// Decoded with the same charset saveCrashFile used to write the log.
			return bos.toString(GlobalInfo.g_defaultCharset);
		} catch (Exception e) {
			return null;
		}
	}
}
