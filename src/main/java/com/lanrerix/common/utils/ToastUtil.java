/*
 * Shows toasts centred on screen: every public method ends in showAtCenter, either directly on the
 * calling thread or through postToMain, which queues it on the main looper to run later.
 */
package com.lanrerix.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 在屏幕中间显示的 Toast。InThread 的方法可在任意线程调用，Toast 交给主线程显示。
 */
public class ToastUtil {

	public static void longAtCenter(Context context, String text) {
		showAtCenter(context, text, Toast.LENGTH_LONG);
	}

	public static void longAtCenterInThread(final Context context, final String text) {
		postToMain(context, text, Toast.LENGTH_LONG);
	}

	public static void shortAtCenter(Context context, CharSequence text) {
		showAtCenter(context, text, Toast.LENGTH_SHORT);
	}

	public static void shortAtCenterInThread(final Context context, final String text) {
		postToMain(context, text, Toast.LENGTH_SHORT);
	}

	private static void showAtCenter(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		// CENTER with zero offsets puts the toast in the middle instead of its default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private static void postToMain(final Context context, final CharSequence text,
			final int duration) {
		// A new Handler per call; the Runnable holds context until the main thread runs it, while
		// the plain variants build the toast on the calling thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				showAtCenter(context, text, duration);
			}
		});
	}
}
