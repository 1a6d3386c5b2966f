/*
 * Gathers app-wide constants and mutable static state: server status code strings, URI prefixes,
 * shared date formatters, loaded configuration, user and shop objects, the login token, device and
 * app details, and price bounds. Only the constant strings, the formatters and the price bounds
 * are final; every other field is public and can be overwritten by any class. These fields start
 * as null, empty lists or zero and are filled in elsewhere; for example,
 * FilePathUtil.getPicturePath4Save builds a folder name from g_appName, so it depends on that
 * field being set first.
 */
package com.raldatec.weishang.util;

import com.raldatec.weishang.vo.AboutInfo;
import com.raldatec.weishang.vo.AdminAreaSerializable;
import com.raldatec.weishang.vo.AgentNumItem;
import com.raldatec.weishang.vo.AppInfo;
import com.raldatec.weishang.vo.CategoryInfoSerializable;
import com.raldatec.weishang.vo.GoodsTagInfoSerializable;
import com.raldatec.weishang.vo.RoutineFilterSerializable;
import com.raldatec.weishang.vo.ShopAuthenticateInfo;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.vo.ShopType;
import com.raldatec.weishang.vo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局相关类
 * 
 */
public class GlobalInfo {

	// *********************************************************
	// 全局常量
	// *********************************************************
	/**
	 * 服务器端成功时返回的statusCode
	 */
	public final static String g_successStatusCode = "N000000";

	/**
	 * 服务器端认证失败statusCode
	 */
	public final static String g_tokenExpiredStatusCode = "expired_tokenh";

	/**
	 * 服务器端无数据时返回的statusCode
	 */
	public final static String g_noDataStatusCode = "E009999";

	/**
	 * 重复登录时返回的statusCode
	 */
	public final static String g_repeatedLoginStatusCode = "E000120";

	/**
	 * 默认通信字符编码
	 */
	public final static String g_defaultCharset = "UTF-8";

	// *********************************************************
	// 一般常量
	// *********************************************************
	public static final String g_http_res_path_prefix = "http://";
	public static final String g_file_path_prefix = "file://";

	// *********************************************************
	// 日期格式
	// *********************************************************
	public final static SimpleDateFormat g_dateFormat1 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Like the formatter above, this shared SimpleDateFormat keeps mutable state and is not
	 * thread-safe, so each should be used from one thread at a time; all of them format with the
	 * default locale and time zone.
	 */
	public final static SimpleDateFormat g_dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * The three patterns differ only in precision: this one drops the seconds that g_dateFormat1
	 * prints, and g_dateFormat2 keeps only the date.
	 */
	public final static SimpleDateFormat g_dateFormat3 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	// *********************************************************
	// 版本配置信息类
	// *********************************************************
	/**
	 * 中心管理平台信息
	 */
	public static AdminAreaSerializable g_adminInfo = null;

	// *********************************************************
	// 公共信息(静态)
	// *********************************************************
	/**
	 * 一级分类列表(序列化)
	 */
	public static CategoryInfoSerializable g_categoryInfo_1 = null;

	/**
	 * 商品Tag表(序列化)
	 */
	public static GoodsTagInfoSerializable g_goodsTagInfo = null;

	/**
	 * 已选商品 基础筛选条件 (序列化)
	 */
	public static RoutineFilterSerializable g_goodsFilterInfo = null;

	/**
	 * 代理数
	 */
	public static List<AgentNumItem> g_l_agent_num = new ArrayList<AgentNumItem>();

	/**
	 * 关于信息
	 */
	public static AboutInfo g_about_info = null;

	// *********************************************************
	// 基础信息(动态)
	// 版本信息、用户信息、店铺信息
	// *********************************************************
	/**
	 * 应用程序版本信息
	 */
	public static AppInfo g_app_info = null;

	/**
	 * 用户信息
	 */
	public static UserInfo g_user_info = null;

	/**
	 * 基础设置 - 店铺信息
	 */
	public static ShopInfo g_shop_info = null;

	/**
	 * 基础设置 - 店铺认证信息
	 */
	public static ShopAuthenticateInfo g_shop_authenticate_info = null;

	/**
	 * 行业列表
	 */
	public static List<ShopType> g_lShopType = new ArrayList<ShopType>();

	/**
	 * 用户登录token值
	 */
	public static String g_loginToken = null;

	// *********************************************************
	// Device 设备信息
	// 包括屏幕宽x高 & App名称 & 包名 & 版本 & 机器信息 & Android版本号
	// *********************************************************
	/**
	 * 当前屏幕宽度
	 */
	public static int g_screen_width = 0;

	/**
	 * 当前屏幕高度
	 */
	public static int g_screen_height = 0;

	/**
	 * 屏幕密度
	 */
	public static float g_screen_density = 0;

	/**
	 * App应用名称
	 */
	public static String g_appName = null;

	/**
	 * App包名
	 */
	public static String g_packName = null;

	/**
	 * App版本名称
	 */
	public static String g_appVerName = null;

	/**
	 * App版本号
	 */
	public static String g_appVerCode = null;

	/**
	 * 机器ID
	 */
	public static String g_deviceID = null;

	/**
	 * 机器型号名
	 */
	public static String g_phoneModel = null;

	/**
	 * 安卓版本
	 */
	public static String g_androidVersion = null;

	// *********************************************************
	// 加减价参数
	// *********************************************************
	public static final int g_price_min = 0;
	/**
	 * These are the price adjustment bounds. 99999999 is far below Integer.MAX_VALUE, so the sum
	 * of two values within range, at most 199999998, still fits in an int.
	 */
	public static final int g_price_max = 99999999;
}
