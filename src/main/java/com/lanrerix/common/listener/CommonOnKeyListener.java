/*
 * Key listener for loading dialogs that takes over the back key: the dialog is dismissed on key
 * release and the key is reported handled.
 */
package com.lanrerix.common.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 加载框的按键监听：返回键只关闭加载框，不会再传给 Activity（不会退出当前页面）。
 */
public class CommonOnKeyListener implements DialogInterface.OnKeyListener {
	public CommonOnKeyListener(Activity activity) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 抬起时关闭
			if (KeyEvent.ACTION_UP == event.getAction()) {
				dialog.dismiss();
			}
			// Consuming the press as well as the release keeps the dialog's own back handling from
			// running.
			return true;
		}
		return false;
	}
}
