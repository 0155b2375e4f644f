package com.torlenor.activity;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener{
	final DetailActivityGroup activity;
	
	ShareClickListener(DetailActivityGroup activity) {
		this.activity = activity;
	}

	/**
	 * logo is read at click time and passed as the "filename" extra.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("filename",activity.logo);
		intent.setClass(activity.context, ShowImageActivity.class);
		activity.startActivity(intent);
	}
}
