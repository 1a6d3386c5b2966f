/*
 * Shows YijiIntroductionFragment as the only fragment of a SingleFragmentActivity screen and
 * registers itself with MyActivityManager when created.
 */
package com.raldatec.weishang.activity.individual;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.individual.YijiIntroductionFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 我的 易积服务介绍
 * 
 */
public class YijiIntroductionActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The key "YijiIntroductionActivity" names this screen in MyActivityManager, and
		// registration comes before super.onCreate runs.
		MyActivityManager.getInstance().addActivity(
				"YijiIntroductionActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new YijiIntroductionFragment();
	}

}
