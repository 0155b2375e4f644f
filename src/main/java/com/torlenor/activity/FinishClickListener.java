/*
 * Click handler that closes the detail activity group when its view is clicked.
 */
package com.torlenor.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
	
	final DetailActivityGroup activity;

	FinishClickListener(DetailActivityGroup activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
	
}
