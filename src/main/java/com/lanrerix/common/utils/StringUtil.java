/*
 * Small null-safe string checks and trimming.
 */
package com.lanrerix.common.utils;

/**
 * 字符串工具。
 */
public class StringUtil {

	/** null 或空串时为 true */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 大陆手机号：11 位数字，以 1 开头，第二位为 3-9 */
	public static boolean isPhoneNum(String phoneNum) {
		// matches needs the whole string to fit, so "13800000000" passes while a 12-digit or
		// spaced number fails.
		return phoneNum != null && phoneNum.matches("1[3-9]\\d{9}");
	}

	/**
	 * 去掉末尾的 count 个字符（如日期末尾的毫秒）。null 或长度不足时返回空串。
	 */
	public static String subStringEnd(String str, int count) {
		if (str == null) {
			return "";
		}
		if (str.length() <= count) {
			return "";
		}
		// E.g. "abcdef" with count 2 gives "abcd".
		return str.substring(0, str.length() - count);
	}
}
