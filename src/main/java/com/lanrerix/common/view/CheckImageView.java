/*
 * ImageView that installs its own click listener: each setOnCheckedClickFinish overload acts only
 * for its matching type, back with a context or dismiss with a dialog, and replaces any earlier
 * listener.
 */
package com.lanrerix.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可点击的图片：标题栏的返回（关闭 Activity）或对话框的关闭（dismiss Dialog）。
 */
public class CheckImageView extends ImageView {

	public enum CheckClickType {
		/** 关闭 Activity */
		back,
		/** 关闭对话框 */
		dismiss
	}

	public CheckImageView(Context context) {
		super(context);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** CheckClickType.back：点击后关闭 context 所在的 Activity */
	public void setOnCheckedClickFinish(final Context context, CheckClickType checkClickType) {
		// A mismatched type sets nothing and leaves the previous listener; context must be an
		// Activity or the cast throws on click.
		if (CheckClickType.back == checkClickType) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).finish();
				}
			});
		}
	}

	/** CheckClickType.dismiss：点击后关闭对话框 */
	public void setOnCheckedClickFinish(final Dialog dialog, CheckClickType checkClickType) {
		if (CheckClickType.dismiss == checkClickType) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
}
