/*
 * Shows a CustomerDetailFragment and registers itself with MyActivityManager under
 * "CustomerDetailActivity". It also exposes key names for a Bundle and a customer mobile entry.
 */
package com.raldatec.weishang.activity.customer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.customer.CustomerDetailFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class CustomerDetailActivity extends SingleFragmentActivity {

	/**
	 * These are public constants so callers share one spelling of each key; this class only
	 * defines them and reads neither.
	 */
	public static final String G_CUSTOMER_DETAIL_PARAM_BUNDLE 	= "bundle_customer_detail";
	public static final String G_CUSTOMER_DETAIL_PARAM_MOBILE 	= "customer_detail_mobile";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("CustomerDetailActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		// Builds a new fragment on every call and keeps no reference to it.
		return new CustomerDetailFragment();
	}

}
