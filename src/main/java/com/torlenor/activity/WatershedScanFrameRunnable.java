/*
 * Shows the latest resultBitmap in the image view, but only while busy is set and the activity is
 * not finishing, so frames posted after the scan ends are skipped.
 */
package com.torlenor.activity;

class WatershedScanFrameRunnable implements Runnable {

	final WatershedActivity activity;

	WatershedScanFrameRunnable(WatershedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.busy && !activity.isFinishing()) {
			activity.sourceImageView
					.setImageBitmap(activity.resultBitmap);
		}
	}

}
