/*
 * Shows MessageCenterFragment as the only fragment of a SingleFragmentActivity screen and
 * registers itself with MyActivityManager when created.
 */
package com.raldatec.weishang.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.message.MessageCenterFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 消息中心
 * 
 */
public class MessageCenterActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The key "MessageCenterActivity" names this screen in MyActivityManager, and it is added
		// before super.onCreate runs.
		MyActivityManager.getInstance().addActivity(
				"MessageCenterActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new MessageCenterFragment();
	}
}
