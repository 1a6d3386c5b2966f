/*
 * Restores cached objects from files into static GlobalInfo fields. Each loader asks FilePathUtil
 * for a path, checks that the file exists, reads it back with FileIOUtil.getObject, casts it to
 * the expected type and stores it. loadLocalData runs all seven loaders one after another. A
 * missing file or a null context changes nothing, so the field keeps whatever value it had before.
 */
package com.raldatec.weishang.http;

import android.content.Context;

import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.vo.AdminAreaSerializable;
import com.raldatec.weishang.vo.CategoryInfoSerializable;
import com.raldatec.weishang.vo.GoodsTagInfoSerializable;
import com.raldatec.weishang.vo.RoutineFilterSerializable;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.vo.ShopTypeSerializable;
import com.raldatec.weishang.vo.UserInfo;

import java.io.File;

public class LocalDataTool {
	
	/**
	 * None of the seven loaders reads what another stores, so their order here does not change the
	 * result. Each loader still checks the context itself, so each can also be called on its own.
	 */
	public static void loadLocalData(Context context){
		if (context != null) {
			
			getLocalShopInfo(context);
			
			getLocalUserInfo(context);
			
			getLocalShopType(context);
			
			getLocalAdminInfo(context);
			
			getLocalCategoryInfo_1(context);
			
			getLocalGoodsTagInfo(context);
			
			getLocalGoodsFilterList(context);
		}
	}
	
	public static void getLocalGoodsFilterList(Context context){
		if (context != null) {
			
			String strFilePath = FilePathUtil.getGoodsFilterListFilePath(context);
			
			File file = new File(strFilePath);
			
			// When there is no cache file yet, this check skips the read, and g_goodsFilterInfo is
			// left as it was.
			if (file.exists()) {
				
				// The cast throws ClassCastException if the file holds an object of another type;
				// a null result passes the cast and is stored as is.
				RoutineFilterSerializable serInfo = (RoutineFilterSerializable)FileIOUtil.getObject(strFilePath);
				
				GlobalInfo.g_goodsFilterInfo = serInfo;
			}
		}
	}
	
	public static void getLocalCategoryInfo_1(Context context){
		if (context != null) {
			
			String strFilePath = FilePathUtil.getGoodsCategoryInfoFilePath_1(context);
			
			File file = new File(strFilePath);
			
			if (file.exists()) {
				CategoryInfoSerializable serInfo = (CategoryInfoSerializable)FileIOUtil.getObject(strFilePath);
				
				GlobalInfo.g_categoryInfo_1 = serInfo;
			}
		}
		
	}
	
	public static void getLocalGoodsTagInfo(Context context){
		if (context != null) {
			
			String strFilePath = FilePathUtil.getGoodsTagInfoFilePath(context);
			
			File file = new File(strFilePath);
			
			if (file.exists()) {
				GoodsTagInfoSerializable serInfo = (GoodsTagInfoSerializable)FileIOUtil.getObject(strFilePath);
				
				GlobalInfo.g_goodsTagInfo = serInfo;
			}
		}
	}
	
	public static void getLocalAdminInfo(Context context){
		if (context != null) {
			
			String strAdminInfoPath = FilePathUtil.getAdminInfoFilePath(context);
			
			File file = new File(strAdminInfoPath);
			
			if (file.exists()) {
				AdminAreaSerializable serAdminInfo = (AdminAreaSerializable)FileIOUtil.getObject(strAdminInfoPath);
				
				GlobalInfo.g_adminInfo = serAdminInfo;
			}
		}
	}
	
	public static void getLocalShopType(Context context){
		
		if (context != null) {
			
			String strShopTypePath = FilePathUtil.getShopTypeFilePath(context);
			
			File file = new File(strShopTypePath);
			
			if (file.exists()) {
				
				ShopTypeSerializable serTypeInfo = (ShopTypeSerializable)FileIOUtil.getObject(strShopTypePath);
				
				// Only this loader guards against a null read. The others assign the result
				// directly, so a null from getObject would replace their field with null. Here the
				// stored value is the list inside the wrapper, not the wrapper itself.
				if (null != serTypeInfo) {
					GlobalInfo.g_lShopType = serTypeInfo.getList();
				}
			}
		}
	}
	
	public static void getLocalShopInfo(Context context){
		if (context != null) {
			
			String strShopInfoPath = FilePathUtil.getShopInfoFilePath(context);
			
			File file = new File(strShopInfoPath);
			
			if (file.exists()) {
				
				ShopInfo serUserInfo = (ShopInfo)FileIOUtil.getObject(strShopInfoPath);
				
				GlobalInfo.g_shop_info = serUserInfo;
			}
		}
	}
	
	public static void getLocalUserInfo(Context context){
		
		if (context != null) {
			
			String strUserInfoPath = FilePathUtil.getUserInfoFilePath(context);
			
			File file = new File(strUserInfoPath);
			
			if (file.exists()) {
				
				UserInfo serUserInfo = (UserInfo)FileIOUtil.getObject(strUserInfoPath);
				
				GlobalInfo.g_user_info = serUserInfo;
			}
		}
	}
}
