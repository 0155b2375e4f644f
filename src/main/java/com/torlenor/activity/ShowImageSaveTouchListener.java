/*
 * Touch handler for the share button of the image screen: on press it makes sure the shown image
 * exists as a local file, then shares that file.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;

import com.torlenor.util.AppConfig;
import com.torlenor.core.ImageUtils;

final class ShowImageSaveTouchListener implements View.OnTouchListener {

	private final String imageUrl;

	final ShowImageActivity activity;

	ShowImageSaveTouchListener(ShowImageActivity activity, String imageUrl) {
		this.activity = activity;
		this.imageUrl = imageUrl;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Release only restores the normal background; all work happens on press.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.shareButton
					.setBackgroundResource(R.drawable.face_reco_btn);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.shareButton
					.setBackgroundResource(R.drawable.face_reco_btn_press);
			// An address starting with http names a remote image, so the shown bitmap is written
			// as JPEG at quality 85 under the image directory; a local path is shared as it is.
			if (imageUrl.toLowerCase().indexOf("http") == 0) {
				String filename = ImageUtils.md5(ImageUtils
						.toJpegBytes(activity.bitmap));
				// The file name is the MD5 of the encoded JPEG bytes, so identical bytes give the
				// same file name.
				activity.imagePath = AppConfig.imageDir + filename + ".jpg";
				ImageUtils.saveJpeg(activity.bitmap, activity.imagePath, 85);
			} else {
				activity.imagePath = imageUrl;
			}
			ImageUtils.share(activity.context, activity.imagePath, false, null);
		}
		return true;
	}

}
