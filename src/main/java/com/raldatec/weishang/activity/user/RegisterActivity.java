/*
 * Shows a RegisterFragment. It registers with MyActivityManager under "RegisterActivity" on create
 * and removes that same entry on destroy.
 */
package com.raldatec.weishang.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.user.RegisterFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 用户注册界面类
 */
public class RegisterActivity extends SingleFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("RegisterActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		return new RegisterFragment();
	}
	
	@Override
	protected void onDestroy() {
		// Removed under the same name used in onCreate, before the base class runs its own
		// teardown.
		MyActivityManager.getInstance().removeActivity("RegisterActivity");
		
		super.onDestroy();
	}
}
