/*
 * Shows a swipeable preview of a list of image paths and, unless in browse-only mode, lets the
 * user send back the index of the image now shown. onCreate reads the paths, the starting index
 * and the current index from a bundle in the host activity's intent. init fills the flipper with
 * one placeholder per path and calls refreshViews. Each fling moves iCurrent forward or back with
 * wrap-around and calls refreshViews again, which loads the current image, updates the counter and
 * marks the choose button. Touch events reach the gesture detector only through onTouchEvent.
 */
package com.raldatec.weishang.fragment.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.vo.StringListSerializable;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GoodsPicPreviewFragment extends Fragment implements GestureDetector.OnGestureListener {
	private boolean flagBrowse = false;// 是否仅仅浏览
	private List<String> lPath;// 图片路径集合
	private int iFirst;// 一开始显示的位置
	private int iCurrent;// 当前显示位置

	private LinearLayout llBack;
	private TextView tvChoose;
	private TextView tvCounter;
	private ViewFlipper flipper;
	private GestureDetector detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle comes from the activity's intent, not the fragment's arguments; without it
		// every field keeps its default (not browse-only, both indexes 0).
		Bundle bdl = getActivity().getIntent().getBundleExtra("bundle_goods_pic_preview");
		if (bdl != null) {
			flagBrowse = bdl.getBoolean("browse_flag", false);
			StringListSerializable lImagePath = (StringListSerializable) bdl.getSerializable("path_list");
			if (lImagePath != null)
				lPath = lImagePath.getList();
			iFirst = bdl.getInt("first_figure", 0);
			iCurrent = bdl.getInt("current_index", 0);
		}
		// Falling back to an empty list lets init and refreshViews call size() without a null
		// check; with no paths the flipper stays empty and the counter blank.
		if (lPath == null)
			lPath = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_goods_pic_preview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}

	/**
	 * 控件初始化操作
	 */
	private void init() {
		llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		tvChoose = (TextView) getView().findViewById(R.id.tv_select);
		tvChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing does nothing while the starting image is shown; only a different index
				// is returned as selected_pic_index with RESULT_OK, and then the activity closes.
				if (iFirst != iCurrent) {
					Intent intent = new Intent();
					Bundle bdl = new Bundle();
					bdl.putInt("selected_pic_index", iCurrent);// 选择的图片位置
					intent.putExtras(bdl);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});

		tvCounter = (TextView) getView().findViewById(R.id.tv_counter);

		flipper = (ViewFlipper) getView().findViewById(R.id.fl_content);
		// One placeholder per path keeps each child's index equal to its list index, which
		// refreshViews relies on in getChildAt(iCurrent); a null URL shows only the default
		// drawable, so the real image loads only when its page is displayed.
		for (int i = 0; i < lPath.size(); ++i) {
			ImageView viewTemp = new ImageView(getActivity());
			UniversalImageLoadTool.display_default(null, viewTemp, R.drawable.img_default_504);
			flipper.addView(viewTemp);
		}

		if (flagBrowse) {
			tvChoose.setVisibility(View.GONE);
		} else {
			tvChoose.setVisibility(View.VISIBLE);
		}

		// The detector has to exist before onTouchEvent forwards events to it.
		detector = new GestureDetector(this);
		refreshViews();
	}

	/**
	 * 更新视图数据
	 */
	private void refreshViews() {
		String strCounter = "";
		// Guards against a bundle index past the end: the counter stays empty and the flipper is
		// not moved. For example, iCurrent 2 with 5 paths shows "3/5".
		if (iCurrent < lPath.size()) {
			strCounter = String.valueOf(iCurrent + 1) + "/" + lPath.size();
			String pathTemp = lPath.get(iCurrent);
			ImageView viewTemp = (ImageView) flipper.getChildAt(iCurrent);
			if (viewTemp != null) {
				if (pathTemp != null && pathTemp.startsWith("http://"))
					UniversalImageLoadTool.display_default(BitmapUtil.getBigImageUrl(pathTemp), viewTemp, R.drawable.img_default_504);
				else
					UniversalImageLoadTool.display_default(pathTemp, viewTemp, R.drawable.img_default_504);
			}
			flipper.setDisplayedChild(iCurrent);
		}
		tvCounter.setText(strCounter);
		// The selected state marks the button while the starting image is shown, the same case in
		// which the click handler does nothing.
		if (iFirst == iCurrent)
			tvChoose.setSelected(true);
		else
			tvChoose.setSelected(false);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A swipe counts only when horizontal travel exceeds 120 pixels; velocity and vertical
		// distance are ignored, and a shorter move returns false, leaving the event unconsumed.
		if (e1.getX() - e2.getX() > 120) {// 从 右向左滑
			flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
			flipper.showNext();
			// The index wraps in step with the flipper, which also wraps: with 5 paths, next from
			// index 4 gives 0.
			iCurrent = (iCurrent + 1) % lPath.size();
			refreshViews();
		} else if (e2.getX() - e1.getX() > 120) { // 从左向右滑
			flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
			flipper.showPrevious();
			// Adding the size before subtracting keeps the value non-negative: with 5 paths,
			// previous from 0 gives (5+0-1)%5 = 4.
			iCurrent = (lPath.size() + iCurrent - 1) % lPath.size();
			refreshViews();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Not a Fragment callback; hands each event it is given to the detector, which calls onFling
	 * when it recognises a fling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
