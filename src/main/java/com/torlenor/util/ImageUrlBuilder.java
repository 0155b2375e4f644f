/*
 * Builds image addresses on the image server and downloads them as bitmaps. buildUrl joins
 * IMAGE_URL, a size folder and the logo name, and fetchBitmap fetches any such address, reporting
 * every failure as null.
 */
package com.torlenor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器上衣服图片的地址和下载
 */
public class ImageUrlBuilder {

	static final String IMAGE_URL = "http://www.service.example/images/";

	/**
	 * 图片地址：size 1 列表小图，2 首页画廊，3 大图；已是完整地址（http…）的原样返回
	 */
	public static String buildUrl(String logo, int size) {
		if (logo != null && logo.toLowerCase().startsWith("http")) {
			return logo;
		}
		// Example: logo red_big.jpg at size 3 gives IMAGE_URL followed by 3/red_big.jpg.
		return IMAGE_URL + size + "/" + logo;
	}

	/** 下载并解码图片，失败时返回 null */
	public static Bitmap fetchBitmap(String url) {
		if (url == null || "".equals(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w("ImageUrlBuilder", url + " -> " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, and that null is passed
				// on.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ImageUrlBuilder", "fetchBitmap fail: " + url, e);
			return null;
		} catch (OutOfMemoryError e) {
			Log.e("ImageUrlBuilder", "fetchBitmap out of memory: " + url, e);
			return null;
		} finally {
			// disconnect runs on every path, including the early returns above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
