/*
 * Single null-safe emptiness check for lists of any element type.
 */
package com.lanrerix.common.utils;

import java.util.List;

/**
 * 对象工具。
 */
public class ObjUtil {

	/** 列表为 null 或没有元素时为 true */
	public static boolean isListEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
