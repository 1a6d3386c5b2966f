/*
 * Pager adapter over a list of fragments for a scrolling ad area. Reporting every item as
 * POSITION_NONE makes the pager rebuild its pages whenever it is notified of a change.
 * removeALlFragments detaches all fragments from the FragmentManager and empties the list.
 */
package com.raldatec.weishang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/*
 * 滚动广告FragmentAdapter
 */
public class ADPictureAdapter extends FragmentPagerAdapter {
	/**
	 * The two-argument constructor keeps the caller's list reference, so later edits to that list
	 * change what getItem and getCount return.
	 */
	private List<Fragment> m_lFragment; //fragment列表
	private FragmentManager fm;

	public ADPictureAdapter(FragmentManager fm) {
		super(fm);
		
		this.fm = fm;
		m_lFragment = new ArrayList<Fragment>();
	}
	
	public ADPictureAdapter(FragmentManager fm, List<Fragment> lFragments) {
		super(fm);
		
		this.fm = fm;
		m_lFragment = lFragments;
	}

	@Override
	public Fragment getItem(int arg0) {
		return m_lFragment.get(arg0);
	}

	@Override
	public int getCount() {
		return m_lFragment.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// With POSITION_NONE, every existing page counts as removed on a data-set change, so pages
		// are recreated rather than reused.
		return POSITION_NONE;
	}

	/**
	 * 删除所有的fragments
	 */
    public void removeALlFragments() {
        // All removals go into one transaction committed at the end. The list is cleared
        // afterwards, so getCount then returns 0.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fg;
        
        for (int i = 0; i < m_lFragment.size(); i++) {
        	fg = m_lFragment.get(i);
        	ft.remove(fg);
        }
        ft.commit();
        m_lFragment.clear();
    }
}
