/*
 * Holds mutable static state that screens hand to each other: flags, the cached own and agent
 * goods lists with their paging and scroll positions, the chosen category and brand, and the
 * filter selections. Every field is public and has no locking, so any code can read or reset it,
 * and the clean methods reset related groups together.
 */
package com.raldatec.weishang.util;

import com.raldatec.weishang.vo.BrandInfo;
import com.raldatec.weishang.vo.BrandModelInfo;
import com.raldatec.weishang.vo.CategoryInfo;
import com.raldatec.weishang.vo.GoodsFilter;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.raldatec.weishang.vo.GoodsListItem;
import com.raldatec.weishang.vo.PageInfo;

import java.util.ArrayList;

/**
 * 页面间缓存全局类
 * 
 */
public class GlobalCache {

	// *********************************************************
	// Flag
	// *********************************************************
	// 发布或编辑商品
	public static boolean g_flag_releaseOrEdit_goods = false;
	// 商家认证(主页面)
	public static boolean g_flag_certification_main = false;
	// 店面装修(首次)
	public static boolean g_flag_shop_decoration_first = false;
	// 创建商品(首次)
	public static boolean g_flag_create_goods_first = false;

	// *********************************************************
	// 商品详情页面缓存
	// *********************************************************
	// 自营商品 缓存列表
	public static ArrayList<GoodsListItem> g_l_own_goods_cache = new ArrayList<GoodsListItem>();
	// 自营商品 自营分页信息
	public static PageInfo g_page_own_list;
	// 自营商品 当前POS
	public static int g_i_own_goods_list_pos = 0;
	// 商品缓存清空 Flag
	public static boolean g_flag_goods_cache_clean = true;

	// 代理商品 缓存列表
	public static ArrayList<GoodsListItem> g_l_agent_goods_cache = new ArrayList<GoodsListItem>();
	// 代理商品 代理分页信息
	public static PageInfo g_page_agent_list;
	// 代理商品 当前POS
	public static int g_i_agent_goods_list_pos = 0;

	// 自营商品列表reload
	public static boolean g_flag_reload_own_goods = false;

	// 代理商品列表reload
	public static boolean g_flag_reload_agent_goods = false;

	// *********************************************************
	// 选择 类目 + 品牌 信息
	// *********************************************************
	// 1级分类
	public static CategoryInfo g_category_info_1 = null;
	// 2级分类
	public static CategoryInfo g_category_info_2 = null;
	// 品牌
	public static BrandInfo g_brand_info = null;
	// 品牌型号
	public static BrandModelInfo g_brand_model_info = null;

	/**
	 * 自营：默认1 代理2
	 */
	public static int g_goods_list_filter_type = 1;

	/**
	 * 记录是否打开了 筛选列表页面
	 */
	public static boolean g_flag_open_filter_page = false;

	/**
	 * 筛选列表中选中的 筛选条件（序列化）
	 */
	public static GoodsFilterSerializable g_goodsFilterSerializable_own = null;
	/**
	 * Own, agent and review filters each have a committed field and a separate _temp field of the
	 * same type.
	 */
	public static GoodsFilterSerializable g_goodsFilterSerializable_own_temp = null;
	public static GoodsFilterSerializable g_goodsFilterSerializable_agent = null;
	public static GoodsFilterSerializable g_goodsFilterSerializable_agent_temp = null;

	/**
	 * 在商品筛选的分类列表页面 再次选中的1级分类（临时）
	 */
	public static CategoryInfo g_filter_category_1_temp = null;
	/**
	 * Starts as an empty list rather than null, so callers can add to it directly.
	 */
	public static ArrayList<CategoryInfo> g_l_filter_category_temp = new ArrayList<CategoryInfo>();

	/**
	 * 自营商品列表选中的 筛选条件（上次返回）
	 */
	public static GoodsFilter g_own_goods_filter = null;
	/**
	 * 代理商品列表选中的 筛选条件（上次返回）
	 */
	public static GoodsFilter g_agent_goods_filter = null;

	/**
	 * 审核 筛选条件(序列化)
	 */
	public static GoodsFilterSerializable g_goodsFilterSerializable_review = null;
	/**
	 * Review filters follow the same committed and _temp pairing as the own and agent ones.
	 */
	public static GoodsFilterSerializable g_goodsFilterSerializable_review_temp = null;
	/**
	 * 上次审核列表的筛选条件
	 */
	public static GoodsFilter g_goods_review_filter = null;

	/**
	 * 清空商品列表缓存
	 */
	public static void cleanGoodsListCache() {
		// Empties both lists in place and zeroes both positions and page infos, but leaves the
		// reload flags, g_flag_goods_cache_clean and all filter fields unchanged.
		g_l_own_goods_cache.clear();
		g_l_agent_goods_cache.clear();
		g_i_own_goods_list_pos = 0;
		g_i_agent_goods_list_pos = 0;
		g_page_own_list = null;
		g_page_agent_list = null;
	}

	/**
	 * 清空类目
	 */
	public static void cleanCategoryInfo() {
		// Clears only the two category levels; brand selection is cleared separately by
		// cleanBrand.
		g_category_info_1 = null;
		g_category_info_2 = null;
	}

	/**
	 * 清空品牌（1级 + 2级）
	 */
	public static void cleanBrand() {
		// Clears the brand and its model together.
		g_brand_info = null;
		g_brand_model_info = null;
	}

	/**
	 * 清空商品列表筛选条件
	 */
	public static void cleanGoodsListFilter() {
		// Resets the last-returned filters and the open-page flag, but not the serializable filter
		// fields or their _temp copies.
		g_own_goods_filter = null;
		g_agent_goods_filter = null;
		g_flag_open_filter_page = false;
	}

}
