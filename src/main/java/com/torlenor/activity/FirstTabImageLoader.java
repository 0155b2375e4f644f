/*
 * Loads one product logo via FileBitmapTask and, unless the task was cancelled, stores it in the
 * activity's adapter under its cloth id and refreshes the list.
 */
package com.torlenor.activity;

import android.graphics.Bitmap;

import com.torlenor.bean.ImageBean;
import com.torlenor.util.FileBitmapTask;

class FirstTabImageLoader extends FileBitmapTask {
	final FirstTabSearchTask task;

	private final String clothId;

	FirstTabImageLoader(FirstTabSearchTask task, String path, String clothId) {
		super(path);
		this.task = task;
		this.clothId = clothId;
	}

	@Override
	protected void onBitmapLoaded(Bitmap bitmap) {
		Bitmap b = bitmap;
		// 如果任务取消，把Bitmap清空
		if (isCancelled()) {
			b = null;
		}
		if (b != null) {
			// 保存图片到Adapter中
			ImageBean image = new ImageBean();
			image.id = clothId;
			image.bitmap = b;
			// The adapter is looked up now rather than at construction, so a bitmap arriving after
			// a newer search lands in that newer adapter.
			task.listener.activity.adapter.putBitmap(image.id,
					image.bitmap);
			task.listener.activity.adapter.notifyDataSetChanged();
		}
	}
}
