/*
 * Dialog button handler for the update prompt: it cancels the dialog, leaves the status text on
 * the init message and starts the update manager's init task with a null argument.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

final class AppStartUpdateCancelListener implements
		DialogInterface.OnClickListener {

	final AppStartActivity activity;

	AppStartUpdateCancelListener(AppStartActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.statusText.setText(R.string.reading_update);

		activity.statusText.setText(R.string.appstart_initing);
		activity.updateManager.getInitTask().execute2(null);
	}

}
