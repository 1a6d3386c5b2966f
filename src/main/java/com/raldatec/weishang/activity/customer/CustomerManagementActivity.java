/*
 * Shows a CustomerManagementFragment as this screen's only content. It registers itself with
 * MyActivityManager under the key "CustomerManagementActivity" before the base class's onCreate
 * runs.
 */
package com.raldatec.weishang.activity.customer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.customer.CustomerManagementFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 客户管理
 */
public class CustomerManagementActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("CustomerManagementActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		// Builds a new fragment on every call and keeps no reference to it.
		return new CustomerManagementFragment();
	}

}
