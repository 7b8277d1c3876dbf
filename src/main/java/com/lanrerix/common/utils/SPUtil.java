/*
 * Reads and writes boolean settings in one private preferences file named by NAME; every call
 * looks the file up through getSp.
 */
package com.lanrerix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具（应用的配置项）。
 */
public class SPUtil {
	private static final String NAME = "config";

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes to storage before returning; its success result is ignored.
		getSp(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
