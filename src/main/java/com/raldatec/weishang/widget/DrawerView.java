/*
 * Builds the app's left sliding menu, wires each menu row to post its own message code to the
 * supplied Handler, and fills the menu header with the current shop's name, logo and credit score
 * from the global shop info. initSlidingMenu must be called first: it creates the menu, attaches
 * it to the activity, sets the menu layout and only then looks up the views. updateShopInfo writes
 * into those looked-up views, so calling it earlier would hit null fields. Row clicks do not
 * navigate themselves; whoever handles the messages (codes defined in MainFragment) decides what
 * happens.
 */
package com.raldatec.weishang.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.GlobalInfo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class DrawerView {
	
	private final Activity m_activity; 
	/**
	 * May be null; every row listener checks it, so a null handler makes the rows do nothing.
	 */
	private Handler m_handler;
	
	//侧拉菜单
	private SlidingMenu localSlidingMenu;
	
	//左侧菜单刷新用控件
	private ImageView iv_logo;  
	private TextView tv_name;
	private TextView tv_level;
	
	//店铺管理
	private RelativeLayout rl_storeMnt;
	//商品管理
	private RelativeLayout rl_goodsMnt;
	//交易管理
	private RelativeLayout rl_tradeMnt;
	//客户管理
	private RelativeLayout rl_customerMnt;
	//我的分销中心
	private RelativeLayout rl_distributionCenter;
	//消息中心
	private RelativeLayout rl_messageCenter;
	//个人设置
	private RelativeLayout rl_personalCenter;
	
	public DrawerView(Activity ac,Handler handler) {
		m_activity = ac;
		m_handler = handler;
	}
	
	public SlidingMenu initSlidingMenu() {
		localSlidingMenu = new SlidingMenu(m_activity);
		localSlidingMenu.setMode(0);
		localSlidingMenu.setTouchModeAbove(0);
		localSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		localSlidingMenu.setShadowDrawable(R.drawable.shadow);
		localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		localSlidingMenu.setFadeDegree(0.35F);
		
		localSlidingMenu.attachToActivity(m_activity, 1);
		localSlidingMenu.setMenu(R.layout.left_drawer_fragment);
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
			}
		});
		// Must run after setMenu, because the header and row views are looked up inside the menu
		// layout set just above.
		initView();
		return localSlidingMenu;
	}
	
	/**
	 * Finds the three header views and the seven menu rows; each row gets a listener that sends an
	 * empty message carrying that row's code.
	 */
	private void initView(){
		iv_logo = (ImageView) localSlidingMenu.findViewById(R.id.iv_logo);
		tv_name = (TextView) localSlidingMenu.findViewById(R.id.tv_shop_name);
		tv_level = (TextView) localSlidingMenu.findViewById(R.id.tv_shop_level);
		
		//店铺管理
		rl_storeMnt = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_store_mnt);
		rl_storeMnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler is checked at click time, not when the listener is created.
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_STORE_MANAGEMENT);
				}
			}
		});
		//商品管理
		rl_goodsMnt = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_goods_mnt);
		rl_goodsMnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_GOODS_MANAGEMENT);
				}
			}
		});
		//交易管理
		rl_tradeMnt = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_trade_mnt);
		rl_tradeMnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_TRADE_MANAGEMENT);
				}
			}
		});
		//客户管理
		rl_customerMnt = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_customer_mnt);
		rl_customerMnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_CUSTOMER_MANAGEMENT);
				}
			}
		});
		//我的分销中心
		rl_distributionCenter = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_distribution_center);
		rl_distributionCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_DISTRIBUTION_CENTER);
				}
			}
		});
		//消息中心
		rl_messageCenter = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_message_center);
		rl_messageCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_MESSAGE_CENTER);
				}
			}
		});
		//个人设置
		rl_personalCenter = (RelativeLayout) localSlidingMenu.findViewById(R.id.rl_personal_center);
		rl_personalCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_handler != null){
					m_handler.sendEmptyMessage(MainFragment.HANDLER_MSG_LEFT_MENU_PERSONAL_CENTER);
				}
			}
		});
	}
	
	/**
	 * Does nothing when there is no global shop info or its shop id is negative; an id of 0 still
	 * passes. Name and score are set only when present, so a missing value leaves whatever text
	 * the view already shows.
	 */
	public void updateShopInfo () {
		if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getShop_id() >= 0) {
			if (GlobalInfo.g_shop_info.getShop_name() != null) {
				tv_name.setText(GlobalInfo.g_shop_info.getShop_name());
			}
			
			if (GlobalInfo.g_shop_info.getLogo_path() != null && GlobalInfo.g_shop_info.getLogo_path().startsWith("http://")) {
				UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(GlobalInfo.g_shop_info.getLogo_path()),
						iv_logo, R.drawable.img_shop_logo_default);
			} else {
				UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getLogo_path(),
						iv_logo, R.drawable.img_shop_logo_default);
			}
			
			if (GlobalInfo.g_shop_info.getShopCredit() != null) {
				// The label is the score followed directly by the string_integral resource, e.g. a
				// score of 120 gives "120" plus that resource text, with no separator.
				tv_level.setText(new StringBuilder(String.valueOf(GlobalInfo.g_shop_info.getShopCredit().getScore())).append(
						m_activity.getResources().getString(R.string.string_integral))
						.toString());
			}
		}
	}
	
	public void clearView () {
		
	}
}
