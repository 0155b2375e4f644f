/*
 * Back button handler for the snap screen. Press releases the camera before finishing, so a
 * closing activity does not keep holding it; release restores the empty background.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;

final class SnapBackTouchListener implements View.OnTouchListener {

	final SnapActivity activity;

	SnapBackTouchListener(SnapActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.backButton
					.setBackgroundResource(R.drawable.list_pressed_holo_light);
			activity.releaseCamera();
			activity.finish();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.backButton.setBackgroundResource(0);
		}
		return true;
	}

}
