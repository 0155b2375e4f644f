package com.torlenor.activity;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Rotates the photo 90 degrees and writes it back over its own file. It then resizes the image
 * view and the control panel to fit.
 */
final class WatershedRotateTouchListener implements View.OnTouchListener {

	final WatershedActivity activity;

	WatershedRotateTouchListener(WatershedActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.rotateButton
					.setBackgroundResource(R.drawable.list_pressed_holo_light);
			// The old bitmap is recycled before a new decode to limit memory. A recycled bitmap
			// must not be drawn, so sourceBitmap is replaced before it is shown.
			activity.sourceBitmap.recycle();

			ContentResolver resolver = activity.getContentResolver();
			try (InputStream in = resolver.openInputStream(Uri.fromFile(new File(activity.filePath)))) {
				activity.sourceBitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			activity.sourceBitmap = activity.rotateBitmap(activity.sourceBitmap, 90);

			activity.sourceImageView.setImageBitmap(activity.sourceBitmap);

			// Overwriting the file makes the rotation permanent, so later decodes and uploads of
			// filePath see the rotated image. Each press turns it another 90 degrees and re-encodes
			// it at quality 85. The stream is closed on the error paths too.
			try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(new File(activity.filePath)))) {
				// 保存图像文件
				activity.sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
				os.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

			int originalWidth = activity.sourceBitmap.getWidth();
			int originalHeight = activity.sourceBitmap.getHeight();
			
			DisplayMetrics dm = new DisplayMetrics();  
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// 先以宽度为准, 算出高度，如果高度超过屏幕的90%, 再以高度为准
			activity.displayWidth = dm.widthPixels;
			// Worked example on a 1080x1920 screen. A 3000x4000 image gives height 1080*4000/3000
			// = 1440, which is under 1728 (90%), so it is kept. A 3000x6000 image gives 2160, so
			// height becomes 1728 and width becomes 3000*1728/6000 = 864.
			activity.displayHeight = dm.widthPixels * originalHeight / originalWidth;
			if (activity.displayHeight > dm.heightPixels * 9 / 10) {
				activity.displayHeight = dm.heightPixels * 9 / 10;
				activity.displayWidth = originalWidth * activity.displayHeight / originalHeight;
			}
			// 设定位于图像下方的控制区域的高度
			ViewGroup.LayoutParams params = activity.controlPanel.getLayoutParams();
			// The panel takes the height the image leaves, e.g. 1920 - 1440 = 480 px.
			params.height = dm.heightPixels - activity.displayHeight;
			activity.controlPanel.setLayoutParams(params);

			// The bitmap is reloaded from the saved JPEG, so the view shows exactly what was
			// written.
			activity.sourceBitmap.recycle();
			try (InputStream in = resolver.openInputStream(Uri.fromFile(new File(activity.filePath)))) {
				activity.sourceBitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			ViewGroup.LayoutParams imageParams = activity.sourceImageView
					.getLayoutParams();
			imageParams.width = activity.displayWidth;
			imageParams.height = activity.displayHeight;
			activity.sourceImageView.setLayoutParams(imageParams);
			activity.sourceImageView.setImageBitmap(activity.sourceBitmap);
			activity.workingBitmap.recycle();
			activity.workingBitmap = activity.sourceBitmap.copy(activity.sourceBitmap.getConfig(), true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.rotateButton.setBackgroundResource(0);
		}
		return true;
	}

}
