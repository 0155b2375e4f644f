/*
 * Lazily created process-wide singleton. The bitmap map is a synchronized map, while the hot
 * product and the name list are guarded by the instance lock through synchronized accessors.
 */
package com.torlenor.core;

import android.graphics.Bitmap;

import com.torlenor.bean.HotProductBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序内存缓存：图片（按键）、首页热门商品、名称列表。
 */
public class CacheManager {

	private static CacheManager instance;

	private final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private HotProductBean hotProduct;
	private List<String> nameList;

	private CacheManager() {
	}

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/** 按键取图片，没有或已回收时返回 null */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = bitmaps.get(key);
		// A recycled bitmap is removed on lookup, so the cache never hands one out.
		if (bitmap != null && bitmap.isRecycled()) {
			bitmaps.remove(key);
			return null;
		}
		return bitmap;
	}

	public void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	public Map<String, Bitmap> getBitmaps() {
		// Returns the live synchronized map, not a copy; iterating over it needs a synchronized
		// block on the map.
		return bitmaps;
	}

	/** 缓存的首页热门商品，未缓存时为 null */
	public synchronized HotProductBean getHotProduct() {
		return hotProduct;
	}

	public synchronized void setHotProduct(HotProductBean hotProduct) {
		this.hotProduct = hotProduct;
	}

	public synchronized void setNameList(List<String> nameList) {
		this.nameList = nameList;
	}
}
