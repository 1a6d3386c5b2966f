/*
 * Shows ShopDecorationFragment as the only fragment. It adds itself to MyActivityManager in
 * onCreate and calls removeActivity with the same key in onDestroy.
 */
package com.raldatec.weishang.activity.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.shop.ShopDecorationFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 我的 店铺装修
 * 
 */
public class ShopDecorationActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(
				"ShopDecorationActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new ShopDecorationFragment();
	}

	@Override
	protected void onDestroy() {
		// The key must match the "ShopDecorationActivity" string used in onCreate, and the call
		// comes before super.onDestroy.
		MyActivityManager.getInstance().removeActivity(
				"ShopDecorationActivity");
		super.onDestroy();
	}
}
