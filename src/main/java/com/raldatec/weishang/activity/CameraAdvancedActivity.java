/*
 * Hosts a camera fragment, registering the activity with the activity manager under a fixed name
 * before base creation and removing the entry before base destruction. Each createFragment call
 * returns a fresh fragment.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.fragment.CameraAdvancedFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class CameraAdvancedActivity extends SingleFragmentActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("CameraAdvancedActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new CameraAdvancedFragment();
    } 
	
    @Override
    protected void onDestroy() {
    	MyActivityManager.getInstance().removeActivity("CameraAdvancedActivity");
    	super.onDestroy();
    }
}
