/*
 * Shows an AgentGoodsListFragment and keeps MyActivityManager in step with its lifecycle. It adds
 * itself under "AgentGoodsListActivity" in onCreate and removes that same key in onDestroy.
 */
package com.raldatec.weishang.activity.agent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.agent.AgentGoodsListFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class AgentGoodsListActivity extends SingleFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("AgentGoodsListActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		return new AgentGoodsListFragment();
	}

	@Override
	protected void onDestroy() {
		// The key must match the one used in onCreate, or the removal will not reach this
		// activity's entry.
		MyActivityManager.getInstance().removeActivity("AgentGoodsListActivity");
		
		super.onDestroy();
	}

}
