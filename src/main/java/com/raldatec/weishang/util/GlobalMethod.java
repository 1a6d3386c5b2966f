/*
 * Shared static helpers. getBasicInfo fills GlobalInfo's static fields with screen, package,
 * version and device data, which other code reads later, for example the crash log. The rest check
 * phone numbers, hash strings, test connectivity and format prices. Price text is built from a
 * BigDecimal made from the double's decimal string, and plainString strips trailing zeros without
 * using scientific notation.
 */
package com.raldatec.weishang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 全局共用方法
 * 
 */
public class GlobalMethod {

	// 价格单位
	private static final String PRICE_UNIT_TEN_THOUSAND = "万";
	private static final String PRICE_UNIT_YUAN = "元";

	// 手机号码(大陆)：1[3-9]开头的11位数字
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 获取设备及应用基础信息，保存到GlobalInfo
	 * 
	 * @param ctx
	 */
	public static void getBasicInfo(Context ctx) {
		// 屏幕
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Pixel sizes follow the screen orientation at the moment of the call.
		GlobalInfo.g_screen_width = dm.widthPixels;
		GlobalInfo.g_screen_height = dm.heightPixels;
		GlobalInfo.g_screen_density = dm.density;

		// 应用名称、包名、版本
		GlobalInfo.g_packName = ctx.getPackageName();
		PackageManager pm = ctx.getPackageManager();
		// If the label or package lookup fails, the name and version fields keep whatever values
		// they had before, which may be null.
		try {
			GlobalInfo.g_appName = pm.getApplicationLabel(ctx.getApplicationInfo()).toString();
			PackageInfo pi = pm.getPackageInfo(GlobalInfo.g_packName, 0);
			GlobalInfo.g_appVerName = pi.versionName;
			GlobalInfo.g_appVerCode = String.valueOf(pi.versionCode);
		} catch (Exception e) {
		}

		// 机器信息
		GlobalInfo.g_deviceID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		GlobalInfo.g_phoneModel = Build.MODEL;
		GlobalInfo.g_androidVersion = Build.VERSION.RELEASE;
	}

	/**
	 * 字符串MD5加密
	 * 
	 * @param str
	 * @return 32位小写十六进制，失败时返回null
	 */
	public static String stringToMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The bytes come from GlobalInfo.g_defaultCharset, so for non-ASCII input the hash
			// depends on that setting.
			byte[] bDigest = md.digest(str.getBytes(GlobalInfo.g_defaultCharset));
			StringBuilder buf = new StringBuilder();
			for (byte b : bDigest) {
				// Masking with 0xff stops negative bytes from sign-extending: byte -1 prints "ff",
				// and 16 digest bytes give 32 characters.
				buf.append(String.format("%02x", b & 0xff));
			}
			return buf.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 判断是否是手机号码
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobileNum(String mobile) {
		// "13812345678" matches. "12812345678", a 10-digit string, or one with spaces or a +86
		// prefix does not.
		return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		// A null context, a missing connectivity service or no active network all count as
		// unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 判断当前是否连接WIFI
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isWifiAvailable(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 保留2位小数(四舍五入)
	 * 
	 * @param d
	 * @return
	 */
	public static double doubleConvert(double d) {
		// BigDecimal.valueOf uses the double's shortest decimal string, so 2.675 rounds half-up to
		// 2.68; the raw binary value would round to 2.67.
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 价格(元)转换为以万为单位的数字文字，用于编辑框(例：125000 -> "12.5")
	 * 
	 * @param price
	 * @return
	 */
	public static String convert2TenThousand(double price) {
		// Dividing by 10000 always gives a finite decimal, so divide without a scale cannot throw
		// here. Example: 125000 gives "12.5".
		return plainString(BigDecimal.valueOf(price).divide(BigDecimal.valueOf(10000)));
	}

	/**
	 * 价格显示文字：1万以上以万为单位，否则以元为单位，最多2位小数
	 * (例：125000 -> "12.5万"，6250 -> "6250元")
	 * 
	 * @param price
	 *            价格(元)
	 * @return
	 */
	public static String getFormattedPrice(double price) {
		BigDecimal bdPrice = BigDecimal.valueOf(price);
		// Exactly 10000 takes this branch and gives "1万". 9999.999 stays in yuan and rounds to
		// "10000元".
		if (price >= 10000) {
			bdPrice = bdPrice.divide(BigDecimal.valueOf(10000));
			return plainString(bdPrice.setScale(2, RoundingMode.HALF_UP)) + PRICE_UNIT_TEN_THOUSAND;
		}
		return plainString(bdPrice.setScale(2, RoundingMode.HALF_UP)) + PRICE_UNIT_YUAN;
	}

	/**
	 * 去掉数字文字小数点后多余的0(例："5.0" -> "5"，"5.50" -> "5.5")
	 * 
	 * @param s
	 * @return
	 */
	public static String subZeroAndDot(String s) {
		// The dot must come after the first character, so ".5" is returned unchanged. "5.0" loses
		// its trailing 0 and then the dot, and "100" has no dot so it keeps its zeros.
		if (s != null && s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	private static NetworkInfo getActiveNetworkInfo(Context ctx) {
		if (ctx == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/*去掉末尾的0，不用科学计数法*/
	private static String plainString(BigDecimal bd) {
		// Zero is handled apart because some Java runtimes leave a scaled zero such as 0.00
		// unstripped.
		if (bd.signum() == 0) {
			return "0";
		}
		// toPlainString avoids the exponent that stripping can produce; 10000 would otherwise
		// print as 1E+4.
		return bd.stripTrailingZeros().toPlainString();
	}
}
