/*
 * Keeps the signed-in engineer's account in a private SharedPreferences file, with one key per
 * field. Static getters and setters read and write it, each opening the file from the given
 * Context. Every write is committed at once, so a value can be read as soon as the setter returns.
 * Logout wipes the file and leaves the engineer offline.
 */
package com.lanrerix.engineer.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录的工程师（保存在 SharedPreferences 中）。
 */
public class User {
	/**
	 * Name of the preferences file; every key below lives in it, so logout's clear removes them
	 * all.
	 */
	private static final String	NAME		= "user";
	private static final String	USER_NAME	= "UserName";
	private static final String	PHONE_NUM	= "PhoneNum";
	private static final String	PWD			= "Pwd";
	private static final String	USER_TOKEN	= "UserToken";
	private static final String	USER_ID		= "UserId";
	private static final String	ENGINEER_NO	= "EngineerNo";
	private static final String	IS_ONLINE	= "IsOnline";

	public static void setUserName(Context context, String userName) {
		putString(context, USER_NAME, userName);
	}

	public static String getPhoneNum(Context context) {
		// Answers null until setPhoneNum has stored a value, and again after logout.
		return getSp(context).getString(PHONE_NUM, null);
	}

	public static void setPhoneNum(Context context, String phoneNum) {
		putString(context, PHONE_NUM, phoneNum);
	}

	public static String getPwd(Context context) {
		return getSp(context).getString(PWD, null);
	}

	public static void setPwd(Context context, String pwd) {
		putString(context, PWD, pwd);
	}

	public static String getUserToken(Context context) {
		return getSp(context).getString(USER_TOKEN, null);
	}

	public static void setUserToken(Context context, String userToken) {
		putString(context, USER_TOKEN, userToken);
	}

	public static String getUserId(Context context) {
		return getSp(context).getString(USER_ID, null);
	}

	public static void setUserId(Context context, String userId) {
		putString(context, USER_ID, userId);
	}

	public static void setEngineerNo(Context context, String engineerNo) {
		putString(context, ENGINEER_NO, engineerNo);
	}

	/** 是否在线（已登录），默认 false */
	public static boolean getIsOnline(Context context) {
		return getSp(context).getBoolean(IS_ONLINE, false);
	}

	public static void setIsOnline(Context context, boolean isOnline) {
		getSp(context).edit().putBoolean(IS_ONLINE, isOnline).commit();
	}

	/** 退出登录：清除账号信息，设为离线 */
	public static void logout(Context context) {
		// The editor applies clear before its puts whatever the call order, so IsOnline survives
		// as false while every other key, token and password included, is removed.
		getSp(context).edit().clear().putBoolean(IS_ONLINE, false).commit();
	}

	private static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
