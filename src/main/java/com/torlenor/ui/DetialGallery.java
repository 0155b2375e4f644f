/*
 * A Gallery that passes only the clicked position to a single ItemClickListener.
 * setGalleryListener stores the listener and installs the OnItemClickListener that forwards to it;
 * until that call, clicks reach nothing here.
 */
package com.torlenor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 图片画廊：点击某一项时把位置交给 ItemClickListener
 */
public class DetialGallery extends Gallery {

	/** 画廊项点击回调 */
	public interface ItemClickListener {
		void onGalleryItemClick(int position);
	}

	private ItemClickListener galleryListener;

	public DetialGallery(Context context) {
		super(context);
	}

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置点击回调，同时把画廊自己的 OnItemClickListener 指向它 */
	public void setGalleryListener(ItemClickListener listener) {
		galleryListener = listener;
		// Each call replaces the gallery's OnItemClickListener. Passing null leaves a forwarder in
		// place that then does nothing.
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (galleryListener != null) {
					galleryListener.onGalleryItemClick(position);
				}
			}
		});
	}
}
