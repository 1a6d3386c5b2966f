/*
 * Builds and creates the app's storage directories and data file paths, choosing external app
 * storage when shared storage is mounted and internal storage otherwise. The media getters return
 * a Download, Pictures or Movies folder under the files or cache area, and each data file getter
 * puts a fixed file name under a subfolder of getDownloadPath, creating the folder first. The
 * external or internal choice is made again on every call, so a path returned earlier can point
 * into the other area if the mount state changes.
 */
package com.raldatec.weishang.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePathUtil {
	// 升级安装文件名
	public static final String G_CONFIG_FILE_APP_INSTALL_FILE = "install_file.apk";

	// 店铺相关文件名
	public static final String G_CONFIG_FILE_SHOP_INFO = "shop_info.dat";
	public static final String G_CONFIG_FILE_USER_INFO = "user_info.dat";
	public static final String G_CONFIG_FILE_SHOP_TEMPLATE = "shop_template.dat";
	public static final String G_CONFIG_FILE_SHOP_TYPE = "shop_type.dat";

	// 商品相关文件名
	public static final String G_CONFIG_FILE_GOODS_INFO_DRAFT = "goods_draft.dat";
	public static final String G_CONFIG_FILE_GOODS_TAG_INFO = "goods_tag_info.dat";
	public static final String G_CONFIG_FILE_GOODS_FILTER_LIST = "goods_filter_list.dat";

	// 公共信息相关文件名
	public static final String G_CONFIG_FILE_ADMIN_INFO = "admin_info.dat";
	public static final String G_CONFIG_FILE_GOODS_CATEGORY_INFO_1 = "goods_category_info_1.dat";

	/**
	 * 判断SD卡是否可用
	 * 
	 * @return true : 可用<br>
	 *         false : 不可用
	 */
	public static boolean isSDCardAvailable() {
		// Only the exact MEDIA_MOUNTED state counts; read-only mounts and every other state fall
		// back to internal storage.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取主目录
	 * 
	 */
	public static String getDownloadPath(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			// On this branch the directory from getExternalFilesDir is returned as is, without the
			// exists check used for internal storage.
			rootPath = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath();
		} else {
			rootPath = ctx.getFilesDir().getAbsolutePath();
			// Internal storage has no standard Download folder, so one is made under the app's
			// files directory, for example R/Download for a files root R.
			rootPath += File.separator + "Download";
			File fileDir = new File(rootPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
		return rootPath;
	}

	/**
	 * 获取主目录缓存
	 * 
	 */
	public static String getDownloadPath_cache(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			rootPath = ctx.getExternalCacheDir().getAbsolutePath();
		} else {
			rootPath = ctx.getCacheDir().getAbsolutePath();
		}
		// Unlike getDownloadPath, both branches append Download and both create the folder.
		rootPath += File.separator + "Download";
		File fileDir = new File(rootPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return rootPath;
	}

	/**
	 * 获取图片目录
	 * 
	 */
	public static String getPicturePath(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			rootPath = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					.getAbsolutePath();
		} else {
			rootPath = ctx.getFilesDir().getAbsolutePath();
			rootPath += File.separator + "Pictures";
			File fileDir = new File(rootPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
		return rootPath;
	}

	/**
	 * 获取图片保存目录
	 * 
	 */
	public static String getPicturePath4Save(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			// This branch uses the shared external root rather than app storage, and the middle
			// segment comes from GlobalInfo.g_appName, which has to be filled in before this is
			// called.
			rootPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + GlobalInfo.g_appName
					+ File.separator + "yiji_photo";
		} else {
			// Without mounted storage the folder goes into the internal cache directory.
			rootPath = ctx.getCacheDir().getAbsolutePath() + File.separator
					+ "yiji_photo";
		}
		File fileDir = new File(rootPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return rootPath;
	}

	/**
	 * 获取图片缓存目录
	 * 
	 */
	public static String getPicturePath_cache(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			rootPath = ctx.getExternalCacheDir().getAbsolutePath();
		} else {
			rootPath = ctx.getCacheDir().getAbsolutePath();
		}
		// Both branches end in Pictures, and the folder is created if absent.
		rootPath += File.separator + "Pictures";
		File fileDir = new File(rootPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return rootPath;
	}

	/**
	 * 获取视频目录
	 * 
	 */
	public static String getMoviePath(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			rootPath = ctx.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
					.getAbsolutePath();
		} else {
			// The internal fallback mirrors getDownloadPath, with a Movies folder under the files
			// directory.
			rootPath = ctx.getFilesDir().getAbsolutePath();
			rootPath += File.separator + "Movies";
			File fileDir = new File(rootPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		}
		return rootPath;
	}

	/**
	 * 获取视频缓存目录
	 * 
	 */
	public static String getMoviePath_cache(Context ctx) {
		String rootPath = null;
		if (isSDCardAvailable()) {
			rootPath = ctx.getExternalCacheDir().getAbsolutePath();
		} else {
			rootPath = ctx.getCacheDir().getAbsolutePath();
		}
		// Same layout as the picture cache: cache root plus Movies, created when missing.
		rootPath += File.separator + "Movies";
		File fileDir = new File(rootPath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return rootPath;
	}

	/**
	 * 获取APP安装文件保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getAppInstallFilePath(Context ctx) {
		// The install file sits in an app subfolder of the download root; for a root R the result
		// is R/app/install_file.apk.
		String strDirInfo = getDownloadPath(ctx) + File.separator + "app";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_APP_INSTALL_FILE;
	}

	/**
	 * 获取shop_info保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getShopInfoFilePath(Context ctx) {
		// Shop info, user info, shop template and shop type all share the shop subfolder, so for a
		// root R this returns R/shop/shop_info.dat.
		String strDirInfo = getDownloadPath(ctx) + File.separator + "shop";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_SHOP_INFO;
	}

	/**
	 * 获取用户信息保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getUserInfoFilePath(Context ctx) {
		String strDirInfo = getDownloadPath(ctx) + File.separator + "shop";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_USER_INFO;
	}

	/**
	 * 获取shop_template保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getShopTemplateFilePath(Context ctx) {
		String strDirInfo = getDownloadPath(ctx) + File.separator + "shop";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_SHOP_TEMPLATE;
	}

	/**
	 * 获取店铺行业类型保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getShopTypeFilePath(Context ctx) {
		String strDirInfo = getDownloadPath(ctx) + File.separator + "shop";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_SHOP_TYPE;
	}

	/**
	 * 获取商品发布草稿保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getGoodsInfoDraftFilePath(Context ctx) {
		// The goods draft, tag info, first-level category and filter list files all share the
		// goods subfolder of the download root.
		String strDirInfo = getDownloadPath(ctx) + File.separator
				+ "goods";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo
				+ File.separator
				+ G_CONFIG_FILE_GOODS_INFO_DRAFT;
	}

	/**
	 * 获取发布商品Tag表保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getGoodsTagInfoFilePath(Context ctx) {
		String strDirInfo = getDownloadPath(ctx) + File.separator
				+ "goods";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_GOODS_TAG_INFO;
	}

	/**
	 * 获取中心管理平台信息保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getAdminInfoFilePath(Context ctx) {
		// Admin info is the only file stored under the public subfolder.
		String strDirInfo = getDownloadPath(ctx) + File.separator + "public";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_ADMIN_INFO;
	}

	/**
	 * 获取1级分类列表保存路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getGoodsCategoryInfoFilePath_1(Context ctx) {
		String strDirInfo = getDownloadPath(ctx) + File.separator
				+ "goods";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_GOODS_CATEGORY_INFO_1;
	}

	/**
	 * 获取发布商品的筛选条件列表
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getGoodsFilterListFilePath(Context ctx) {
		String strDirInfo = getDownloadPath(ctx) + File.separator
				+ "goods";
		File fileDirInfo = new File(strDirInfo);
		if (!fileDirInfo.exists()) {
			fileDirInfo.mkdirs();
		}
		return strDirInfo + File.separator
				+ G_CONFIG_FILE_GOODS_FILTER_LIST;
	}

}
