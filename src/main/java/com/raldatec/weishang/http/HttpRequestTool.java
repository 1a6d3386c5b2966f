/*
 * Fetches shared account and reference data from the backend by POST with the basic request
 * parameters, parses each JSON reply, and stores the result in GlobalInfo static fields, in local
 * files through FileIOUtil, or both. Every reply handler applies the same envelope check: HTTP
 * 200, a non-null body, a "meta" object whose status equals the literal N000000, then a "data"
 * value; on any other outcome, including request failure, the handler changes nothing. Four
 * lookups (areas, goods categories, tags, filters) are versioned: the cached version goes out as
 * body parameter "v", and the reply replaces the cache and its file only when its own "v" differs.
 * loadDataAfterLogin issues all ten requests in one call.
 */
package com.raldatec.weishang.http;

import android.content.Context;

import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.vo.AboutInfo;
import com.raldatec.weishang.vo.AdminAreaSerializable;
import com.raldatec.weishang.vo.AppInfo;
import com.raldatec.weishang.vo.CategoryInfoSerializable;
import com.raldatec.weishang.vo.GoodsTagInfoSerializable;
import com.raldatec.weishang.vo.RoutineFilterSerializable;
import com.raldatec.weishang.vo.ShopAuthenticateInfo;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.vo.ShopTemplate;
import com.raldatec.weishang.vo.ShopTemplateSerializable;
import com.raldatec.weishang.vo.ShopType;
import com.raldatec.weishang.vo.ShopTypeSerializable;
import com.raldatec.weishang.vo.UserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：HTTP 请求工具，处理公共请求
 */
public class HttpRequestTool {

	/*登录后数据自动刷新*/
	public static void loadDataAfterLogin(Context ctx) {
		// A null context turns this method, and each fetch below, into a no-op, because the
		// context is passed to the sender and used to resolve the cache file paths.
		if (null != ctx) {
			// Each fetch reads and writes only its own GlobalInfo field or file, so the order of
			// these calls carries no data dependency between them; each reply is handled in its
			// own callback.
			getShopInfo(ctx);	/*获取微店信息*/
			getUserInfo(ctx);	/*获取会员信息*/
			getShopType(ctx);	/*获取微店分类列表*/
			getShopAuthenticateInfo(ctx);	/*获取微店认证信息*/
			getAdminInfo(ctx);	/*行政区划信息*/
			getGoodsCategory_1(ctx); /*商品分类信息*/
			getShopTemplate(ctx);	/*微店模板*/
			getGoodsTagInfo(ctx);	/*商品标签*/
			getGoodsFilterList(ctx); /*商品筛选列表*/
			getAboutInfo(ctx);	/*关于*/
		}
	}

	/*关于*/
	public static void getAboutInfo(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			// The reply rebuilds two globals: g_about_info from five path strings in data, and
			// g_app_info from the nested appInfo object. Nothing is written to disk. Missing
			// string keys become "" and missing numbers become 0 through the opt getters.
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/user/about", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								// A malformed body makes the JSONObject constructor throw before
								// any global is touched, and the empty catch then leaves both
								// globals as they were.
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject json = jsonResponse.optJSONObject("data");
											if (null != json) {
												String weixinpath = json.optString("weixinpath");	/*微信*/
												String descpath = json.optString("descpath");	/*关于*/
												String agreementpath = json.optString("agreementpath");	/*微店协议*/
												String shopmentpath = json.optString("shopmentpath");	/*微店说明*/
												String sharepath = json.optString("sharepath");	/*微店新手指南*/
												/*保存到全局变量中*/
												GlobalInfo.g_about_info = new AboutInfo();
												GlobalInfo.g_about_info.setWeixinpath(weixinpath);
												GlobalInfo.g_about_info.setDescpath(descpath);
												GlobalInfo.g_about_info.setAgreementpath(agreementpath);
												GlobalInfo.g_about_info.setShopmentpath(shopmentpath);
												GlobalInfo.g_about_info.setSharepath(sharepath);

												JSONObject jsonData = json.optJSONObject("appInfo");
												if (null != jsonData) {
													int version_code = jsonData.optInt("version_code");
													String version_name = jsonData.optString("version_name");
													String app_url = jsonData.optString("app_url");
													String version_desc = jsonData.optString("version_desc");
													long create_time = jsonData.optLong("create_time");
													GlobalInfo.g_app_info = new AppInfo();
													GlobalInfo.g_app_info.setVersion_code(version_code);
													GlobalInfo.g_app_info.setVersion_name(version_name);
													GlobalInfo.g_app_info.setVersion_desc(version_desc);
													GlobalInfo.g_app_info.setApp_url(app_url);
													GlobalInfo.g_app_info.setCreate_time(create_time);

												}
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*微店认证信息*/
	public static void getShopAuthenticateInfo(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			// On an accepted reply, only the in-memory g_shop_authenticate_info is replaced.
			// ShopAuthenticateInfo reads the data object itself, and no file is written here.
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/certificate/getAuthenticate", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if (null != jsonData) {
												GlobalInfo.g_shop_authenticate_info = new ShopAuthenticateInfo(jsonData);
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*商品筛选列表*/
	public static void getGoodsFilterList(Context ctx) {
		if(null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// An empty version is sent when nothing is cached yet or the cache has no version, so
			// any non-empty server version then counts as new.
			String strVer = "";
			if ((null != GlobalInfo.g_goodsFilterInfo) && (null != GlobalInfo.g_goodsFilterInfo.getVersion())) {
				strVer = GlobalInfo.g_goodsFilterInfo.getVersion();
			}
			params.addBodyParameter("v", strVer);
			// The version is captured here so the callback compares the reply against the version
			// that was actually sent, not whatever the global holds when the reply arrives.
			final String local_ver = strVer;

			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/basic/getRoutineSearch", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if (null != jsonData) {
												String server_ver = jsonData.optString("v");
												// optString yields "" for a missing key. For
												// example, local "" with no "v" in the reply counts
												// as unchanged and nothing happens, while local "3"
												// against server "4" replaces g_goodsFilterInfo and
												// overwrites its cache file.
												if ((null != server_ver) && (!local_ver.equals(server_ver))) { /*本地信息无效*/
													// 将数据保存到当地本地文件
													RoutineFilterSerializable filterInfo = new RoutineFilterSerializable(jsonData);
													if (null != filterInfo) {
														// 更新全局列表
														GlobalInfo.g_goodsFilterInfo = filterInfo;
														// 保存到本地文件
														String strPath = FilePathUtil.getGoodsFilterListFilePath(ctx);
														// The in-memory copy is updated first, then
														// persisted at the path FilePathUtil gives for the
														// filter list, so the next request sends this new
														// version.
														FileIOUtil.saveObject(strPath, filterInfo);
													}
												}
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*
	* 功能：商品标签
	* */
	public static void getGoodsTagInfo(Context ctx) {
		if(null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// The tag list follows the same version handshake as the filter list, keyed on
			// g_goodsTagInfo and sent as body parameter v.
			String strVer = "";
			if ((null != GlobalInfo.g_goodsTagInfo) && (null != GlobalInfo.g_goodsTagInfo.getVersion())) {
				strVer = GlobalInfo.g_goodsTagInfo.getVersion();
			}
			params.addBodyParameter("v", strVer);
			final String local_ver = strVer;

			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/basic/getTagList", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if (null != jsonData) {
												String server_ver = jsonData.optString("v");
												// A differing server version means the local tags
												// are stale, so both g_goodsTagInfo and the tag file
												// are replaced by the freshly parsed data.
												if ((null != server_ver) && (!local_ver.equals(server_ver))) { /*本地信息无效*/
													// 将数据保存到当地本地文件
													GoodsTagInfoSerializable tagInfo = new GoodsTagInfoSerializable(jsonData);
													if (null != tagInfo) {
														// 更新全局列表
														GlobalInfo.g_goodsTagInfo = tagInfo;
														// 保存到本地文件
														String strPath = FilePathUtil.getGoodsTagInfoFilePath(ctx);
														FileIOUtil.saveObject(strPath, tagInfo);
													}
												}
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*获取分类信息*/
	public static void getGoodsCategory_1(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// The goods category tree uses the same version handshake, with the cached version
			// taken from g_categoryInfo_1.
			String strVer = "";
			if ((null != GlobalInfo.g_categoryInfo_1) && (null != GlobalInfo.g_categoryInfo_1.getVersion())) {
				strVer = GlobalInfo.g_categoryInfo_1.getVersion();
			}
			params.addBodyParameter("v", strVer);
			final String local_ver = strVer;

			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/basic/getNewCategorysList", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if (null != jsonData) {
												String server_ver = jsonData.optString("v");
												// Only a version change rebuilds the category data;
												// with an unchanged version the existing global and
												// file are kept, even if data holds other fields.
												if ((null != server_ver) && (!local_ver.equals(server_ver))) { /*本地信息无效*/
													// 将数据保存到当地本地文件
													CategoryInfoSerializable categoryInfo = new CategoryInfoSerializable(jsonData);
													if (null != categoryInfo) {
														// 更新全局列表
														GlobalInfo.g_categoryInfo_1 = categoryInfo;
														// 保存到本地文件
														String strPath = FilePathUtil.getGoodsCategoryInfoFilePath_1(ctx);
														FileIOUtil.saveObject(strPath, categoryInfo);
													}
												}
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}


	/* 功能：行政区划信息 */
	public static void getAdminInfo(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			// The administrative area list uses the same version handshake, with the cached
			// version taken from g_adminInfo.
			String strVer = "";
			if ((null != GlobalInfo.g_adminInfo) && (null != GlobalInfo.g_adminInfo.getVersion())) {
				strVer = GlobalInfo.g_adminInfo.getVersion();
			}
			params.addBodyParameter("v", strVer);
			final String local_ver = strVer;

			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/basic/getAreas", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if (null != jsonData) {
												String server_ver = jsonData.optString("v");
												// When the version differs, the parsed
												// AdminAreaSerializable becomes g_adminInfo and is
												// saved to the admin-area file, so its version is
												// sent on the next call.
												if ((null != server_ver) && (!local_ver.equals(server_ver))) { /*本地信息无效*/
													// 将数据保存到当地本地文件
													AdminAreaSerializable adminArea = new AdminAreaSerializable(jsonData);
													if (null != adminArea) {
														// 更新全局列表
														GlobalInfo.g_adminInfo = adminArea;
														// 保存到本地文件
														String strAdminInfoPath = FilePathUtil.getAdminInfoFilePath(ctx);
														FileIOUtil.saveObject(strAdminInfoPath, adminArea);
													}
												}
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*获取微店模板*/
	public static void getShopTemplate(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			// Here data is a JSON array, and each element becomes a ShopTemplate with id, name,
			// thumbnail path and creation time. The list is only written to the template file: no
			// global is updated and there is no version check, so each accepted, non-empty reply
			// overwrites the file.
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/shop/getShopTemplates", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if ((null != responseInfo) && (responseInfo.statusCode == 200)) {
						if (null != responseInfo.result) {
							try{
								JSONObject jsonResponse = new JSONObject(responseInfo.result);
								JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
								if (null != jsonMeta) {
									String strStatus = jsonMeta.optString("status");
									if (null != strStatus && "N000000".equals(strStatus)) {
										JSONArray arrData = jsonResponse.optJSONArray("data");
										// A missing or empty array leaves the existing template
										// file untouched.
										if ((null != arrData) && (arrData.length() > 0)) {
											final int len = arrData.length();
											final ArrayList<ShopTemplate> arr = new ArrayList<ShopTemplate>();
											for (int i = 0; i < len; i++) {
												// getJSONObject throws if an element is not an
												// object; the catch then ends the handler before
												// anything is saved, since the file is written only
												// after the loop completes.
												final JSONObject obj = arrData.getJSONObject(i);
												final int template_id = obj.optInt("template_id");
												final String  template_name = obj.optString("template_name");
												final String thumb_path = obj.optString("thumb_path");
												final long create_time = obj.optLong("create_time");

												ShopTemplate template = new ShopTemplate();
												template.setTemplate_id(template_id);
												template.setTemplate_name(template_name);
												template.setThumb_path(thumb_path);
												template.setCreate_time(create_time);
												arr.add(template);
											} //for
											if (arr.size() > 0) {
												//保存到本地文件
												ShopTemplateSerializable shopTemplateSerializable = new ShopTemplateSerializable();
												shopTemplateSerializable.setList(arr);
												String strShopTemplatePath = FilePathUtil.getShopTemplateFilePath(ctx);
												FileIOUtil.saveObject(strShopTemplatePath, shopTemplateSerializable);
											}
										}
									}
								}
							} catch(Exception e) {
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*获取微店信息*/
	public static void getShopInfo(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			// The data object is parsed by the ShopInfo constructor, stored as g_shop_info and
			// saved to the shop-info file on every accepted reply, with no version comparison.
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/shop/getShopInfo", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONObject jsonData = jsonResponse.optJSONObject("data");
											if (null != jsonData) {
												ShopInfo obj = new ShopInfo(jsonData);
												if (null != obj) {
													// 更新全局列表
													GlobalInfo.g_shop_info = obj;
													//保存到本地文件
													String strShopInfoPath = FilePathUtil.getShopInfoFilePath(ctx);
													FileIOUtil.saveObject(strShopInfoPath, obj);
												}
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});

		}
	}

	/*HTTP请求获取用户基本信息*/
	public static void getUserInfo(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			// Here data is an array, and only its first element is used to build a fresh
			// g_user_info with the user id and mobile number. The same object is then saved to the
			// user-info file.
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/user/getUserInfo", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (null != responseInfo) {
						if (responseInfo.statusCode == 200) {
							if (null != responseInfo.result) {
								try{
									JSONObject jsonResponse = new JSONObject(responseInfo.result);
									JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
									if (null != jsonMeta) {
										String strStatus = jsonMeta.optString("status");
										if (null != strStatus && "N000000".equals(strStatus)) {
											JSONArray jsonArr = jsonResponse.optJSONArray("data");
											if ((null != jsonArr) && (jsonArr.length() > 0)) {
												// Any elements after the first are ignored. A
												// missing user_id becomes 0 and a missing mobile
												// becomes "" through the opt getters.
												JSONObject jsonData = jsonArr.getJSONObject(0);
												int user_id = jsonData.optInt("user_id");
												String mobile = jsonData.optString("mobile");
												//保存到全局变量
												GlobalInfo.g_user_info = new UserInfo();
												GlobalInfo.g_user_info.setUser_id(user_id);
												GlobalInfo.g_user_info.setMobile(mobile);
												//保存到本地文件
												String strFilePath = FilePathUtil.getUserInfoFilePath(ctx);
												FileIOUtil.saveObject(strFilePath, GlobalInfo.g_user_info);
											}
										}
									}
								} catch(Exception e) {
								}
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/*获取微店分类列表*/
	public static void getShopType(Context ctx) {
		if (null != ctx) {
			/*构建HTTP请求参数*/
			RequestParams params = HttpUtil.getHttpRequestBasicParam();
			/*获取数据*/
			MyHttpTool http = new MyHttpTool();
			// Shop types arrive as an array of objects with type_id, type_name and type_desc. They
			// fill the global g_lShopType list and are also saved to the shop-type file.
			http.send(ctx, HttpRequest.HttpMethod.POST, "http://api.vendor.example/shop/getShopType", params,new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if ((null != responseInfo) && (responseInfo.statusCode == 200)) {
						if (null != responseInfo.result) {
							try{
								JSONObject jsonResponse = new JSONObject(responseInfo.result);
								JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
								if (null != jsonMeta) {
									String strStatus = jsonMeta.optString("status");
									if (null != strStatus && "N000000".equals(strStatus)) {
										JSONArray arrData = jsonResponse.optJSONArray("data");
										if ((null != arrData) && (arrData.length() > 0)) {
											final int len = arrData.length();
											// The shared g_lShopType list is cleared and refilled
											// in place rather than replaced, so code holding that
											// list reference sees the new types. An empty or
											// missing array skips this and keeps the old list.
											GlobalInfo.g_lShopType.clear();
											for (int i = 0; i < len; i++) {
												final JSONObject obj = arrData.getJSONObject(i);
												final int iTypeID = obj.optInt("type_id");
												final String  strTypeName = obj.optString("type_name");
												final String strTypeDesc = obj.optString("type_desc");

												ShopType shopType = new ShopType();
												shopType.setType_id(iTypeID);
												shopType.setType_name(strTypeName);
												shopType.setType_desc(strTypeDesc);
												GlobalInfo.g_lShopType.add(shopType);
											} //for
											//保存到本地文件
											ShopTypeSerializable ser = new ShopTypeSerializable();
											// The serializable wrapper is handed the global list
											// itself, and that wrapper is written to the path from
											// FilePathUtil.getShopTypeFilePath.
											ser.setList(GlobalInfo.g_lShopType);
											String strShopTypePath = FilePathUtil.getShopTypeFilePath(ctx);
											FileIOUtil.saveObject(strShopTypePath, ser);
										}
									}
								}
							} catch(Exception e) {
							}
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

}
