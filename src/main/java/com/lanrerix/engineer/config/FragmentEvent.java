package com.lanrerix.engineer.config;

/**
 * 底部导航切换的事件。
 */
public class FragmentEvent {
	/** 当前选中的下标 */
	public int currIndex;
}
