/*
 * Autofocus callback for the snap screen: a successful focus triggers the capture with the
 * activity's three callbacks, while a failure re-enables the capture button and tells the user to
 * retry.
 */
package com.torlenor.activity;

import android.hardware.Camera;

final class SnapAutoFocusCallback implements Camera.AutoFocusCallback {

	final SnapActivity activity;

	SnapAutoFocusCallback(SnapActivity activity) {
		this.activity = activity;
	}

	/** Handles onAutoFocus() callbacks. */
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			camera.takePicture(activity.shutterCallback,
					activity.rawPictureCallback, activity.jpegCallback);
		} else {
			activity.takePictureButton.setEnabled(true);
			activity.infoText.setText("对焦失败，请重新拍照");
		}
	}
}
