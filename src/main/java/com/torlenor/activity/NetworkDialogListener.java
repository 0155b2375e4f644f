/*
 * Button handler for AppStartActivity's dialog 11: it removes that dialog and then calls
 * ActivityHelper.openNetworkSettings, passing activity.activity as the context.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

/** 用于打开网络设置的对话框事件处理器 */
class NetworkDialogListener implements DialogInterface.OnClickListener {
	final AppStartActivity activity;

	NetworkDialogListener(final AppStartActivity activity) {
		this.activity = activity;
	}

	/** 点击事件 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Removing rather than dismissing drops the cached dialog, so a later showDialog(11)
		// rebuilds it.
		activity.removeDialog(11);
		com.torlenor.core.ActivityHelper.openNetworkSettings(activity.activity);
	}

}
