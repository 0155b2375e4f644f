/*
 * Background loop for the scan effect. It scales the scan line image to the photo width, then
 * repeatedly draws it over a fresh copy of workingBitmap into resultBitmap and posts
 * refreshRunnable, moving the line one pixel per pass. The loop runs while busy is set and the
 * activity is not finishing, then posts finishRunnable.
 */
package com.torlenor.activity;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torlenor.core.ImageUtils;

class WatershedScanAnimRunnable implements Runnable {

	final WatershedActivity activity;

	WatershedScanAnimRunnable(WatershedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 当前扫描线所处位置
		int maskPosition = 0;
		// 控制扫描方向的标记
		boolean direction = true;
		// The scan line's height scales with the width and is at least 3; a 720x10 line over a
		// 1080-wide photo becomes 1080x15.
		final int sourceHeight = activity.sourceBitmap.getHeight();
		// 装载扫描线图片
		activity.maskBitmap = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.scan_line);
		// 调整扫描线图片大小
		activity.maskBitmap = ImageUtils.scale(activity.maskBitmap,
				activity.sourceBitmap.getWidth(),
				Math.max(3, activity.maskBitmap.getHeight() * activity.sourceBitmap.getWidth()
						/ activity.maskBitmap.getWidth()));

		while (activity.busy && !activity.isFinishing()) {
			try {
				activity.resultBitmap = activity.workingBitmap.copy(activity.workingBitmap
						.getConfig(), true);
				Canvas canvas = new Canvas(activity.resultBitmap);
				Paint paint = new Paint();
				canvas.drawBitmap(activity.maskBitmap, 0, maskPosition, paint);
				activity.handler.post(activity.refreshRunnable);
				canvas.setBitmap(activity.placeholderBitmap);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// 调整扫描线方向
			if (maskPosition >= sourceHeight - activity.maskBitmap.getHeight())
				direction = false;
			else if (maskPosition <= 0)
				direction = true;
			
			// The line bounces between 0 and the photo height minus the line height.
			if (direction)
				maskPosition++;
			else
				maskPosition--;
		}
		activity.handler.post(activity.finishRunnable);
	}

}
