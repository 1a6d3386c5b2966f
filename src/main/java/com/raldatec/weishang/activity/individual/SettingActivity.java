/*
 * Shows SettingFragment as the only fragment of a SingleFragmentActivity screen and registers
 * itself with MyActivityManager when created.
 */
package com.raldatec.weishang.activity.individual;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.individual.SettingFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 设置
 * 
 */
public class SettingActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The key "SettingActivity" names this screen in MyActivityManager, and it is added before
		// super.onCreate runs.
		MyActivityManager.getInstance().addActivity(
				"SettingActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new SettingFragment();
	}
}
