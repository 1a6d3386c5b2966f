/*
 * Shows a GoodsFilterFragment, forwards filter clicks from MainFilterFragment to it, and closes
 * itself on a long enough rightward fling. Touches that reach the activity's onTouchEvent go to a
 * GestureDetector built in onCreate, and that detector's listener measures each fling. The
 * activity registers with MyActivityManager under "GoodsFilterActivity" when created.
 */
package com.raldatec.weishang.activity.goods;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.raldatec.weishang.activity.SingleFragmentActivity;
import com.raldatec.weishang.fragment.goods.filter.GoodsFilterFragment;
import com.raldatec.weishang.fragment.goods.filter.MainFilterFragment;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.MyActivityManager;

/**
 * 过滤页
 */
public class GoodsFilterActivity extends SingleFragmentActivity implements MainFilterFragment.MainFilterClickListener {

	/**
	 * The fragment is cached so that onFilterClick reaches the instance createFragment returned.
	 */
	private GoodsFilterFragment m_fragment;
	private GestureDetector gestureDetector;
	// 向右滑动超过屏幕宽度的三分之一时关闭页面
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			// Distances are signed, end minus start, so a leftward fling gives a negative
			// xdistance and never closes the page. On a screen 1080 wide the threshold is 360: a
			// fling 400 right and 50 down closes it, but one 300 right does not.
			float xdistance = e2.getX() - e1.getX();
			float ydistance = e2.getY() - e1.getY();
				if( xdistance > ydistance && xdistance > GlobalInfo.g_screen_width / 3){
					GoodsFilterActivity.this.finish();
				}
				
			// This returns true whether or not the page closes, so every fling reports itself as
			// handled.
			return true;
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().addActivity("GoodsFilterActivity", this);
		
		super.onCreate(savedInstanceState);
		
		// The detector is built here, and onTouchEvent needs it to be non-null.
		gestureDetector = new GestureDetector(this, onGestureListener);
		
	}
	
	@Override
	protected Fragment createFragment() {
		if(m_fragment == null){
			m_fragment = new GoodsFilterFragment();
		}
		return m_fragment;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so a fling over a
		// view that handles its own touches never reaches this detector.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onFilterClick(int code) {
		// A filter click that arrives before the fragment exists is dropped.
		if(m_fragment != null){
			m_fragment.onFilterClick(code);
		}
	}
}
