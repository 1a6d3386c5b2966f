/*
 * Shows an EditGoodsFragment and passes it the picture action-sheet choices, dialog cancels and
 * back-key presses. The fragment is cached in m_fragment, so every one of those paths reaches the
 * instance createFragment returned. It registers with MyActivityManager under "EditGoodsActivity"
 * in onCreate and also defines the Bundle key names for a goods edit.
 */
package com.raldatec.weishang.activity.goods;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.goods.EditGoodsFragment;
import com.raldatec.weishang.util.MyActivityManager;
import com.raldatec.weishang.widget.ActionSheetChoosePic;

public class EditGoodsActivity extends SingleFragmentActivity implements ActionSheetChoosePic.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * These are public key names for a Bundle that carries a goods id, its data and a local flag;
	 * this class only defines them.
	 */
	public static final String G_GOODS_EDIT_PARAM_BUNDLE 				= "bundle_goods_edit";
	public static final String G_GOODS_EDIT_PARAM_GOODS_ID 				= "goods_edit_id";
	public static final String G_GOODS_EDIT_PARAM_DATA 					= "goods_edit_data";
	public static final String G_GOODS_EDIT_PARAM_FLAG_LOCAL 			= "goods_edit_flag_local";
	
	/**
	 * This is null until createFragment runs; the forwarding methods skip the call while it is
	 * null.
	 */
	private EditGoodsFragment m_fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("EditGoodsActivity", this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment() {
		// The fragment is created lazily, and any repeat call hands back the same cached instance.
		if(m_fragment == null){
			m_fragment = new EditGoodsFragment();
		}
		return m_fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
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
	    // Only the back key's down event is intercepted; the up event and every other key reach
	    // the default handling.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	  if(m_fragment != null){
	    		  // The fragment decides whether the press is consumed.
	    		  return m_fragment.dispatchKeyEvent();
	    	  }
	    	  // With no fragment yet, back presses are swallowed and nothing happens.
	    	  return true;
	      }
	    }
	    return super.dispatchKeyEvent(event);
	  }

}
