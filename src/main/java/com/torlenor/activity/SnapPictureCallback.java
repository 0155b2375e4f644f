/*
 * Picture callback for the snap screen; onPictureTaken has an empty body, so the picture bytes are
 * not used here.
 */
package com.torlenor.activity;

import android.hardware.Camera;

final class SnapPictureCallback implements Camera.PictureCallback {
	
	final SnapActivity activity;
	
	SnapPictureCallback(SnapActivity activity) {
		this.activity = activity;
	}

	public void onPictureTaken(byte[] data, Camera camera) {
	}
}
