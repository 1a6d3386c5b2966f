/*
 * Shows AboutUsFragment as the only fragment of a SingleFragmentActivity screen and registers
 * itself with MyActivityManager when created.
 */
package com.raldatec.weishang.activity.individual;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.individual.AboutUsFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 我的 关于我们
 * 
 */
public class AboutUsActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers under the fixed key "AboutUsActivity" before super.onCreate runs, so the entry
		// exists ahead of any creation work done by the base class.
		MyActivityManager.getInstance().addActivity(
				"AboutUsActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new AboutUsFragment();
	}
}
