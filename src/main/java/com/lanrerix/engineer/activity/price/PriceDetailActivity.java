/*
 * Shows a price detail screen: initView wires the back and load-more buttons, ties the inner list
 * to its scroll view, attaches a ServiceGoalAdapter and seeds a string list. Each load-more tap
 * passes through MyOnClickListener, which spends one unit of count before appending ten entries to
 * that list.
 */
package com.lanrerix.engineer.activity.price;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.lanrerix.common.listener.CommonClickListener;
import com.lanrerix.common.listener.clickcore.ClickType;
import com.lanrerix.common.view.InnerListView;
import com.lanrerix.engineer.R;
import com.lanrerix.engineer.activity.BaseAcvtivity;
import com.lanrerix.engineer.adapter.baseadapter.homapager.ServiceGoalAdapter;

import java.util.ArrayList;
import java.util.List;

public class PriceDetailActivity extends BaseAcvtivity {
	
	private ServiceGoalAdapter adapter;
	private InnerListView listView;
	/**
	 * Load-more taps still allowed; the post-decrement test in onClick lets exactly two of them
	 * through.
	 */
	private int count = 2;

	private List<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_detail);
		initView();
	}
	
	@Override
	public void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new CommonClickListener(context, ClickType.back));
		findViewById(R.id.iv_load_more).setOnClickListener(new MyOnClickListener());
		
		listView = (InnerListView) findViewById(R.id.lv);
		listView.scroll2Top((ScrollView) findViewById(R.id.sv));
		
		adapter = new ServiceGoalAdapter(context);
		listView.setAdapter(adapter);
		setupAdapter();
	}
	
	private void setupAdapter() {
		// Seeds entries labelled 1 to 3; loadMoreAdapterItem appends to this list, so it has to
		// exist before the first tap.
		list = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			list.add("思科 "+(i+1));
		}
	}
	
	public void loadMoreAdapterItem() {
		//TODO 获取listview数据，更新adapter
		for (int i = 0; i < 10; i++) {
			list.add("思科 "+(i+1));
		}
		
	}

	public void displayCompact() {
		
	}

	public void displayAll() {
		
	}

	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (R.id.iv_load_more == v.getId()) {
				// Compares the old value: 2 and 1 pass, 0 fails, so list grows from 3 to 13 to 23
				// entries and later taps only lower count further.
				if (count-- > 0) {
					loadMoreAdapterItem();
				}
			}
		}
	}
	
}
