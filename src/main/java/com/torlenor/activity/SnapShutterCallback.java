/*
 * Shutter callback for the snap screen; onShutter has an empty body, so the shutter moment
 * triggers nothing.
 */
package com.torlenor.activity;

import android.hardware.Camera;

final class SnapShutterCallback implements Camera.ShutterCallback {

	final SnapActivity activity;

	SnapShutterCallback(SnapActivity activity) {
		this.activity = activity;
	}

	/** Handles onShutter() callbacks. */
	public void onShutter() {
	}
}
