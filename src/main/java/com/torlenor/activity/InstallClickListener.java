/*
 * Dialog button listener that ignores which button fired and calls installApk on the
 * DownloadActivity it was built with.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

/**
 * 下载完成对话框的“安装”按钮：安装下载的新版本
 */
class InstallClickListener implements DialogInterface.OnClickListener {

	final DownloadActivity activity;

	InstallClickListener(DownloadActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.installApk();
	}
}
