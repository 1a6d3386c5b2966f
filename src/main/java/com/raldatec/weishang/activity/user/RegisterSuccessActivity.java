/*
 * Shows a RegisterSuccessFragment. It adds itself to MyActivityManager as
 * "RegisterSuccessActivity" on create and removes that entry by the same name in onDestroy.
 */
package com.raldatec.weishang.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.user.RegisterSuccessFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 用户注册成功界面类
 */
public class RegisterSuccessActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("RegisterSuccessActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new RegisterSuccessFragment();
	}
	
	@Override
	protected void onDestroy() {
		MyActivityManager.getInstance().removeActivity("RegisterSuccessActivity");
		
		super.onDestroy();
	}
}
