/*
 * Dialog button handler that dismisses the dialog and starts the download again through the
 * activity's startDownload.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

/**
 * 重试对话框监听器
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
	
	final DownloadActivity activity;
	
	RetryDialogListener(DownloadActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startDownload();
	}
}
