/*
 * Hosts a new city-choosing fragment; on creation it registers itself with the activity manager
 * under a fixed name, before the base class's onCreate runs.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.fragment.ChooseCityFragment;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 国内城市列表界面
 * @ClassName ChooseCityActivity
 */
public class ChooseCityActivity extends SingleFragmentActivity{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("ChooseCityActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new ChooseCityFragment();
    }
}
