/*
 * Keeps a static, app-wide list of activities: pushActivity adds one at most once, and
 * killAllActivity finishes every listed one not already finishing before emptying the list.
 */
package com.lanrerix.common.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 记录登录、找回密码流程中打开的 Activity，密码重置成功后把它们一起关闭。
 */
public class ActivityUtil {
	/**
	 * Holds strong references until cleared, so every pushed activity stays referenced until
	 * killAllActivity or clearAllActivity runs.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	/** 记录一个 Activity（已记录的不再重复记录） */
	public static void pushActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/** 关闭所有记录的 Activity，并清空记录 */
	public static void killAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * 清空记录
	 * 
	 * @param finish
	 *            true 时先关闭所有记录的 Activity；false 时只清空记录（页面还在，回到它们时会重新记录）
	 */
	public static void clearAllActivity(boolean finish) {
		if (finish) {
			killAllActivity();
		} else {
			activities.clear();
		}
	}
}
