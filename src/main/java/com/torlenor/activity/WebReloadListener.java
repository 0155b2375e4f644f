/*
 * Click handler that reloads the WebBrowserActivity's webView and shows a short toast announcing
 * the refresh.
 */
package com.torlenor.activity;

import android.view.View;
import android.widget.Toast;

class WebReloadListener implements View.OnClickListener {
	final WebBrowserActivity activity;

	WebReloadListener(final WebBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.reload();
		Toast.makeText(activity.activity, "开始刷新~", Toast.LENGTH_SHORT).show();
	}

}
