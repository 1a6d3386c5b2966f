/*
 * Hosts a new welcome fragment; the activity adds itself to the activity manager under a fixed
 * name before the base onCreate and removes that entry before the base onDestroy.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.fragment.WelcomeFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 欢迎界面
 * @ClassName WelcomeActivity
 */
public class WelcomeActivity extends SingleFragmentActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("WelcomeActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new WelcomeFragment();
    } 
    
    @Override
    protected void onDestroy() {
    	MyActivityManager.getInstance().removeActivity("WelcomeActivity");
    	super.onDestroy();
    }
}
