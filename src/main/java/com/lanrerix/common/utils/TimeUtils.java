/*
 * Gives the wall-clock time in milliseconds since the epoch as decimal text.
 */
package com.lanrerix.common.utils;

/**
 * 时间工具。
 */
public class TimeUtils {

	/** 当前时间的毫秒数（文本） */
	public static String getCurrentTimeMillisInString() {
		return String.valueOf(System.currentTimeMillis());
	}
}
