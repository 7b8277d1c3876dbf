/*
 * FragmentPagerAdapter backed by two lists held by reference: getItem and getCount use the
 * fragment list, getPageTitle the title list.
 */
package com.lanrerix.engineer.adapter.fragmentpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的ViewPager适配器
 * Page i is list.get(i) and its tab title is listTitle.get(i); both lists are in tab order.
 */
public class TitlePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	private List<String> listTitle;

	public TitlePagerAdapter(FragmentManager fm, List<Fragment> list, List<String> listTitle) {
		super(fm);
		this.list = list;
		this.listTitle = listTitle;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// listTitle needs at least as many entries as list, or this throws
		// IndexOutOfBoundsException.
		return listTitle.get(position);
	}

}
