/*
 * Shows the engineer's orders as six swipeable tabs: a ViewPager holds one list fragment per order
 * state, and a PagerSlidingTabStrip shows their titles. initView builds the children once and
 * gives each an "index" and an "orderStateID" argument, taken from parallel arrays at the position
 * of its index constant. Whenever a page is selected, the listener posts that page's number as a
 * sticky String on the default EventBus, and child fragments receive it in onEvent. The root view
 * is inflated once and kept across view destruction, so it is detached from any old parent before
 * being returned again.
 */
package com.lanrerix.engineer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrerix.engineer.R;
import com.lanrerix.engineer.adapter.fragmentpageradapter.TitlePagerAdapter;
import com.lanrerix.engineer.fragment.order.OrderAllFragment;
import com.lanrerix.engineer.fragment.order.OrderFinishFragment;
import com.lanrerix.engineer.fragment.order.OrderFinishedFragment;
import com.lanrerix.engineer.fragment.order.OrderGotoFragment;
import com.lanrerix.engineer.fragment.order.OrderImplementFragment;
import com.lanrerix.engineer.fragment.order.OrderOtherFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import subzero.astuetz.PagerSlidingTabStrip;

/**
 * "订单"的fragment
 * 
 */
public class OrderFragment extends Fragment {
	/**
	 * Positions of the child fragments in the pager. They must match the order in which initView
	 * adds them and the order of the title and state ID arrays, because children compare their own
	 * index with the posted page number.
	 */
	public static final int indexOrderAllFragment = 0;
	public static final int indexOrderGotoFragment = 1;
	public static final int indexOrderImplementFragment = 2;//实施
	
	public static final int indexOrderFinishFragment = 3;//完工
	
	public static final int indexOrderFinishedFragment = 4;
	public static final int indexOrderOtherFragment = 5;
	
	private ViewPager viewPager;
	protected View rootView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the pager only on the first call; later calls reuse the kept view with its
		// existing adapter and children.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order, null);
			initView();
		}
		
		// A reused view may still belong to the previous container, and Android throws if a view
		// that already has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}
	
	private void initView() {
		PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.psts);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp);
		
		List<Fragment> list = new ArrayList<>();
		String[] strAry = { "全部订单", "待出发", "待实施", "待完工", "已完工", "其他" };
		// Runs parallel to the titles: the entry at a child's index becomes its "orderStateID",
		// e.g. indexOrderGotoFragment 1 gets title 待出发 and "18", while the all-orders tab gets an
		// empty string.
		String[] orderStateIDAry = { "", "18", "19", "20", "21", "22" };
		List<String> listTitle = new ArrayList<>();
		for (int i = 0; i < strAry.length; i++) {
			listTitle.add(strAry[i]);
		}
		
		//全部订单
		OrderAllFragment orderAllFragment = new OrderAllFragment();
		Bundle bundleAll = new Bundle();
		bundleAll.putInt("index", indexOrderAllFragment);
		bundleAll.putString("orderStateID", orderStateIDAry[indexOrderAllFragment]);
		orderAllFragment.setArguments(bundleAll);
		list.add(orderAllFragment);
		
		//待出发
		OrderGotoFragment orderGotoFragment = new OrderGotoFragment();
		Bundle bundleGoto = new Bundle();
		bundleGoto.putInt("index", indexOrderGotoFragment);
		bundleGoto.putString("orderStateID", orderStateIDAry[indexOrderGotoFragment]);
		orderGotoFragment.setArguments(bundleGoto);
		list.add(orderGotoFragment);
		
		//实施
		OrderImplementFragment orderImplementFragment = new OrderImplementFragment();
		Bundle bundleImplement = new Bundle();
		bundleImplement.putInt("index", indexOrderImplementFragment);
		bundleImplement.putString("orderStateID", orderStateIDAry[indexOrderImplementFragment]);
		orderImplementFragment.setArguments(bundleImplement);
		list.add(orderImplementFragment);
		
		//待完工
		OrderFinishFragment orderFinishFragment = new OrderFinishFragment();
		Bundle bundleFinish = new Bundle();
		bundleFinish.putInt("index", indexOrderFinishFragment);
		bundleFinish.putString("orderStateID", orderStateIDAry[indexOrderFinishFragment]);
		orderFinishFragment.setArguments(bundleFinish);
		list.add(orderFinishFragment);
		
		//已完工
		OrderFinishedFragment orderFinishedFragment = new OrderFinishedFragment();
		Bundle bundleFinished = new Bundle();
		bundleFinished.putInt("index", indexOrderFinishedFragment);
		bundleFinished.putString("orderStateID", orderStateIDAry[indexOrderFinishedFragment]);
		orderFinishedFragment.setArguments(bundleFinished);
		list.add(orderFinishedFragment);
		
		//其他
		OrderOtherFragment orderOtherFragment = new OrderOtherFragment();
		Bundle bundleOther = new Bundle();
		bundleOther.putInt("index", indexOrderOtherFragment);
		bundleOther.putString("orderStateID", orderStateIDAry[indexOrderOtherFragment]);
		orderOtherFragment.setArguments(bundleOther);
		list.add(orderOtherFragment);
		
		// Uses the child fragment manager because the pages live inside this fragment; page order
		// is the order of list.
		TitlePagerAdapter adapter = new TitlePagerAdapter(getChildFragmentManager(), list, listTitle);
		viewPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive; pages further away may have their
		// views destroyed and recreated.
		viewPager.setOffscreenPageLimit(1);
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	protected class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int index) {
			// Selecting the fourth tab, for example, posts "3". Because the event is sticky, a
			// child that calls registerSticky later still receives the last value, unless a child
			// has removed it.
			EventBus.getDefault().postSticky(index + "");
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
}
