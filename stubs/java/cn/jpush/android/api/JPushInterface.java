/*
 * Stand-in for the JPush push service's JPushInterface: no push connection; it records the alias in a public
 * static field (for tests to read) and answers setAlias's callback with 0 on the calling thread.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static String alias;

	/**
	 * Empty here; JPush's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void setDebugMode(boolean enable) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		callback.gotResult(0, alias, null);
	}
}
