/*
 * TextView that toggles its own checked flag on every click and mirrors it into the selected state
 * before telling its two listeners, then runs the normal click handling.
 */
package com.lanrerix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可选中的文字：每次点击切换选中状态（选中时 isSelected() 为 true，可用 selector 显示），
 * 并通知 OnCheckedChangeListener 和 OnCheckedClickListener。
 */
public class CheckTextView extends TextView {
	private boolean					isChecked;
	private OnCheckedChangeListener	onCheckedChangeListener;
	private OnCheckedClickListener	onCheckedClickListener;

	public CheckTextView(Context context) {
		super(context);
		// Clickable from the start so a touch reaches performClick even without an
		// OnClickListener.
		setClickable(true);
	}

	public CheckTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// Toggled first, so both listeners already see the new state; a programmatic performClick
		// toggles too.
		isChecked = !isChecked;
		setSelected(isChecked);
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckChange(this, isChecked);
		}
		if (onCheckedClickListener != null) {
			onCheckedClickListener.onCheckClick(this);
		}
		// Run last, so a plain OnClickListener fires after the two checked listeners.
		return super.performClick();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	public void setOnCheckedClickListener(OnCheckedClickListener onCheckedClickListener) {
		this.onCheckedClickListener = onCheckedClickListener;
	}

	/** 选中状态改变 */
	public interface OnCheckedChangeListener {
		void onCheckChange(View v, boolean isChecked);
	}

	/** 被点击 */
	public interface OnCheckedClickListener {
		void onCheckClick(View v);
	}
}
