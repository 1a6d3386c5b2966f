/*
 * Shows a ShopGoodsListFragment and registers itself with MyActivityManager under
 * "ShopGoodsListActivity". It also publishes the key names for a Bundle and a shop id entry.
 */
package com.raldatec.weishang.activity.agent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.agent.ShopGoodsListFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class ShopGoodsListActivity extends SingleFragmentActivity {
	
	/**
	 * These are public constants so other classes can share the same key strings; nothing in this
	 * class reads them.
	 */
	public static final String G_SHOP_GOODS_PARAM_BUNDLE = "bundle_shop_goods";
	public static final String G_SHOP_GOODS_PARAM_SHOP_ID = "shop_goods_shop_id";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("ShopGoodsListActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		// Builds a new fragment on every call and keeps no reference to it.
		return new ShopGoodsListFragment();
	}

}
