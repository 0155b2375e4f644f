/*
 * Helpers that take string paths: they treat null or empty paths as absent, create directories,
 * and reduce a path to the bare file name used as the image's name on the server.
 */
package com.torlenor.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	/** 判断文件或目录是否存在 */
	public static boolean fileExists(String path) {
		if (path == null || "".equals(path)) {
			return false;
		}
		return new File(path).exists();
	}

	/** 创建目录（包括上级目录），目录已存在或创建成功时返回 true */
	public static boolean createDir(String path) {
		if (path == null || "".equals(path)) {
			return false;
		}
		File dir = new File(path);
		// Returns true if the path already is a directory or mkdirs creates it; a regular file at
		// the path gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 取文件名（不含目录），作为 "Filename" 发送给服务器；与上传图片时的文件名一致。
	 * 例如 /mnt/sdcard/torlenor/image/abc.jpg 得到 abc.jpg。
	 */
	public static String encodeFileName(String path) {
		if (path == null) {
			return "";
		}
		return new File(path).getName();
	}

	/**
	 * 向服务器标识已上传的图片（人工识别结果查询的 "Picture" 字段）：即上传时的文件名。
	 */
	public static String encode(String path) {
		return encodeFileName(path);
	}
}
