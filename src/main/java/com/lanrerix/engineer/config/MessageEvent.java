package com.lanrerix.engineer.config;

/**
 * 消息的事件（EventBus）。
 */
public class MessageEvent {
	/** 未读消息数是否改变 */
	public boolean hasCountChange;
}
