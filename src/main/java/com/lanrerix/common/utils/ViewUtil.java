/*
 * Sets TextView text, mapping null to an empty string first.
 */
package com.lanrerix.common.utils;

import android.widget.TextView;

/**
 * View 工具。
 */
public class ViewUtil {

	/** 设置文字，null 时显示空 */
	public static void setText2TextView(TextView textView, String text) {
		textView.setText(text == null ? "" : text);
	}
}
