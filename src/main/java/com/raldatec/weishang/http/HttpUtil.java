/*
 * Collects the server endpoint addresses as string constants, each built by appending a path to
 * one root address, and builds the base set of body parameters for requests.
 * getHttpRequestBasicParam reads the client and session values held in static GlobalInfo fields at
 * the moment it is called. It copies each non-null one into a new RequestParams, so those fields
 * have to be filled in before a request is built if they are to be sent. The login token, in
 * particular, is only included once GlobalInfo holds one.
 */
package com.raldatec.weishang.http;

import com.raldatec.weishang.util.GlobalInfo;
import com.lidroid.xutils.http.RequestParams;

/**
 * Every URL field here is a compile-time constant, since it joins a string literal with another
 * constant, so the Java compiler copies the values into the classes that use them; changing the
 * root address means recompiling those classes too. Paths are joined without adding a separator,
 * so the root's trailing slash is what divides host from path. The agreement page address is the
 * one URL not derived from the root and keeps its own host.
 */
public class HttpUtil {
	
		//默认域名地址
		public static final String G_SERVER_URL_ROOT_ADDRESS =  
				"http://api.shop-service.example/"; 
		
		//获取验证码
		public static final String G_SERVER_URL_GET_VERIFICATION_CODE = 
				G_SERVER_URL_ROOT_ADDRESS + "public/getMobileCode";
		//APP注册
		public static final String G_SERVER_URL_USER_REGISTRATION = 
				G_SERVER_URL_ROOT_ADDRESS + "public/userRegister";
		//APP登录
		public static final String G_SERVER_URL_USER_LOGIN = 
				G_SERVER_URL_ROOT_ADDRESS + "public/userLogin";
		//APP退出登录
		public static final String G_SERVER_URL_USER_LOGOUT = 
				G_SERVER_URL_ROOT_ADDRESS + "public/userLogout";
		//创建店铺
		public static final String G_SERVER_URL_CREATE_SHOP = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/createShop";
		//编辑店铺
		public static final String G_SERVER_URL_EDIT_SHOP = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/editShop";
		//获取店铺详细信息
		public static final String G_SERVER_URL_GET_SHOP_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/getShopInfo";
		//获取店铺类型信息
		public static final String G_SERVER_URL_GET_SHOP_TYPE = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/getShopType";
		//获取七牛上传token
		public static final String G_SERVER_URL_GET_QINIU_TOKEN = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getUptoken";
		//获取新的类目信息列表
		public static final String G_SERVER_URL_GET_NEW_CATEGORY_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getNewCategorysList";
		//添加商品
		public static final String G_SERVER_URL_ADD_GOODS = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/addGoods";
		//编辑商品
		public static final String G_SERVER_URL_EDIT_GOODS = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/editGoods";
		//删除商品
		public static final String G_SERVER_URL_OWN_GOODS_DELETE = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/delete";
		//商品列表
		public static final String G_SERVER_URL_GET_GOODS_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/getGoodsList";
		//获取商品详细信息
		public static final String G_SERVER_URL_GET_GOODS_DETAILS = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/getGoodsInfo";
		//设置预约显示
		public static final String G_SERVER_URL_SET_DISPLAY_RESERVE = 
				G_SERVER_URL_ROOT_ADDRESS + "user/setDisplayReserve";
		//根据类目Id 获取品牌列表
		public static final String G_SERVER_URL_GET_NEW_BRAND_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getNewBrandsListByCateId";
		//获取APP基础信息
		public static final String G_SERVER_URL_GET_APP_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "app/getAppInfo";
		//获取登录用户信息
		public static final String G_SERVER_URL_GET_USER_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "user/getUserInfo";
		//获取行政区域信息
		public static final String G_SERVER_URL_GET_ADMIN_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getAreas";
		//获取商品标签信息
		public static final String G_SERVER_URL_GET_GOODS_TAG_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getTagList";
		//获取商品冗余数据
		public static final String G_SERVER_URL_GET_GOODS_FILTER_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getRoutineSearch";
		//获取首页信息内容
		public static final String G_SERVER_URL_GET_MAIN_PAGE_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "index/index";
		//获取店铺Banner
		public static final String G_SERVER_URL_GET_SHOP_BANNER = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/getShopBanner";
		//获取店铺模板信息
		public static final String G_SERVER_URL_GET_SHOP_TEMPLATE = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/getShopTemplates";
		//设置店铺封面
		public static final String G_SERVER_URL_SET_SHOP_BANNER = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/setShopCover";
		//设置店铺模板信息
		public static final String G_SERVER_URL_SET_SHOP_TEMPLATE = 
				G_SERVER_URL_ROOT_ADDRESS + "shop/setShopTemplate";
		//根据关键字检索类目
		public static final String G_SERVER_URL_SEARCH_CATEGORY_BY_KEYWORD = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/searchCategorysByKeywords";
		//我的待办公告
		public static final String G_SERVER_URL_GET_MY_TODO_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "/transaction/getTodoList";
				
		//获取跟进客户信息列表
		public static final String G_SERVER_URL_GET_CUSTOMER_RESERVE_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "customer/customerReserveList";
		
		//获取跟进客户信息明细
		public static final String G_SERVER_URL_GET_CUSTOMER_RESERVE_DETAIL_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "customer/customerReserveDetail";
		
		//跟进客户信息处理标识
		public static final String G_SERVER_URL_CUSTOMER_SET_HANDLED = 
				G_SERVER_URL_ROOT_ADDRESS + "customer/doHandle";
		
		//设置跟进客户收藏状态
		public static final String G_SERVER_URL_CUSTOMER_SET_COLLECTION_STATUS = 
				G_SERVER_URL_ROOT_ADDRESS + "customer/setCustomerCollectionStatus";
				
		//我的已售商品
		public static final String G_SERVER_URL_GET_GOODS_SOLD_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "/transaction/getOrderList";
				
		//商品预约申请公告
		public static final String G_SERVER_URL_GET_GOODS_RESERVE_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "/transaction/getGoodsReserveList";
				
		//商品申请公告列表
		public static final String G_SERVER_URL_GET_MY_APPLY_GOODS = 
				G_SERVER_URL_ROOT_ADDRESS + "/transaction/getApplyList";
		
		//代理售完申请处理
		public static final String G_SERVER_URL_SET_GOODS_APPLY_INFO_STATUS = 
				G_SERVER_URL_ROOT_ADDRESS + "/transaction/doAgentSaleFinishedApplication";
		
		//生成销售邀请链接
		public static final String G_SERVER_URL_GET_INVITATION_CONNECTION = 
				G_SERVER_URL_ROOT_ADDRESS + "User/getInviteUrl";
		
		//设置分享价格的显示方式
		public static final String G_SERVER_URL_SET_SHARE_DISPLAY_PRICE = 
				G_SERVER_URL_ROOT_ADDRESS + "user/setShareDispalyPrice";
		
		
		//根据品牌Id 获取型号列表
		public static final String G_SERVER_URL_GET_NEW_BRAND_MODEL = 
				G_SERVER_URL_ROOT_ADDRESS + "basic/getNewModelsListByBrandId";
				
		//获取APP验证开关
		public static final String G_SERVER_URL_GET_VERIFY = 
				G_SERVER_URL_ROOT_ADDRESS + "Public/verify";
		
		//消息列表
		public static final String G_SERVER_URL_GET_MESSAGE_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "message/getMessageList";			
				
		//交易相关消息数量
		public static final String G_SERVER_URL_GET_TRADE_UNREAD_COUNT = 
				G_SERVER_URL_ROOT_ADDRESS + "/transaction/getCount";							
		
		//消息未读记录
		public static final String G_SERVER_URL_GET_MESSAGE_COUNT = 
				G_SERVER_URL_ROOT_ADDRESS + "message/getMessageCount";
				
		//设置分享定价
		public static final String G_SERVER_URL_OWN_GOODS_DISPLAY_PRICE = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/setPriceShare";
				
		//设置商品上架
		public static final String G_SERVER_URL_OWN_GOODS_SET_SALE = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/sale";
				
		//商品设为已售完
		public static final String G_SERVER_URL_OWN_GOODS_SET_SOLD = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/doSaleFinished";
				
		//设置商品下架
		public static final String G_SERVER_URL_OWN_GOODS_CANCEL_SALE = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/unsale";
		
		//设置代理商品
		public static final String G_SERVER_URL_GOODS_SET_AGENT = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/agent";
		
		//取消代理商品
		public static final String G_SERVER_URL_GOODS_CANCEL_AGENT = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/cancelAgent";
		
		//设置代理售卖上架
		public static final String G_SERVER_URL_AGENT_GOODS_SET_SALE = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/agentSale";	
		
		//设置代理商品已售完
		public static final String G_SERVER_URL_AGENT_GOODS_SET_SOLD = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/doAgentSaleFinished";
				
		//代理商品商品下架
		public static final String G_SERVER_URL_AGENT_GOODS_CANCEL_SALE = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/agentUnsale";				
			
		//获取关于信息
		public static final String G_SERVER_URL_GET_ABOUT_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "user/about";
				
		//设置销售分配
		public static final String G_SERVER_URL_SET_GOODS_DISTRIBUTION = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/distribution";
		
		//取消销售分配
		public static final String G_SERVER_URL_CANCEL_GOODS_DISTRIBUTION = 
				G_SERVER_URL_ROOT_ADDRESS + "goods/cancelDistribution";
		
		
		//上传Android crash日志
		public static final String G_SERVER_URL_UPLOAD_CRASH_LOG = 
				G_SERVER_URL_ROOT_ADDRESS + "app/uploadCrashLog";
		
		//发送用户反馈
		public static final String G_SERVER_URL_SUBMIT_FEEDBACK = 
				G_SERVER_URL_ROOT_ADDRESS + "user/sumbitOpinion";
		
		
		//修改手机号码
		public static final String G_SERVER_URL_CHANGE_MOBILE = 
				G_SERVER_URL_ROOT_ADDRESS + "user/changeMobile";
		
		//修改密码
		public static final String G_SERVER_URL_CHANGE_PASSWORD = 
				G_SERVER_URL_ROOT_ADDRESS + "user/setPassword";
		
		//销售中心信息数据获取
		public static final String G_SERVER_URL_GET_AGENT_CENTER_DATA = 
				G_SERVER_URL_ROOT_ADDRESS + "distribution/agentCenter";
		
		//销售中心动态列表获取
		public static final String G_SERVER_URL_GET_DESTRIBUTION_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "distribution/getList";
		
		//分销关注
		public static final String G_SERVER_URL_DISTRIBUTION_SET_FOLLOW = 
				G_SERVER_URL_ROOT_ADDRESS + "distribution/follow";
		
		//分销取消关注
		public static final String G_SERVER_URL_DISTRIBUTION_SET_UNFOLLOW = 
				G_SERVER_URL_ROOT_ADDRESS + "distribution/cancelFollow";
		
		//获取关注列表
		public static final String G_SERVER_URL_GET_DESTRIBUTION_SHOP_LIST = 
				G_SERVER_URL_ROOT_ADDRESS + "distribution/shopList";
		
		//重置新密码
		public static final String G_SERVER_URL_USER_SET_NEW_PASSWORD = 
				G_SERVER_URL_ROOT_ADDRESS + "public/getNewPwd";
		//商用协议
		public static final String g_raldatec_agreement_url = 
				"http://m.shop-service.example/Public/information.html";
		
		
		//获取商家认证资料
		public static final String G_SERVER_URL_GET_SHOP_AUTHENTICATION_INFO = 
				G_SERVER_URL_ROOT_ADDRESS + "certificate/getAuthenticate";
				
	    //提交商家认证
		public static final String G_SERVER_URL_SHOP_AUTHENTICATION = 
				G_SERVER_URL_ROOT_ADDRESS + "certificate/authenticateMiddleman";
				
						
		/**
		 * Returns a base body made of a fixed platform marker plus app name, package name, version
		 * name and code, device id, phone model, OS version and login token, each taken from
		 * GlobalInfo. The method keeps no state of its own, so two calls made before and after
		 * GlobalInfo changes return different bodies.
		 */
		public static RequestParams getHttpRequestBasicParam(){
			
			// A new object is created on each call, so fields a caller adds for one endpoint never
			// carry over into the next request.
			RequestParams params = new RequestParams();

			// The platform value is the only field added unconditionally; every other field below
			// depends on a GlobalInfo value being set.
			params.addBodyParameter("platform", "Android");
			
			// Each of these checks only skips null. An empty string is not null, so it would still
			// be sent as a field with an empty value. A null value leaves the field out of the
			// body entirely, for example the version fields if GlobalInfo has not been filled yet.
			if (GlobalInfo.g_appName != null) {
				params.addBodyParameter("app_name",GlobalInfo.g_appName);
			}
			
			if (GlobalInfo.g_packName != null) {
				params.addBodyParameter("package_name",GlobalInfo.g_packName);
			}
			
			if (GlobalInfo.g_appVerName != null) {
				params.addBodyParameter("ver_name",GlobalInfo.g_appVerName);
			}
			
			// Version code is compared against null like the others, so GlobalInfo holds it as an
			// object reference, not as a primitive int.
			if (GlobalInfo.g_appVerCode != null) {
				params.addBodyParameter("ver_code",GlobalInfo.g_appVerCode);
			}
			
			// Device id, phone model and OS version are read fresh on every call, so whatever
			// GlobalInfo holds at that moment is what goes into the body.
			if (GlobalInfo.g_deviceID != null) {
				params.addBodyParameter("device_id", GlobalInfo.g_deviceID);
			}
			
			if (GlobalInfo.g_phoneModel != null) {
				params.addBodyParameter("phone_model", GlobalInfo.g_phoneModel);
			}
			
			if (GlobalInfo.g_androidVersion != null) {
				params.addBodyParameter("os_version", GlobalInfo.g_androidVersion);
			}
			
			// The token is only present while GlobalInfo holds one: before login, or after the
			// field is set back to null, requests built here go out without it.
			if (GlobalInfo.g_loginToken != null) {
				params.addBodyParameter("token", GlobalInfo.g_loginToken);
			}
			
			// Nothing else keeps a reference to the returned object, so the caller may add its own
			// fields to it freely.
			return params;
		}
}
