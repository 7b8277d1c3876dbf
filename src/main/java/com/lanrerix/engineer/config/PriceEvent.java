package com.lanrerix.engineer.config;

/**
 * 报价子页切换的事件（EventBus）。
 */
public class PriceEvent {
	/** 选中的报价子页的下标 */
	public int position;
}
