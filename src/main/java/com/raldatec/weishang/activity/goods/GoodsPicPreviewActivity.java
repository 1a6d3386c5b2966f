/*
 * Shows a GoodsPicPreviewFragment and caches it so that touches reaching the activity can be
 * handed to it, letting the fragment decide whether each touch is consumed. The activity adds
 * itself to MyActivityManager in onCreate and removes itself in onDestroy. It also publishes the
 * Bundle key names for the preview.
 */
package com.raldatec.weishang.activity.goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.goods.GoodsPicPreviewFragment;
import com.raldatec.weishang.util.MyActivityManager;

public class GoodsPicPreviewActivity extends SingleFragmentActivity {
	
	
	/**
	 * These are public key names for a Bundle holding the current and first picture index, a path
	 * list, a browse flag and a selected picture index; none are read here.
	 */
	public static final String G_GOODS_PIC_PREVIEW_PARAM_BUNDLE 				= "bundle_goods_pic_preview";
	public static final String G_GOODS_PIC_PREVIEW_CURRENT_FIGURE_INDEX = "current_index";
	public static final String G_GOODS_PIC_PREVIEW_FIRST_FIGURE_INDEX = "first_figure";
	public static final String G_GOODS_PIC_PREVIEW_PATH_LIST = "path_list";
	public static final String G_GOODS_PIC_PREVIEW_BROWSE_FLAG = "browse_flag";
	public static final String kSelectedPicIndex = "selected_pic_index";
	
	/**
	 * This is typed as a plain Fragment, so onTouchEvent must cast it. Only createFragment assigns
	 * it, and it always assigns a GoodsPicPreviewFragment.
	 */
	private Fragment m_fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("GoodsPicPreviewActivity", this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createFragment() {
		// The fragment is created lazily, so touch forwarding reaches the same instance the base
		// class received.
		if(m_fragment == null){
			m_fragment = new GoodsPicPreviewFragment();
		}
		
		return m_fragment;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(m_fragment != null){
			return ((GoodsPicPreviewFragment)m_fragment).onTouchEvent(event);
		}
		// Before the fragment exists, touches are reported as not handled.
		return false;
	}

	@Override
	protected void onDestroy() {
		MyActivityManager.getInstance().removeActivity("GoodsPicPreviewActivity");
		
		super.onDestroy();
	}

}
