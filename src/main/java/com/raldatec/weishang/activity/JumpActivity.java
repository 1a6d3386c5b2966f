/*
 * Hosts a new jump fragment; creation registers the activity with the activity manager under a
 * fixed name before the base class's onCreate runs.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.fragment.JumpFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 跳转界面
 * @ClassName JumpActivity
 */
public class JumpActivity extends SingleFragmentActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("JumpActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new JumpFragment();
    } 
}
