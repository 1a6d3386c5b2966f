/*
 * A ViewPager that, once it intercepts or handles a touch event, asks its parent to stop
 * intercepting, so ancestors cannot take over the swipe. Exceptions from the superclass handling
 * are swallowed and the event is reported as not handled.
 */
package com.raldatec.weishang.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UninterceptableViewPager extends ViewPager {

	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
			// A null parent throws here; that is caught too, and the event is reported as not
			// handled.
			if (result)
				getParent().requestDisallowInterceptTouchEvent(true);
		} catch (Exception e) {

		}
		

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = false;
		try {
			result = super.onTouchEvent(ev);
			if (result)
				getParent().requestDisallowInterceptTouchEvent(true);
		} catch (Exception e) {
		}

		return result;
	}

}
