/*
 * Shows an AgencyListFragment as this screen's only content. It registers itself with
 * MyActivityManager under the key "AgencyListActivity" before the base class's onCreate runs.
 */
package com.raldatec.weishang.activity.agent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.agent.AgencyListFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class AgencyListActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("AgencyListActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		// Builds a new fragment on every call and keeps no reference to it.
		return new AgencyListFragment();
	}
	
}
