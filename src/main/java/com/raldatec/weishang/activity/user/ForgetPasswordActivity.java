/*
 * Shows a new ForgetPasswordFragment as its only fragment and registers itself with
 * MyActivityManager under "ForgetPasswordActivity" when created.
 */
package com.raldatec.weishang.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.user.ForgetPasswordFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 忘记密码界面类
 */
public class ForgetPasswordActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("ForgetPasswordActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new ForgetPasswordFragment();
	}
}
