package com.raldatec.weishang.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView that shows all of its rows at full height, for use inside a ScrollView.
 */
public class MyXListView extends XListView {

	public MyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
