/*
 * Dialog button handler that cancels the dialog, returns result code 1 with appStartIntent to the
 * caller, and closes the download screen.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

/**
 * 取消对话框监听器
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final DownloadActivity activity;
	
	CancelDialogListener(DownloadActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The caller gets appStartIntent back with code 1, the same result the failure and retry
		// paths of the download use.
		activity.setResult(1, activity.appStartIntent);
		activity.finish();
	}
}
