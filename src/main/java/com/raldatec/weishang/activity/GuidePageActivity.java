/*
 * Hosts a new guide page fragment; the activity adds itself to the activity manager under a fixed
 * name before the base onCreate and removes that entry before the base onDestroy.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.fragment.GuidePageFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class GuidePageActivity extends SingleFragmentActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("GuidePageActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new GuidePageFragment();
    } 
    
    @Override
    protected void onDestroy() {
    	MyActivityManager.getInstance().removeActivity("GuidePageActivity");
    	super.onDestroy();
    }
}
