/*
 * Shows a YijiAgreementFragment as its only fragment and registers itself with MyActivityManager
 * under "YijiAgreementActivity" when created.
 */
package com.raldatec.weishang.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.user.YijiAgreementFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 合作协议界面
 */
public class YijiAgreementActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("YijiAgreementActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new YijiAgreementFragment();
	}

}
