/*
 * Null-tolerant readers over org.json: the String overloads parse text with getJsonObject and pass
 * the result to the JSONObject overloads, which check hasValue before calling the matching opt
 * method. A missing key, a JSON null or unparsable text therefore all end in the same default
 * instead of an exception.
 */
package com.lanrerix.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取 JSON 的工具（org.json）。取不到值时（键不存在、值为 JSON null、对象为 null、JSON 非法、下标越界）
 * 返回 null、0 或 false，不抛异常。
 */
public class JsonUtil {

	/** 把文本解析成 JSONObject，非法或为 null 时返回 null */
	public static JSONObject getJsonObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/** 数组中第 index 个对象，数组为 null、越界或不是对象时返回 null */
	public static JSONObject getJsonObject(JSONArray jsonArray, int index) {
		if (jsonArray == null) {
			return null;
		}
		return jsonArray.optJSONObject(index);
	}

	public static JSONArray getJsonArray(String json, String key) {
		return getJsonArray(getJsonObject(json), key);
	}

	public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
		if (!hasValue(jsonObject, key)) {
			return null;
		}
		// optJSONArray yields null when the value is present but not an array, e.g. a string.
		return jsonObject.optJSONArray(key);
	}

	public static String getString(String json, String key) {
		return getString(getJsonObject(json), key);
	}

	/** 数字、布尔值也以文本返回（如 3 → "3"） */
	public static String getString(JSONObject jsonObject, String key) {
		if (!hasValue(jsonObject, key)) {
			return null;
		}
		// The hasValue check matters here, since optString would turn a JSON null into the text
		// "null" rather than null.
		return jsonObject.optString(key);
	}

	public static int getInt(String json, String key) {
		return getInt(getJsonObject(json), key);
	}

	/** 文本形式的数字（如 "3"）也能读出，其它返回 0 */
	public static int getInt(JSONObject jsonObject, String key) {
		if (!hasValue(jsonObject, key)) {
			return 0;
		}
		// A number with a fraction is cut to an int, e.g. 3.7 gives 3; non-numeric text gives 0.
		return jsonObject.optInt(key, 0);
	}

	public static boolean getBoolean(JSONObject jsonObject, String key) {
		if (!hasValue(jsonObject, key)) {
			return false;
		}
		// Text "true" or "false" is also read; anything else gives false.
		return jsonObject.optBoolean(key, false);
	}

	/** 键存在且值不是 JSON null 时为 true */
	public static boolean isNotNull(String json, String key) {
		return hasValue(getJsonObject(json), key);
	}

	/** 数组为 null 或没有元素时为 true */
	public static boolean isArrayEmpty(JSONArray jsonArray) {
		return jsonArray == null || jsonArray.length() == 0;
	}

	private static boolean hasValue(JSONObject jsonObject, String key) {
		return jsonObject != null && key != null && jsonObject.has(key)
				&& !jsonObject.isNull(key);
	}
}
