package com.lanrerix.common.listener;

/**
 * 底部导航切换时通知 Fragment 被选中。
 */
public interface OnFragmentSelectedListener {
	/**
	 * @param index
	 *            被选中的底部导航的下标（0..3）
	 */
	void onFragmentSelected(int index);
}
