/*
 * Shows ChangeCoverImgFragment as the only fragment. It adds itself to MyActivityManager in
 * onCreate and calls removeActivity with the same key in onDestroy.
 */
package com.raldatec.weishang.activity.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.shop.ChangeCoverImgFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 更换店铺封面图
 * 
 */
public class ChangeCoverImgActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(
				"ChangeCoverImgActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new ChangeCoverImgFragment();
	}

	@Override
	protected void onDestroy() {
		// The key must match the "ChangeCoverImgActivity" string used in onCreate, and the call
		// comes before super.onDestroy.
		MyActivityManager.getInstance().removeActivity(
				"ChangeCoverImgActivity");
		super.onDestroy();
	}
}
