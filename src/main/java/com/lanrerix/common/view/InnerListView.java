/*
 * ListView meant to sit inside a ScrollView: it measures itself tall enough for all rows, and
 * scroll2Top keeps the outer ScrollView at its top.
 */
package com.lanrerix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在 ScrollView 里的 ListView：测量时展开所有的行，由外层的 ScrollView 滚动。
 */
public class InnerListView extends ListView {

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the size bits of a MeasureSpec; AT_MOST makes ListView add up every
		// row's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/** 让外层的 ScrollView 停在顶部：列表不取焦点，数据到来后 ScrollView 就不会滚到列表 */
	public void scroll2Top(final ScrollView scrollView) {
		setFocusable(false);
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}
}
