/*
 * Loads one bitmap off the main thread. doInBackground reads the path given to the constructor and
 * ignores execute's arguments; it either downloads through ImageUrlBuilder.fetchBitmap or decodes
 * a local file. onPostExecute then hands the result, null on any failure, to onBitmapLoaded on the
 * main thread.
 */
package com.torlenor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 异步读取图片：path 为网址时从服务器下载，否则按本地文件解码。
 * 子类可覆盖 onPostExecute，或只覆盖 onBitmapLoaded 处理结果。
 */
public class FileBitmapTask extends AsyncTask<String, Void, Bitmap> {

	/** 图片地址或本地文件路径 */
	protected String path;

	public FileBitmapTask(String path) {
		this.path = path;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		if (path == null || "".equals(path)) {
			return null;
		}
		if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
			return ImageUrlBuilder.fetchBitmap(path);
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			Log.e("FileBitmapTask", "decodeFile out of memory: " + path, e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		onBitmapLoaded(bitmap);
	}

	/** 图片读取完成（失败时 bitmap 为 null） */
	protected void onBitmapLoaded(Bitmap bitmap) {
		Log.d("FileBitmapTask", path + (bitmap != null ? " loaded" : " not loaded"));
	}
}
