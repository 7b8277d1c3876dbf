package com.lanrerix.common.listener.clickcore;

/**
 * 通用点击事件的类型（见 CommonClickListener）。
 */
public enum ClickType {
	/** 返回：关闭当前的 Activity */
	back
}
