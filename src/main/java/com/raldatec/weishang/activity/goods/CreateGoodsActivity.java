/*
 * Shows a CreateGoodsFragment and listens for both the picture action sheet and dialog
 * cancellation, passing each event to that fragment. The fragment is created once and cached in
 * m_fragment, so createFragment, the callbacks and the back-key handling all reach the same
 * instance. The activity adds itself to MyActivityManager in onCreate and removes itself in
 * onDestroy.
 */
package com.raldatec.weishang.activity.goods;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.goods.CreateGoodsFragment;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.widget.ActionSheetChoosePic;

public class CreateGoodsActivity extends SingleFragmentActivity implements ActionSheetChoosePic.OnActionSheetSelected, DialogInterface.OnCancelListener{

	/**
	 * This stays null until createFragment first runs, and every forwarding method checks for
	 * that.
	 */
	private CreateGoodsFragment m_fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("CreateGoodsActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		// The fragment is created lazily, and any later call returns the cached instance instead
		// of a new one.
		if(m_fragment == null){
			m_fragment = new CreateGoodsFragment();
		}
		return m_fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel that arrives before the fragment exists is dropped.
		if(m_fragment != null){
			m_fragment.onCancel(dialog);
		}
	}

	@Override
	public void onClick(int whichButton) {
		if(m_fragment != null){
			m_fragment.onClick(whichButton);
		}
	}
	
	@Override
	  public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only the press of the back key is intercepted; its release and all other keys go to the
	    // default handling.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	  if(m_fragment != null){
	    		  // The fragment's return value decides whether the back press counts as handled.
	    		  return m_fragment.dispatchKeyEvent();
	    	  }
	    	  // With no fragment yet, the press is still consumed, so back does nothing.
	    	  return true;
	      }
	    }
	    return super.dispatchKeyEvent(event);
	  }
	
	@Override
	protected void onDestroy() {
		MyActivityManager.getInstance().removeActivity("CreateGoodsActivity");
		
		super.onDestroy();
	}
}
