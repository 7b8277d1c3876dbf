/*
 * Holds the page size and the reset-password address, and URL-encodes values as UTF-8, turning
 * null into an empty string.
 */
package com.lanrerix.engineer.config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 接口地址和参数。
 */
public class Url {
	/** 每页的条数 */
	public static int		rows		= 10;
	/** 重置密码 */
	public static String	resetPwdApi	= "http://service.example/api/Engineer/ResetPwd";

	/** URL 编码（UTF-8），null 时返回空串 */
	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
