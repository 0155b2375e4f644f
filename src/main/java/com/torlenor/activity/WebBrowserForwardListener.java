/*
 * Forward button for the in-app browser: it goes forward in the web view history, or shows a toast
 * when already at the last page.
 */
package com.torlenor.activity;

import android.view.View;
import android.widget.Toast;

final class WebBrowserForwardListener implements View.OnClickListener {

	final WebBrowserActivity activity;

	WebBrowserForwardListener(WebBrowserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.webView.canGoForward()) {
			activity.webView.goForward();
		} else {
			Toast.makeText(activity.activity, "已经是最后一页了~", Toast.LENGTH_SHORT).show();
		}
	}
}
