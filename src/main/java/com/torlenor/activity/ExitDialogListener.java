/*
 * Dialog button handler that removes dialog 1 from the start screen and then exits the app through
 * ActivityHelper, using the activity's own activity field.
 */
package com.torlenor.activity;

import android.content.DialogInterface;

import com.torlenor.core.ActivityHelper;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final AppStartActivity activity;
	
	ExitDialogListener(AppStartActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
		ActivityHelper.exitApp(activity.activity);
	}
}
