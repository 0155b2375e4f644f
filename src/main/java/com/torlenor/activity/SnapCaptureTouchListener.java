/*
 * Capture button handler: on press it disables the button, and if storage is mounted it turns
 * rotation off and starts a capture; otherwise it shows a toast and re-enables the button.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

final class SnapCaptureTouchListener implements View.OnTouchListener {

	final SnapActivity activity;

	SnapCaptureTouchListener(SnapActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.takePictureButton
					.setBackgroundResource(R.drawable.list_pressed_holo_light);
			// The button stays disabled while a capture is running. A failed autofocus or missing
			// storage enables it again.
			activity.takePictureButton.setEnabled(false);
			if (activity.isSdCardMounted()) {
				// rotationEnabled is cleared before takePicture, and nothing in this handler sets
				// it back.
				activity.rotationEnabled = false;
				activity.takePicture();
			} else {
				Toast.makeText(activity, R.string.SDCARD_MEDIA_UNMOUNTED,
						Toast.LENGTH_LONG).show();
				activity.takePictureButton.setEnabled(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.takePictureButton.setBackgroundResource(0);
		}
		return true;
	}

}
