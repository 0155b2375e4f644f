/*
 * Handler for the type button of the watershed screen: on press it clears the static pendingAction
 * and the manualQuery flag, then opens ChooseTypeActivity. pendingAction is the value
 * WatershedUploadTask sends as the Type field.
 */
package com.torlenor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class WatershedChooseTypeTouchListener implements View.OnTouchListener {

	final WatershedActivity activity;

	WatershedChooseTypeTouchListener(WatershedActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.regButton.setBackgroundResource(R.drawable.list_pressed_holo_light);
			WatershedActivity.pendingAction = "";
			activity.manualQuery = false;

			Intent intent = new Intent(activity.context, ChooseTypeActivity.class);
			activity.startActivity(intent);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.regButton.setBackgroundResource(0);
		}
		return true;
	}

}
