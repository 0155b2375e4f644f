/*
 * Shows the unmarked workingBitmap in the image view unless the activity is finishing.
 */
package com.torlenor.activity;

class WatershedStaticImageRunnable implements Runnable {

	final WatershedActivity activity;

	WatershedStaticImageRunnable(WatershedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing())
			activity.sourceImageView
					.setImageBitmap(activity.workingBitmap);
	}

}
