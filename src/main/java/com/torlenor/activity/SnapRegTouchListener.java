/*
 * Camera button handler for the snap screen: on press it sets RegStartActivity.capturePending,
 * releases the camera and finishes, returning to the previous screen with that flag raised.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;

final class SnapRegTouchListener implements View.OnTouchListener {

	final SnapActivity activity;

	SnapRegTouchListener(SnapActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.cameraButton
					.setBackgroundResource(R.drawable.list_pressed_holo_light);
			RegStartActivity.capturePending = true;
			activity.releaseCamera();
			activity.finish();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.cameraButton.setBackgroundResource(0);
		}
		return true;
	}

}
