/*
 * Shows ShopManagementFragment as the only fragment of a SingleFragmentActivity screen and
 * registers itself with MyActivityManager when created.
 */
package com.raldatec.weishang.activity.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.shop.ShopManagementFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 我的 店铺管理
 * 
 */
public class ShopManagementActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The key "ShopManagementActivity" names this screen in MyActivityManager, and it is added
		// before super.onCreate runs.
		MyActivityManager.getInstance().addActivity(
				"ShopManagementActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new ShopManagementFragment();
	}

}
