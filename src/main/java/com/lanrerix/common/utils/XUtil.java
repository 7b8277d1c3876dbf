/*
 * Static helpers around xUtils: HttpUtils and DbUtils instances are created here, and the database
 * helpers pass their arguments straight to the given DbUtils.
 */
package com.lanrerix.common.utils;

import java.util.List;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;

/**
 * xUtils 的入口：网络连接、数据库连接、网络错误的提示和数据库的常用操作。
 */
public class XUtil {
	/** 请求参数的编码 */
	public static String charset = "UTF-8";

	/** 获取网络连接 */
	public static HttpUtils getHttpUtilInstance() {
		// Each call builds a new HttpUtils; nothing is shared between callers.
		return new HttpUtils();
	}

	/** 获取数据库连接 */
	public static DbUtils getDbUtilsInstance(Context context) {
		// The base classes in this code pass the application context here.
		return DbUtils.create(context);
	}

	/** 网络请求失败时给用户看的提示（带错误码） */
	public static String getErrorInfo(HttpException error) {
		// Codes are checked in order: 0, then 404, then 500 and above; e.g. 403 or a negative code
		// falls through to the generic message.
		int code = error.getExceptionCode();
		if (code == 0) {
			return "网络连接失败，请检查网络(错误码:0)";
		} else if (code == 404) {
			return "请求的地址不存在(错误码:404)";
		} else if (code >= 500) {
			return "服务器异常，请稍后再试(错误码:" + code + ")";
		}
		return "网络请求失败(错误码:" + code + ")";
	}

	// ------------------------------ 数据库 ------------------------------

	/** 按主键 id 查找，不存在时返回 null */
	public static <T> T findById(DbUtils dbUtils, Class<T> entityType, Object idValue) {
		return dbUtils.findById(entityType, idValue);
	}

	public static <T> List<T> findAll(DbUtils dbUtils, Class<T> entityType) {
		return dbUtils.findAll(entityType);
	}

	/** 按 orderByColumn 排序，desc 为 true 时倒序 */
	public static <T> List<T> findAll(DbUtils dbUtils, Class<T> entityType,
			String orderByColumn, boolean desc) {
		return dbUtils.findAll(entityType, orderByColumn, desc);
	}

	public static long count(DbUtils dbUtils, Class<?> entityType) {
		return dbUtils.count(entityType);
	}

	public static void deleteAll(DbUtils dbUtils, Class<?> entityType) {
		dbUtils.deleteAll(entityType);
	}

	public static void deleteById(DbUtils dbUtils, Class<?> entityType, Object idValue) {
		dbUtils.deleteById(entityType, idValue);
	}

	/** 保存，主键 id 已存在时更新 */
	public static void save(DbUtils dbUtils, Object entity) {
		dbUtils.saveOrUpdate(entity);
	}
}
