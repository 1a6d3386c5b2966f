/*
 * Hosts one main fragment and routes button clicks and the back key to it. The activity registers
 * with the activity manager under a fixed name on creation.
 */
package com.raldatec.weishang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.raldatec.weishang.fragment.MainFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class MainActivity extends SingleFragmentActivity implements MainFragment.MainFragmentClickListener {
    private MainFragment m_fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MyActivityManager.getInstance().addActivity("MainActivity", this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // Cached so onButtonClick and the back handler reach the fragment that was created.
        if(m_fragment == null) {
        	m_fragment = new MainFragment();
        }
        return m_fragment;
    }

    @Override
    public void onButtonClick(int buttonId) {
    	if(m_fragment != null) {
    		m_fragment.onButtonClick(buttonId);
    	}
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent evt) {
        boolean remDefaultEvt = false;
        if (evt.getAction() == KeyEvent.ACTION_DOWN) {
            switch (evt.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    break;
                case KeyEvent.KEYCODE_BACK:
                {
                	if(m_fragment != null) {
                		m_fragment.clickOnBack();
                	}
                }
                // Marks back as handled so the base dispatch is skipped for it; menu and other
                // keys, and all key-up events, still reach super.dispatchKeyEvent.
                remDefaultEvt = true;
                    break;
            }
        }
        return remDefaultEvt || super.dispatchKeyEvent(evt);	// 返回true表示不执行The event was handled.
    }
}
