/*
 * Hosts one ApplyRejectFragment and forwards back-key presses to it. The activity registers itself
 * with MyActivityManager under "ApplyRejectActivity" as it is created. The three public strings
 * are bundle key constants that other code can use.
 */
package com.raldatec.weishang.activity.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.trade.ApplyRejectFragment;
import com.raldatec.weishang.util.MyActivityManager;

/*
 * 申请驳回界面
 */
public class ApplyRejectActivity extends SingleFragmentActivity {
	/* 定义bundle key值 */
	public static final String G_APPLY_REJECT_PARAM_BUNDLE = "bundle_appy_reject";
	public static final String G_APPLY_REJECT_PARAM_SHOP_ID = "shop_id";
	public static final String G_APPLY_REJECT_PARAM_GOODS_ID = "goods_id";
	
	/**
	 * Cached here so that createFragment hands back the same instance and dispatchKeyEvent can
	 * reach it.
	 */
	private ApplyRejectFragment m_fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("ApplyRejectActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// Lazy creation: the first call builds the fragment, and later calls return that same
		// object.
		if (null == m_fragment) {
			m_fragment = new ApplyRejectFragment();
		}
		
		return m_fragment;
	}
	
    @Override  
    public boolean dispatchKeyEvent(KeyEvent event) {     
        // Only the back key's press-down is intercepted. Key-up events and all other keys get the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
            if (m_fragment != null) {
                // The fragment's return value decides whether the press is consumed.
                return m_fragment.dispatchKeyEvent();
            } else {
                // With no fragment yet, the back press is still consumed, so the activity stays
                // open.
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);  
        }
    }

}
