/*
 * Shows a new TradeManagementFragment as its only fragment and registers itself with
 * MyActivityManager under "TradeManagementActivity" when created.
 */
package com.raldatec.weishang.activity.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.trade.TradeManagementFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 交易管理界面
 */
public class TradeManagementActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("TradeManagementActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// A new fragment is built on every call; nothing is cached.
		return new TradeManagementFragment();
	}

}
