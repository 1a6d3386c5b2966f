/*
 * Runs the goods filter screen: it hosts one filter page at a time in the R.id.frame_goods_filter
 * container and turns the user's choices into list query parameters held in GlobalCache. The main
 * filter page is added once when the host activity is ready. Each code passed to onFilterClick
 * then opens a sub-page for one criterion on the back stack, confirms the filter, or clears it. On
 * confirm, the in-progress selection for the current list type (1, 2 or 3) is deep-cloned into the
 * saved selection and flattened into that type's filter object. The activity is then finished.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.vo.BrandInfo;
import com.raldatec.weishang.vo.CategoryInfo;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.umeng.analytics.MobclickAgent;

/**
 * Container fragment with no filter state of its own; every selection lives in static GlobalCache
 * fields that the sub-pages and this class share. The sub-page fields start null and are created
 * on first use, then reused, so each page instance keeps its state across visits while this
 * fragment lives.
 */
public class GoodsFilterFragment extends Fragment implements View.OnClickListener {

	// 过滤首页
	private MainFilterFragment m_frgMain;
	// 类别搜索
	private CategorySearchFilterFragment m_frgCategorySearch;
	// 一级联动类别
	private CategoryFilterFragment1 m_frgCategory1;
	// 二级联动类别
	private CategoryFilterFragment2 m_frgCategory2;
	// 品牌
	private BrandFilterFragment m_frgBrand;
	// 地区
	private AddressFilterFragment m_frgAddress;
	// 出产年份
	private YearFilterFragment m_frgYear;
	// 工时
	private HourFilterFragment m_frgHour;
	// 价格
	private PriceFilterFragment m_frgPrice;
	// 佣金
	private BonusFilterFragment m_frgBonus;
	// 吨重
	private TonnageFilterFragment m_frgTonnage;
	// 发布时间
	private ReleaseFilterFragment m_frgRelease;
	// 标签
	private TagFilterFragment m_frgTag;
	
	/**
	 * attachToRoot is false because the fragment manager attaches the returned view itself;
	 * passing true would add it to the container twice.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取视图
		return inflater.inflate(R.layout.fragment_goods_filter, container, false);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init runs after super and after onCreateView, so the activity exists and the inflated
		// frame_goods_filter container is in place when the main page is added to it.
		super.onActivityCreated(savedInstanceState);

		// 初始化
		init();
	}
	
	@Override
	public void onPause() {
		// Umeng page statistics are paused before the framework pause and resumed before the
		// framework resume, so each onResume is matched by one onPause for the same activity.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// The activity's fragment manager restores fragments after recreation, so the main page is
		// looked up by its "MainFilter" tag first; adding a new one unconditionally would stack a
		// second main page in the same frame.
		m_frgMain = (MainFilterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MainFilter");
		if (m_frgMain == null) {
			m_frgMain = new MainFilterFragment();
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			// The main page is added without addToBackStack, so pressing back on it does not pop
			// it and leave the frame empty.
			fragmentTransaction.add(R.id.frame_goods_filter, m_frgMain, "MainFilter");
			fragmentTransaction.commit();
		}
		// Global flag set each time the filter screen initialises; it is only written here, and
		// other code decides what it means.
		GlobalCache.g_flag_open_filter_page = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * 商品过滤的响应
	 * @param code
	 */
	public void onFilterClick(int code) {
		switch (code) {
			// 关闭事件
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_OK:
				// The save must happen before finish. Setting g_flag_goods_cache_clean after the
				// save marks the cached goods list as stale, so the list can reload with the new
				// parameters.
				saveFilterParam();
				GlobalCache.g_flag_goods_cache_clean = true;
				getActivity().finish();
				break;
			// 清除事件
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_CANCEL:
				// 清除所有过滤查询条件
				switch (GlobalCache.g_goods_list_filter_type) {
					// 自营商品
					case 1:
						if (GlobalCache.g_goodsFilterSerializable_own_temp != null) {
							GlobalCache.g_goodsFilterSerializable_own_temp.cleanGoodsFilterList();
						}
						break;
					// 供货商品
					case 2:
						if (GlobalCache.g_goodsFilterSerializable_agent_temp != null) {
							GlobalCache.g_goodsFilterSerializable_agent_temp.cleanGoodsFilterList();
						}
						break;
					// 供求
					case 3:
						if (GlobalCache.g_goodsFilterSerializable_review_temp != null) {
							GlobalCache.g_goodsFilterSerializable_review_temp.cleanGoodsFilterList();
						}
						break;
				}
				getActivity().finish();
				break;
			// 类别
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_CATEGORY_1:
				// Each sub-page follows the same pattern. The instance is created once and reused.
				// replace swaps it into the shared frame, and addToBackStack(null) lets back
				// return to the previous page, normally the main page, instead of closing the
				// activity.
				if (m_frgCategory1 == null) {
					m_frgCategory1 = new CategoryFilterFragment1();
				}
				FragmentTransaction ftCategory1 = getActivity().getSupportFragmentManager().beginTransaction();
				// The tag passed to replace lets the fragment manager find this page again, as
				// init does for "MainFilter". Each sub-page uses its own tag string.
				ftCategory1.replace(R.id.frame_goods_filter, m_frgCategory1, "CategoryFilter1");
				ftCategory1.addToBackStack(null);
				ftCategory1.commit();
				break;
			// 品牌
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_BRAND:
				// Brand page. Same reuse-and-replace pattern, so brands picked earlier stay in the
				// reused instance when the page is reopened.
				if (m_frgBrand == null) {
					m_frgBrand = new BrandFilterFragment();
				}
				FragmentTransaction ftBrand = getActivity().getSupportFragmentManager().beginTransaction();
				ftBrand.replace(R.id.frame_goods_filter, m_frgBrand, "BrandFilter");
				ftBrand.addToBackStack(null);
				ftBrand.commit();
				break;
			// 地区
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_ADDRESS:
				// Address page; the selection it stores is read back later as filter_province and
				// l_filter_city.
				if(m_frgAddress == null){
					m_frgAddress = new AddressFilterFragment();
				}
				FragmentTransaction ftProvince = getActivity().getSupportFragmentManager().beginTransaction();
				ftProvince.replace(R.id.frame_goods_filter, m_frgAddress, "AddressFilter");
				ftProvince.addToBackStack(null);
				ftProvince.commit();
				break;
			// 出产年份
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_YEAR:
				// Year, hour, price, bonus, tonnage and release pages differ only in the class and
				// tag. Each maps to one single-value field that saveFilterParam copies with
				// getValue().
				if (m_frgYear == null) {
					m_frgYear = new YearFilterFragment();
				}
				FragmentTransaction ftYear = getActivity().getSupportFragmentManager().beginTransaction();
				ftYear.replace(R.id.frame_goods_filter, m_frgYear, "YearFilter");
				ftYear.addToBackStack(null);
				ftYear.commit();
				break;
			// 工时
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_HOUR:
				if (m_frgHour == null) {
					m_frgHour = new HourFilterFragment();
				}
				FragmentTransaction ftHour = getActivity().getSupportFragmentManager().beginTransaction();
				ftHour.replace(R.id.frame_goods_filter, m_frgHour, "HourFilter");
				ftHour.addToBackStack(null);
				ftHour.commit();
				break;
			// 价格
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_PRICE:
				if (m_frgPrice == null) {
					m_frgPrice = new PriceFilterFragment();
				}
				FragmentTransaction ftPrice = getActivity().getSupportFragmentManager().beginTransaction();
				ftPrice.replace(R.id.frame_goods_filter, m_frgPrice, "PriceFilter");
				ftPrice.addToBackStack(null);
				ftPrice.commit();
				break;
			// 佣金
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_BONUS:
				if (m_frgBonus == null) {
					m_frgBonus = new BonusFilterFragment();
				}
				FragmentTransaction ftBonus = getActivity().getSupportFragmentManager().beginTransaction();
				ftBonus.replace(R.id.frame_goods_filter, m_frgBonus, "BonusFilter");
				ftBonus.addToBackStack(null);
				ftBonus.commit();
				break;
			// 吨重
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_TONNAGE:
				if (m_frgTonnage == null) {
					m_frgTonnage = new TonnageFilterFragment();
				}
				FragmentTransaction ftTonnage = getActivity().getSupportFragmentManager().beginTransaction();
				ftTonnage.replace(R.id.frame_goods_filter, m_frgTonnage, "TonnageFilter");
				ftTonnage.addToBackStack(null);
				ftTonnage.commit();
				break;
			// 发布时间
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_RELEASE:
				if (m_frgRelease == null) {
					m_frgRelease = new ReleaseFilterFragment();
				}
				FragmentTransaction ftRelease = getActivity().getSupportFragmentManager().beginTransaction();
				ftRelease.replace(R.id.frame_goods_filter, m_frgRelease, "ReleaseFilter");
				ftRelease.addToBackStack(null);
				ftRelease.commit();
				break;
			// 标签
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_TAG:
				// Tag page; its choice is saved as a tag id, with -1 when nothing is chosen.
				if (m_frgTag == null) {
					m_frgTag = new TagFilterFragment();
				}
				FragmentTransaction ftTag = getActivity().getSupportFragmentManager().beginTransaction();
				ftTag.replace(R.id.frame_goods_filter, m_frgTag, "TagFilter");
				ftTag.addToBackStack(null);
				ftTag.commit();
				break;
			// 类别搜索
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_CATEGORY_SEARCH:
				// Category search page, a separate way of choosing categories besides the
				// two-level category pages.
				if (m_frgCategorySearch == null) {
					m_frgCategorySearch = new CategorySearchFilterFragment();
				}
				FragmentTransaction ftCategorySearch = getActivity().getSupportFragmentManager().beginTransaction();
				ftCategorySearch.replace(R.id.frame_goods_filter, m_frgCategorySearch, "CategorySearchFilter");
				ftCategorySearch.addToBackStack(null);
				ftCategorySearch.commit();
				break;
			// 二级类别
			case MainFilterFragment.GOODS_MAIN_FILTER_CODE_CATEGORY_2:
				// Second-level category page. It goes onto the back stack like the others, so back
				// returns to whichever page was showing before it, for example the first-level
				// page when it was opened from there.
				if (m_frgCategory2 == null) {
					m_frgCategory2 = new CategoryFilterFragment2();
				}
				FragmentTransaction ftCategory2 = getActivity().getSupportFragmentManager().beginTransaction();
				ftCategory2.replace(R.id.frame_goods_filter, m_frgCategory2, "CategoryFilter2");
				ftCategory2.addToBackStack(null);
				ftCategory2.commit();
				break;
		}
	}
	
	/**
	 * 保存过滤条件
	 */
	private void saveFilterParam(){
		
		// 根据不同的过滤集合，保存过滤参数
		if (GlobalCache.g_goods_list_filter_type == 1) {
			// 自营
			if(GlobalCache.g_goodsFilterSerializable_own_temp != null){
				// Clone first, then clear. The saved selection becomes an independent copy, so
				// clearing the temp selection on the next line cannot empty what was just saved.
				// If the temp selection is null, nothing here runs, and the saved selection and
				// query parameters keep their old values.
				GlobalCache.g_goodsFilterSerializable_own = (GoodsFilterSerializable) GlobalCache.g_goodsFilterSerializable_own_temp.deepClone();
				GlobalCache.g_goodsFilterSerializable_own_temp.cleanGoodsFilterList();
				
				// Category ids are sent only when a first-level category is set and the category
				// list is non-empty; otherwise cate_id is reset to null. Ids are joined with
				// commas and no comma before the first: ids 12 and 15 give "12,15", and a single
				// id 7 gives "7".
				if(GlobalCache.g_goodsFilterSerializable_own.getFilter_category_1() != null
						&& GlobalCache.g_goodsFilterSerializable_own.getL_filter_category() != null 
						&& GlobalCache.g_goodsFilterSerializable_own.getL_filter_category().size() > 0){
					
					StringBuffer buf1 = new StringBuffer();
					CategoryInfo info1;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_own.getL_filter_category().size(); i++){
						info1 = GlobalCache.g_goodsFilterSerializable_own.getL_filter_category().get(i);
						if(i>0){
							buf1.append(",");
						}
						buf1.append(info1.getCategory_id());
					}
					
					GlobalCache.g_own_goods_filter.setCate_id(buf1.toString());
					
				}else{
					
					GlobalCache.g_own_goods_filter.setCate_id(null);
					
				}
				
				// Brand ids are joined the same way into brand_ids; a null or empty brand list
				// resets it to null, so an earlier brand filter does not linger.
				if(GlobalCache.g_goodsFilterSerializable_own.getL_filter_brand() != null 
						&& GlobalCache.g_goodsFilterSerializable_own.getL_filter_brand().size() > 0){
					
					StringBuffer buf2 = new StringBuffer();
					BrandInfo info2;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_own.getL_filter_brand().size(); i++){
						info2 = GlobalCache.g_goodsFilterSerializable_own.getL_filter_brand().get(i);
						if(i>0){
							buf2.append(",");
						}
						buf2.append(info2.getBrand_id());
					}
					
					GlobalCache.g_own_goods_filter.setBrand_ids(buf2.toString());
					
				}else{
					
					GlobalCache.g_own_goods_filter.setBrand_ids(null);
					
				}
				
				// Province is a single id rather than a list. -1 is written when no province is
				// chosen.
				if(GlobalCache.g_goodsFilterSerializable_own.getFilter_province() != null){
					
					GlobalCache.g_own_goods_filter.setProvince_id(GlobalCache.g_goodsFilterSerializable_own.getFilter_province().getProvince_id());
					
				}else{
					
					GlobalCache.g_own_goods_filter.setProvince_id(-1);
					
				}
				
				// City ids are comma-joined like categories and brands, for example ids 3, 8 and 9
				// giving "3,8,9". An empty or null list writes null.
				if(GlobalCache.g_goodsFilterSerializable_own.getL_filter_city() != null 
						&& GlobalCache.g_goodsFilterSerializable_own.getL_filter_city().size() > 0){
					
					StringBuffer buf3 = new StringBuffer();
					CityInfo info3;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_own.getL_filter_city().size(); i++){
						info3 = GlobalCache.g_goodsFilterSerializable_own.getL_filter_city().get(i);
						if(i>0) buf3.append(",");
						buf3.append(info3.getCity_id());
					}	
					
					GlobalCache.g_own_goods_filter.setCity_ids(buf3.toString());
					
				}else{
					
					GlobalCache.g_own_goods_filter.setCity_ids(null);
					
				}
				
				// Each single-choice criterion from here on follows one rule: copy the option's
				// getValue() when an option is chosen, otherwise write null. Every field is
				// therefore overwritten on each save, so a criterion removed in the UI is also
				// removed from the query.
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_year() != null) {
					GlobalCache.g_own_goods_filter.setProduct_year(GlobalCache.g_goodsFilterSerializable_own.getFilter_year().getValue());
				} else {
					GlobalCache.g_own_goods_filter.setProduct_year(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_hour() != null) {
					GlobalCache.g_own_goods_filter.setHours(GlobalCache.g_goodsFilterSerializable_own.getFilter_hour().getValue());
				} else {
					GlobalCache.g_own_goods_filter.setHours(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_price() != null) {
					GlobalCache.g_own_goods_filter.setPrice(GlobalCache.g_goodsFilterSerializable_own.getFilter_price().getValue());
				} else {
					GlobalCache.g_own_goods_filter.setPrice(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_bonus() != null) {
					GlobalCache.g_own_goods_filter.setCommission_fix(GlobalCache.g_goodsFilterSerializable_own.getFilter_bonus().getValue());
				} else {
					GlobalCache.g_own_goods_filter.setCommission_fix(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_tonnage() != null) {
					GlobalCache.g_own_goods_filter.setTonnage(GlobalCache.g_goodsFilterSerializable_own.getFilter_tonnage().getValue());
				} else {
					GlobalCache.g_own_goods_filter.setTonnage(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_release() != null) {
					GlobalCache.g_own_goods_filter.setRelease_time(GlobalCache.g_goodsFilterSerializable_own.getFilter_release().getValue());
				} else {
					GlobalCache.g_own_goods_filter.setRelease_time(null);
				}
				
				// Tag is the one single-choice field stored as an id with -1 for none, matching
				// the province convention rather than null.
				if (GlobalCache.g_goodsFilterSerializable_own.getFilter_tag() != null) {
					GlobalCache.g_own_goods_filter.setTag_id(GlobalCache.g_goodsFilterSerializable_own.getFilter_tag().getTag_id());
				} else {
					GlobalCache.g_own_goods_filter.setTag_id(-1);
				}
			}
			
		} else if (GlobalCache.g_goods_list_filter_type == 2) {
			// 供货
			if(GlobalCache.g_goodsFilterSerializable_agent_temp != null){
				// Same steps as list type 1, but on the agent temp, saved and filter objects.
				// Clone, then clear the temp, then rebuild every parameter of
				// g_agent_goods_filter.
				GlobalCache.g_goodsFilterSerializable_agent = (GoodsFilterSerializable) GlobalCache.g_goodsFilterSerializable_agent_temp.deepClone();
				GlobalCache.g_goodsFilterSerializable_agent_temp.cleanGoodsFilterList();
				
				// Category ids for this list type need both a first-level category and a non-empty
				// list, as for type 1; otherwise cate_id becomes null.
				if(GlobalCache.g_goodsFilterSerializable_agent.getFilter_category_1() != null
						&& GlobalCache.g_goodsFilterSerializable_agent.getL_filter_category() != null 
						&& GlobalCache.g_goodsFilterSerializable_agent.getL_filter_category().size() > 0){
					
					StringBuffer buf1 = new StringBuffer();
					CategoryInfo info1;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_agent.getL_filter_category().size(); i++){
						info1 = GlobalCache.g_goodsFilterSerializable_agent.getL_filter_category().get(i);
						if(i>0){
							buf1.append(",");
						}
						buf1.append(info1.getCategory_id());
					}
					
					GlobalCache.g_agent_goods_filter.setCate_id(buf1.toString());
					
				}else{
					
					GlobalCache.g_agent_goods_filter.setCate_id(null);
					
				}
				
				if(GlobalCache.g_goodsFilterSerializable_agent.getL_filter_brand() != null 
						&& GlobalCache.g_goodsFilterSerializable_agent.getL_filter_brand().size() > 0){
					
					StringBuffer buf2 = new StringBuffer();
					BrandInfo info2;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_agent.getL_filter_brand().size(); i++){
						info2 = GlobalCache.g_goodsFilterSerializable_agent.getL_filter_brand().get(i);
						if(i>0){
							buf2.append(",");
						}
						buf2.append(info2.getBrand_id());
					}
					
					GlobalCache.g_agent_goods_filter.setBrand_ids(buf2.toString());
					
				}else{
					
					GlobalCache.g_agent_goods_filter.setBrand_ids(null);
					
				}
				
				// Province and tag use -1 for none here too, and city and brand lists are
				// comma-joined.
				if(GlobalCache.g_goodsFilterSerializable_agent.getFilter_province() != null){
					
					GlobalCache.g_agent_goods_filter.setProvince_id(GlobalCache.g_goodsFilterSerializable_agent.getFilter_province().getProvince_id());
					
				}else{
					
					GlobalCache.g_agent_goods_filter.setProvince_id(-1);
					
				}
				
				if(GlobalCache.g_goodsFilterSerializable_agent.getL_filter_city() != null 
						&& GlobalCache.g_goodsFilterSerializable_agent.getL_filter_city().size() > 0){
					
					StringBuffer buf3 = new StringBuffer();
					CityInfo info3;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_agent.getL_filter_city().size(); i++){
						info3 = GlobalCache.g_goodsFilterSerializable_agent.getL_filter_city().get(i);
						if(i>0) buf3.append(",");
						buf3.append(info3.getCity_id());
					}	
					
					GlobalCache.g_agent_goods_filter.setCity_ids(buf3.toString());
					
				}else{
					
					GlobalCache.g_agent_goods_filter.setCity_ids(null);
					
				}
				
				// Year, hours, price, commission, tonnage and release time are copied from the
				// chosen option's value, or set to null when that option is unset.
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_year() != null) {
					GlobalCache.g_agent_goods_filter.setProduct_year(GlobalCache.g_goodsFilterSerializable_agent.getFilter_year().getValue());
				} else {
					GlobalCache.g_agent_goods_filter.setProduct_year(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_hour() != null) {
					GlobalCache.g_agent_goods_filter.setHours(GlobalCache.g_goodsFilterSerializable_agent.getFilter_hour().getValue());
				} else {
					GlobalCache.g_agent_goods_filter.setHours(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_price() != null) {
					GlobalCache.g_agent_goods_filter.setPrice(GlobalCache.g_goodsFilterSerializable_agent.getFilter_price().getValue());
				} else {
					GlobalCache.g_agent_goods_filter.setPrice(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_bonus() != null) {
					GlobalCache.g_agent_goods_filter.setCommission_fix(GlobalCache.g_goodsFilterSerializable_agent.getFilter_bonus().getValue());
				} else {
					GlobalCache.g_agent_goods_filter.setCommission_fix(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_tonnage() != null) {
					GlobalCache.g_agent_goods_filter.setTonnage(GlobalCache.g_goodsFilterSerializable_agent.getFilter_tonnage().getValue());
				} else {
					GlobalCache.g_agent_goods_filter.setTonnage(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_release() != null) {
					GlobalCache.g_agent_goods_filter.setRelease_time(GlobalCache.g_goodsFilterSerializable_agent.getFilter_release().getValue());
				} else {
					GlobalCache.g_agent_goods_filter.setRelease_time(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_agent.getFilter_tag() != null) {
					GlobalCache.g_agent_goods_filter.setTag_id(GlobalCache.g_goodsFilterSerializable_agent.getFilter_tag().getTag_id());
				} else {
					GlobalCache.g_agent_goods_filter.setTag_id(-1);
				}
			}
			
		} else if (GlobalCache.g_goods_list_filter_type == 3) {
			// 供求
			if(GlobalCache.g_goodsFilterSerializable_review_temp != null){
				// Same steps for list type 3, using the review temp, saved and
				// g_goods_review_filter objects. If g_goods_list_filter_type is none of 1, 2 or 3,
				// no branch runs and no parameters change, though the caller still sets the
				// cache-clean flag and finishes.
				GlobalCache.g_goodsFilterSerializable_review = (GoodsFilterSerializable) GlobalCache.g_goodsFilterSerializable_review_temp.deepClone();
				GlobalCache.g_goodsFilterSerializable_review_temp.cleanGoodsFilterList();
				
				// Same category rule as the other types: the id string is built only when
				// filter_category_1 is set and the list has entries.
				if(GlobalCache.g_goodsFilterSerializable_review.getFilter_category_1() != null
						&& GlobalCache.g_goodsFilterSerializable_review.getL_filter_category() != null 
						&& GlobalCache.g_goodsFilterSerializable_review.getL_filter_category().size() > 0){
					
					StringBuffer buf1 = new StringBuffer();
					CategoryInfo info1;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_review.getL_filter_category().size(); i++){
						info1 = GlobalCache.g_goodsFilterSerializable_review.getL_filter_category().get(i);
						if(i>0){
							buf1.append(",");
						}
						buf1.append(info1.getCategory_id());
					}
					
					GlobalCache.g_goods_review_filter.setCate_id(buf1.toString());
					
				}else{
					
					GlobalCache.g_goods_review_filter.setCate_id(null);
					
				}
				
				if(GlobalCache.g_goodsFilterSerializable_review.getL_filter_brand() != null 
						&& GlobalCache.g_goodsFilterSerializable_review.getL_filter_brand().size() > 0){
					
					StringBuffer buf2 = new StringBuffer();
					BrandInfo info2;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_review.getL_filter_brand().size(); i++){
						info2 = GlobalCache.g_goodsFilterSerializable_review.getL_filter_brand().get(i);
						if(i>0){
							buf2.append(",");
						}
						buf2.append(info2.getBrand_id());
					}
					
					GlobalCache.g_goods_review_filter.setBrand_ids(buf2.toString());
					
				}else{
					
					GlobalCache.g_goods_review_filter.setBrand_ids(null);
					
				}
				
				// Province -1 means no province for this list type as well.
				if(GlobalCache.g_goodsFilterSerializable_review.getFilter_province() != null){
					
					GlobalCache.g_goods_review_filter.setProvince_id(GlobalCache.g_goodsFilterSerializable_review.getFilter_province().getProvince_id());
					
				}else{
					
					GlobalCache.g_goods_review_filter.setProvince_id(-1);
					
				}
				
				if(GlobalCache.g_goodsFilterSerializable_review.getL_filter_city() != null 
						&& GlobalCache.g_goodsFilterSerializable_review.getL_filter_city().size() > 0){
					
					StringBuffer buf3 = new StringBuffer();
					CityInfo info3;
					for(int i=0; i<GlobalCache.g_goodsFilterSerializable_review.getL_filter_city().size(); i++){
						info3 = GlobalCache.g_goodsFilterSerializable_review.getL_filter_city().get(i);
						if(i>0) buf3.append(",");
						buf3.append(info3.getCity_id());
					}	
					
					GlobalCache.g_goods_review_filter.setCity_ids(buf3.toString());
					
				}else{
					
					GlobalCache.g_goods_review_filter.setCity_ids(null);
					
				}
				
				// The remaining criteria up to the tag are copied value by value; each missing
				// option writes null (and -1 for the tag), so the whole review filter reflects
				// only the current save.
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_year() != null) {
					GlobalCache.g_goods_review_filter.setProduct_year(GlobalCache.g_goodsFilterSerializable_review.getFilter_year().getValue());
				} else {
					GlobalCache.g_goods_review_filter.setProduct_year(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_hour() != null) {
					GlobalCache.g_goods_review_filter.setHours(GlobalCache.g_goodsFilterSerializable_review.getFilter_hour().getValue());
				} else {
					GlobalCache.g_goods_review_filter.setHours(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_price() != null) {
					GlobalCache.g_goods_review_filter.setPrice(GlobalCache.g_goodsFilterSerializable_review.getFilter_price().getValue());
				} else {
					GlobalCache.g_goods_review_filter.setPrice(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_bonus() != null) {
					GlobalCache.g_goods_review_filter.setCommission_fix(GlobalCache.g_goodsFilterSerializable_review.getFilter_bonus().getValue());
				} else {
					GlobalCache.g_goods_review_filter.setCommission_fix(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_tonnage() != null) {
					GlobalCache.g_goods_review_filter.setTonnage(GlobalCache.g_goodsFilterSerializable_review.getFilter_tonnage().getValue());
				} else {
					GlobalCache.g_goods_review_filter.setTonnage(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_release() != null) {
					GlobalCache.g_goods_review_filter.setRelease_time(GlobalCache.g_goodsFilterSerializable_review.getFilter_release().getValue());
				} else {
					GlobalCache.g_goods_review_filter.setRelease_time(null);
				}
				
				if (GlobalCache.g_goodsFilterSerializable_review.getFilter_tag() != null) {
					GlobalCache.g_goods_review_filter.setTag_id(GlobalCache.g_goodsFilterSerializable_review.getFilter_tag().getTag_id());
				} else {
					GlobalCache.g_goods_review_filter.setTag_id(-1);
				}
			}
			
		}
	}
}
