/*
 * Children are rebuilt from the adapter when it is set or its data changes, placed left to right
 * at their measured widths, and the view's own scroll offset moves across them. A GestureDetector
 * turns touches into drags, flings run by a Scroller, and item taps. Every scroll position passes
 * through scrollToX, which clamps it between 0 and m_maxScrollX. Only onLayout sets that limit, so
 * until the first layout pass any scroll is clamped to 0.
 */
package com.raldatec.weishang.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * AdapterView that puts all of its adapter's views in one row and scrolls it sideways by drag
 * or fling. Meant for short lists: every item view is created at once. Item views must not be
 * clickable themselves, taps are reported through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter m_adapter;
	private Scroller m_scroller;
	private GestureDetector m_gesture;
	// 可滚动的最大距离
	private int m_maxScrollX = 0;

	/**
	 * Both a data change and an invalidation rebuild every child. The scroll offset is kept only
	 * as far as the new content width allows, because onLayout clamps it again.
	 */
	private DataSetObserver m_observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any running fling as soon as a finger lands. Returning true makes the
				// detector deliver the later scroll, fling and tap callbacks.
				m_scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 横向拖动时不让外层ScrollView抢走事件
				if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so dragging left raises scrollX
				// and brings later items into view. Example: scrollX 100 and a 30 px drag to the
				// left give a target of 130, which is then clamped to m_maxScrollX.
				scrollToX(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// raise scrollX. 0 and m_maxScrollX bound the fling, and invalidate starts the
				// computeScroll frames.
				m_scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, m_maxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adds scrollX to turn the tap into content coordinates, then looks for the child
				// whose span holds it. Example: a tap at x 50 with scrollX 200 hits the child laid
				// out from 200 to 300. The child index equals the adapter position because
				// fillViews adds one child per position, in order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, m_adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed first, so later changes in that adapter no longer
		// rebuild this view.
		if (m_adapter != null) {
			m_adapter.unregisterDataSetObserver(m_observer);
		}
		m_adapter = adapter;
		if (m_adapter != null) {
			m_adapter.registerDataSetObserver(m_observer);
		}
		fillViews();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked.
		return null;
	}

	/*滚动到第position项*/
	@Override
	public void setSelection(int position) {
		// position is a child index. An out-of-range position gives a null child and scrolls back
		// to 0.
		View child = getChildAt(position);
		scrollToX(child != null ? child.getLeft() : 0);
	}

	/*按适配器重建全部子项*/
	private void fillViews() {
		// The in-layout add and remove calls skip a layout request for each child; the single
		// requestLayout at the end covers all of them.
		removeAllViewsInLayout();
		if (m_adapter != null) {
			for (int i = 0; i < m_adapter.getCount(); i++) {
				// No convertView is passed, so the adapter makes a new view for every position on
				// every rebuild.
				View child = m_adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// A child without layout params falls back to wrap_content in both directions.
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	private void scrollToX(int x) {
		scrollTo(Math.max(0, Math.min(x, m_maxScrollX)), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children get a height limit of AT_MOST this view's height, or no limit when the parent
		// gives none, and an unspecified width so each child can be as wide as its content.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		// The tallest child sets the height, which is at least the suggested minimum; the width is
		// whatever size the parent offers.
		int height = getSuggestedMinimumHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed edge to edge from x 0 with top 0, so they are top-aligned and x
			// ends at the total content width.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: children 120, 150 and 200 px wide give x 470, so in a 300 px wide view the
		// limit is 170. When the content is narrower than the view, the limit is 0 and nothing
		// scrolls.
		m_maxScrollX = Math.max(0, x - (r - l));
		// Re-clamps the current offset in case the content shrank.
		scrollToX(getScrollX());
	}

	@Override
	public void computeScroll() {
		// True while a fling is running. Each frame moves to the scroller's current x and
		// schedules the next frame.
		if (m_scroller.computeScrollOffset()) {
			scrollToX(m_scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector. Its onDown returns true, so this view claims
		// the whole gesture.
		return m_gesture.onTouchEvent(ev);
	}
}
