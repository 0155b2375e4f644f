/*
 * Creates and removes the app's files on external storage: directories under the storage root,
 * fresh empty files, and saved history images.
 */
package com.torlenor.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 程序在SD卡上的文件：目录、下载文件和历史图片
 */
public class AppCache {

	/** 取SD卡下的目录，不存在时创建 */
	public File getDirectory(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		// A failure to create the directory is only logged, and the File is returned either way,
		// so the directory may not exist.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.w("AppCache", "cannot create " + dir.getPath());
		}
		return dir;
	}

	/** 新建文件，已存在的同名文件先删除 */
	public File createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		// Deleting first makes createNewFile start from an empty file. Its boolean result is not
		// checked; an I/O failure propagates as IOException.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/** 删除文件，删除成功时返回 true */
	public boolean deleteFile(String path) {
		if (path == null || "".equals(path)) {
			return false;
		}
		File file = new File(path);
		// isFile keeps directories and missing paths from being deleted, and both give false.
		return file.isFile() && file.delete();
	}

	/** 删除一条识别历史的图片文件 */
	public boolean removeLogo(String logo) {
		return deleteFile(logo);
	}
}
