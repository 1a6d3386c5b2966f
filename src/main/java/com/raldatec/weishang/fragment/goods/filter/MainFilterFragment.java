/*
 * Shows a filter summary page for a goods list, with one row per criterion (category, brand,
 * address, year, hours, price, bonus, tonnage, release, tag) plus cancel, OK and clear controls.
 * Shared state lives in GlobalCache: g_goods_list_filter_type picks one of three filter sets (1
 * own, 2 agent, 3 review), each with a committed object and a _temp working copy. When the view is
 * set up, init may deep-clone the committed set into its _temp copy. Every display, on resume and
 * after clearing, is then drawn from that _temp copy. Row, cancel and OK taps are passed to the
 * host activity as integer codes through MainFilterClickListener, so the activity decides what
 * each tap opens or applies.
 */
package com.raldatec.weishang.fragment.goods.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.weishang.R;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.Util;
import com.raldatec.weishang.vo.BrandInfo;
import com.raldatec.weishang.vo.CategoryInfo;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.GoodsFilterSerializable;
import com.umeng.analytics.MobclickAgent;

/**
 * Host activities must implement MainFilterClickListener to receive taps; if they don't, every tap
 * except the clear button does nothing.
 */
public class MainFilterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Tappable rows, one per criterion; each is bound to this fragment as its click listener in
	 * init.
	 */
	private RelativeLayout m_rlCategory,m_rlBrand, m_rlAddress, m_rlYear, m_rlHour, m_rlPrice, m_rlBonus, m_rlTonnage, m_rlRelease, m_rlTag;
	/**
	 * m_tvCancel and m_tvOK act as buttons; the other text views show the current value of a row
	 * and are rewritten by updateFilterView.
	 */
	private TextView m_tvCancel, m_tvOK, m_tvCategory, m_tvBrand, m_tvAddress, m_tvYear, m_tvHour, m_tvPrice, m_tvBonus, m_tvTonnage, m_tvRelease, m_tvTag;
	/**
	 * Clears the working copy for the active mode and redraws the rows.
	 */
	private Button m_btnClean;
	
	/**
	 * Codes passed to onFilterClick. The host activity tells the taps apart only by these values,
	 * so changing one means changing the activity's handling too.
	 */
	public static final int GOODS_MAIN_FILTER_CODE_OK = 0;  //确定
	public static final int GOODS_MAIN_FILTER_CODE_CANCEL = 1;  //取消
	public static final int GOODS_MAIN_FILTER_CODE_CATEGORY_1 = 10;  //分类
	public static final int GOODS_MAIN_FILTER_CODE_CATEGORY_2 = 11;  //点击子分类
	public static final int GOODS_MAIN_FILTER_CODE_CATEGORY_SEARCH = 12;  //分类搜索
	public static final int GOODS_MAIN_FILTER_CODE_BRAND = 13;  //品牌
	public static final int GOODS_MAIN_FILTER_CODE_ADDRESS = 14;  //地址
	public static final int GOODS_MAIN_FILTER_CODE_YEAR = 15;  //年限
	public static final int GOODS_MAIN_FILTER_CODE_HOUR = 16;  //工作时数
	public static final int GOODS_MAIN_FILTER_CODE_PRICE = 17;  //价格
	public static final int GOODS_MAIN_FILTER_CODE_BONUS = 18;  //分享红包
	public static final int GOODS_MAIN_FILTER_CODE_TONNAGE = 19;  //吨位
	public static final int GOODS_MAIN_FILTER_CODE_RELEASE = 20;  //发布日期
	public static final int GOODS_MAIN_FILTER_CODE_TAG = 21;  //属性标签
	
	/**
	 * 主筛选菜单
	 */
	public interface MainFilterClickListener{
		
		/**
		 * 主分页内的点击事件
		 */
		public void onFilterClick(int code);
	}

	

	/**
	 * The layout is inflated with attachToRoot false because the fragment manager adds the
	 * returned view itself. The child views are looked up later, in init, once getView() returns
	 * this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_filter, container, false);
	}
	
	/**
	 * init runs here, so the views are bound and the _temp copy is prepared before onResume calls
	 * updateFilterView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	/**
	 * Redraws the rows on every resume, so values changed on another page show up when the user
	 * comes back. Also starts the analytics session for the page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateFilterView();
		MobclickAgent.onResume(getActivity());
	}
	
	/**
	 * Ends the analytics session before the superclass pause, pairing with MobclickAgent.onResume
	 * above.
	 */
	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	/**
	 * 更新显示筛选
	 */
	private void updateFilterView(){
		// Picks the _temp set for the active mode and writes one text and color per row. Mode 1
		// uses own, 2 agent and 3 review. Any other mode, or a null _temp for the chosen mode,
		// leaves every row as it was. The three branches apply the same rules to different
		// objects, so a change to one needs the same change in the other two.
		try{
			// Mode 1: rows are drawn from g_goodsFilterSerializable_own_temp.
			if (GlobalCache.g_goods_list_filter_type == 1){
				if (GlobalCache.g_goodsFilterSerializable_own_temp != null){
					// The category row counts as set only when both a first-level category and a
					// non-empty category list are present. A list with no first-level category
					// still shows the "all" text.
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_category_1() != null && GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_category()!=null && GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_category().size()>0) {
						// Names are joined with commas and no spaces, in list order. For example,
						// categories named A, B and C give "A,B,C", and a single entry gives just
						// its name.
						int len = GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_category().size();
						StringBuffer strContent=new StringBuffer();
						for (int i = 0; i < len; i++) {
							CategoryInfo info = GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_category().get(i);
							if(i>0){
								strContent.append(",");
							}
							strContent.append(info.getCategory_name());
						}
						m_tvCategory.setText(strContent.toString());
						// A set row gets this color, and an unset row gets the "#5f6877" color
						// with the string_all text. The same pair is used for every row below.
						m_tvCategory.setTextColor(Color.parseColor("#da3610"));
					}else{
						// Unset case: shows the localized string_all text.
						m_tvCategory.setText(getResources().getString(R.string.string_all));
						m_tvCategory.setTextColor(Color.parseColor("#5f6877"));
					}
					// Brand row: a non-empty brand list is joined the same way as categories. A
					// null or empty list shows string_all.
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand() != null && GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand().size();
						StringBuffer bufBrand=new StringBuffer();
						for (int i = 0; i < len; i++) {
							BrandInfo info = GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_brand().get(i);
							if(i>0){
								bufBrand.append(",");
							}
							bufBrand.append(info.getBrand_name());
						}
						m_tvBrand.setText(bufBrand.toString());
						m_tvBrand.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvBrand.setText(getResources().getString(R.string.string_all));
						m_tvBrand.setTextColor(Color.parseColor("#5f6877"));
					}
					// Address row in three steps: a non-empty city list wins, then a lone
					// province, then string_all. With cities X and Y and province P set, the row
					// reads "X,Y" and P is not shown.
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city() != null && GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city().size();
						StringBuffer bufCity=new StringBuffer();
						for (int i = 0; i < len; i++) {
							CityInfo info = GlobalCache.g_goodsFilterSerializable_own_temp.getL_filter_city().get(i);
							if(i>0){
								bufCity.append(",");
							}
							bufCity.append(info.getCity_name());
						}
						m_tvAddress.setText(bufCity.toString());
						m_tvAddress.setTextColor(Color.parseColor("#da3610"));
					}else{
						// Reached only when there are no cities. Showing the province name alone
						// covers a choice of a whole province.
						if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_province() != null) {
							m_tvAddress.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_province().getProvince_name());
							m_tvAddress.setTextColor(Color.parseColor("#da3610"));
						}else{
							m_tvAddress.setText(getResources().getString(R.string.string_all));
							m_tvAddress.setTextColor(Color.parseColor("#5f6877"));
						}
					}
					// Year, hour, price, bonus, tonnage and release each hold a single optional
					// choice. A non-null value shows its getDesc() text, and null shows
					// string_all.
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_year() != null) {
						m_tvYear.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_year().getDesc());
						m_tvYear.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvYear.setText(getResources().getString(R.string.string_all));
						m_tvYear.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_hour() != null) {
						m_tvHour.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_hour().getDesc());
						m_tvHour.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvHour.setText(getResources().getString(R.string.string_all));
						m_tvHour.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_price() != null) {
						m_tvPrice.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_price().getDesc());
						m_tvPrice.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvPrice.setText(getResources().getString(R.string.string_all));
						m_tvPrice.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_bonus() != null) {
						m_tvBonus.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_bonus().getDesc());
						m_tvBonus.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvBonus.setText(getResources().getString(R.string.string_all));
						m_tvBonus.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_tonnage() != null) {
						m_tvTonnage.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_tonnage().getDesc());
						m_tvTonnage.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvTonnage.setText(getResources().getString(R.string.string_all));
						m_tvTonnage.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_release() != null) {
						m_tvRelease.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_release().getDesc());
						m_tvRelease.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvRelease.setText(getResources().getString(R.string.string_all));
						m_tvRelease.setTextColor(Color.parseColor("#5f6877"));
					}
					// The tag row shows getTag_name() instead of getDesc().
					if (GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_tag() != null) {
						m_tvTag.setText(GlobalCache.g_goodsFilterSerializable_own_temp.getFilter_tag().getTag_name());
						m_tvTag.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvTag.setText(getResources().getString(R.string.string_all));
						m_tvTag.setTextColor(Color.parseColor("#5f6877"));
					}
				}
			}else if (GlobalCache.g_goods_list_filter_type == 2){
				if (GlobalCache.g_goodsFilterSerializable_agent_temp != null){
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_category_1() != null && GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_category()!=null && GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_category().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_category().size();
						StringBuffer strContent=new StringBuffer();
						for (int i = 0; i < len; i++) {
							CategoryInfo info = GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_category().get(i);
							if(i>0){
								strContent.append(",");
							}
							strContent.append(info.getCategory_name());
						}
						m_tvCategory.setText(strContent.toString());
						m_tvCategory.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvCategory.setText(getResources().getString(R.string.string_all));
						m_tvCategory.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand() != null && GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand().size();
						StringBuffer bufBrand=new StringBuffer();
						for (int i = 0; i < len; i++) {
							BrandInfo info = GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_brand().get(i);
							if(i>0){
								bufBrand.append(",");
							}
							bufBrand.append(info.getBrand_name());
						}
						m_tvBrand.setText(bufBrand.toString());
						m_tvBrand.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvBrand.setText(getResources().getString(R.string.string_all));
						m_tvBrand.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city() != null && GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city().size();
						StringBuffer bufCity=new StringBuffer();
						for (int i = 0; i < len; i++) {
							CityInfo info = GlobalCache.g_goodsFilterSerializable_agent_temp.getL_filter_city().get(i);
							if(i>0){
								bufCity.append(",");
							}
							bufCity.append(info.getCity_name());
						}
						m_tvAddress.setText(bufCity.toString());
						m_tvAddress.setTextColor(Color.parseColor("#da3610"));
					}else{
						if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_province() != null) {
							m_tvAddress.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_province().getProvince_name());
							m_tvAddress.setTextColor(Color.parseColor("#da3610"));
						}else{
							m_tvAddress.setText(getResources().getString(R.string.string_all));
							m_tvAddress.setTextColor(Color.parseColor("#5f6877"));
						}
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_year() != null) {
						m_tvYear.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_year().getDesc());
						m_tvYear.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvYear.setText(getResources().getString(R.string.string_all));
						m_tvYear.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_hour() != null) {
						m_tvHour.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_hour().getDesc());
						m_tvHour.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvHour.setText(getResources().getString(R.string.string_all));
						m_tvHour.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_price() != null) {
						m_tvPrice.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_price().getDesc());
						m_tvPrice.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvPrice.setText(getResources().getString(R.string.string_all));
						m_tvPrice.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_bonus() != null) {
						m_tvBonus.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_bonus().getDesc());
						m_tvBonus.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvBonus.setText(getResources().getString(R.string.string_all));
						m_tvBonus.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_tonnage() != null) {
						m_tvTonnage.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_tonnage().getDesc());
						m_tvTonnage.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvTonnage.setText(getResources().getString(R.string.string_all));
						m_tvTonnage.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_release() != null) {
						m_tvRelease.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_release().getDesc());
						m_tvRelease.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvRelease.setText(getResources().getString(R.string.string_all));
						m_tvRelease.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_tag() != null) {
						m_tvTag.setText(GlobalCache.g_goodsFilterSerializable_agent_temp.getFilter_tag().getTag_name());
						m_tvTag.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvTag.setText(getResources().getString(R.string.string_all));
						m_tvTag.setTextColor(Color.parseColor("#5f6877"));
					}
				}
			}else if(GlobalCache.g_goods_list_filter_type == 3){
				if (GlobalCache.g_goodsFilterSerializable_review_temp != null){
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_category_1() != null && GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_category()!=null && GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_category().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_category().size();
						StringBuffer strContent=new StringBuffer();
						for (int i = 0; i < len; i++) {
							CategoryInfo info = GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_category().get(i);
							if(i>0){
								strContent.append(",");
							}
							strContent.append(info.getCategory_name());
						}
						m_tvCategory.setText(strContent.toString());
						m_tvCategory.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvCategory.setText(getResources().getString(R.string.string_all));
						m_tvCategory.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand() != null && GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand().size();
						StringBuffer bufBrand=new StringBuffer();
						for (int i = 0; i < len; i++) {
							BrandInfo info = GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_brand().get(i);
							if(i>0){
								bufBrand.append(",");
							}
							bufBrand.append(info.getBrand_name());
						}
						m_tvBrand.setText(bufBrand.toString());
						m_tvBrand.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvBrand.setText(getResources().getString(R.string.string_all));
						m_tvBrand.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city() != null && GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city().size()>0) {
						int len = GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city().size();
						StringBuffer bufCity=new StringBuffer();
						for (int i = 0; i < len; i++) {
							CityInfo info = GlobalCache.g_goodsFilterSerializable_review_temp.getL_filter_city().get(i);
							if(i>0){
								bufCity.append(",");
							}
							bufCity.append(info.getCity_name());
						}
						m_tvAddress.setText(bufCity.toString());
						m_tvAddress.setTextColor(Color.parseColor("#da3610"));
					}else{
						if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_province() != null) {
							m_tvAddress.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_province().getProvince_name());
							m_tvAddress.setTextColor(Color.parseColor("#da3610"));
						}else{
							m_tvAddress.setText(getResources().getString(R.string.string_all));
							m_tvAddress.setTextColor(Color.parseColor("#5f6877"));
						}
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_year() != null) {
						m_tvYear.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_year().getDesc());
						m_tvYear.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvYear.setText(getResources().getString(R.string.string_all));
						m_tvYear.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_hour() != null) {
						m_tvHour.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_hour().getDesc());
						m_tvHour.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvHour.setText(getResources().getString(R.string.string_all));
						m_tvHour.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_price() != null) {
						m_tvPrice.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_price().getDesc());
						m_tvPrice.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvPrice.setText(getResources().getString(R.string.string_all));
						m_tvPrice.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_bonus() != null) {
						m_tvBonus.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_bonus().getDesc());
						m_tvBonus.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvBonus.setText(getResources().getString(R.string.string_all));
						m_tvBonus.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_tonnage() != null) {
						m_tvTonnage.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_tonnage().getDesc());
						m_tvTonnage.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvTonnage.setText(getResources().getString(R.string.string_all));
						m_tvTonnage.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_release() != null) {
						m_tvRelease.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_release().getDesc());
						m_tvRelease.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvRelease.setText(getResources().getString(R.string.string_all));
						m_tvRelease.setTextColor(Color.parseColor("#5f6877"));
					}
					if (GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_tag() != null) {
						m_tvTag.setText(GlobalCache.g_goodsFilterSerializable_review_temp.getFilter_tag().getTag_name());
						m_tvTag.setTextColor(Color.parseColor("#da3610"));
					}else{
						m_tvTag.setText(getResources().getString(R.string.string_all));
						m_tvTag.setTextColor(Color.parseColor("#5f6877"));
					}
				}
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Binds every view and attaches the click listeners, then seeds the working copy for the
	 * active mode. It must run after onCreateView, because getView() is null before the layout
	 * exists.
	 */
	private void init(){
		m_tvCancel = (TextView)getView().findViewById(R.id.tv_cancel);
		m_tvCancel.setOnClickListener(this);
		m_tvOK = (TextView)getView().findViewById(R.id.tv_ok);
		m_tvOK.setOnClickListener(this);
		m_rlCategory = (RelativeLayout)getView().findViewById(R.id.rl_category);
		m_rlCategory.setOnClickListener(this);
		// Value text views get no listener; taps land on the surrounding row layout, whose id
		// onClick switches on.
		m_tvCategory = (TextView)getView().findViewById(R.id.tv_category);
		m_rlBrand = (RelativeLayout)getView().findViewById(R.id.rl_brand);
		m_rlBrand.setOnClickListener(this);
		m_tvBrand = (TextView)getView().findViewById(R.id.tv_brand);
		m_rlAddress = (RelativeLayout)getView().findViewById(R.id.rl_address);
		m_rlAddress.setOnClickListener(this);
		m_tvAddress = (TextView)getView().findViewById(R.id.tv_address);
		m_rlYear = (RelativeLayout)getView().findViewById(R.id.rl_year);
		m_rlYear.setOnClickListener(this);
		m_tvYear = (TextView)getView().findViewById(R.id.tv_year);
		m_rlHour = (RelativeLayout)getView().findViewById(R.id.rl_hour);
		m_rlHour.setOnClickListener(this);
		m_tvHour = (TextView)getView().findViewById(R.id.tv_hour);
		m_rlPrice = (RelativeLayout)getView().findViewById(R.id.rl_price);
		m_rlPrice.setOnClickListener(this);
		m_tvPrice = (TextView)getView().findViewById(R.id.tv_price);
		m_rlBonus = (RelativeLayout)getView().findViewById(R.id.rl_bonus);
		m_rlBonus.setOnClickListener(this);
		m_tvBonus = (TextView)getView().findViewById(R.id.tv_bonus);
		m_rlTonnage = (RelativeLayout)getView().findViewById(R.id.rl_tonnage);
		m_rlTonnage.setOnClickListener(this);
		m_tvTonnage = (TextView)getView().findViewById(R.id.tv_tonnage);
		m_rlRelease = (RelativeLayout)getView().findViewById(R.id.rl_release);
		m_rlRelease.setOnClickListener(this);
		m_tvRelease = (TextView)getView().findViewById(R.id.tv_release);
		m_rlTag = (RelativeLayout)getView().findViewById(R.id.rl_tag);
		m_rlTag.setOnClickListener(this);
		m_tvTag = (TextView)getView().findViewById(R.id.tv_tag);
		m_btnClean = (Button)getView().findViewById(R.id.btn_clean_filter);
		m_btnClean.setOnClickListener(this);
		
		// Seeding of the working copy, one branch per mode. It runs only while
		// g_flag_open_filter_page is true and the committed set for the mode is non-null and not
		// empty.
		if (GlobalCache.g_goods_list_filter_type == 1){
			// The flag is cleared only when a copy is actually made. If the committed set is null
			// or empty, the flag stays true and the existing _temp is left untouched.
			if (GlobalCache.g_flag_open_filter_page){
				if (GlobalCache.g_goodsFilterSerializable_own != null && !GlobalCache.g_goodsFilterSerializable_own.isEmpty()){
					// Clearing the flag makes a later init, such as one after the view is
					// recreated, keep the _temp edits instead of reseeding from the committed set.
					GlobalCache.g_flag_open_filter_page = false;
					if (GlobalCache.g_goodsFilterSerializable_own_temp != null){
						// The old working copy is emptied before its reference is replaced by the
						// clone below.
						GlobalCache.g_goodsFilterSerializable_own_temp.cleanGoodsFilterList();
					}
					// deepClone gives the working copy its own data, so clearing or changing _temp
					// leaves g_goodsFilterSerializable_own as it was. The clear button below
					// therefore touches only the copy.
					GlobalCache.g_goodsFilterSerializable_own_temp = (GoodsFilterSerializable)GlobalCache.g_goodsFilterSerializable_own.deepClone();
				}
			}
		}else if (GlobalCache.g_goods_list_filter_type == 2){
			// Mode 2 seeding: the same flag and emptiness rules, from
			// g_goodsFilterSerializable_agent into its _temp.
			if (GlobalCache.g_flag_open_filter_page){
				if (GlobalCache.g_goodsFilterSerializable_agent != null && !GlobalCache.g_goodsFilterSerializable_agent.isEmpty()){
					GlobalCache.g_flag_open_filter_page = false;
					if (GlobalCache.g_goodsFilterSerializable_agent_temp != null){
						GlobalCache.g_goodsFilterSerializable_agent_temp.cleanGoodsFilterList();
					}
					GlobalCache.g_goodsFilterSerializable_agent_temp = (GoodsFilterSerializable)GlobalCache.g_goodsFilterSerializable_agent.deepClone();
				}
			}
		}else if(GlobalCache.g_goods_list_filter_type == 3){
			// Mode 3 seeding: the same rules, from g_goodsFilterSerializable_review into its
			// _temp.
			if (GlobalCache.g_flag_open_filter_page){
				if (GlobalCache.g_goodsFilterSerializable_review != null && !GlobalCache.g_goodsFilterSerializable_review.isEmpty()){
					GlobalCache.g_flag_open_filter_page = false;
					if (GlobalCache.g_goodsFilterSerializable_review_temp != null){
						GlobalCache.g_goodsFilterSerializable_review_temp.cleanGoodsFilterList();
					}
					GlobalCache.g_goodsFilterSerializable_review_temp = (GoodsFilterSerializable)GlobalCache.g_goodsFilterSerializable_review.deepClone();
				}
			}
		}
		
		// The brand row is first set from Util.brand_name. Because onResume runs after this,
		// updateFilterView rewrites the brand row whenever the active mode has a non-null _temp,
		// and that value then wins.
		if(Util.brand_name!=null){
			m_tvBrand.setText(Util.brand_name);
			m_tvBrand.setTextColor(Color.parseColor("#da3610"));
		}else{
			m_tvBrand.setText(getResources().getString(R.string.string_all));
			m_tvBrand.setTextColor(Color.parseColor("#5f6877"));
		}
	}

	/**
	 * Maps the tapped view id to a code and forwards it to the activity. The clear button is the
	 * one case handled here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			// The activity is checked on each tap rather than once in onAttach. If it doesn't
			// implement the interface, the tap is dropped without error.
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_CANCEL);
			}
			break;
		case R.id.tv_ok:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_OK);
			}
			break;
		case R.id.rl_category:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_CATEGORY_1);
			}
			break;
		case R.id.rl_brand:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_BRAND);
			}
			break;
		case R.id.rl_address:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_ADDRESS);
			}
			break;
		case R.id.rl_year:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_YEAR);
			}
			break;
		case R.id.rl_hour:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_HOUR);
			}
			break;
		case R.id.rl_price:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_PRICE);
			}
			break;
		case R.id.rl_bonus:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_BONUS);
			}
			break;
		case R.id.rl_tonnage:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_TONNAGE);
			}
			break;
		case R.id.rl_release:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_RELEASE);
			}
			break;
		case R.id.rl_tag:
			if (getActivity() instanceof MainFilterClickListener){
				MainFilterClickListener listener = (MainFilterClickListener)getActivity();
				listener.onFilterClick(GOODS_MAIN_FILTER_CODE_TAG);
			}
			break;
		// Clears only the _temp set for the active mode; the committed set is left alone. For an
		// unknown mode or a null _temp, nothing is cleared, though the redraw still runs.
		case R.id.btn_clean_filter:
			if (GlobalCache.g_goods_list_filter_type == 1){
				if (GlobalCache.g_goodsFilterSerializable_own_temp != null){
					GlobalCache.g_goodsFilterSerializable_own_temp.cleanGoodsFilterList();
				}
			}else if (GlobalCache.g_goods_list_filter_type == 2){
				if (GlobalCache.g_goodsFilterSerializable_agent_temp != null){
					GlobalCache.g_goodsFilterSerializable_agent_temp.cleanGoodsFilterList();
				}
			}else if(GlobalCache.g_goods_list_filter_type == 3){
				if (GlobalCache.g_goodsFilterSerializable_review_temp != null){
					GlobalCache.g_goodsFilterSerializable_review_temp.cleanGoodsFilterList();
				}
			}
			// Redraw right away, because clearing the data does not update the text views. After
			// cleanGoodsFilterList each row should fall back to string_all, depending on what that
			// method resets.
			updateFilterView();
			break;
		// Ids not listed here are ignored.
		default:
			break;
		}
		
	}
	

}
