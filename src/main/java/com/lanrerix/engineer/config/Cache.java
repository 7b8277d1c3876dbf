package com.lanrerix.engineer.config;

import java.io.File;

/**
 * 缓存目录。
 */
public class Cache {
	/**
	 * 图片的磁盘缓存目录。Android 启动应用时把 java.io.tmpdir 设为应用的缓存目录（getCacheDir()），
	 * 所以这里是应用缓存下的 bitmap 目录。
	 */
	public static String cacheDir = System.getProperty("java.io.tmpdir") + File.separator
			+ "bitmap";
}
