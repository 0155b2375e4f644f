/*
 * Back button handler for the watershed screen: press shows the pressed background and finishes
 * the activity; release clears the background. Finishing also ends the scan animation loop, which
 * checks isFinishing.
 */
package com.torlenor.activity;

import android.view.MotionEvent;
import android.view.View;

final class WatershedBackTouchListener implements View.OnTouchListener {

	final WatershedActivity activity;

	WatershedBackTouchListener(WatershedActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.backButton
					.setBackgroundResource(R.drawable.list_pressed_holo_light);
			activity.finish();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.backButton.setBackgroundResource(0);
		}
		return true;
	}

}
