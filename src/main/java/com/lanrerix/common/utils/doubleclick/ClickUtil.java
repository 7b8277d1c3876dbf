package com.lanrerix.common.utils.doubleclick;

import android.app.Activity;
import android.content.Context;

/**
 * Singleton that closes the activity it was created with on a double click. The instance is then
 * cleared, so the next getInstance call binds a fresh context; a call with another context binds that
 * one, since the activity it held may have closed without a double click.
 */
public class ClickUtil extends DoubleClick {
	private static ClickUtil instance;

	private ClickUtil(Context context) {
		super(context);
		// 设置双击出发的事件
		this.setDoubleClickListener(new DoubleClickListener() {

			@Override
			public void afteDoubleClick() {
				((Activity) mContext).finish();
				destroy();
			}
		});

	}

	public synchronized static ClickUtil getInstance(Context context) {

		if (instance == null || instance.mContext != context) {
			instance = new ClickUtil(context);
		}

		return instance;
	}

	// 第二个参数为退出的时候提示语，为空的时候默认"再按一次退出"
	@Override
	public void doDoubleClick(int delayTime, String exitWords) {
		super.doDoubleClick(delayTime, ((null == exitWords) || exitWords
				.equals("") ? "再按一次退出" : exitWords));

	}

	private static void destroy() {
		instance = null;
	}
}
