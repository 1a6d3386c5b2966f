/*
 * Hosts one CreateShopFragment and passes it the image-choice action sheet clicks and dialog
 * cancellations. It pairs addActivity in onCreate with removeActivity on the same key in
 * onDestroy. The fragment is cached in m_fragment so that every callback reaches the instance on
 * screen.
 */
package com.raldatec.weishang.activity.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.shop.CreateShopFragment;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.widget.ActionSheetChoosePic;

/**
 * 创建店铺
 * 
 */
public class CreateShopActivity extends SingleFragmentActivity implements
		ActionSheetChoosePic.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Set by the first createFragment call; until then the callbacks below do nothing.
	 */
	private CreateShopFragment m_fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity(
				"CreateShopActivity", this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// Builds the fragment once; repeated calls return that same object.
		if (null == m_fragment) {
			m_fragment = new CreateShopFragment();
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
		// whichButton is passed through unchanged, and the fragment decides what it means.
		if (null != m_fragment) {
			m_fragment.onClick(whichButton);
		}

	}

	@Override
	protected void onDestroy() {
		// Uses the same "CreateShopActivity" key that was given to addActivity in onCreate.
		MyActivityManager.getInstance().removeActivity(
				"CreateShopActivity");
		super.onDestroy();
	}
}
