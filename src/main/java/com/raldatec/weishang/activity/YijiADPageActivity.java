/*
 * Hosts a new YijiADPageFragment on each createFragment call; on creation the activity registers
 * itself with the activity manager under a fixed name.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raldatec.weishang.fragment.YijiADPageFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class YijiADPageActivity extends SingleFragmentActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	MyActivityManager.getInstance().addActivity("YijiADPageActivity", this);
    	super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new YijiADPageFragment();
    }
}
