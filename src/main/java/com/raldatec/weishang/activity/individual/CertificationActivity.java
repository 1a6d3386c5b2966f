/*
 * Hosts one CettificationFragment and passes it the image-choice action sheet clicks and the
 * dialog cancellations this activity receives. The fragment is kept in m_fragment so that both
 * callbacks reach the same instance the screen shows.
 */
package com.raldatec.weishang.activity.individual;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.individual.CettificationFragment;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.widget.ActionSheetChoosePic;

/**
 * 我的 实名认证
 * 
 */
public class CertificationActivity extends SingleFragmentActivity implements
		ActionSheetChoosePic.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Null until createFragment first runs; the two callbacks check it, so events that arrive
	 * earlier are dropped.
	 */
	private CettificationFragment m_fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(
				"CertificationActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// Creates the fragment only once and returns the same object on later calls, rather than a
		// fresh one each time.
		if (null == m_fragment) {
			m_fragment = new CettificationFragment();
		}
		return m_fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (null != m_fragment) {
			m_fragment.onCancel(dialog);
		}

	}

	@Override
	public void onClick(int whichButton) {
		if (null != m_fragment) {
			m_fragment.onClick(whichButton);
		}

	}

}
