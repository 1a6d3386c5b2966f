// 替代轮播图库的 CycleViewPager：装着 ViewPager 和圆点指示的 Fragment（界面用代码构建），
// 可首尾循环、定时轮播，点击图片时回调 ImageCycleViewListener。
// 循环时传入的图片列表为 [最后一张, 第1张..第n张, 第1张]，广告列表为 n 条。
package cn.cycleviewpager.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends Fragment {

	/*图片点击回调*/
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	private ViewPager m_viewPager;
	private LinearLayout m_llIndicator;
	private final List<ImageView> m_lViews = new ArrayList<ImageView>();
	private final List<ADInfo> m_lInfos = new ArrayList<ADInfo>();
	private ImageCycleViewListener m_listener;
	private boolean m_isCycle;
	private boolean m_isWheel;
	private int m_time = 5000;

	private final Handler m_handler = new Handler();
	// 定时翻到下一张
	private final Runnable m_wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (m_viewPager != null && m_lViews.size() > 1) {
				int next = m_viewPager.getCurrentItem() + 1;
				m_viewPager.setCurrentItem(next < m_lViews.size() ? next : 0, true);
			}
			restartWheel();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = getActivity();
		FrameLayout fl = new FrameLayout(ctx);
		m_viewPager = new ViewPager(ctx);
		fl.addView(m_viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		m_llIndicator = new LinearLayout(ctx);
		m_llIndicator.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		int pad = dp(6);
		m_llIndicator.setPadding(pad, pad, pad, pad);
		fl.addView(m_llIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
				restartWheel();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 循环时停在首尾的补位页上，跳到对应的真实页
				int count = m_lViews.size();
				if (state == ViewPager.SCROLL_STATE_IDLE && m_isCycle && count > 2) {
					int cur = m_viewPager.getCurrentItem();
					if (cur == 0) {
						m_viewPager.setCurrentItem(count - 2, false);
					} else if (cur == count - 1) {
						m_viewPager.setCurrentItem(1, false);
					}
				}
			}
		});
		return fl;
	}

	@Override
	public void onDestroyView() {
		m_handler.removeCallbacks(m_wheelRunnable);
		super.onDestroyView();
	}

	public void setCycle(boolean cycle) {
		m_isCycle = cycle;
	}

	public boolean isCycle() {
		return m_isCycle;
	}

	public void setData(Context context, List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		m_lViews.clear();
		m_lViews.addAll(views);
		m_lInfos.clear();
		m_lInfos.addAll(list);
		m_listener = listener;

		for (ImageView iv : m_lViews) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = infoIndex(m_viewPager.getCurrentItem());
					if (m_listener != null && index >= 0) {
						m_listener.onImageClick(m_lInfos.get(index), index, v);
					}
				}
			});
		}

		// 圆点指示
		m_llIndicator.removeAllViews();
		for (int i = 0; i < m_lInfos.size(); i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			m_llIndicator.addView(dot, lp);
		}

		m_viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return m_lViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = m_lViews.get(position);
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		m_viewPager.setCurrentItem(m_isCycle && m_lViews.size() > 2 ? 1 : 0, false);
		updateIndicator();
		restartWheel();
	}

	public void setWheel(boolean wheel) {
		m_isWheel = wheel;
		restartWheel();
	}

	/*轮播间隔，毫秒*/
	public void setTime(int time) {
		m_time = time;
		restartWheel();
	}

	public void setIndicatorCenter() {
		m_llIndicator.setGravity(Gravity.CENTER);
	}

	private void restartWheel() {
		m_handler.removeCallbacks(m_wheelRunnable);
		if (m_isWheel) {
			m_handler.postDelayed(m_wheelRunnable, m_time);
		}
	}

	/*页序号对应的广告序号，没有时为 -1*/
	private int infoIndex(int position) {
		int n = m_lInfos.size();
		if (n == 0) {
			return -1;
		}
		if (m_isCycle && m_lViews.size() > 2) {
			return (position - 1 + n) % n;
		}
		return position < n ? position : -1;
	}

	private void updateIndicator() {
		int selected = infoIndex(m_viewPager.getCurrentItem());
		for (int i = 0; i < m_llIndicator.getChildCount(); i++) {
			GradientDrawable oval = new GradientDrawable();
			oval.setShape(GradientDrawable.OVAL);
			oval.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
			m_llIndicator.getChildAt(i).setBackground(oval);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
