/*
 * Close button for the in-app browser; it finishes the activity.
 */
package com.torlenor.activity;

import android.view.View;

final class WebBrowserCloseListener implements View.OnClickListener {

	final WebBrowserActivity activity;

	WebBrowserCloseListener(WebBrowserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
