/*
 * Shows MessageDetailFragment as the only fragment of a SingleFragmentActivity screen and
 * registers itself with MyActivityManager when created.
 */
package com.raldatec.weishang.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.message.MessageDetailFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 消息详情
 * 
 */
public class MessageDetailActivity extends SingleFragmentActivity {

	/**
	 * Public key strings are kept here so that other classes share one spelling; this class does
	 * not read them itself.
	 */
	public static final String G_MESSAGE_DETAIL_PARAM_URL = "message_detail_url";
	public static final String G_MESSAGE_DETAIL_PARAM_BUNDLE = "bundle_message_detail";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered as "MessageDetailActivity" before super.onCreate runs.
		MyActivityManager.getInstance().addActivity(
				"MessageDetailActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new MessageDetailFragment();
	}

}
