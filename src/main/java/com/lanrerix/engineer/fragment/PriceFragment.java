/*
 * Shows the price screen: a tab strip over a ViewPager holding two child pages, the in-progress
 * quotes and the failed quotes. The inflated view is built once and cached in rootView, so coming
 * back to the fragment reuses the same pages. When the user picks a tab, the listener records the
 * tab index and the page's class name in BaseEvent. It then posts a sticky PriceEvent, which the
 * failed-quotes page waits for before it loads.
 */
package com.lanrerix.engineer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.adapter.fragmentpageradapter.TitlePagerAdapter;
import com.lanrerix.engineer.config.BaseEvent;
import com.lanrerix.engineer.config.PriceEvent;
import com.lanrerix.engineer.fragment.price.PriceFailFragment;
import com.lanrerix.engineer.fragment.price.PriceingFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import subzero.astuetz.PagerSlidingTabStrip;

/**
 * "报价"的fragment
 * 
 */
public class PriceFragment extends Fragment {
	private ViewPager viewPager;
	private List<Fragment> list;
	protected View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its pages are built once per fragment instance; later calls reuse the
		// cached rootView.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_price, null);
			initView();
		}
		
		// The cached rootView may still be attached to a previous container, and a View can have
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	private void initView() {
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.psts);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp);
		
		// Titles and pages are paired by index, so the title at position 0 must stay with the page
		// added first.
		list = new ArrayList<>();
		String[] strAry = { "报价中", "报价失败" };
		List<String> listTitle = new ArrayList<>();
		for (int i = 0; i < strAry.length; i++) {
			listTitle.add(strAry[i]);
		}
		
		//报价中：第一次创建视图时自己加载
		PriceingFragment priceingFragment = new PriceingFragment();
		list.add(priceingFragment);
		
		//报价失败：滑到这一页时才加载
		PriceFailFragment priceFailFragment = new PriceFailFragment();
		list.add(priceFailFragment);
		
		// The child fragment manager ties the pages' lifecycle to this fragment rather than to the
		// activity.
		TitlePagerAdapter adapter = new TitlePagerAdapter(getChildFragmentManager(), list, listTitle);
		viewPager.setAdapter(adapter);
		// With two pages, both stay alive.
		viewPager.setOffscreenPageLimit(1);
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public void onDestroyView() {
		// After super, the cached rootView, which outlives the destroyed view, is taken out of its
		// container so the next onCreateView can attach it again.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	/**
	 * Only page selection is used; the scroll callbacks do nothing.
	 */
	protected class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int index) {
			// The selected tab becomes the current price tab and module (its refresh on return
			// from the detail page and its list update after a collect depend on them).
			BaseEvent.indexPrice = index;
			// index runs 0..1 and matches the list order; for example, selecting the second tab
			// stores 1 and PriceFailFragment.
			BaseEvent.moduleName = list.get(index).getClass().getSimpleName();
			// Only a PriceEvent: the order pages take every String as their own page selection.
			// It is sticky so a page that registers later still receives the last value.
			// PriceFailFragment loads its first page on it; PriceingFragment loads when its view is made.
			PriceEvent event = new PriceEvent();
			event.position = index;
			EventBus.getDefault().postSticky(event);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
}
