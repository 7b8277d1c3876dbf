/*
 * Stand-in for the JPush push service's JPushInterface: no push connection; it records init, resume, debug
 * mode and the alias in public static fields (for tests to read) and answers setAlias's callback with 0 on
 * the calling thread.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static boolean initialized;
	public static boolean resumed;
	public static boolean debugMode;
	public static String alias;

	public static void init(Context context) {
		initialized = true;
	}

	public static void resumePush(Context context) {
		resumed = true;
	}

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
