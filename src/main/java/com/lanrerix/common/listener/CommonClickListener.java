/*
 * Click listener whose action is picked by the ClickType given at construction; for back, each
 * click finishes the context it was given.
 */
package com.lanrerix.common.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanrerix.common.listener.clickcore.ClickType;

/**
 * 通用的点击事件：ClickType.back 时关闭传入的 Activity。
 */
public class CommonClickListener implements View.OnClickListener {
	private Context		context;
	private ClickType	clickType;

	/**
	 * @param context
	 *            当前的 Activity
	 * @param clickType
	 *            点击的类型
	 */
	public CommonClickListener(Context context, ClickType clickType) {
		this.context = context;
		this.clickType = clickType;
	}

	@Override
	public void onClick(View v) {
		// context must be an Activity, or the cast throws when the click arrives; a null clickType
		// makes the click do nothing.
		if (ClickType.back == clickType) {
			((Activity) context).finish();
		}
	}
}
