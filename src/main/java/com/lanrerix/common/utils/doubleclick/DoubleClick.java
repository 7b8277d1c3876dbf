/*
 * Detects two presses close together: doDoubleClick keeps the time of a first press; a second call
 * within delayTime fires the listener and resets, otherwise it counts as a new first press and
 * shows the toast.
 */
package com.lanrerix.common.utils.doubleclick;

import android.content.Context;
import android.os.SystemClock;

import com.lanrerix.common.utils.ToastUtil;

/**
 * 双击：第一次按下时提示 exitWords，在 delayTime 毫秒内再按一次就触发 DoubleClickListener。
 */
public class DoubleClick {
	protected Context				mContext;
	private DoubleClickListener		doubleClickListener;
	private boolean					hasFirstClick;
	private long					firstClickTime;

	public DoubleClick(Context context) {
		this.mContext = context;
	}

	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

	/**
	 * @param delayTime
	 *            两次按下之间允许的最长时间（毫秒）
	 * @param exitWords
	 *            第一次按下时的提示语
	 */
	public void doDoubleClick(int delayTime, String exitWords) {
		// uptimeMillis does not move when the wall clock is changed.
		long now = SystemClock.uptimeMillis();
		// E.g. delayTime 2000: presses at 1000 and 2500 fire; at 1000 and 3000 the second is a
		// fresh first press, since the test is strict.
		if (hasFirstClick && now - firstClickTime < delayTime) {
			hasFirstClick = false;
			if (doubleClickListener != null) {
				doubleClickListener.afteDoubleClick();
			}
		} else {
			// 第一次按下，或者超时后重新算作第一次
			hasFirstClick = true;
			firstClickTime = now;
			ToastUtil.shortAtCenter(mContext, exitWords);
		}
	}

	public interface DoubleClickListener {
		/** 双击之后 */
		void afteDoubleClick();
	}
}
