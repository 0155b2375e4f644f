/*
 * Back button for the in-app browser: it goes back in the web view history, or shows a toast when
 * there is no earlier page.
 */
package com.torlenor.activity;

import android.view.View;
import android.widget.Toast;

final class WebBrowserBackListener implements View.OnClickListener {
    
	final WebBrowserActivity activity;

	WebBrowserBackListener(WebBrowserActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack(); 
		} else {
			Toast.makeText(activity.activity, "已经是第一页了~", Toast.LENGTH_SHORT).show();
		}
	}
}
