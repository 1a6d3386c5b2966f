/*
 * Hosts one FeedbackFragment and lets it decide what a Back key press does. The fragment is cached
 * in m_fragment so that the key handler reaches the instance the screen shows.
 */
package com.raldatec.weishang.activity.individual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.individual.FeedbackFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends SingleFragmentActivity {

	private FeedbackFragment m_fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(
				"FeedbackActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		if (null == m_fragment) {
			m_fragment = new FeedbackFragment();
		}
		return m_fragment;
	}

	// 拦截返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of Back goes to the fragment, and its boolean is returned as this
		// activity's result. With no fragment yet, the press is swallowed by returning true. The
		// matching ACTION_UP and all other keys go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return null != m_fragment ? m_fragment.dispatchKeyEvent() : true;
		}
		return super.dispatchKeyEvent(event);
	}

}
