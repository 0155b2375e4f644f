/*
 * Click handler that finishes the BlogActivity it was built with, closing that screen without
 * sharing anything.
 */
package com.torlenor.activity;

import android.view.View;

class CloseListener implements View.OnClickListener {
	final BlogActivity activity;

	CloseListener(final BlogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
